/*
 * Holds the string names of message destinations and of phase values, in two nested classes whose
 * private constructors, like the outer one, keep any of them from being instantiated. Every field
 * is a public static final String set from a literal, so the Java compiler copies its value into
 * each class that reads it, and a changed value reaches a caller only when that caller is
 * recompiled. The service in this document reads Destinations when it posts its message after
 * initialising, sends the wipe steps and reports a missing network. Nothing here holds state or
 * runs code.
 */
package net.quaritor.mobicontrol;

public final class Messages {
	/**
	 * Most values start with net.quaritor.mobicontrol followed by an area and an event word, but
	 * several do not (the package-uninstalled and package-changed broadcasts, the scanner
	 * disconnect, the user-auth mode, MOBISCAN_LAUNCHED, POST_AGENT_WIPE and AGENT_ACTIVE), so a
	 * destination cannot be found or built by prefix alone; search for the full value.
	 */
	public static final class Destinations {
		/**
		 * MobiControlService posts this from its background start-up task after member injection,
		 * listener registration and the first connection check have run, so a receiver sees the
		 * service's dependencies already set.
		 */
		public static final String SERVICE = "net.quaritor.mobicontrol.service.startup";
        public static final String SERVICE_CONTROL = "net.quaritor.mobicontrol.service.Control";
        public static final String SERVICE_SHUT_DOWN = "net.quaritor.mobicontrol.service.shut_down";
        public static final String AUTH_DIALOG = "net.quaritor.mobicontrol.auth.dialog";
        /**
         * The constant name and its value use different words; only the value is carried in a
         * message, so searching for the name alone misses senders that use the literal.
         */
        public static final String SERVERCONTROL = "net.quaritor.mobicontrol.enroll.STARTED";

        public static final String EVENT_CANCEL = "net.quaritor.mobicontrol.EVENT_CANCEL";
		/**
		 * The three dsNotification destinations differ only in their last segment, so a check
		 * against one of them does not match the other two.
		 */
		public static final String DS_NOTIFICATION_EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";
		public static final String DS_NOTIFICATION_ALERT = "net.quaritor.mobicontrol.dsNotification.alert";
		public static final String DS_NOTIFICATION_MALWARE = "net.quaritor.mobicontrol.dsNotification.malware";

		public static final String WIFI_SETTINGS_CHANGED = "net.quaritor.mobicontrol.wifi.settings_changed";
		public static final String FEATURE = "net.quaritor.mobicontrol.feature";
		/**
		 * Sent by disconnectAndWipe in MobiControlService right after it asks CommunicationManager
		 * to disconnect, together with a new BusMessageExtras object.
		 */
		public static final String AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe";
		public static final String FEATURE_WIPE = "net.quaritor.mobicontrol.featureWipe";
		public static final String FEATURE_APPLY = "net.quaritor.mobicontrol.featureApply";

		public static final String TOUCHDOWN_READ = "net.quaritor.mobicontrol.touchdown.read";

		public static final String ADMIN_ON_ENABLED = "net.quaritor.mobicontrol.admin.onEnabled";
		// ADMIN_ON_DISABLED and ADMIN_ON_DISABLED_ALT share the same value
		public static final String ADMIN_ON_DISABLED = "net.quaritor.mobicontrol.admin.onDisabled";
		/**
		 * Because the two values are equal strings, String.equals cannot tell which of the two
		 * constants a sender used, and either one reaches code that checks for the other.
		 */
		public static final String ADMIN_ON_DISABLED_ALT = "net.quaritor.mobicontrol.admin.onDisabled";
		
		public static final String ADMIN_ON_ENABLE_CANCELED = "net.quaritor.mobicontrol.admin.onEnableCanceled";
		public static final String ADMIN_ON_ENABLE_SUCCESS = "net.quaritor.mobicontrol.admin.onEnableSuccess";
		
		public static final String BLOCK_TRANSFERRED = "net.quaritor.mobicontrol.block_transfered";
		public static final String FILE_SAVER_EXCEPTION = "net.quaritor.mobicontrol.file_saver_exception";
		
		/**
		 * The three processor destinations differ only in their area segment: eas, email.popimap
		 * and email.error.
		 */
		public static final String EAS_PROCESSOR = "net.quaritor.mobicontrol.eas.Processor";
		public static final String EMAIL_POPIMAP_PROCESSOR = "net.quaritor.mobicontrol.email.popimap.Processor";
		public static final String EMAIL_ERROR_PROCESSOR = "net.quaritor.mobicontrol.email.error.Processor";
		
        public static final String INSTALLER_PROGRESS_BAR_START = "net.quaritor.mobicontrol.installer.progress_bar_start";
        public static final String INSTALLER_PROGRESS_BAR_STOP = "net.quaritor.mobicontrol.installer.progress_bar_stop";
        
