/*
 * Builds ModalDialogs tied to the injected DialogManager and queues each one before returning it,
 * so the caller can go straight to waitForResult. The Context overloads start the activity
 * plainly, while the Activity overloads start it for a result with the given request code.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.DialogManager;

import org.jetbrains.annotations.NotNull;

public class ModalDialogFactory {

    private final DialogManager dialogManager;

    @Inject
    public ModalDialogFactory(@NotNull final DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    public ModalDialog create(@NotNull final Context context, @NotNull final Intent intent, boolean showNow) {
        ModalDialog result = new ModalDialog(dialogManager, context, intent);
        result.enqueue(showNow);
        return result;
    }

    public ModalDialog create(@NotNull final Context context, @NotNull final Intent intent) {
        // Defaults showNow to false.
        return create(context, intent, false);
    }

    public ModalDialog createForResult(@NotNull final Activity activity, @NotNull final Intent intent, final int requestCode) {
        ModalDialog result = new ModalDialog(dialogManager, activity, intent, requestCode);
        // Uses the dialog's default enqueue instead of a showNow flag, unlike the four-argument
        // overload.
        result.enqueueDefault();
        return result;
    }

    public ModalDialog createForResult(@NotNull final Activity activity, @NotNull final Intent intent, final int requestCode, boolean showNow) {
        ModalDialog result = new ModalDialog(dialogManager, activity, intent, requestCode);
        result.enqueue(showNow);
        return result;
    }

}
