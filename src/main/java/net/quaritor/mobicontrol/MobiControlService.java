/*
 * Runs as a sticky Android service that keeps the agent's server connection up, starting, dropping
 * and re-establishing it through CommunicationManager in response to commands delivered as start
 * intents, and reacting to disconnect callbacks as a ConnectionListener. onCreate hands member
 * injection and the first connection check to a single-thread executor, and each later intent is
 * queued on that same executor, so intent commands run after initialisation and one after another
 * in arrival order. Reconnection uses two mechanisms: the reconnectionScheduled flag, set before a
 * deliberate disconnect and read in onDisconnected, and delayed Handler messages that retry after
 * the configured delay. Unenrolling sets the unenrolling flag before disconnecting so that
 * disconnect does not trigger a reconnect. Foreground mode is saved in shared preferences so a
 * recreated service can restore it.
 */
package net.quaritor.mobicontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.ConnectionListener;
import net.quaritor.comm.connection.ConnectionController;
import net.quaritor.comm.connection.ConnectionManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.broadcast.BroadcastMessage;
import net.quaritor.mobicontrol.broadcast.BroadcastRegistry;
import net.quaritor.mobicontrol.broadcast.BusMessageExtras;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.event.Journal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.multiuser.MultiUserManager;
import net.quaritor.mobicontrol.network.NetworkStatus;
import net.quaritor.mobicontrol.service.ConnectionCommand;
import net.quaritor.mobicontrol.execution.ExecutionPipeline;
import net.quaritor.mobicontrol.execution.ExecutionTask;
import net.quaritor.mobicontrol.tnc.TncState;
import net.quaritor.mobicontrol.tnc.TncStorage;

/**
 * MobiControl background service responsible for connecting or reconnecting to server and disconnecting when requested
 */
public class MobiControlService extends Service implements ConnectionListener {

    /**
     * File name and key of the boolean that storeForegroundMode writes and onCreateAsync reads to
     * decide whether a recreated service returns to the foreground.
     */
    public static final String SERVICE_PREFERENCES = "Service";
    public static final String PREF_FOREGROUND_MODE = "ForegroundMode";
    /**
     * The same id is passed to startForeground and to NotificationManager.notify, so the second
     * call replaces the foreground notification instead of adding another one.
     */
    private static final int FOREGROUND_SERVICE_ID = 0xDEAD1EAD;

    /**
     * All injected fields are filled by injectMembers in onCreateAsync on the executor thread and
     * stay null until that task has run.
     */
    @Inject
    private AgentManager agentManager;
    @Inject
    private BroadcastRegistry messageBus;
    /**
     * Supplies the unenrolling flag and the reconnect delay that onDisconnected reads;
     * disconnectAndWipe sets the flag.
     */
    @Inject
    private ConnectionController socketConnectionSettings;
    @Inject
    private Journal journal;
    @Inject
    private Logger logger;
    /**
     * Checked by checkAndStartConnection; with no network, no connection is attempted and no retry
     * is queued.
     */
    @Inject
    private NetworkStatus defaultNetworkInfo;
    @Inject
    private ConnectionManager connectionManager;
    @Inject
    private CommunicationManager communicationManager;
    @Inject
    private ExecutionPipeline executionPipeline;
    @Inject
    private MultiUserManager multiUserManager;
    /**
     * Its terms state decides whether onDisconnected queues a delayed reconnect.
     */
    @Inject
    private TncStorage tcStorage;

    /**
     * A single thread, so onCreateAsync, queued first in onCreate, runs before any intent command,
     * and intent commands never run in parallel with each other.
     */
    private ExecutorService executor;

    // IDEA: The order in which connection commands are issued can be important.
    // For example - if someone issues CONNECT_SILENT while DISCONNECT is already
    // in process this will cancel the scheduled connection which can be rather
    // unexpected.

