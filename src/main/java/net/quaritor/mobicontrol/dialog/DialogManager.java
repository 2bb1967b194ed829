/*
 * Keeps a FIFO queue of waiting dialogs and the set of dialogs now showing; a queued dialog is
 * shown only when that set is empty. All changes happen under the manager's lock, and show() is
 * called while the lock is held.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Shows queued dialogs one at a time, in their order: the next when the open ones have closed.
 */
@Singleton
public class DialogManager {
    private final Queue<BaseDialog> queue = new LinkedList<BaseDialog>();
    private final Set<BaseDialog> open = new HashSet<BaseDialog>();

    synchronized void enqueue(BaseDialog dialog, boolean showNow) {
        if (showNow) {
            // For example, with A open and B queued, enqueuing C with showNow opens C as well; B
            // is shown only after both A and C have closed.
            open.add(dialog);
            dialog.show();
        } else {
            queue.add(dialog);
            showNext();
        }
    }

    synchronized void onClosed(BaseDialog dialog) {
        // Closing a dialog that is not open changes nothing but still tries the queue.
        open.remove(dialog);
        showNext();
    }

    private void showNext() {
        if (open.isEmpty() && !queue.isEmpty()) {
            BaseDialog dialog = queue.remove();
            open.add(dialog);
            dialog.show();
        }
    }
}
