/*
 * Base activity that serves as the visible side of a ModalDialog. doOnCreate finds the dialog
 * through the instance index in its Intent, and endModal hands the activity's result back to that
 * dialog so a thread blocked in waitForResult can continue. The result starts as RESULT_OK and is
 * replaced by a child activity's result code, or by the timeout code when the timer ends. It is
 * delivered once, on finish or on destroy. Child activities started for a result are tracked so
 * finish can close them too. By default, pausing finishes the activity.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.LinkedList;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.TimeoutActivity;
import net.quaritor.mobicontrol.util.Preconditions;

import org.jetbrains.annotations.NotNull;

public abstract class ModalActivity extends TimeoutActivity {

    /**
     * Request codes of children still open. Each code is held once; it is added after the child
     * starts and removed when its result arrives.
     */
    private final Collection<Integer> activeRequestCodes = new LinkedList<Integer>();

    private ModalDialog modalDialog;
    private boolean isModalDialogCreated;
    private int result = Activity.RESULT_OK;
    private int timeoutResultCode = Activity.RESULT_CANCELED;
    /**
     * Set on the first finish, so children are closed only once and onPause does not call finish
     * again.
     */
    private boolean finishing;

    @Inject
    private Logger logger;

    protected ModalActivity() {
        super();
    }

    /**
     * Maintains the {@link #activeRequestCodes} list when this {@link Activity} needs to wait
     * for a child {@link Activity} to finish
     *
     * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(@NotNull Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        synchronized (this) {
            if (!activeRequestCodes.contains(requestCode)) {
                activeRequestCodes.add(requestCode);
            }
        }
    }

    @Override
    public void finish() {
        if (!finishing) {
            finishing = true;
            for (int requestCode : activeRequestCodes) {
                // Android treats negative request codes as starting without a result, so there is
                // nothing to finish for them.
                if (requestCode >= 0) {
                    finishActivity(requestCode);
                }
            }
        }

        // endModal clears the created flag, so the later onDestroy does not complete the dialog a
        // second time.
        if (isActiveModal()) {
            endModal();
        }

        super.finish();
    }

    public synchronized boolean isActiveModal() {
        return isModalDialogCreated;
    }

    protected synchronized void setDialogResult(int result) {
        this.result = result;
    }

    protected synchronized void setTimeoutResultCode(int resultCode) {

        timeoutResultCode = resultCode;
    }

    @Override
    protected void onTimerTick(int remaining) {
    }

    @Override
    protected synchronized void onTimerFinished() {
        // Replaces any result so far with the timeout code, which stays RESULT_CANCELED unless
        // setTimeoutResultCode changed it, before the base class handles the end of the timer.
        result = timeoutResultCode;
        super.onTimerFinished();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (this) {
            // Integer.valueOf makes this remove the value itself rather than the element at that
            // index.
            activeRequestCodes.remove(Integer.valueOf(requestCode));
        }
        // The child's result code becomes the dialog result and overwrites whatever was set
        // before.
        setDialogResult(resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        boolean startedFromDialogManager = intent.getBooleanExtra(ModalDialog.EXTRA_MODAL, false);
        logger.debug("ModalActivity started by DialogManager: " + startedFromDialogManager);
        // ModalDialog.show puts EXTRA_MODAL into the Intent; an activity started any other way
        // fails this check.
        Preconditions.checkState(startedFromDialogManager,
                "Modal Activities should be started using the DialogManager");
        synchronized (this) {
            modalDialog = ModalDialog.findInstance(intent);
            // False when the instance extra is missing, out of range, or points to a slot already
            // cleared; endModal then does nothing.
            isModalDialogCreated = Optional.fromNullable(modalDialog).isPresent();
        }
        logger.debug("ModalActivity has modalDialog");
    }

    protected synchronized void endModal() {
        if (isModalDialogCreated) {
            modalDialog.complete(result);
            isModalDialogCreated = false;
        }
    }

    /**
     * Can be overridden to indicate that this activity should not be finished when onPause is called.
     */
    protected boolean doFinishOnPause() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The finishing flag prevents a second finish when onPause follows this activity's own
        // call to finish.
        if (!finishing && doFinishOnPause()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (isActiveModal()) {
            endModal();
        }
        super.onDestroy();
    }
}
