/*
 * Stand-in for AnySDK's plugin wrapper (channel login and pay), which is not served by any
 * registry: it takes the calls the game makes and does nothing with them.
 */
package com.anysdk.framework;

import android.content.Context;
import android.content.Intent;

public class PluginWrapper {
    public static void init(Context context) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