        public static final String INSTALLER_START_NEW_AGENT = "net.quaritor.mobicontrol.INSTALLER_START_NEW_AGENT";
        public static final String INSTALLER_FAILED_TO_INSTALL_AGENT = "net.quaritor.mobicontrol.INSTALLER_FAILED_TO_INSTALL_AGENT";
        public static final String INSTALLER_CONNECTED_TO_DS = "net.quaritor.mobicontrol.INSTALLER_CONNECTED_TO_DS";
        /**
         * String comparison in Java is case sensitive, so this value must be matched exactly as
         * written, with its mixed-case last segment.
         */
        public static final String CANCEL_ENROLLMENT = "net.quaritor.mobicontrol.cancel_ENROLLMENT";
        public static final String COMMMGR_ENROLLMENT_FAILED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED";
        
        /**
         * The four cert destinations share the cert area, each ending in its own event word.
         */
        public static final String CERT_INSTALL_CERTIFICATE = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE";
        public static final String CERT_CONFIGURED = "net.quaritor.mobicontrol.cert.CONFIGURED";
        public static final String CERT_CREDENTIAL_PASSWORD_SET = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET";
        public static final String CERT_GET_CREDENTIAL_STORAGE_PASSWORD = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword";
        
        public static final String UNREAD_NUMBER_CHANGED = "net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED";
		public static final String PULSE_MSG_RECEIVED = "net.quaritor.mobicontrol.PULSE_MSG_RECEIVED";
		
		public static final String UNKNOWN_MARKET_SELECTED = "net.quaritor.mobicontrol.unknown.market.selected";
        public static final String UNREGISTER_UNKNOWN_MARKET = "net.quaritor.mobicontrol.unregister.unknown.market";
        
        public static final String ADMIN_ENABLE_SILENT = "net.quaritor.mobicontrol.admin.ENABLE_SILENT";

        /**
         * disconnectAndWipe hands the send of this destination to the execution pipeline as a
         * task, after AGENT_WIPE has already been sent; its value does not share the usual prefix.
         */
        public static final String POST_AGENT_WIPE = "net.sotimobicontrol.POST_AGENT_WIPE";
        
        public static final String AGENT_ACTIVE = "net.sotimobicontrol.ui.AGENT_ACTIVE";
        
        public static final String CUSTOMATTR_UPDATE = "net.quaritor.mobicontrol.customattr.UPDATE";
        
        /**
         * The KLMS variants add a klms segment to the license path, so READY and APPLY each exist
         * as two separate destinations.
         */
        public static final String SAMSUNG_LICENSE_READY = "net.quaritor.mobicontrol.samsung.license.READY";
        public static final String SAMSUNG_KLMS_LICENSE_READY = "net.quaritor.mobicontrol.samsung.klms.license.READY";
        public static final String SAMSUNG_LICENSE_APPLY = "net.quaritor.mobicontrol.samsung.license.APPLY";
        public static final String SAMSUNG_KLMS_LICENSE_APPLY = "net.quaritor.mobicontrol.samsung.klms.license.APPLY";
        public static final String SAMSUNG_EMAIL_CONFIGURED = "net.quaritor.mobicontrol.samsung.email.CONFIGURED";
        
        /**
         * The two password-policy values use hyphens, unlike the underscores or dots in most
         * others.
         */
        public static final String PASSWORD_POLICY_APPLIED = "net.quaritor.mobicontrol.password-policy-applied";
        public static final String PASSWORD_POLICY_CLEARED = "net.quaritor.mobicontrol.password-policy-cleared";

        /**
         * Several of the next values carry a BroadcastReceiver segment, as do USER_PRESENT,
         * MEDIA_* and the WIFI_* values further down.
         */
        public static final String ADD_LOG_EVENT = "net.quaritor.mobicontrol.ADD_LOG_EVENT";
		public static final String BOOT_COMPLETE = "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE";
		public static final String NETWORK_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED";
        public static final String NETWORK_RSSI_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED";

        public static final String BROADCAST_PACKAGE_INSTALLED = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED";
        /**
         * This value and the next are the qualified constant paths themselves rather than dotted
         * package-style names, so they do not share the prefix of BROADCAST_PACKAGE_INSTALLED.
         */
        public static final String BROADCAST_PACKAGE_UNINSTALLED = "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED";
        public static final String BROADCAST_PACKAGE_CHANGED = "Messages.Destinations.BROADCAST_PACKAGE_CHANGED";
		/**
		 * Sent by checkAndStartConnection in MobiControlService when no network is available; that
		 * path queues no retry, so a later command or a disconnect callback must start the next
		 * attempt.
		 */
		public static final String SERVICE_NO_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION";
		public static final String AUTH_DIALOG_COMPLETED = "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED";
        public static final String AUTH_LOGIN_PASSWORD_DIALOG_ACTION = "net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION";

