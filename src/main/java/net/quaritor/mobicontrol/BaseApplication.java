/*
 * Starts MobiControlService when the process starts and builds one Guice injector lazily for the
 * whole process. createInjector always installs AgentModule, which binds the Android context, the
 * package manager and one shared EnterpriseDeviceManager. It then adds each command module whose
 * vendor and model annotations match the device. After building the injector, it registers a bus
 * listener that turns SERVICE_CONTROL messages into service start intents carrying the message's
 * extras.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.broadcast.BroadcastListener;
import net.quaritor.mobicontrol.broadcast.BroadcastMessage;
import net.quaritor.mobicontrol.broadcast.BroadcastRegistry;
import net.quaritor.mobicontrol.device.DeviceModel;
import net.quaritor.mobicontrol.device.DeviceVendor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.migration.MigrationModule;
import net.quaritor.mobicontrol.module.AbstractCommandModule;
import net.quaritor.mobicontrol.module.ModelRestriction;
import net.quaritor.mobicontrol.module.ModuleName;
import net.quaritor.mobicontrol.module.VendorRestriction;

/**
 * The agent's application. It starts MobiControlService with its process, and builds the
 * injector on first use, with the command modules that fit the device.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private Injector injector;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInjector() depends on this field, so it may only be called after onCreate has run.
        instance = this;
        startService(new Intent(this, MobiControlService.class));
    }

    /**
     * Synchronized on the class, so concurrent first callers build one injector and later calls
     * return the same one.
     */
    public static synchronized Injector getInjector() {
        if (instance.injector == null) {
            instance.injector = instance.createInjector();
        }
        return instance.injector;
    }

    private Injector createInjector() {
        Logger logger = new Logger();
        DeviceVendor vendor = DeviceVendor.current();
        DeviceModel model = DeviceModel.current();
        List<Module> modules = new ArrayList<Module>();
        modules.add(new AgentModule());
        // A candidate module is kept only if both of its restrictions allow the device; a missing
        // annotation allows every vendor or model. For example, a module annotated for SAMSUNG
        // alone is skipped on a device that DeviceVendor reports as OTHER.
        for (AbstractCommandModule module : Arrays.<AbstractCommandModule>asList(new MigrationModule())) {
            VendorRestriction vendors = module.getClass().getAnnotation(VendorRestriction.class);
            ModelRestriction models = module.getClass().getAnnotation(ModelRestriction.class);
            if ((vendors == null || Arrays.asList(vendors.value()).contains(vendor))
                    && (models == null || Arrays.asList(models.value()).contains(model))) {
                // The name is used only in the log; without the annotation, the module's
                // toString() is printed.
                ModuleName name = module.getClass().getAnnotation(ModuleName.class);
                logger.info("[BaseApplication][createInjector] - module %s for %s %s", name == null ? module : name.value(), vendor, model);
                modules.add(module);
            }
        }
        Injector created = Guice.createInjector(modules);
        // Service commands sent on the bus reach the service as Android hands intents to it.
        created.getInstance(BroadcastRegistry.class).register(Messages.Destinations.SERVICE_CONTROL, new BroadcastListener() {
            @Override
            public void receive(BroadcastMessage message) {
                // Each message starts the service again with the message's extras. Android passes
                // them to the running service's onStartCommand rather than creating a second
                // service.
                startService(new Intent(BaseApplication.this, MobiControlService.class).putExtras(message.getExtras()));
            }
        });
        return created;
    }

    private final class AgentModule extends AbstractCommandModule {
        @Override
        protected void configure() {
            bind(Context.class).toInstance(BaseApplication.this);
            bind(PackageManager.class).toInstance(getPackageManager());
            // A singleton, so every class that injects EnterpriseDeviceManager shares one
            // instance.
            bind(EnterpriseDeviceManager.class).in(Singleton.class);
            // The script commands' map, empty unless a command module adds to it.
            getScriptCommandBinder();
        }
    }
}