    /**
     * Set when a connection should be started once the disconnection callback comes
     */
    private volatile boolean reconnectionScheduled;
    /**
     * Handler responsible for scheduling reconnection
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        // Every message reaching this handler triggers a silent connect, whatever its what value;
        // onDisconnected posts what 0, and killConnectionAndSchedule and checkAndStartConnection
        // remove what-0 messages to cancel a pending retry. The Handler uses the looper of the
        // thread that constructs the service, which on Android is the main thread.
        @Override
        public boolean handleMessage(final Message msg) {
            // TODO: Should we cancel reconnectionScheduled?
            processServiceCommand(ConnectionCommand.CONNECT_SILENT, null);
            // Returning true marks the message as handled, so Handler does not also call its own
            // handleMessage.
            return true;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, which Android always calls before onStartCommand, so onStartCommand
        // can always queue work on it.
        executor = Executors.newSingleThreadExecutor();

        // Initializing and injecting dependencies should be done on background thread
        executor.execute(new Runnable() {
            public void run() {
                onCreateAsync();
            }
        });
    }

    @Override
    public void onDestroy() {
        logger.debug("[MobiControlService][onDestroy] - begin");

        super.onDestroy();

        // Disconnect is requested while the listener is still registered, then the listener is
        // removed.
        communicationManager.disconnect();
        communicationManager.removeListener(this);
        // shutdown lets already queued tasks finish but makes the executor reject new ones.
        executor.shutdown();

        logger.debug("[MobiControlService][onDestroy] - end");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        // Android passes a null intent when it recreates a sticky service after its process was
        // killed; nothing is queued then, but onCreate has already run the connection check.
        if (intent != null) {
            executor.execute(new Runnable() {
                public void run() {
                    onHandleIntent(intent);
                }
            });
        }

        // START_STICKY asks the system to recreate the service if it is killed, which reruns
        // onCreate and its connection check.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new Binder(); // we do not want to expose any public APIs
    }

    @Override
    public void onDisconnecting() {
        // no-op
    }

    /**
     * Synchronized on the service, like processServiceCommand, so a disconnect callback does not
     * interleave with a command. While unenrolling is set, neither reconnect path runs.
     */
    @Override
    @SuppressWarnings({ "squid:S2583" })
    public synchronized void onDisconnected() {
        //when agent is unenrolling it's first disconnecting. We must guard from issuing reconnect command in this case
        if (!socketConnectionSettings.isUnenrolling()) {
            // reconnect sets the flag before disconnecting, so the reconnect happens at once here
            // and startConnectionSilently clears the flag again. Otherwise a what-0 message is
            // posted after getReconnectDelay milliseconds, the unit sendEmptyMessageDelayed uses,
            // and the handler turns it into a silent connect.
            if (reconnectionScheduled) {
                logger.debug("[MobiControlService][onDisconnected] Reconnection is scheduled - connecting");
                processServiceCommand(ConnectionCommand.CONNECT_SILENT, null);
            }	else if(connectionManager.isConnectionAllowed() && tcStorage.getState() != TncState.FIRST_ENROLLMENT_TC_REJECTED) {
              //Reconnect after the configured delay unless the first enrollment terms were rejected
                handler.sendEmptyMessageDelayed(0, socketConnectionSettings.getReconnectDelay());
            }
        }
    }

    @Override
    public void onConnected() {
        // no-op
    }

    /**
     * Asynchronous version of the {@link MobiControlService#onCreate()} method which is responsible
     * for initialising the dependencies of this service. Should be called from a background thread.
     */
    private void onCreateAsync() {
        // Must run first: every injected field used below is null until this call returns.
        BaseApplication.getInjector().injectMembers(this);

        logger.debug("[%s][onCreateAsync] - begin", getClass());

        // Registered before the first connect so that a disconnect from that attempt reaches
        // onDisconnected and can schedule a retry.
        communicationManager.addListener(this);

        checkConnectionSettingsAndConnectIfPossible();

        // Posted once the connection check has run, whether or not a connection was started, not
        // after a connection succeeds.
        messageBus.postMessage(Messages.Destinations.SERVICE);

        // Restores the foreground state saved by storeForegroundMode before the service was last
        // stopped or killed.
        if (isForegroundModeRequired()) {
            makeForeground();
        }

        logger.debug("[%s][onCreateAsync] - end", getClass());
    }

    /**
     * Checks connection settings and if the passed values are valid and if we have connectivity
     * we are going to connect to DS
     */
    private void checkConnectionSettingsAndConnectIfPossible() {
        // Because of short-circuit evaluation, validateConnectionSettings, which may load external
        // settings, runs only for the main user. A main user without settings or permission to
        // connect gets no log line or event; only a non-main user is reported.
        if (multiUserManager.isMainUser() && validateConnectionSettings() && connectionManager.isConnectionAllowed()) {
            startConnectionSilently();
        } else if (!multiUserManager.isMainUser()) {
            logger.error("[AgentStartupController][readSettingsAndStart] - " + getString(R.string.error_not_main_user));
            journal.addEvent(getString(R.string.error_not_main_user));
        }
    }