        public static final String AGENT_UPGRADED = "net.quaritor.mobicontrol.AGENT_UPGRADED";
        public static final String AGENT_UPGRADE = "net.quaritor.mobicontrol.AGENT_UPGRADE";
        public static final String AGENT_REINSTALL = "net.quaritor.mobicontrol.AGENT_REINSTALL";
        public static final String AGENT_CERTIFICATE = "net.quaritor.mobicontrol.AGENT_CERTIFICATE";

        public static final String FILE_SYNC = "net.quaritor.mobicontrol.FILE_SYNC";

        public static final String SNAPSHOT_SENT = "net.quaritor.mobicontrol.SNAPSHOT_SENT";

        /**
         * PENDING_ACTION sits under messagebus, the entries from PENDING_PASSWORD to
         * PENDING_MALWARE_RESTORE under policy.messagebus.pending, GENERIC_LOCKDOWN_PENDING_ACTION
         * under lockdown, and REFRESH_PENDING_LIST under policy.messagebus.refresh.
         */
        public static final String PENDING_ACTION = "net.quaritor.mobicontrol.messagebus.PENDING_ACTION";

        public static final String PENDING_PASSWORD = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD";
        public static final String PENDING_ENCRYPTION = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION";
        public static final String PENDING_EAS = "net.quaritor.mobicontrol.policy.messagebus.pending.EAS";
        public static final String PENDING_EMAIL = "net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL";
        public static final String PENDING_DEVICEADMIN = "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN";

        public static final String PENDING_TC = "net.quaritor.mobicontrol.policy.messagebus.pending.TC";

        public static final String PENDING_DS_AUTH = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH";
        public static final String PENDING_DS_AUTH_SSO = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH_SSO";

        public static final String PENDING_MALWARE_QUARANTINE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE";
        public static final String PENDING_MALWARE_RESTORE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE";
        public static final String GENERIC_LOCKDOWN_PENDING_ACTION = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION";

        public static final String REFRESH_PENDING_LIST = "net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list";

        public static final String DEVICE_ADMINISTRATOR_PASSWORD_SET = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET";

		public static final String AVENGER_CONTAINER_CREATED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_CREATED";
		public static final String AVENGER_CONTAINER_WIPED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_WIPED";
		public static final String AVENGER_CONTAINER_CREATE_FAILED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_CREATE_FAILED";
		public static final String COMMMGR_ENROLLMENT_MISMATCHED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED";
				
		public static final String WORK_PROFILE_PROVISIONING_COMPLETE = "net.quaritor.mobicontrol.WORK_PROFILE_PROVISIONING_COMPLETE";

        /**
         * The lifecycle values form pre, main and post steps for both startup and shutdown;
         * nothing in this class fixes the order in which they are sent.
         */
        public static final String LIFECYCLE_PRE_STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
        public static final String LIFECYCLE_STARTUP = "net.quaritor.mobicontrol.lifecycle.startup";
        public static final String LIFECYCLE_POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";

        public static final String LIFECYCLE_PRE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.pre_shutdown";
        public static final String LIFECYCLE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.shutdown";
        public static final String LIFECYCLE_POST_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";

		public static final String USER_PRESENT = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT";
		public static final String MEDIA_MOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED";
		public static final String MEDIA_UNMOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED";
		public static final String MEDIA_SCAN_COMPLETED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED";
		public static final String SEND_DEBUG_REPORT = "net.quaritor.mobicontrol.send.debug.report";
		public static final String WIFI_STATE_CHANGED_ACTION = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION";
		public static final String WIFI_802_ACTION = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_802_ACTION";

        /**
         * This value lies outside the mobicontrol namespace, under a separate ssl area.
         */
        public static final String USER_AUTH_MODE = "net.quaritor.ssl.USER_AUTH_MODE";

		public static final String APP_CATALOG_DOWNLOAD = "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD";

		public static final String AUTH_RESET_PASSWORD = "net.quaritor.mobicontrol.auth.RESET_PASSWORD";

        /**
         * COMMMGR_ENROLLMENT_OK has no comm segment, unlike COMMMGR_ENROLLMENT_FAILED and
         * COMMMGR_ENROLLMENT_MISMATCHED, and the next value adds a further MCCommMgr segment, so
         * these are not all found by one comm prefix.
         */
        public static final String COMMMGR_ENROLLMENT_OK = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK";
        public static final String COMMMGR_CONFIG_DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";

