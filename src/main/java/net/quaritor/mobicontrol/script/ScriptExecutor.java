/*
 * Takes the first word of a script line as a key into the injected map of commands and hands the
 * remaining words to the command found. An unknown name is only logged as a warning, so nothing is
 * thrown to the caller.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Runs a script line, "name arguments...", through the script command bound under that name.
 */
public class ScriptExecutor {
    private final Map<String, ScriptCommand> commands;
    private final Logger logger;

    @Inject
    public ScriptExecutor(Map<String, ScriptCommand> commands, Logger logger) {
        this.commands = commands;
        this.logger = logger;
    }

    public void execute(String line) {
        // Trimming first keeps leading blanks from producing an empty first word, and any run of
        // whitespace splits. For example, "  cmd  a b" gives ["cmd","a","b"]. A blank line gives
        // [""], which is looked up like any other name.
        String[] words = line.trim().split("\\s+");
        ScriptCommand command = commands.get(words[0]);
        if (command == null) {
            logger.warn("[ScriptExecutor][execute] - unknown script command %s", words[0]);
            return;
        }
        logger.info("[ScriptExecutor][execute] - %s", line);
        // Copying from index 1 drops the name. A line with only a name gives an empty array, never
        // null.
        command.execute(Arrays.copyOfRange(words, 1, words.length));
    }
}
