/*
 * Hands the device over from this agent to the ELM agent package by installing the agent APK and
 * then removing this agent's hold on the device. startMigration queues migrate on the
 * ExecutionPipeline, so the work runs off the caller's thread. migrate registers a
 * PackageInstalledListener before installing. When the system reports the agent installed, the
 * listener calls startElmAgent to launch it with device status extras. After a successful install,
 * migrate marks communication and connection as migrating, lifts lockdown, disconnects silently,
 * allows this package to be uninstalled and makes its device admin removable, in that order.
 */
package net.quaritor.mobicontrol.migration;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.connection.ConnectionController;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.broadcast.BroadcastException;
import net.quaritor.mobicontrol.broadcast.BroadcastListener;
import net.quaritor.mobicontrol.broadcast.BroadcastMessage;
import net.quaritor.mobicontrol.broadcast.BroadcastRegistry;
import net.quaritor.mobicontrol.service.ConnectionCommand;
import net.quaritor.mobicontrol.core.status.DeviceStatus;
import net.quaritor.mobicontrol.debug.DebugInfo;
import net.quaritor.mobicontrol.execution.ExecutionPipeline;
import net.quaritor.mobicontrol.execution.ExecutionTask;
import net.quaritor.mobicontrol.file.FileRightsManager;
import net.quaritor.mobicontrol.lockdown.LockdownException;
import net.quaritor.mobicontrol.lockdown.LockdownManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messaging.MessageHandler;

public class SamsungMigrationService {

    /**
     * Package name that both the listener and startElmAgent compare with the installed package;
     * any other package gets only a warning.
     */
    public static final String ELM_AGENT_PACKAGE = "net.quaritor.mobicontrol.elm.samsung";
    private final Context context;
    private final ApplicationInstallationService installationService;
    private final FileRightsManager fileRightsManager;
    private final ApplicationLockManager lockManager;
    private final ConnectionController connectionController;
    private final EnterpriseDeviceManager deviceManager;
    private final LockdownManager lockdownManager;
    private final BroadcastRegistry broadcastRegistry;
    private final DeviceStatus deviceStatus;
    private final Logger logger;
    private final PackageManager packageManager;
    private final DebugInfo debugInfo;
    private final ExecutionPipeline taskExecutor;
    private final CommunicationManager commSession;

    @Inject
    public SamsungMigrationService(
            Context context,
            ApplicationInstallationService applicationInstallationService,
            FileRightsManager fileRightsManager,
            ApplicationLockManager applicationLockManager,
            ConnectionController connectionController,
            PackageManager packageManager,
            DebugInfo debugInfo,
            EnterpriseDeviceManager deviceManager,
            LockdownManager lockdownManager,
            BroadcastRegistry broadcastRegistry,
            ExecutionPipeline taskExecutor,
            CommunicationManager commSession,
            DeviceStatus deviceStatus,
            Logger logger) {
        this.context = context;
        this.installationService = applicationInstallationService;
        this.fileRightsManager = fileRightsManager;
        this.lockManager = applicationLockManager;
        this.connectionController = connectionController;
        this.deviceManager = deviceManager;
        this.lockdownManager = lockdownManager;
        this.broadcastRegistry = broadcastRegistry;
        this.deviceStatus = deviceStatus;
        this.logger = logger;
        this.packageManager = packageManager;
        this.debugInfo = debugInfo;
        this.taskExecutor = taskExecutor;
        this.commSession = commSession;
    }

