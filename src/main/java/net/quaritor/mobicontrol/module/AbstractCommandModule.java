/*
 * Gives Guice modules one way to add named ScriptCommand bindings to a shared map.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * A module that may add script commands, by name. BaseApplication installs it only on a device
 * that its VendorRestriction and ModelRestriction, where given, name.
 */
public abstract class AbstractCommandModule extends AbstractModule {
    protected MapBinder<String, ScriptCommand> getScriptCommandBinder() {
        // Guice merges map binders for the same key and value types from all installed modules
        // into one Map<String, ScriptCommand>.
        return MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class);
    }
}
