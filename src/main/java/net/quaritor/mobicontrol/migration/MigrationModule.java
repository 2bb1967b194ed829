/*
 * Guice module for the "migration" feature, annotated to limit it to Samsung devices of the four
 * listed MDM models. It keeps one MigrationManager and one MigrationProcessor per injector and
 * registers the __migrate script command.
 */
package net.quaritor.mobicontrol.migration;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.device.DeviceModel;
import net.quaritor.mobicontrol.device.DeviceVendor;
import net.quaritor.mobicontrol.module.AbstractCommandModule;
import net.quaritor.mobicontrol.module.ModelRestriction;
import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.module.VendorRestriction;

@ModelRestriction({ DeviceModel.SAMSUNG_MDM4, DeviceModel.SAMSUNG_MDM401, DeviceModel.SAMSUNG_MDM5, DeviceModel.SAMSUNG_MDM55 })
@VendorRestriction(DeviceVendor.SAMSUNG)
@ModuleName("migration")
public class MigrationModule extends AbstractCommandModule {
    @Override
    protected void configure() {
        bind(MigrationManager.class).in(Singleton.class);
        bind(MigrationProcessor.class).in(Singleton.class);
        // A script command named __migrate resolves to MigrateScriptCommand through the binder
        // from AbstractCommandModule.
        getScriptCommandBinder().addBinding("__migrate").to(MigrateScriptCommand.class);
    }
}
