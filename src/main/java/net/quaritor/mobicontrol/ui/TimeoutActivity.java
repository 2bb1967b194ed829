/*
 * Base activity that injects itself, runs the subclass's setup, and can start a countdown that
 * ends the activity. The countdown runs on the Handler: onCreate reads the timeout, posts the
 * first tick one second later, and each tick reposts itself until the count reaches zero.
 * onDestroy removes any pending tick.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import net.quaritor.mobicontrol.BaseApplication;

/**
 * An activity that closes by itself: when its intent holds EXTRA_TIMEOUT (seconds), a countdown
 * calls onTimerTick with the seconds left each second, and onTimerFinished at zero.
 */
public abstract class TimeoutActivity extends Activity {
    public static final String EXTRA_TIMEOUT = "net.quaritor.mobicontrol.ui.TimeoutActivity.TIMEOUT";

    /**
     * Created along with the activity, so it posts to the looper of the constructing thread,
     * normally the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds left. It is shared between onCreate and the tick and is touched only on the
     * Handler's thread.
     */
    private int remaining;
    private final Runnable tick = new Runnable() {
        public void run() {
            // For example, EXTRA_TIMEOUT 3 reports ticks 2 and 1, one second apart, and calls
            // onTimerFinished after the third second. Zero itself is never passed to onTimerTick.
            remaining--;
            if (remaining > 0) {
                onTimerTick(remaining);
                handler.postDelayed(this, 1000);
            } else {
                onTimerFinished();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before doOnCreate, so subclasses can use injected fields there.
        BaseApplication.getInjector().injectMembers(this);
        doOnCreate(savedInstanceState);
        // A missing extra reads as 0. Zero or a negative value starts no countdown, and the
        // activity stays open.
        remaining = getIntent().getIntExtra(EXTRA_TIMEOUT, 0);
        if (remaining > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    protected abstract void doOnCreate(Bundle savedInstanceState);

    protected abstract void onTimerTick(int remaining);

    /**
     * By default this ends the activity. Subclasses may override it to act before finishing.
     */
    protected void onTimerFinished() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps callbacks from reaching a destroyed activity.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
