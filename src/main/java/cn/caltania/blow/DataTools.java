/*
 * Wraps one private SharedPreferences file, "blower_count", which holds a date string and a count.
 * getInstance creates the single instance from the first Context it receives and returns that same
 * instance on every later call. Each setter writes through one shared editor and commits
 * synchronously, and the getters return "" and 0 when nothing is stored.
 */
package cn.caltania.blow;

import android.content.Context;
import android.content.SharedPreferences;

public class DataTools {

    private static DataTools datapfr = null;

    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private Context context;

    private DataTools(Context context) {

        mPref = context.getSharedPreferences("blower_count", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        this.context = context;
    }

    public static DataTools getInstance(Context context) {
        if (datapfr == null) {
            datapfr = new DataTools(context);
        }
        return datapfr;
    }

    public static final String BLOWER_COUNT_DAY = "blower_count_day";

    public static final String BLOWER_COUNT_NUM = "blower_count_num";

    public String getChuiQiDate() {
        return mPref.getString(BLOWER_COUNT_DAY, "");
    }

    public void setChuiQiDate(String currentDay) {
        mEditor.putString(BLOWER_COUNT_DAY, currentDay);
        mEditor.commit();
    }

    public int getChuiQiCount() {
        return mPref.getInt(BLOWER_COUNT_NUM, 0);
    }

    public void setChuiQiCount(int tmpcount) {
        mEditor.putInt(BLOWER_COUNT_NUM, tmpcount);
        mEditor.commit();
    }

}
