/*
 * Stand-in for JPush's base activity (the push service is not served by any registry): a plain
 * Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
