/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: an analytics service that is
 * not rebuilt here. It only logs what it is asked (tag "MobclickAgent").
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String pageName) {
        Log.i(TAG, "onPageStart: " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "onPageEnd: " + pageName);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause: " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent: " + eventId);
    }
}
