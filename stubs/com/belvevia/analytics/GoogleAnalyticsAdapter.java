// Stand-in for the app's analytics adapter: the analytics service can't be had here, so each start
// and stop of an activity is written to the Android log (tag GoogleAnalyticsAdapter) instead.
package com.belvevia.analytics;

import android.app.Activity;
import android.util.Log;

public class GoogleAnalyticsAdapter {
    private static final String TAG = "GoogleAnalyticsAdapter";

    public static void startActivity(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getName());
    }

    public static void stopActivity(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getName());
    }
}
