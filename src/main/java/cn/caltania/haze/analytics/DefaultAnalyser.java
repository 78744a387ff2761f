/*
 * Implements IAnalyser by writing calls to KLog, and that output appears only after
 * setDebugMode(true). The one piece of routing turns page resumes into named load events.
 * Activity, fragment and view resume calls add an A_, F_ or V_ prefix and pass through
 * onPageStart. onPageStart strips the prefix and looks the bare name up in
 * KangAnalyticsEventFactory.EVENT_LOAD_PAGES, and a hit goes to onEvent. The mode field decides
 * whether activity resumes reach that lookup through onPageStart (mode 1) or through the private
 * onResume overload (any other mode).
 */
package cn.caltania.haze.analytics;

import android.content.Context;

import cn.caltania.base.KApplication;
import cn.caltania.base.KLog;

import java.util.HashMap;

public class DefaultAnalyser implements IAnalyser {
    /**
     * Off until setDebugMode(true); every log line in this class is gated on it, so by default
     * nothing is written.
     */
    private boolean isDebug = false;
    private String TAG = DefaultAnalyser.class.getSimpleName();

    /**
     * Set by setAnalyticsMode and 0 by default; only the value 1 changes behaviour, sending
     * activity resume and pause through onPageStart and onPageEnd and making the private onResume
     * skip its own lookup so a page is not counted twice.
     */
    private int mode = 0;

    /**
     * 是否开启自动的页面访问事件统计
     */
    private final boolean PAGE_LOAD_EVENT = true;

    /**
     * 页面统计的前缀：
     Activity @param{A_}
     Fragment @param{F_}
     View @param{V_}
     */
    private final String PAGE_ACTIVITY_PREFIX = "A_";
    /**
     * Each prefix is exactly two characters because onPageStart strips the first two characters of
     * any name that starts with one of them.
     */
    private final String PAGE_FRAGMENT_PREFIX = "F_";
    private final String PAGE_VIEW_PREFIX = "V_";


    @Override
    public void onPageStart(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onPageStart:" + pageName);
        }
        // Null, empty or shorter-than-three names are dropped before any lookup; "F_" alone
        // returns here, while "A_x" survives and becomes "x".
        if (pageName==null || "".equals(pageName) || pageName.length() < 3) return;
        // The application context is used because callers such as onFragmentResume pass only a
        // name.
        Context ctx = KApplication.getSharedApplication().getApplicationContext();
        // Example: onFragmentResume("HazeFragment") arrives as "F_HazeFragment", is cut to
        // "HazeFragment", and maps to event id "haze"; a name without a known prefix is looked up
        // unchanged.
        if (pageName.startsWith(PAGE_ACTIVITY_PREFIX) ||
                pageName.startsWith(PAGE_FRAGMENT_PREFIX) ||
                pageName.startsWith(PAGE_VIEW_PREFIX)) {
            String pageName_exceptPrefix = pageName.substring(2);
            onPageLoadEvent(ctx, pageName_exceptPrefix);
        }else onPageLoadEvent(ctx, pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        // Page ends are only logged; no event is sent and no state changes.
        if (isDebug) {
            KLog.d(TAG, "onPageEnd:" + pageName);
        }
    }

    /**
    * 与预设pageName匹配的EVENT_LOAD_PAGES则进行事件统计
    */
    private void onPageLoadEvent(Context context, String pageName) {
        // PAGE_LOAD_EVENT is a constant true, so the lookup always runs.
        if (PAGE_LOAD_EVENT) {
            if (isDebug) {
                KLog.d(TAG, "onPageLoadEvent:" + context.getClass().getSimpleName());
            }
            // Keys are simple class names; a name with no entry produces no event, and a match
            // forwards its mapped id, such as "rank" for RankFragment, to onEvent.
            if (KangAnalyticsEventFactory.EVENT_LOAD_PAGES.containsKey(pageName)) {
                onEvent(context, KangAnalyticsEventFactory.EVENT_LOAD_PAGES.get(pageName));
            }
        }
    }

