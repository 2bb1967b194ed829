/*
 * Script command that passes its first argument, an APK path, to
 * SamsungMigrationService.startMigration; any further arguments are ignored.
 */
package net.quaritor.mobicontrol.migration;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * "__migrate &lt;apk path&gt;": hands the device over to the ELM agent in that APK.
 */
public class MigrateScriptCommand implements ScriptCommand {
    private final SamsungMigrationService migrationService;
    private final Logger logger;

    @Inject
    public MigrateScriptCommand(SamsungMigrationService migrationService, Logger logger) {
        this.migrationService = migrationService;
        this.logger = logger;
    }

    @Override
    public void execute(String[] arguments) {
        // With no arguments nothing starts, and the warning is the only trace.
        if (arguments.length == 0) {
            logger.warn("[MigrateScriptCommand][execute] - no APK path given");
            return;
        }
        migrationService.startMigration(arguments[0]);
    }
}
