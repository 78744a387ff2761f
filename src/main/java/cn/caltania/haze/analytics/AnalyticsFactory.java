/*
 * Hands out one shared IAnalyser: getAnalyser returns Holder's analyser, built once when Holder is
 * first loaded.
 */
package cn.caltania.haze.analytics;

public class AnalyticsFactory {
    public static class Holder{
        static IAnalyser analyser = new UmengAnalyser();
    }
    public static class TestHolder {
        static IAnalyser analyser = new DefaultAnalyser();
    }

    private AnalyticsFactory(){}

    public static IAnalyser getAnalyser(){
        return Holder.analyser;
    }
}
