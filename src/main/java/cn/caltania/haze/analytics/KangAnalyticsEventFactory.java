/*
 * Builds KangAnalyticsEvent objects from enum keys and holds the table that maps fragment class
 * names to page load event ids. Each public getter switches on its enum and maps the constant to a
 * fixed id string. It then calls a private builder that sets the event type and fills unused
 * fields with null or -1. IAnalyser.onEvent(Context, KangAnalyticsEvent) dispatches on the type
 * these builders set.
 */
package cn.caltania.haze.analytics;

import cn.caltania.haze.fragments.BlowFragment;
import cn.caltania.haze.fragments.HazeFragment;
import cn.caltania.haze.fragments.HotsFragment;
import cn.caltania.haze.fragments.RankFragment;

import java.util.HashMap;
import java.util.Map;

public class KangAnalyticsEventFactory {

    /**
     * Keys are simple class names, the same form DefaultAnalyser produces after stripping a page
     * prefix; the double-brace initializer creates an anonymous HashMap subclass.
     */
    public static final Map<String,String> EVENT_LOAD_PAGES = new HashMap<String,String>(){{
        put(HazeFragment.class.getSimpleName(),"haze");
        put(BlowFragment.class.getSimpleName(),"blow");
        put(HotsFragment.class.getSimpleName(),"hots");
        put(RankFragment.class.getSimpleName(),"rank");
    }};

    /**
     * getNormalEvent maps each constant to a fixed lower-case id, for example HazeShare to
     * "haze_share".
     */
    public enum NORMAL_EVENT{
        BlowShare,
        HazeShare,
        RankShare,
        BlowAmount,
        HazeAmount
    }

    /**
     * 单标签事件(SINGLE_LABEL_EVENT)
     */
    public enum SINGLE_LABEL_EVENT{
        MAIN_PAGE_AD,
        BOTTOM_PAGE_AD
    }

    /**
     * duration event
     */
    public enum DURATION_SINGLE_LABEL_EVENT{
        SONG_EVENT
    }
    /**
     * 多标签事件(MULTI_LABEL_EVENT)
     */
    public enum MULTI_LABEL_EVENT{
        REPORT_VIEW,
        SHARE
    }

    /* normal Event */
    private static KangAnalyticsEvent normalEvent(String eventId) {
        // A duration of -1 and null label fields mark what this event type does not use.
        return new KangAnalyticsEvent(eventId, KangAnalyticsEvent.EV_NORMAL, null, -1, null);
    }

    /* singleLable Event */
    private static KangAnalyticsEvent singleLabelEvent(String eventId, String label) {
        return new KangAnalyticsEvent(eventId, KangAnalyticsEvent.EV_SINGLE_LABEL, label, -1, null);
    }

    /* multiLabel Event */
    private static KangAnalyticsEvent multiLabelEvent(String eventId, HashMap labels) {
        return new KangAnalyticsEvent(eventId, KangAnalyticsEvent.EV_MULTI_LABEL, null, -1, labels);
    }

    /* durationSingleLabel Event */
    private static KangAnalyticsEvent durationSingleLabelEvent(String eventId, String label, long duration) {
        return new KangAnalyticsEvent(eventId, KangAnalyticsEvent.EV_DURATION_SINGLE_LABEL, label, duration, null);
    }

    /**
     * Every NORMAL_EVENT constant has a case, so a non-null argument always yields an event; a
     * null argument throws NullPointerException at the switch.
     */
    public static KangAnalyticsEvent getNormalEvent(NORMAL_EVENT eventn) {
        KangAnalyticsEvent kEvent = null;
        switch (eventn) {
            case BlowShare :
                kEvent = normalEvent("blow_share");
                break;
            case HazeShare :
                kEvent = normalEvent("haze_share");
                break;
            case RankShare :
                kEvent = normalEvent("rank_share");
                break;
            case BlowAmount :
                kEvent = normalEvent("blow_amount");
                break;
            case HazeAmount :
                kEvent = normalEvent("haze_amount");
                break;
        }
        return kEvent;
    }

    public static KangAnalyticsEvent getSingleLabelEvent(SINGLE_LABEL_EVENT eventn, String label) {
        KangAnalyticsEvent kEvent = null;
        switch (eventn) {
            case MAIN_PAGE_AD :
                kEvent = singleLabelEvent("main_page_ad", label);
                break;
            case BOTTOM_PAGE_AD :
                // The id for BOTTOM_PAGE_AD is "main_page_footer_ad", not a form of the constant's
                // name.
                kEvent = singleLabelEvent("main_page_footer_ad", label);
                break;
        }
        return kEvent;
    }

    public static KangAnalyticsEvent getDurationSingleLabelEvent(DURATION_SINGLE_LABEL_EVENT eventn,
                                                                 String label,
                                                                 long duration) {
        KangAnalyticsEvent kEvent = null;
        switch (eventn) {
            case SONG_EVENT :
                // The only duration event; the label and duration pass through unchanged under id
                // "health_songs_detail".
                kEvent = durationSingleLabelEvent("health_songs_detail",label,duration);
                break;
        }
        return kEvent;
    }

    /**
     * Label keys depend on the event: report_type and report_name for REPORT_VIEW, share_type and
     * share_name for SHARE; (SHARE, "link", "haze") gives id "share" with share_type=link and
     * share_name=haze.
     */
    public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT eventn, final String type, final String name) {
        KangAnalyticsEvent kEvent = null;
        HashMap<String,String> labels;
        switch (eventn) {
            case REPORT_VIEW :
                labels = new HashMap<String, String>(){{
                    put("report_type",type);
                    put("report_name",name);
                }};
                kEvent = multiLabelEvent("report_view", labels);
                break;
            case SHARE :
                labels = new HashMap<String, String>(){{
                    put("share_type",type);
                    put("share_name",name);
                }};
                kEvent = multiLabelEvent("share", labels);
                break;
        }
        return kEvent;
    }

    /**
     * Uses the caller's map as given, so its keys are not checked against the per-event keys the
     * other overload writes.
     */
    public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT eventn, HashMap labels) {
        KangAnalyticsEvent kEvent = null;
        switch (eventn) {
            case REPORT_VIEW :
                kEvent = multiLabelEvent("report_view", labels);
                break;
            case SHARE :
                kEvent = multiLabelEvent("share", labels);
                break;
        }
        return kEvent;
    }

}
