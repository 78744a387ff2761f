/*
 * Declares the analytics contract used across the package. It covers page, activity, fragment and
 * view lifecycle hooks, error reporting and configuration. It also covers event calls in plain,
 * labelled, timed and begin/end forms. The last onEvent overload takes a KangAnalyticsEvent and
 * leaves it to the implementation to pick the matching typed call.
 */
package cn.caltania.haze.analytics;

import android.content.Context;

import java.util.HashMap;

public interface IAnalyser {
    /**
     * These values match the modes DefaultAnalyser checks: 0 is its default, and 1 switches
     * activity tracking to onPageStart and onPageEnd.
     */
    public static final int ANALYTICS_ACTIVITY = 0;
    public static final int ANALYTICS_FRAGMENT = 1;

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onPause(Context context);

    void onResume(Context context);


    void onActivityPause(Context context, String pageName);

    void onActivityPause(Context context);

    void onActivityResume(Context context, String pageName);

    void onActivityResume(Context context);

    void onFragmentPause(String pageName);

    void onFragmentResume(String pageName);

    void onFragmentActivityPause(Context context);

    void onFragmentActivityResume(Context context);


    void onViewPause(String pageName);

    void onViewResume(String pageName);


    /**
     * error
     */
    void onError(Context context);

    void reportError(Context context, String error);

    /**
     * other common Configs settings
     */
    void setAnalyticsMode(int Mode);

    void setSessionContinueMillis(long interval);

    void updateOnlineConfig(Context mContext);

    void setDebugMode(boolean debug);

    void onEvent(Context context, String event_id);

    void onEvent(Context context, String event_id, String label);

    void onEvent(Context context, String event_id, HashMap<String,String> label_map);

    void onEventDuration(Context context, String event_id, long duration);

    void onEventDuration(Context context, String event_id, String label,long duration);

    void onEventDuration(Context context, String event_id, HashMap<String,String> label_map, long duration);

    void onEventBegin(Context context, String event_id);

    void onEventEnd(Context context, String event_id);

    void onEventBegin(Context context, String event_id, String label);

    void onEventEnd(Context context, String event_id, String label);

    /**
     * DefaultAnalyser fills flag from event_label in both KV calls.
     */
    void onKVEventBegin(Context context, String event_id, HashMap<String,String> map, String flag);

    void onKVEventEnd(Context context, String event_id,String flag);

    /**
     * Entry point for events built by KangAnalyticsEventFactory.
     */
    void onEvent(Context context, KangAnalyticsEvent event);

}