    /**
     * Processes the incoming Intent messages.
     *
     * @param intent the intent which should contain the connection command to be executed
     */
    private void onHandleIntent(final Intent intent) {
        // The command name comes from the params string extra; names that forName does not
        // recognise are logged and ignored.
        String commandName = intent.getStringExtra("params");
        Optional<ConnectionCommand> serviceCommand = ConnectionCommand.forName(commandName);
        if (serviceCommand.isPresent()) {
            // All extras are passed on because UNENROLL_AGENT reads its suppress flag from them.
            processServiceCommand(serviceCommand.get(), intent.getExtras());
        } else {
            logger.warn("[%s][onHandleIntent] - unsupported service command %s", getClass().getSimpleName(), commandName);
        }
    }

    private synchronized void processServiceCommand(final ConnectionCommand action, final Bundle bundle) {
        logger.debug("[%s][processServiceCommand] - begin - %s", getClass().getSimpleName(), action);

        switch (action) {
            case CHECK_SETTINGS_AND_CONNECT:
                checkConnectionSettingsAndConnectIfPossible();
                break;
            case CONNECT_SILENT:
                startConnectionSilently();
                break;
            case DISCONNECT_SILENT:
                // DISCONNECT_SILENT also removes any pending delayed reconnect, while DISCONNECT
                // below only disconnects, so a queued retry can still reconnect afterwards.
                killConnectionAndSchedule();
                break;
            case DISCONNECT:
                communicationManager.disconnect();
                break;
            case RECONNECT:
                reconnect();
                break;
            case SEND_DEVICEINFO:
                pushDeviceInfo();
                break;
            case SETTINGS_REQUIRED:
                releaseConnectionAndSetWelcomeScreen();
                break;
            case LOAD_CONFIG:
                updateConfiguration();
                break;
            case UNENROLL_AGENT:
                // No extras count as not suppressed, so the admin message is sent unless
                // suppress-unenroll-admin-msg is explicitly true.
                disconnectAndWipe(bundle == null || !bundle.getBoolean("suppress-unenroll-admin-msg", false));
                break;
            case SET_FOREGROUND:
                makeForeground();
                break;
            case SET_BACKGROUND:
                makeBackground();
                break;
            case SEND_DEVICE_INFO_AND_UNENROLL:
                sendDeviceInfoAndUnenroll();
                break;
            // Reached for any ConnectionCommand value without a case above.
            default:
                logger.error("[%s][processServiceCommand] - unsupported service command: %s", getClass(), action);
        }
    }

    private void reconnect() {
        // Already disconnected means no disconnect callback will come, so connect now; otherwise
        // the flag is set before disconnect so onDisconnected sees it even if the callback arrives
        // during the disconnect call.
        if (communicationManager.isDisconnected()) {
            startConnectionSilently();
        } else {
            scheduleReconnection();
            communicationManager.disconnect();
        }
    }

    /**
     * Reset reconnection flag and calls {@link CommunicationManager#connect()}
     */
    private void startConnection() {
        // Clearing the flag keeps a later disconnect from reconnecting for a reconnect request
        // that this connect has already served.
        reconnectionScheduled = false;
        logger.debug("[MobiControlService][startConnection] Connecting");
        communicationManager.connect();
    }

    private synchronized boolean validateConnectionSettings() {
        logger.debug("[MobiControlService][validateConnectionSettings] - begin");

        // External settings are loaded at most once per call and only when the agent is not
        // already configured; the result is read afterwards, so false means neither source
        // configured the agent.
        if (!agentManager.isConfigured()) {
            logger.debug("[MobiControlService][validateConnectionSettings] - agent is not configured - loading external settings");
            agentManager.loadExternalSettings();
        }

        final boolean result = agentManager.isConfigured();

        logger.debug("[MobiControlService][validateConnectionSettings] - end - configured? %s", result);

        return result;
    }

    /**
     * Set the flag indicating reconnection has been scheduled, so that it can be performed when disconnection callback comes.
     */
    private void scheduleReconnection() {
        logger.debug("[MobiControlService][scheduleReconnection] Scheduling reconnection");
        reconnectionScheduled = true;
    }

