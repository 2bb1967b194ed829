/*
 * Test fixture around the agent. It runs a DS server, writes a settings file that points at it,
 * and drives MobiControlService through Robolectric's ServiceController. Every call that hands the
 * service an intent ends in settle, which flushes the service's executor, the ExecutionPipeline
 * and the main looper, then redelivers any service intents the app started meanwhile. record adds
 * bus listeners that append destinations to messages, so tests can compare the order of bus
 * traffic. startService must run before command, deliver, settle or passReconnectDelay, because
 * they all use the service field. close destroys the service, if one was built, and closes the DS.
 */
package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ds.DeploymentServer;
import net.quaritor.comm.connection.ConnectionController;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.broadcast.BroadcastListener;
import net.quaritor.mobicontrol.broadcast.BroadcastMessage;
import net.quaritor.mobicontrol.broadcast.BroadcastRegistry;
import net.quaritor.mobicontrol.execution.ExecutionPipeline;
import net.quaritor.mobicontrol.execution.ExecutionTask;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's and the server's part around the agent, under Robolectric: the DS stand-in on
 * loopback, the settings file, the service created and handed its intents as Android would.
 */
public class AgentHost implements Closeable {
    public final DeploymentServer ds;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Destinations of the bus messages seen, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<String>();
    /**
     * Set by startService, and replaced each time it is called again.
     */
    public ServiceController<MobiControlService> service;
    /**
     * Incremented before every startCommand, so each delivery gets a new start id, as Android
     * gives.
     */
    private int startId;

    public AgentHost() throws IOException {
        ds = new DeploymentServer();
    }

    public void writeSettings() throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        // The result of mkdirs is ignored because the directory may already exist.
        dir.mkdirs();
        try (Writer writer = new FileWriter(new File(dir, AgentManager.SETTINGS_FILE))) {
            // The host and port are the DS's own, so the agent connects to this fixture's server.
            writer.write("ds.host=" + ds.getHost() + "\nds.port=" + ds.getPort() + "\n");
        }
    }

    /** Records the bus messages to these destinations. */
    public void record(String... destinations) {
        for (String destination : destinations) {
            // Listeners are registered with the injector's registry, so they see the same bus as
            // the agent. Call record before the messages are expected, since earlier traffic is
            // not captured.
            BaseApplication.getInjector().getInstance(BroadcastRegistry.class).register(destination, new BroadcastListener() {
                @Override
                public void receive(BroadcastMessage message) {
                    messages.add(message.getDestination());
                }
            });
        }
    }

    /** Creates the service that the app started with its process, and runs its start. */
    public MobiControlService startService() throws InterruptedException {
        // Relies on the app having started the service when its process came up.
        // getNextStartedService takes the oldest queued service intent off Robolectric's queue.
        service = Robolectric.buildService(MobiControlService.class, shadowOf(app).getNextStartedService());
        service.create().startCommand(0, ++startId);
        settle();
        return service.get();
    }

    public Intent commandIntent(String name) {
        return new Intent(app, MobiControlService.class).putExtra("params", name);
    }

    public void command(String name) throws InterruptedException {
        deliver(commandIntent(name));
    }

    /** Hands the service an intent, as Android does with one that is started. */
    public void deliver(Intent intent) throws InterruptedException {
        service.withIntent(intent).startCommand(0, ++startId);
        settle();
    }

    /** Runs what the agent has queued, and hands the service the intents started meanwhile. */
    public void settle() throws InterruptedException {
        // Three rounds let work cascade. A task can start an intent whose command queues more
        // work, and each round carries that chain one step further.
        for (int round = 0; round < 3; round++) {
            // Reads the service's private field "executor" by reflection, so renaming that field
            // breaks these tests. drain returns once a marker task queued behind the pending work
            // has run.
            drain((Executor) ReflectionHelpers.getField(service.get(), "executor"));
            final CountDownLatch pipeline = new CountDownLatch(1);
            // Uses the same marker trick for the pipeline: the latch opens when a task queued
            // behind the agent's work runs.
            BaseApplication.getInjector().getInstance(ExecutionPipeline.class).execute(new ExecutionTask<Object, RuntimeException>() {
                @Override
                protected void executeInternal() {
                    pipeline.countDown();
                }
            });
            // The await result is ignored, so a stuck queue costs at most 5 s per round rather
            // than failing here.
            pipeline.await(5, TimeUnit.SECONDS);
            // Runs the main-looper messages that are due now. Delayed ones, such as a reconnect,
            // stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            // Loops until the queue of started services is empty, delivering each intent with a
            // new start id.
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** Waits for a delayed reconnect to be queued, lets its delay pass, and settles. */
    public boolean passReconnectDelay() throws InterruptedException {
        // A zero next-task time means nothing is scheduled on the main looper. waitFor polls for
        // up to 5 s, and false means no task appeared.
        if (!waitFor(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero())) {
            return false;
        }
        // Advances the looper's clock by exactly the controller's reconnect delay, so the delayed
        // task becomes due and runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseApplication.getInjector().getInstance(ConnectionController.class).getReconnectDelay()));
        settle();
        return true;
    }

    /** The device has this package installed, with a launcher activity. */
    public ComponentName installLaunchable(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Registering both the activity and a MAIN/LAUNCHER filter makes a launcher-intent query
        // for the package resolve to main.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** Android announces an installed package to the app's receiver (explicitly: see README). */
    public void packageAdded(String packageName) {
        // setClass targets PackageInstalledReceiver directly. The data URI has the form
        // "package:<name>", as ACTION_PACKAGE_ADDED carries.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .setClass(app, PackageInstalledReceiver.class));
        // Robolectric delivers broadcasts on the main looper, so idling it is what runs the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for what another thread brings about; true when it came. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms against the wall clock and checks once more after the deadline, so a
        // condition that turns true at the last moment still counts.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Returns after the marker runs or after 5 s, whichever comes first. A timeout is not
     * reported.
     */
    private static void drain(Executor executor) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        executor.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        // service is null when startService was never called.
        if (service != null) {
            service.destroy();
        }
        ds.close();
    }
}
