/*
 * Base for dialogs that DialogManager shows one at a time. A subclass draws itself in show() and
 * must call onClose() when it goes away, or the queue never moves on.
 */
package net.quaritor.mobicontrol.dialog;

/**
 * A dialog that the DialogManager shows in its turn.
 */
public abstract class BaseDialog {
    private final DialogManager dialogManager;

    protected BaseDialog(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    /**
     * Queues this dialog; with showNow it is shown at once, even while another one is open.
     */
    public void enqueue(boolean showNow) {
        // showNow skips the queue, but the dialog still counts as open, so queued dialogs wait for
        // it too.
        dialogManager.enqueue(this, showNow);
    }

    public void enqueueDefault() {
        enqueue(false);
    }

    protected abstract void show();

    /**
     * Tells the manager that this dialog is closed, so that the next one is shown.
     */
    protected void onClose() {
        dialogManager.onClosed(this);
    }
}