        public static final String CHARGER_UNPLUGGED = "net.quaritor.mobicontrol.CHARGER_UNPLUGGED";
        public static final String USB_UNPLUGGED = "net.quaritor.mobicontrol.USB_UNPLUGGED";
        public static final String ERROR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED";
        public static final String SSO_BROWSER_UNAVAILABLE = "net.quaritor.mobicontrol.SSO_BROWSER_UNAVAILABLE";
        public static final String SSO_EMPTY_TOKEN = "net.quaritor.mobicontrol.SSO_EMPTY_TOKEN";

        /**
         * PACKAGE_INSTALLED_MDM and PACKAGE_UNINSTALLED_MDM extend these values with a .mdm
         * suffix, so they are separate destinations and not aliases of the plain ones.
         */
        public static final String PACKAGE_INSTALLED = "net.quaritor.mobicontrol.PACKAGE_INSTALLED";
        public static final String PACKAGE_STATUS_UPDATED = "net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED";
        public static final String PACKAGE_LIST_UPDATED = "net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED";
        public static final String PACKAGE_INSTALLATION_STARTED = "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED";
        public static final String PACKAGE_UNINSTALLED = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED";
        public static final String PACKAGE_CHANGED = "net.quaritor.mobicontrol.PACKAGE_CHANGED";
        public static final String BLOCK_UNINSTALL = "net.quaritor.mobicontrol.BLOCK_UNINSTALL";
        public static final String PACKAGE_INSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm";
        public static final String PACKAGE_UNINSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm";

        public static final String MIGRATION_IMPORT = "net.quaritor.mobicontrol.migration.IMPORT";
        public static final String MIGRATION_COMPLETE = "net.quaritor.mobicontrol.migration.COMPLETE";
        public static final String PACKAGE_NEEDS_VERIFICATION = "net.quaritor.mobicontrol.action.PACKAGE_NEEDS_VERIFICATION";
        /**
         * disconnectAndWipe sends this before disconnecting unless the UNENROLL_AGENT extras set
         * suppress-unenroll-admin-msg to true; sendDeviceInfoAndUnenroll always sends it.
         */
        public static final String SEND_DEVICE_ADMIN_MESSAGE = "net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE";

        public static final String MOBISCAN_LAUNCHED = "net.quaritor.mobiscan.LAUNCHED";

        /**
         * The enrollment values share the enrollment area; START, END and FAIL differ from the
         * three download values only in the last segment.
         */
        public static final String ENROLLMENT_START = "net.quaritor.mobicontrol.enrollment.START";
        public static final String ENROLLMENT_END = "net.quaritor.mobicontrol.enrollment.END";
        public static final String ENROLLMENT_FAIL = "net.quaritor.mobicontrol.enrollment.FAIL";
        public static final String ENROLLMENT_DOWNLOAD = "net.quaritor.mobicontrol.enrollment.DOWNLOAD";
        public static final String ENROLLMENT_START_DOWNLOAD = "net.quaritor.mobicontrol.enrollment.START_DOWNLOAD";
        public static final String ENROLLMENT_DOWNLOAD_COMPLETE = "net.quaritor.mobicontrol.enrollment.DOWNLOAD_COMPLETE";

        public static final String SCANNER_DISCONNECT_FROM_DS = "new.soti.mobicontrol.scanner.DISCONNECT_FROM_DS";

        public static final String FEATURE_REPORT_UPDATE = "net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE";

		/**
		 * Private so the class serves only as a namespace for its constants.
		 */
		private Destinations() {
		}
	}

    /**
     * Phase values are short lowercase words without dots and are not read by MobiControlService.
     */
    public static final class Phase {

        public static final String APPLY = "apply";
        public static final String ROLLBACK = "rollback";

        /**
         * END and FINISH are different strings, so a check against one does not accept the other.
         */
        public static final String START = "start";
        public static final String END = "end";
        public static final String FINISH = "finish";


        /**
         * APPLY_CONFIGURATION and CANCEL_CONFIGURATION are separate values from APPLY and
         * CANCELLED above.
         */
        public static final String APPLY_CONFIGURATION = "apply_configuration";
        public static final String CANCEL_CONFIGURATION = "cancel_configuration";

        public static final String SUCCESS = "success";
        public static final String CANCELLED = "cancelled";
        public static final String FAILED = "failed";

        public static final String WAIT_FOR_ADMIN = "wait_for_admin";
        public static final String RESUME = "resume";

        private Phase() {
        }
    }	
	
	/**
	 * Private so Messages itself is never instantiated; callers reach the constants through the
	 * two nested classes.
	 */
	private Messages() {
	}
}
