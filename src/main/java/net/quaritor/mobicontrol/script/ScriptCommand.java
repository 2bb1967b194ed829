/*
 * Contract for one script command. It receives the words that follow the command name as its
 * arguments.
 */
package net.quaritor.mobicontrol.script;

/**
 * A command of the scripts that the server sends, bound by name in an AbstractCommandModule.
 */
public interface ScriptCommand {
    void execute(String[] arguments);
}
