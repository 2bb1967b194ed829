/*
 * Robolectric tests for the ModalDialog objects made by the injected ModalDialogFactory. Each test
 * has the factory launch ExampleModalActivity, takes the recorded start intent from the shadow
 * application or parent activity, builds the activity from that intent, and checks the value that
 * waitForResult gives. Where the result only comes from a later lifecycle step, the wait runs on
 * another thread so the test thread can still drive the activity. The cases are a result on pause,
 * a result passed on from a child activity, rejected and expired waits, countdown expiry,
 * queueing, and slot numbering.
 */
package net.quaritor.mobicontrol.modalactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.ui.TimeoutActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModalDialogTest {
    /**
     * Intent extra that holds a shown dialog's slot number; shownSlot reads it.
     */
    private static final String EXTRA_INSTANCE = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.INSTANCE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ModalDialogFactory factory = BaseApplication.getInjector().getInstance(ModalDialogFactory.class);

    private Intent modalIntent() {
        // Starting an activity from the Application context rather than an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        return new Intent(app, ExampleModalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private ActivityController<ExampleModalActivity> startedModal() {
        // This pops the next recorded start intent, or gives null when nothing was started since
        // the last call.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ExampleModalActivity.class, started).setup();
    }

    private static Future<Integer> waitOnAnotherThread(final ModalDialog dialog) {
        // The wait blocks for up to 5000 ms, so it runs off the test thread, which must stay free
        // to pause or finish the activity that produces the result.
        return Executors.newSingleThreadExecutor().submit(() -> dialog.waitForResult(5000));
    }

    @Test
    public void activityResultCompletesTheDialogWhenItPauses() throws Exception {
        ModalDialog dialog = factory.create(app, modalIntent());
        Future<Integer> result = waitOnAnotherThread(dialog);
        ActivityController<ExampleModalActivity> modal = startedModal();
        modal.get().setDialogResult(42);
        // Pause without finish: the test expects the pause itself to finish the activity and hand
        // 42 to the waiting thread.
        modal.pause();
        assertTrue(modal.get().isFinishing());
        // get blocks until the background wait returns.
        assertEquals(42, (int) result.get());
    }

    @Test
    public void childResultCompletesADialogStartedForResult() throws Exception {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        ModalDialog dialog = factory.createForResult(parent, modalIntent(), 7);
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        ExampleModalActivity modal = Robolectric.buildActivity(ExampleModalActivity.class, started).setup().get();
        Intent child = new Intent(Intent.ACTION_VIEW);
        // Request code 3 is the child's, separate from the 7 the parent used for the dialog.
        modal.startActivityForResult(child, 3);
        // The child answers 5, and the test expects that value to become the dialog's result once
        // the modal finishes.
        shadowOf(modal).receiveResult(child, 5, null);
        modal.finish();
        assertEquals(5, dialog.waitForResult(5000));
    }

    @Test
    public void waitingIsRefusedOrTimesOut() throws Exception {
        ModalDialog dialog = factory.create(app, modalIntent());
        try {
            // A wait of 0 ms is rejected outright.
            dialog.waitForResult(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // With no answer, a 50 ms wait that runs out ends in InterruptedException rather than
            // a value.
            dialog.waitForResult(50);
            fail();
        } catch (InterruptedException expected) {
        }
        // Closing without any result set makes later waits return DEFAULT_RESULT.
        dialog.onClose();
        assertEquals(ModalDialog.DEFAULT_RESULT, dialog.waitForResult(50));
        try {
            // An intent built here rather than by the factory cannot start the activity.
            Robolectric.buildActivity(ExampleModalActivity.class, modalIntent()).setup();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void countdownRunningOutGivesTheTimeoutResult() throws Exception {
        // A timeout of 2 matches the 2 seconds the looper is advanced below.
        ModalDialog dialog = factory.create(app, modalIntent().putExtra(TimeoutActivity.EXTRA_TIMEOUT, 2));
        ExampleModalActivity modal = startedModal().get();
        // Advancing the main looper clock by 2 s runs the countdown steps posted to it, which end
        // the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(modal.isFinishing());
        // Expiry yields RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, dialog.waitForResult(5000));
    }

    @Test
    public void queuedDialogsAreShownOneAfterTheOther() throws Exception {
        factory.create(app, modalIntent());
        factory.create(app, modalIntent());
        ActivityController<ExampleModalActivity> first = startedModal();
        // The second dialog is not started while the first is showing.
        assertNull(shadowOf(app).getNextStartedActivity());
        first.get().finish();
        // The second intent appears only after the first activity finishes.
        startedModal().get().finish();
    }

    @Test
    public void aDialogTakesItsOwnSlotOrTheFirstFreeOne() throws Exception {
        // With true as the third argument, each dialog starts at once with a slot number. Trace: a
        // takes 0, the second takes 1 (intent b), and the third takes 2. Finishing b frees 1, so
        // the fourth takes 1 and not 0, since a never finished. a.enqueue(true) then shows a in
        // its own slot 0.
        ModalDialog a = factory.create(app, modalIntent(), true);
        assertEquals(0, shownSlot());
        factory.create(app, modalIntent(), true);
        Intent b = shadowOf(app).getNextStartedActivity();
        factory.create(app, modalIntent(), true);
        assertEquals(2, shownSlot());
        Robolectric.buildActivity(ExampleModalActivity.class, b).setup().get().finish();
        factory.create(app, modalIntent(), true);
        assertEquals(1, shownSlot());
        a.enqueue(true);
        assertEquals(0, shownSlot());
    }

    private int shownSlot() {
        // The intent is consumed, so each call reads the next start. The result is -1 when the
        // extra is missing.
        return shadowOf(app).getNextStartedActivity().getIntExtra(EXTRA_INSTANCE, -1);
    }
}