    @Override
    public void onResume(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onResume:" + context.getClass().getSimpleName());
        }
    }

    /**
     * Shared resume step for activity paths: logs through the public onResume, then runs the load
     * lookup unless mode is 1, where the activity resume methods have already routed the name
     * through onPageStart.
     */
    private void onResume(Context context, String pageName) {
        onResume(context);

        if (mode != 1) {
            onPageLoadEvent(context, pageName);
        }
    }

    @Override
    public void onPause(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onPause:" + context.getClass().getSimpleName());
        }
    }

    /**
    * Fragment active and Fragment manually controlled analytics. 需要手动统计页面切换
     */
    @Override
    public void onFragmentActivityPause(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentActivityPause:" + context.getClass().getSimpleName());
        }
        // Delegates to onPause, which only logs; unlike onActivityPause it never calls onPageEnd.
        onPause(context);
    }

    @Override
    public void onFragmentActivityResume(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentActivityResume:" + context.getClass().getSimpleName());
        }
        // Uses the activity's simple class name as the page name; in mode 1 nothing reaches the
        // load lookup from here, because this path has no onPageStart call.
        onResume(context, context.getClass().getSimpleName());
    }

    /**
    * 采用onActivityPause(Context context, String pageName)和onActivityResume(Context context, String pageName)手动传入pageName控制Activity相关统计
     */
    @Override
    public void onActivityPause(Context context, String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onActivityPause:" + context.getClass().getSimpleName() + ",pageName:" + pageName);
        }
        // In mode 1 the page is ended with the same A_ prefix that onActivityResume starts it
        // with.
        if (mode == 1) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + pageName);
        }
        onPause(context);
    }

    @Override
    public void onActivityResume(Context context, String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onActivityResume:" + context.getClass().getSimpleName() + ",pageName:" + pageName);
        }
        if (mode == 1) {
            // Example in mode 1: pageName "HazeFragment" becomes "A_HazeFragment", onPageStart
            // strips it back and sends "haze", and the following onResume skips its lookup; in any
            // other mode only that onResume call performs the lookup.
            onPageStart(PAGE_ACTIVITY_PREFIX + pageName);
        }
        onResume(context, pageName);
    }

    /**
    * 采用onActivityPause(Context context)和onActivityResume(Context context)时，以Activity类名作为pageName统计
     */
    @Override
    public void onActivityPause(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onActivityPause:" + context.getClass().getSimpleName());
        }
        if (mode == 1) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }
        onPause(context);
    }

    @Override
    public void onActivityResume(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onActivityResume:" + context.getClass().getSimpleName());
        }
        // Same flow as the named overload, with the context's simple class name standing in for
        // pageName.
        if (mode == 1) {
            onPageStart(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }
        onResume(context, context.getClass().getSimpleName());
    }

    @Override
    public void onFragmentPause(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentPause:" + pageName);
        }
        // Unlike the activity methods, fragment and view calls ignore mode and always go through
        // onPageStart or onPageEnd.
        onPageEnd(PAGE_FRAGMENT_PREFIX + pageName);
    }

    @Override
    public void onFragmentResume(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentResume:" + pageName);
        }
        // A null pageName becomes the string "F_null", which passes the length check and is looked
        // up as "null".
        onPageStart(PAGE_FRAGMENT_PREFIX + pageName);
    }

    @Override
    public void onViewPause(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onViewPause:" + pageName);
        }
        onPageEnd(PAGE_VIEW_PREFIX + pageName);
    }

    @Override
    public void onViewResume(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onViewResume:" + pageName);
        }
        onPageStart(PAGE_VIEW_PREFIX + pageName);
    }

    @Override
    public void onError(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onError:" + context.getClass().getSimpleName());
        }
    }

    @Override
    public void reportError(Context context, String error) {
        if (isDebug) {
            KLog.d(TAG, "reportError:" + context.getClass().getSimpleName());
        }
    }

    @Override
    public void setAnalyticsMode(int inputMode) {
        // Any int is stored; values other than 1 behave like 0, and only 0 and 1 produce a debug
        // message.
        mode = inputMode;
        if (inputMode == 0) {
            if (isDebug) {
                KLog.d(TAG, "openActivityDurationTrack:" + true);
            }
        } else if (inputMode == 1) {
            if (isDebug) {
                KLog.d(TAG, "openActivityDurationTrack:" + false);
            }
        }
    }

    @Override
    public void setSessionContinueMillis(long interval) {
        if (isDebug) {
            KLog.d(TAG, "setSessionContinueMillis:" + interval);
        }
    }

    @Override
    public void updateOnlineConfig(Context mContext) {
        if (isDebug) {
            KLog.d(TAG, "updateOnlineConfig...");
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        // The flag is set before the check, so turning debug on logs this call and turning it off
        // does not.
        isDebug = debug;
        if (isDebug) {
            KLog.d(TAG, "setDebugMode:" + debug);
        }
    }

    @Override
    public void onEvent(Context context, String event_id) {
        if (isDebug) {
            KLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id);
        }
    }

    @Override
    public void onEvent(Context context, String event_id, String label) {
        if (isDebug) {
            KLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id +
                    ",label:" + label);
        }
    }

    @Override
    public void onEvent(Context context, String event_id, HashMap<String, String> label_map) {
        if (isDebug) {
            KLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id +
                    ",label_map:" + label_map);
        }
    }

    @Override
    public void onEventDuration(Context context, String event_id, long duration) {
        if (isDebug) {
            KLog.d(TAG, "onEventDuration:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id +
                    ",duration:" + duration);
        }
    }

    @Override
    public void onEventDuration(Context context, String event_id, String label, long duration) {
        if (isDebug) {
            KLog.d(TAG, "onEventDuration:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id +
                    ",duration:" + duration + ",label:"+label);
        }
    }

    @Override
    public void onEventDuration(Context context, String event_id, HashMap<String, String> label_map, long duration) {
        if (isDebug) {
            KLog.d(TAG, "onEventDuration:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id +
                    ",duration:" + duration + ",label_map:"+label_map);
        }
    }

    @Override
    public void onEventBegin(Context context, String event_id) {
        if (isDebug) {
            KLog.d(TAG, "onEventBegin:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id);
        }
    }

    @Override
    public void onEventEnd(Context context, String event_id) {
        if (isDebug) {
            KLog.d(TAG, "onEventEnd:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id);
        }
    }

    @Override
    public void onEventBegin(Context context, String event_id, String label) {
        if (isDebug) {
            KLog.d(TAG, "onEventBegin:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id + ",label:"+label);
        }
    }

    @Override
    public void onEventEnd(Context context, String event_id, String label) {
        if (isDebug) {
            KLog.d(TAG, "onEventEnd:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id + ",label:"+label);
        }
    }

    /**
     * When reached from the typed onEvent, flag carries the event's event_label.
     */
    @Override
    public void onKVEventBegin(Context context, String event_id, HashMap<String, String> map, String flag) {
        if (isDebug) {
            KLog.d(TAG, "onKVEventBegin:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id + ",labelMap:"+map+",flag:"+flag);
        }
    }

    @Override
    public void onKVEventEnd(Context context, String event_id, String flag) {
        if (isDebug) {
            KLog.d(TAG, "onKVEventEnd:" + context.getClass().getSimpleName() +
                    ",EventId:" + event_id + ",flag:"+flag);
        }
    }

    /**
     * Dispatches a factory-built event to the overload for its event_type; a null event or a type
     * outside the twelve EV_ constants does nothing.
     */
    @Override
    public void onEvent(Context context, KangAnalyticsEvent event) {
        if (event != null) {
            // Example: getDurationSingleLabelEvent(SONG_EVENT, "x", 5000) has type 4, so it
            // reaches onEventDuration with id "health_songs_detail", label "x" and duration 5000.
            switch (event.event_type) {
                case KangAnalyticsEvent.EV_NORMAL :
                    onEvent(context, event.event_id);
                    break;
                case KangAnalyticsEvent.EV_SINGLE_LABEL :
                    onEvent(context, event.event_id, event.event_label);
                    break;
                case KangAnalyticsEvent.EV_MULTI_LABEL :
                    onEvent(context, event.event_id, event.labels);
                    break;
                case KangAnalyticsEvent.EV_DURATION_NORMAL :
                    onEventDuration(context, event.event_id, event.duration);
                    break;
                case KangAnalyticsEvent.EV_DURATION_MULTI_LABEL :
                    onEventDuration(context, event.event_id, event.labels, event.duration);
                    break;
                case KangAnalyticsEvent.EV_DURATION_SINGLE_LABEL :
                    onEventDuration(context, event.event_id, event.event_label, event.duration);
                    break;
                case KangAnalyticsEvent.EV_NORMAL_BEGIN :
                    onEventBegin(context, event.event_id);
                    break;
                case KangAnalyticsEvent.EV_NORMAL_END :
                    onEventEnd(context, event.event_id);
                    break;
                case KangAnalyticsEvent.EV_SINGLE_LABEL_BEGIN :
                    onEventBegin(context, event.event_id, event.event_label);
                    break;
                case KangAnalyticsEvent.EV_SINGLE_LABEL_END :
                    onEventEnd(context, event.event_id, event.event_label);
                    break;
                case KangAnalyticsEvent.EV_KV_BEGIN :
                    // KV events pass labels as the map and event_label as the flag.
                    onKVEventBegin(context, event.event_id, event.labels, event.event_label);
                    break;
                case KangAnalyticsEvent.EV_KV_END :
                    onKVEventEnd(context, event.event_id, event.event_label);
                    break;
            }
        }

    }

}
