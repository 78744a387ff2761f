/*
 * Mutable holder for one analytics event. Its event_type, one of the twelve EV_ constants, decides
 * which of event_label, duration and labels the dispatching onEvent in DefaultAnalyser reads.
 */
package cn.caltania.haze.analytics;

import java.util.HashMap;

public class KangAnalyticsEvent {

    public static final int EV_NORMAL = 0;
    public static final int EV_SINGLE_LABEL = 1;
    public static final int EV_MULTI_LABEL = 2;
    public static final int EV_DURATION_NORMAL = 3;
    public static final int EV_DURATION_SINGLE_LABEL = 4;
    public static final int EV_DURATION_MULTI_LABEL = 5;
    public static final int EV_NORMAL_BEGIN = 6;
    public static final int EV_NORMAL_END = 7;
    public static final int EV_SINGLE_LABEL_BEGIN = 8;
    public static final int EV_SINGLE_LABEL_END = 9;
    public static final int EV_KV_BEGIN = 10;
    public static final int EV_KV_END = 11;

    public String event_id;
    public int event_type;
    public String event_label;
    public long duration;
    public HashMap<String,String> labels;

    public KangAnalyticsEvent(){}

    /**
     * Takes a raw HashMap and stores it in labels unchecked; factory events with no duration pass
     * -1.
     */
    public KangAnalyticsEvent(String event_id,int event_type,String event_label,long duration, HashMap labels){
        this.event_id = event_id;
        this.event_type = event_type;
        this.event_label = event_label;
        this.duration = duration;
        this.labels = labels;
    }

}
