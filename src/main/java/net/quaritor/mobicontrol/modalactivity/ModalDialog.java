/*
 * Dialog queued through a DialogManager whose content is an activity. show starts the Intent, and
 * the ModalActivity it starts reports back through complete. Live dialogs sit in a static list,
 * and the Intent carries only their index, which ModalActivity turns back into the dialog with
 * findInstance. complete frees the slot, stores the result and wakes any thread blocked in
 * waitForResult, which is how a caller on another thread gets the result.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.dialog.BaseDialog;
import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.util.Preconditions;

import org.jetbrains.annotations.NotNull;

public class ModalDialog extends BaseDialog {
    public static final String EXTRA_MODAL = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.MODAL";
    public static final int DEFAULT_RESULT = Activity.RESULT_CANCELED;
    protected static final String DISPLAY_LOGIN_PASSWORD_SUFFIX = ".DISPLAY_LOGIN_PASSWORD_BOX";
    private static final String EXTRA_INSTANCE = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.INSTANCE";
    /**
     * Slots are set to null and never removed, so indexes handed out earlier stay valid. The list
     * is guarded by the class lock through the static synchronized methods.
     */
    private static final List<ModalDialog> instances = new ArrayList<ModalDialog>();
    private final Context context;
    private final Intent intent;
    private final boolean fromActivity;
    private final int requestCode;
    /**
     * result and resultReceived are guarded by lock, a per-dialog monitor separate from the class
     * lock used for instances.
     */
    private int result;
    private boolean resultReceived;
    private final Object lock;


    public ModalDialog(@NotNull final DialogManager dialogManager, @NotNull final Context context, @NotNull final Intent intent) {
        super(dialogManager);
        this.context = context;
        this.intent = intent;
        fromActivity = false;
        requestCode = 0;
        result = DEFAULT_RESULT;
        resultReceived = false;
        lock = new Object();
    }

    public ModalDialog(@NotNull final DialogManager dialogManager, @NotNull final Activity activity, @NotNull final Intent intent, final int requestCode) {
        super(dialogManager);
        context = activity;
        this.intent = intent;
        fromActivity = true;
        this.requestCode = requestCode;
        result = DEFAULT_RESULT;
        resultReceived = false;
        lock = new Object();
    }

    /**
     * Returns the dialog's existing slot if it has one, otherwise the first null slot, otherwise
     * appends it. With [A, null, B], registering C fills index 1, while registering B returns 2
     * even though slot 1 was seen first.
     */
    private static synchronized int registerInstance(final ModalDialog dialog) {
        int result = -1;
        int i = 0;
        while (i < instances.size()) {
            ModalDialog modalDialog = instances.get(i);
            if (modalDialog == dialog) {
                result = i;
                break;
            }
            else if ((result < 0) && (modalDialog == null)) {
                result = i;
            }
            i++;
        }
        if (result < 0) {
            instances.add(dialog);
            result = instances.size() - 1;
        }
        else {
            instances.set(result, dialog);
        }
        return result;
    }

    static synchronized ModalDialog findInstance(final Intent intent) {
        ModalDialog result;
        // A missing extra gives -1, which yields null just like any index past the end of the
        // list.
        final int instanceId = intent.getIntExtra(EXTRA_INSTANCE, -1);
        if ((instanceId < 0) || (instanceId >= instances.size())) {
            result = null;
        }
        else {
            result = instances.get(instanceId);
        }
        return result;
    }

    static synchronized void clearInstanceAt(final int index) {
        if ((index >= 0) && (index < instances.size())) {
            instances.set(index, null);
        }
    }

    static synchronized void removeInstance(final ModalDialog dialog) {
        // indexOf gives -1 for a dialog that is not registered, and clearInstanceAt ignores that
        // value.
        clearInstanceAt(instances.indexOf(dialog));
    }

    @Override
    protected void show() {
        synchronized (lock) {
            // Reset so a dialog shown again waits for a fresh result instead of returning the
            // previous one.
            result = DEFAULT_RESULT;
            resultReceived = false;
        }

        final int instanceId = registerInstance(this);
        intent.putExtra(EXTRA_INSTANCE, instanceId);
        intent.putExtra(EXTRA_MODAL, true);

        // Only the Activity constructor supplies a requestCode, which is used here with
        // startActivityForResult on that activity.
        if (fromActivity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
        else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onClose() {
        // Closing from the dialog side delivers RESULT_CANCELED as the result.
        complete(DEFAULT_RESULT);
    }

    protected void complete(final int result) {
        super.onClose();

        // The slot is freed before any waiter wakes, so a new dialog may take the index at once.
        removeInstance(this);
        synchronized (lock) {
            this.result = result;
            resultReceived = true;
            // release any waiters
            lock.notifyAll();
        }
    }

    public int waitForResult(final long maxWait) throws InterruptedException {
        // maxWait is in milliseconds.
        Preconditions.checkArgument(maxWait > 0L, "timeout must be greater than 0");
        final long endTime = System.currentTimeMillis() + maxWait;
        long remaining = maxWait;
        int result;
        synchronized (lock) {
            // The loop handles early wakeups by recomputing remaining from the deadline after each
            // wait. With maxWait 5000 and a wakeup at 2000 ms, the next wait lasts about 3000 ms.
            while (!resultReceived && (remaining > 0L)) {
                lock.wait(remaining);
                if (!resultReceived) {
                    remaining = endTime - System.currentTimeMillis();
                }
            }
            if (!resultReceived) {
                // Running out of time is reported as an InterruptedException with this message,
                // the same exception type a real interrupt of wait throws.
                throw new InterruptedException("Timeout waiting for dialog result");
            }
            result = this.result;
        }
        return result;
    }
}
