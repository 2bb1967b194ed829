/*
 * Test activity launched by ModalDialogTest; answer stores the result before calling finish, so
 * one call closes it with a chosen value.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.util.Log;

/**
 * The concrete ModalActivity that a caller of the library supplies: it shows nothing of its own,
 * logs its countdown and can be answered.
 */
public class ExampleModalActivity extends ModalActivity {
    @Override
    protected void onTimerTick(int remaining) {
        Log.i("Example", remaining + " s left to answer");
    }

    public void answer(int result) {
        setDialogResult(result);
        finish();
    }
}