    private void pushDeviceInfo() {
        // The destination is a literal here rather than a constant from Messages.Destinations.
        messageBus.postMessage(BroadcastMessage.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
    }

    /**
     * Disconnects from DS, sends {@link Messages.Destinations#AGENT_WIPE} and then, through the execution pipeline,
     * {@link Messages.Destinations#POST_AGENT_WIPE}
     * @param notifyAgentUnenroll - if true sends {@link Messages.Destinations#SEND_DEVICE_ADMIN_MESSAGE} message
     */
    private void disconnectAndWipe(boolean notifyAgentUnenroll) {
        logger.info("[MobiControlService][disconnectAndWipe] - begin {notifyAgentUnenroll=%s}", notifyAgentUnenroll);
        // Set before disconnecting so the resulting onDisconnected skips both reconnect paths.
        socketConnectionSettings.setUnenrolling(true);
        if (notifyAgentUnenroll) {
            messageBus.sendMessage(BroadcastMessage.forDestination(Messages.Destinations.SEND_DEVICE_ADMIN_MESSAGE));
        }
        communicationManager.disconnect();
        // AGENT_WIPE is sent after the disconnect request, and POST_AGENT_WIPE is handed to the
        // execution pipeline as a task rather than sent here directly.
        messageBus.sendMessage(BroadcastMessage.forDestination(Messages.Destinations.AGENT_WIPE), BusMessageExtras.create());
        executionPipeline.execute(new ExecutionTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                messageBus.sendMessage(BroadcastMessage.forDestination(Messages.Destinations.POST_AGENT_WIPE), BusMessageExtras.create());
            }
        });
        logger.info("[MobiControlService][disconnectAndWipe] - end");
    }

    private void sendDeviceInfoAndUnenroll() {
        // Queued as a new task on the single-thread executor, so it starts only after the current
        // command returns; device info is requested before the wipe, and the welcome screen comes
        // last.
        executor.execute(new Runnable() {
            public void run() {
                messageBus.sendMessage(BroadcastMessage.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
                disconnectAndWipe(true);
                releaseConnectionAndSetWelcomeScreen();
            }
        });
    }

    private void displayWelcomeScreen() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Restricting the intent to this package opens only this app's launcher activity.
        intent.setPackage(getPackageName());
        // NEW_TASK is required because a Service has no activity task to launch into;
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of creating
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void releaseConnectionAndSetWelcomeScreen() {
        killConnectionAndSchedule();
        // Shared by SETTINGS_REQUIRED and sendDeviceInfoAndUnenroll; the welcome screen is shown
        // through the execution pipeline after retries are cancelled.
        executionPipeline.execute(new ExecutionTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                displayWelcomeScreen();
            }
        });
    }

    private void updateConfiguration() {
        // Acts only while connected, by sending the DISCONNECT command as a bus message instead of
        // disconnecting directly; when not connected nothing happens.
        if (connectionManager.isConnected()) {
            messageBus.sendMessage(ConnectionCommand.DISCONNECT.asMessage());
        }
    }

    private void killConnectionAndSchedule() {
        communicationManager.disconnect();
        //Remove pending messages from UI thread for reconnection
        handler.removeMessages(0);
    }

    private synchronized void startConnectionSilently() {
        // The flag is cleared even when no network is found, so a scheduled reconnect is used up
        // once either way.
        reconnectionScheduled = false;
        checkAndStartConnection();
    }

    private synchronized void checkAndStartConnection() {
        if (defaultNetworkInfo.isNetworkAvailable()) {
            // drop pending reconnection messages before connecting
            handler.removeMessages(0);
            logger.debug("[MobiControlService][checkAndStartConnection] Starting connection");
            startConnection();
        } else {
            logger.warn("[MobiControlService][checkAndStartConnection] - no network connectivity");
            messageBus.sendMessage(Messages.Destinations.SERVICE_NO_NETWORK_CONNECTION);
        }
    }

    private void storeForegroundMode(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(SERVICE_PREFERENCES, MODE_PRIVATE).edit();
        editor.putBoolean(PREF_FOREGROUND_MODE, value);
        // commit writes the preference before returning, on whichever thread runs the command.
        editor.commit();
    }

    private boolean isForegroundModeRequired() {
        // Defaults to false, so a service that never stored a value starts in the background.
        return getSharedPreferences(SERVICE_PREFERENCES, MODE_PRIVATE).getBoolean(PREF_FOREGROUND_MODE, false);
    }

    private void makeForeground() {
        Notification note = createServiceNotification();
        startForeground(FOREGROUND_SERVICE_ID, note);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(FOREGROUND_SERVICE_ID, note);
        storeForegroundMode(true);
    }

    private void makeBackground() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        storeForegroundMode(false);
    }

    private Notification createServiceNotification() {
        final Notification notice = new Notification(R.drawable.ic_notification, getString(R.string.app_name), 0);
        notice.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notice.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.service_foreground), createStartIntent());
        // Pattern of alternating off and on times in milliseconds: wait 0, vibrate 100, pause 50.
        notice.vibrate = new long[] { 0, 100, 50 };
        return notice;
    }

    private PendingIntent createStartIntent() {
        Intent startMobiControl = new Intent(Intent.ACTION_MAIN);
        startMobiControl.addCategory(Intent.CATEGORY_DEFAULT);
        startMobiControl.setPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its extras each time.
        return PendingIntent.getActivity(this, 0, startMobiControl, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
