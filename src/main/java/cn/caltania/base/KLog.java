/*
 * Thin static wrappers over android.util.Log: print logs at info level under the fixed tag KLog,
 * while d and e take the caller's tag.
 */
package cn.caltania.base;

import android.util.Log;

/**
 * 日志输出
 */
public final class KLog {

    private static final String TAG = "KLog";

    private KLog() {
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
