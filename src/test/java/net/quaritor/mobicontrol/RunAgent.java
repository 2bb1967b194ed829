/*
 * Scenario run that prints what happens instead of asserting. agent() starts the agent through
 * AgentHost, applies each comma-separated step from -Dcommands, optionally runs one -Dscript line,
 * and prints the connection state after each step. When the script left an installed APK, it plays
 * the device installing the ELM agent and prints the activity launched. modalDialog() shows how
 * ModalDialog results reach the threads waiting on them, once by an answer and once by the
 * countdown running out.
 */
package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.comm.connection.ConnectionManager;
import net.quaritor.mobicontrol.migration.SamsungMigrationService;
import net.quaritor.mobicontrol.modalactivity.ExampleModalActivity;
import net.quaritor.mobicontrol.modalactivity.ModalDialog;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.ui.TimeoutActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the agent under Robolectric and plays the host's part: the DS stand-in, the settings file,
 * Android handing the service its intents, and the server's script line (README).
 * -Dcommands: service commands, and the host's steps DROP (the DS drops the connection) and WAIT
 * (the reconnect delay passes); -Dscript: one script line; -Dmdm: the Samsung MDM level, or none.
 */
@RunWith(RobolectricTestRunner.class)
public class RunAgent {
    private static void say(String text) {
        System.out.println(">>> " + text);
    }

    @Test
    public void agent() throws Exception {
        // Sends Robolectric's log output to stdout alongside the ">>>" lines.
        ShadowLog.stream = System.out;
        // The default MDM level is 5.5. "none" leaves the manufacturer and the SDK version unset.
        String mdm = System.getProperty("mdm", "5.5");
        if (!"none".equals(mdm)) {
            ShadowBuild.setManufacturer("samsung");
            EnterpriseDeviceManager.setEnterpriseSdkVersion(mdm);
        }
        try (AgentHost host = new AgentHost()) {
            host.writeSettings();
            say("DS stand-in on " + host.ds.getHost() + ":" + host.ds.getPort() + "; starting the agent");
            host.startService();
            report(host);
            // The default empty property splits to [""], and the isEmpty check skips it. Empty
            // entries from ",," are skipped the same way.
            for (String step : System.getProperty("commands", "").split(",")) {
                if (step.isEmpty()) {
                    continue;
                }
                say(step);
                if ("DROP".equals(step)) {
                    host.ds.dropConnections();
                } else if ("WAIT".equals(step)) {
                    // Prints false when no reconnect was scheduled within 5 s.
                    say("reconnect queued: " + host.passReconnectDelay());
                } else {
                    // Any other step goes to the service as a command name, unknown ones included.
                    host.command(step);
                }
                report(host);
            }
            String script = System.getProperty("script");
            if (script != null) {
                say("script: " + script);
                BaseApplication.getInjector().getInstance(ScriptExecutor.class).execute(script);
                host.settle();
                // A non-empty list of installed APKs on the device manager is taken to mean that
                // the script installed the ELM agent.
                if (!BaseApplication.getInjector().getInstance(EnterpriseDeviceManager.class).getInstalledApks().isEmpty()) {
                    say("the device installed the ELM agent and announces it");
                    host.installLaunchable(SamsungMigrationService.ELM_AGENT_PACKAGE);
                    host.packageAdded(SamsungMigrationService.ELM_AGENT_PACKAGE);
                    // getNextStartedActivity gives the activity that the package-added broadcast
                    // launched, or null when nothing was started.
                    Intent launched = shadowOf(host.app).getNextStartedActivity();
                    say("launched: " + launched + " " + launched.getExtras());
                }
            }
            report(host);
        }
    }

    private static void report(AgentHost host) throws InterruptedException {
        // The 300 ms pause gives other threads time to act before the state is read.
        Thread.sleep(300);
        boolean connected = BaseApplication.getInjector().getInstance(ConnectionManager.class).isConnected();
        say("connected: " + connected + "; connections the DS accepted: " + host.ds.getAccepted());
    }

    /**
     * Two dialogs queued: the first is answered, the second runs out of time.
     */
    @Test
    public void modalDialog() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ModalDialogFactory factory = BaseApplication.getInjector().getInstance(ModalDialogFactory.class);
        Intent intent = new Intent(app, ExampleModalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final ModalDialog first = factory.create(app, new Intent(intent));
        // With timeout 3, the countdown ticks 2 and 1 and then finishes after 3 seconds of looper
        // time.
        final ModalDialog second = factory.create(app, new Intent(intent).putExtra(TimeoutActivity.EXTRA_TIMEOUT, 3));
        // Each wait runs on its own thread, so the test thread stays free to drive the dialog
        // activities.
        Future<Integer> firstResult = Executors.newSingleThreadExecutor().submit(() -> first.waitForResult(10000));
        Future<Integer> secondResult = Executors.newSingleThreadExecutor().submit(() -> second.waitForResult(10000));

        say("Android shows the first dialog; it is answered 42");
        // The first started activity is the first dialog. setup takes it through onCreate, and
        // answer(42) supplies the value firstResult returns.
        Robolectric.buildActivity(ExampleModalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().answer(42);
        say("first dialog's result: " + firstResult.get());
        say("Android shows the second dialog; nobody answers");
        Robolectric.buildActivity(ExampleModalActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Advancing the main looper by 3 s runs the three ticks, and the last of them calls
        // onTimerFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The printed value is whatever waitForResult gives when the dialog times out.
        say("second dialog's result: " + secondResult.get() + " (timed out)");
    }
}
