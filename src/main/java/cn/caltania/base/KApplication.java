/*
 * Keeps app-wide state: the screen size fields, the index of the tab MainActivity shows, and a
 * static handle to the Application instance.
 */
package cn.caltania.base;

import android.app.Application;

/**
 * 应用全局对象，保存屏幕尺寸与当前显示的tab
 */
public class KApplication extends Application {

    public static int screen_width;
    public static int screen_height;

    private static KApplication sharedApplication;

    /**
     * MainActivity 当前显示的 Fragment 下标
     */
    public int showingIndex = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedApplication = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static KApplication getSharedApplication() {
        return sharedApplication;
    }
}