    /**
     * Returns at once and migrate runs later as an ExecutionTask, so install failures are only
     * logged and never reported to the caller. apkPath is the file path of the ELM agent APK.
     */
    public void startMigration(final String apkPath) {
        taskExecutor.execute(new ExecutionTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                migrate(apkPath);
            }
        });
    }

    /**
     * Called last in migrate, after the disconnect and after uninstalling has been allowed.
     */
    private void makeAdminRemovable() {
        deviceManager.setAdminRemovable(true);
    }

    private void enableUninstallation() {
        // Unblocks uninstalling this agent's own package, as named by the Context.
        lockManager.enableApplicationUninstallation(context.getPackageName());
    }

    /**
     * Returns true only if setting the file rights succeeded and the installer reported success.
     * An IOException from setFileRights or an ApplicationServiceException from installApplication
     * is logged and yields false.
     */
    private boolean installElmAgent(String apk) {
        boolean result = false;

        try {
            logger.debug("[SamsungMigrationServiceForSignedAgent][installElmAgent] - installing ELM agent %s", apk);
            fileRightsManager.setFileRights(apk);
            result = installationService.installApplication(apk, StorageType.INTERNAL_MEMORY);
        } catch (IOException ioException) {
            logger.error("[SamsungMigrationServiceForSignedAgent][installElmAgent] - cannot set rights for apk " + apk, ioException);
        } catch (ApplicationServiceException serviceException) {
            logger.error("[SamsungMigrationServiceForSignedAgent][installElmAgent] - cannot install the apk " + apk, serviceException);
        }

        return result;
    }

    @MessageHandler
    void startElmAgent(BroadcastMessage message) {
        // The broadcast wraps the system Intent under the "broadcast_message" extra. For a package
        // URI such as package:net.quaritor.mobicontrol.elm.samsung, the scheme-specific part is
        // the bare package name.
        String packageName = ((Intent) message.getExtras().getParcelable("broadcast_message"))
                .getData().getSchemeSpecificPart();

        if (ELM_AGENT_PACKAGE.equals(packageName)) {
            // Null when the installed package has no launcher activity; then nothing is started
            // and only the logs record the event.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            logger.info("[SamsungMigrationServiceForSignedAgent][startElmAgent] found installed MobiControl: " + launchIntent);
            logger.warn(debugInfo.describe() + "\n");

            if (launchIntent != null) {
                try {
                    // Copies the current device status into the launch Intent, adds the fixed
                    // start markers and records this agent's package as originatingAgentPackage.
                    deviceStatus.forType(Bundle.class).applyTo(launchIntent);
                    launchIntent.putExtra("startedFrom", 2);
                    launchIntent.putExtra("startedFromInstaller", 3);
                    launchIntent.putExtra("originatingAgentPackage", context.getPackageName());
                    // ActivityNotFoundException is caught and logged, so a failed launch leaves
                    // the migration steps already taken in place.
                    context.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    logger.error("[SamsungMigrationServiceForSignedAgent][startElmAgent] unable to launch MobiControl", e);
                }
            }
        } else {
            logger.warn("[SamsungMigrationServiceForSignedAgent][startElmAgent] I couldn't find agent");
        }
    }

    private void migrate(String apk) {
        PackageInstalledListener listener = new PackageInstalledListener();
        // Registered before installing so the install broadcast cannot arrive before anything
        // listens for it.
        broadcastRegistry.register(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED, listener);

        if (installElmAgent(apk)) {
            // The communication manager and the connection controller are both flagged as
            // migrating before the silent disconnect is sent.
            commSession.setMigrating(true);
            disableLockdown();
            logger.info("[SamsungMigrationServiceForSignedAgent][migrate] ELM agent installed, starting migration");
            connectionController.setMigrating(true);
            logger.debug("[SamsungMigrationServiceForSignedAgent][migrate] Disconnecting");
            broadcastRegistry.sendMessage(ConnectionCommand.DISCONNECT_SILENT.asMessage());
            logger.debug("[SamsungMigrationServiceForSignedAgent][migrate] Resigning admin rights");
            // Uninstall permission and admin removal come only after the disconnect has been
            // requested.
            enableUninstallation();
            makeAdminRemovable();
        } else {
            logger.warn("[SamsungMigrationServiceForSignedAgent][migrate] Failed to install ELM agent");
            // Without this, the listener would stay registered after a failed install and would
            // launch the agent if it were installed later by other means.
            broadcastRegistry.unregister(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED, listener);
        }
    }

    /**
     * Acts only when lockdown is active. A LockdownException is logged, and migration carries on
     * with lockdown still in place.
     */
    private void disableLockdown() {
        if (lockdownManager.isLockdownActive()) {
            try {
                lockdownManager.disableLockdown();
            } catch (LockdownException e) {
                logger.error("[SamsungMigrationServiceForSignedAgent][performMigration] Failed to disable lockdown", e);
            }
        }
    }

    /**
     * One-shot listener. It unregisters on the PACKAGE_INSTALLED message that names the ELM agent;
     * messages for other packages only reach startElmAgent, which warns of them.
     */
    private class PackageInstalledListener implements BroadcastListener {
        @Override
        public void receive(BroadcastMessage message) throws BroadcastException {
            logger.info("[SamsungMigrationServiceForSignedAgent$PackageInstalledListener][receive] Recieved message %s", message);
            // Messages for any other destination are ignored.
            if (message.isDestination(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED)) {
                if (ELM_AGENT_PACKAGE.equals(((Intent) message.getExtras().getParcelable("broadcast_message")).getData().getSchemeSpecificPart())) {
                    // Unregistering before startElmAgent means a later install of the agent no
                    // longer reaches this listener, even if this launch fails.
                    broadcastRegistry.unregister(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED, this);
                }
                logger.debug("[SamsungMigrationServiceForSignedAgent$PackageInstalledListener][receive] Starting ELM agent");
                startElmAgent(message);
            }
        }
    }
}
