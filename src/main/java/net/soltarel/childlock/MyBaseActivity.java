package net.soltarel.childlock;

import android.app.Activity;

/**
 * Common base of every screen of the app (GuardActivity and the top-bar screens).
 */
public class MyBaseActivity extends Activity {
}
