/*
 * End-to-end tests of MobiControlService under Robolectric. Each test starts the service through
 * AgentHost against a fresh DS and sends it ConnectionCommand names as intents. It then checks the
 * DS's count of accepted connections, the CommunicationManager state, whether a reconnect is
 * scheduled on the main looper, and the bus destinations recorded in order. setUp writes the
 * settings file for every test. Single tests change the shadowed UserManager, ConnectivityManager,
 * settings file or T&C preferences before starting the service.
 */
package net.quaritor.mobicontrol;

import static net.quaritor.mobicontrol.Messages.Destinations.AGENT_WIPE;
import static net.quaritor.mobicontrol.Messages.Destinations.POST_AGENT_WIPE;
import static net.quaritor.mobicontrol.Messages.Destinations.SEND_DEVICE_ADMIN_MESSAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.connection.ConnectionController;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.event.Journal;
import net.quaritor.mobicontrol.tnc.TncState;
import net.quaritor.mobicontrol.tnc.TncStorage;
import net.quaritor.mobicontrol.ui.WelcomeActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobiControlServiceTest {
    /**
     * The destination string of the device-info request, written out here rather than taken from
     * Messages.
     */
    private static final String SEND_DEVICE_INFO = "net.quaritor.mobicontrol.SEND_DEVICE_INFO";
    private AgentHost host;

    @Before
    public void setUp() throws Exception {
        host = new AgentHost();
        host.writeSettings();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private CommunicationManager comm() {
        return BaseApplication.getInjector().getInstance(CommunicationManager.class);
    }

    private boolean reconnectQueued() {
        // Reads any scheduled main-looper task as the queued reconnect.
        return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
    }

    private void startConnected() throws Exception {
        // Recording starts before the service, so the SERVICE announcement made during start is
        // captured. The other four destinations are recorded so that any unexpected traffic shows
        // up in the list.
        host.record(Messages.Destinations.SERVICE, SEND_DEVICE_INFO, SEND_DEVICE_ADMIN_MESSAGE, AGENT_WIPE, POST_AGENT_WIPE);
        host.startService();
        // Waits up to 5000 ms for the DS to report 1 accepted connection.
        assertTrue(host.ds.awaitAccepted(1, 5000));
        // The server accepts before the agent's connect() returns.
        AgentHost.waitFor(() -> comm().isConnected());
    }

    @Test
    public void startConnectsToTheServerAndAnnouncesTheService() throws Exception {
        startConnected();
        // Only the SERVICE destination may arrive on start. None of the other recorded
        // destinations may appear.
        assertEquals(Arrays.asList(Messages.Destinations.SERVICE), host.messages);
        // A non-null binder shows the service can be bound.
        assertNotNull(host.service.get().onBind(new Intent()));
    }

    @Test
    public void startDoesNotConnectForAnotherUserAndJournalsIt() throws Exception {
        // isSystemUser false is what MultiUserManager.isMainUser reads, so the service must not
        // connect.
        shadowOf((UserManager) host.app.getSystemService(Context.USER_SERVICE)).setIsSystemUser(false);
        host.startService();
        assertTrue(comm().isDisconnected());
        // The refusal is checked in the journal file under the app's files directory, by searching
        // for the error_not_main_user text.
        String journal = new String(Files.readAllBytes(new File(host.app.getFilesDir(), Journal.JOURNAL_FILE).toPath()));
        assertTrue(journal.contains(host.app.getString(R.string.error_not_main_user)));
    }

    @Test
    public void startWithoutNetworkReportsItAndDoesNotRetry() throws Exception {
        // A null active network makes NetworkStatus.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.record(Messages.Destinations.SERVICE_NO_NETWORK_CONNECTION);
        host.startService();
        assertEquals(Arrays.asList(Messages.Destinations.SERVICE_NO_NETWORK_CONNECTION), host.messages);
        assertTrue(comm().isDisconnected());
        // Missing network is reported on the bus, but no retry may be scheduled on the main
        // looper.
        assertFalse(reconnectQueued());
    }

    @Test
    public void startWithoutSettingsFileStaysUnconfigured() throws Exception {
        // Deletes the file that setUp wrote. Zero accepted connections shows that no attempt
        // reached the DS.
        new File(Environment.getExternalStorageDirectory(), AgentManager.SETTINGS_FILE).delete();
        host.startService();
        assertTrue(comm().isDisconnected());
        assertEquals(0, host.ds.getAccepted());
    }

    @Test
    public void connectionCommandsConnectAndDisconnect() throws Exception {
        startConnected();
        // Accepted counts climb from 1 to 5, one new connection for each connecting command.
        // DISCONNECT leaves a reconnect queued, while DISCONNECT_SILENT clears it.
        host.command("DISCONNECT");
        assertTrue(comm().isDisconnected());
        assertTrue(reconnectQueued());
        host.command("DISCONNECT_SILENT");
        assertFalse(reconnectQueued());
        host.command("CONNECT_SILENT");
        assertTrue(host.ds.awaitAccepted(2, 5000));
        // RECONNECT connects both while connected (count 3) and after a silent disconnect (count
        // 4).
        host.command("RECONNECT");
        assertTrue(host.ds.awaitAccepted(3, 5000));
        host.command("DISCONNECT_SILENT");
        host.command("RECONNECT");
        assertTrue(host.ds.awaitAccepted(4, 5000));
        host.command("DISCONNECT_SILENT");
        host.command("CHECK_SETTINGS_AND_CONNECT");
        assertTrue(host.ds.awaitAccepted(5, 5000));
        // An unknown name is logged as unsupported, not thrown.
        host.command("NO_SUCH_COMMAND");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("unsupported service command NO_SUCH_COMMAND")));
    }

    @Test
    public void serverDroppingTheConnectionReconnectsAfterTheDelay() throws Exception {
        startConnected();
        // The DS closes its side. The agent must queue a reconnect, which passReconnectDelay then
        // lets run.
        host.ds.dropConnections();
        assertTrue(host.passReconnectDelay());
        assertTrue(host.ds.awaitAccepted(2, 5000));
    }

    @Test
    public void noReconnectWhenConnectionIsNotAllowedOrAfterFirstEnrollmentTermsWereRejected() throws Exception {
        startConnected();
        ConnectionController controller = BaseApplication.getInjector().getInstance(ConnectionController.class);
        // While migrating, a DISCONNECT schedules nothing.
        controller.setMigrating(true);
        host.command("DISCONNECT");
        assertFalse(reconnectQueued());

        controller.setMigrating(false);
        host.command("CONNECT_SILENT");
        assertTrue(host.ds.awaitAccepted(2, 5000));
        // Writes the rejected-terms state straight into TncStorage's file and key, so getState
        // reads FIRST_ENROLLMENT_TC_REJECTED.
        host.app.getSharedPreferences(TncStorage.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(TncStorage.STATE, TncState.FIRST_ENROLLMENT_TC_REJECTED.name()).commit();
        host.command("DISCONNECT");
        assertTrue(comm().isDisconnected());
        assertFalse(reconnectQueued());
    }

    @Test
    public void sendDeviceInfoPostsTheRequest() throws Exception {
        startConnected();
        host.command("SEND_DEVICEINFO");
        // The request arrives as a bus message right after the start announcement.
        assertEquals(Arrays.asList(Messages.Destinations.SERVICE, SEND_DEVICE_INFO), host.messages);
    }

    @Test
    public void settingsRequiredDisconnectsAndOpensTheWelcomeScreen() throws Exception {
        startConnected();
        // DISCONNECT queues a reconnect first. SETTINGS_REQUIRED must leave nothing queued.
        host.command("DISCONNECT");
        host.command("SETTINGS_REQUIRED");
        assertTrue(comm().isDisconnected());
        assertFalse(reconnectQueued());
        assertWelcomeScreenOpened();
    }

    private void assertWelcomeScreenOpened() {
        Intent started = shadowOf(host.app).getNextStartedActivity();
        // Resolves the started intent through the package manager, so an implicit intent that
        // lands on WelcomeActivity also passes.
        assertEquals(WelcomeActivity.class.getName(), host.app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void loadConfigDisconnectsThroughTheBus() throws Exception {
        startConnected();
        host.command("LOAD_CONFIG");
        assertTrue(comm().isDisconnected());
        // awaitOpen(0, …) waits for the DS to hold no open connections, so the server side also
        // sees the close.
        assertTrue(host.ds.awaitOpen(0, 5000));
    }

    @Test
    public void unenrollNotifiesDisconnectsAndWipesWithoutReconnecting() throws Exception {
        startConnected();
        host.command("UNENROLL_AGENT");
        // Order matters: admin message, then wipe, then post-wipe, all after the start
        // announcement.
        assertEquals(Arrays.asList(Messages.Destinations.SERVICE, SEND_DEVICE_ADMIN_MESSAGE, AGENT_WIPE, POST_AGENT_WIPE), host.messages);
        assertTrue(comm().isDisconnected());
        assertFalse(reconnectQueued());
    }

    @Test
    public void unenrollCanSuppressTheAdminMessage() throws Exception {
        startConnected();
        // The boolean extra suppress-unenroll-admin-msg drops only SEND_DEVICE_ADMIN_MESSAGE from
        // the sequence.
        host.deliver(host.commandIntent("UNENROLL_AGENT").putExtra("suppress-unenroll-admin-msg", true));
        assertEquals(Arrays.asList(Messages.Destinations.SERVICE, AGENT_WIPE, POST_AGENT_WIPE), host.messages);
    }

    @Test
    public void sendDeviceInfoAndUnenrollOpensTheWelcomeScreen() throws Exception {
        startConnected();
        host.command("SEND_DEVICE_INFO_AND_UNENROLL");
        // Device info goes out before the whole unenroll sequence.
        assertEquals(Arrays.asList(Messages.Destinations.SERVICE, SEND_DEVICE_INFO, SEND_DEVICE_ADMIN_MESSAGE, AGENT_WIPE, POST_AGENT_WIPE), host.messages);
        assertTrue(comm().isDisconnected());
        assertWelcomeScreenOpened();
    }

    @Test
    public void foregroundModeShowsTheNotificationAndIsRestoredOnTheNextStart() throws Exception {
        startConnected();
        host.command("SET_FOREGROUND");
        // The notification's text and tap target are checked against the app's string and
        // WelcomeActivity.
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(host.app.getString(R.string.service_foreground), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), host.app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // Destroying and restarting shows that foreground mode carries over to the next start.
        // After SET_BACKGROUND, a restart brings no notification.
        host.service.destroy();
        assertNotNull(shadowOf(host.startService()).getLastForegroundNotification());
        host.command("SET_BACKGROUND");
        assertTrue(shadowOf(host.service.get()).isForegroundStopped());
        host.service.destroy();
        assertEquals(null, shadowOf(host.startService()).getLastForegroundNotification());
    }

    @Test
    public void destroyDisconnects() throws Exception {
        startConnected();
        host.service.destroy();
        // Destroy alone, with no command, closes the connection on both sides.
        assertTrue(comm().isDisconnected());
        assertTrue(host.ds.awaitOpen(0, 5000));
    }
}
