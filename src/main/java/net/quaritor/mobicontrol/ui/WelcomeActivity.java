package net.quaritor.mobicontrol.ui;

import android.app.Activity;

/**
 * The app's launcher screen, also opened when the agent needs settings. It shows the app's name.
 */
public class WelcomeActivity extends Activity {
}
