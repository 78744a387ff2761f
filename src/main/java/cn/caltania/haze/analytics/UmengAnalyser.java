/*
 * Each of the five callbacks lets the base class handle it first, then passes the same arguments
 * to MobclickAgent. Calls that DefaultAnalyser routes internally to these methods also land here,
 * so a fragment resume can reach Umeng as both a page start and an event, as AnalyticsTest
 * expects.
 */
package cn.caltania.haze.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Keeps DefaultAnalyser's routing and reports what reaches its end points to Umeng analytics.
 */
public class UmengAnalyser extends DefaultAnalyser {

    @Override
    public void onPageStart(String pageName) {
        super.onPageStart(pageName);
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        super.onPageEnd(pageName);
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        MobclickAgent.onPause(context);
    }

    @Override
    public void onEvent(Context context, String event_id) {
        super.onEvent(context, event_id);
        MobclickAgent.onEvent(context, event_id);
    }
}
