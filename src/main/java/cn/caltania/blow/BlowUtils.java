/*
 * Numeric and text helpers for the blow feature. BlowRecord calls calculateStrength on each PCM
 * buffer, and calls getBlowResult when a blow ends to turn a weighted duration into a random
 * impact value of up to 6000. getPercent and getRandomStringByLevel grade such a value against
 * 6000 and pick a matching string-array entry. getHazePercent and getHazeDocs grade a height
 * against the same set of thresholds, starting at 8844. saveNewCount stores today's date and a
 * count through the DataTools singleton.
 */
package cn.caltania.blow;

import android.content.Context;

import cn.caltania.base.KApplication;
import cn.caltania.base.KLog;
import cn.caltania.haze.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BlowUtils {


    /**
     * 根据采样数据来计算强度（音量大小）
     * @param buffer 缓冲数据
     * @param readSize 读取的缓冲区数据量
     * @param channels 通道数
     * @return
     */
    int calculateStrength(byte[] buffer, int readSize, int channels) {
        // A null or empty buffer, or zero channels, returns 0 instead of reaching the division
        // below.
        if (buffer == null || buffer.length == 0 || channels == 0) {
            return 0;
        }

        //channels:通道数
        //readSize 读取真实的音频文件大小
        //因为是量化位数16，每个采样占两个字节，由此得到采样的个数
        int n = readSize / (channels * 2);
        if (n == 0) {
            return 0;
        }

        double v = 0;
        for (int i = 0; i < n; i++) {
            //采样值范围为 -32768 ~ 32767，这里只取第一个声道
            byte b0 = buffer[channels * 2 * i];//低位字节
            byte b1 = buffer[channels * 2 * i + 1];//高位字节
            //低位字节需消除符号位
            short tmpValue = (short) ((b0 & 0xff) | (b1 << 8));
            // Each square is at most 2^30, so the int product cannot overflow before it is added
            // to the double.
            v += tmpValue * tmpValue;
        }

        //缓冲区平均振幅
        int strength = (int) Math.sqrt(v / n);
        // Silence gives strength 0, and log10 of 0 is negative infinity; the int cast and the
        // clamp below turn that into 0. Example: strength 1000 gives 30, then 3·30+15 = 105, which
        // BlowRecord maps to level 1.
        double db = 10 * Math.log10(strength);
        if (db > Integer.MAX_VALUE) {
            db = Integer.MAX_VALUE;
        } else {
            db = (int) db;
        }
        db = 3 * db + 15;

        if (db < 0) {
            db = 0;
        }

        return (int) db;
    }


    /**
     * 计算吹的冲击力
     * @param timeCount
     * @return
     */
    int getBlowResult(double timeCount) {
        //根据计出的时间，来确定冲击力
        int result = 0;
        // Each band adds a random offset, from 0 to the bound minus 1, to a base, so the same
        // duration can give different results. Bands are closed on the right, so 3.0 falls in the
        // first. Example: 3.96 gives 1000 to 1300. Anything above 31, and any negative or NaN
        // input, reaches the final else and gives 5500 to 6000.
        if (0 <= timeCount && timeCount <= 3.0) {
            result = 100 + new Random().nextInt(401);
        } else if (3.0 < timeCount && timeCount <= 3.5) {
            result = 500 + new Random().nextInt(501);
        } else if (3.5 < timeCount && timeCount <= 4.0) {
            result = 1000 + new Random().nextInt(301);
        } else if (4.0 < timeCount && timeCount <= 4.5) {
            result = 1300 + new Random().nextInt(301);
        } else if (4.5 < timeCount && timeCount <= 5.0) {
            result = 1600 + new Random().nextInt(301);
        } else if (5.0 < timeCount && timeCount <= 5.5) {
            result = 1900 + new Random().nextInt(301);
        } else if (5.5 < timeCount && timeCount <= 6.0) {
            result = 2200 + new Random().nextInt(301);
        } else if (6.0 < timeCount && timeCount <= 6.5) {
            result = 2500 + new Random().nextInt(101);
        } else if (6.5 < timeCount && timeCount <= 7.0) {
            result = 2600 + new Random().nextInt(101);
        } else if (7.0 < timeCount && timeCount <= 7.3) {
            result = 2700 + new Random().nextInt(101);
        } else if (7.3 < timeCount && timeCount <= 7.6) {
            result = 2800 + new Random().nextInt(101);
        } else if (7.6 < timeCount && timeCount <= 8.0) {
            result = 2900 + new Random().nextInt(51);
        } else if (8.0 < timeCount && timeCount <= 8.3) {
            result = 2950 + new Random().nextInt(51);
        } else if (8.3 < timeCount && timeCount <= 8.6) {
            result = 3000 + new Random().nextInt(151);
        } else if (8.6 < timeCount && timeCount <= 9.0) {
            result = 3150 + new Random().nextInt(51);
        } else if (9.0 < timeCount && timeCount <= 9.3) {
            result = 3200 + new Random().nextInt(51);
        } else if (9.3 < timeCount && timeCount <= 9.6) {
            result = 3251 + new Random().nextInt(51);
        } else if (9.6 < timeCount && timeCount <= 10.0) {
            result = 3300 + new Random().nextInt(51);
        } else if (10.0 < timeCount && timeCount <= 10.3) {
            result = 3350 + new Random().nextInt(51);
        } else if (10.3 < timeCount && timeCount <= 10.6) {
            result = 3400 + new Random().nextInt(51);
        } else if (10.6 < timeCount && timeCount <= 11.0) {
            result = 3450 + new Random().nextInt(51);
        } else if (11.0 < timeCount && timeCount <= 11.3) {
            result = 3500 + new Random().nextInt(51);
        } else if (11.3 < timeCount && timeCount <= 11.6) {
            result = 3550 + new Random().nextInt(51);
        } else if (11.6 < timeCount && timeCount <= 12.0) {
            result = 3600 + new Random().nextInt(101);
        }else if (12.0< timeCount && timeCount <= 13.0) {
            result = 3700 + new Random().nextInt(101);
        }else if (13.0< timeCount && timeCount <= 14.0) {
            result = 3800 + new Random().nextInt(101);
        }else if (14.0< timeCount && timeCount <= 15.0) {
            result = 3900 + new Random().nextInt(101);
        }else if (15.0< timeCount && timeCount <= 16.0) {
            result = 4000 + new Random().nextInt(101);
        }else if (16.0< timeCount && timeCount <= 17.0) {
            result = 4100 + new Random().nextInt(101);
        }else if (17.0< timeCount && timeCount <= 18.0) {
            result = 4200 + new Random().nextInt(101);
        }else if (18.0< timeCount && timeCount <= 19.0) {
            result = 4300 + new Random().nextInt(101);
        }else if (19.0< timeCount && timeCount <= 20.0) {
            result = 4400 + new Random().nextInt(101);
        }else if (20.0< timeCount && timeCount <= 22.0) {
            result = 4500 + new Random().nextInt(101);
        }else if (22.0< timeCount && timeCount <= 23.0) {
            result = 4600 + new Random().nextInt(101);
        }else if (23.0< timeCount && timeCount <= 24.0) {
            result = 4700 + new Random().nextInt(101);
        }else if (24.0< timeCount && timeCount <= 25.0) {
            result = 4800 + new Random().nextInt(101);
        }else if (25.0< timeCount && timeCount <= 26.0) {
            result = 4900 + new Random().nextInt(101);
        }else if (26.0< timeCount && timeCount <= 27.0) {
            result = 5000 + new Random().nextInt(101);
        }else if (27.0< timeCount && timeCount <= 28.0) {
            result = 5100 + new Random().nextInt(101);
        }else if (28.0< timeCount && timeCount <= 29.0) {
            result = 5200 + new Random().nextInt(101);
        }else if (29.0< timeCount && timeCount <= 30.0) {
            result = 5300 + new Random().nextInt(101);
        }else if (30.0< timeCount && timeCount <= 31.0) {
            result = 5400 + new Random().nextInt(101);
        }else {
            result = 5500 + new Random().nextInt(501);
        }
        return result;
    }

    //根据强度计算随机出吹语
    @SuppressWarnings("deprecation")
    public String getRandomStringByLevel(Context ctx, int impedanceTmp) {
        //根据 冲击力 计算百分比
        float perImpe = getPercent(impedanceTmp);
        //对应强度随机获取吹语
        Random rand = new Random();
        String textTmp = null;
        // The value is graded in quarters of its share of 6000. A share outside 0 to 100 leaves
        // the result null. Each array must be non-empty, because nextInt rejects 0. Example: 2000
        // is 33.3%, so the result is a random entry of blow_array_1.
        if (perImpe >= 0f && perImpe <= 25f) {
            String[] blowArray0 = ctx.getResources().getStringArray(R.array.blow_array_0);
            int randInteger = rand.nextInt(blowArray0.length);
            textTmp = blowArray0[randInteger];
        } else if (perImpe > 25f && perImpe <= 50f) {
            String[] blowArray1 = ctx.getResources().getStringArray(R.array.blow_array_1);
            int randInteger = rand.nextInt(blowArray1.length);
            textTmp = blowArray1[randInteger];
        } else if (perImpe > 50f && perImpe <= 75f) {
            String[] blowArray2 = ctx.getResources().getStringArray(R.array.blow_array_2);
            int randInteger = rand.nextInt(blowArray2.length);
            textTmp = blowArray2[randInteger];
        } else if (perImpe > 75f && perImpe <= 100f) {
            String[] blowArray3 = ctx.getResources().getStringArray(R.array.blow_array_3);
            int randInteger = rand.nextInt(blowArray3.length);
            textTmp = blowArray3[randInteger];
        }
        return textTmp;
    }

    //根据冲击力计算出占最大值6000的百分比
    @SuppressWarnings("deprecation")
    public float getPercent(int result) {
        // US symbols fix '.' as the decimal point, which Float.valueOf needs, and the pattern
        // keeps at most one decimal. Example: 2000 gives 33.333…, formatted as "33.3".
        DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        return Float.valueOf(df
                .format((result / 6000f) * 100));
    }

    //根据冲击力（高度）获取灰色比例
    public float getHazePercent(int result) {
        KLog.print("吹的高度:" + result);

        float perImpe = 0;
        // Each branch maps its band linearly onto a slice between 0.2 and 1, and each slice ends
        // where the next one begins, so the curve has no jumps. Example: 5000 gives 0.2 +
        // 0.3·5000/8844 ≈ 0.3696, which is returned as 36.96.
        if (result <= 8844f) {//不超过珠穆朗玛峰高度，则为0.2-0.5
            perImpe = 0.2f + 0.3f * (result / 8844f);
        } else if (result <= 12000f) {//在 0.5-0.6
            perImpe = 0.5f + 0.1f * ((result - 8844f) / (12000f - 8844f));//3156m
        } else if (result <= 20000f) {//在 0.6-0.81
            perImpe = 0.6f + 0.21f * ((result - 12000f) / (20000f - 12000f));
        } else if (result < 30000f) {//在 0.81-0.86
            perImpe = 0.81f + 0.05f * ((result - 20000f) / 10000f);
        } else if (result < 50000f) {//在 0.86-0.91
            perImpe = 0.86f + 0.05f * ((result - 30000f) / 20000f);
        } else if (result < 85000f) {//在 0.91-0.96
            perImpe = 0.91f + 0.05f * ((result - 50000f) / 35000f);
        } else if (result < 120000f) {//在 0.96-0.98
            perImpe = 0.96f + 0.02f * ((result - 85000f) / 35000f);
        } else if (result < 550000f) {//在 0.98-0.9999
            perImpe = 0.98f + 0.0199f * ((result - 120000f) / 430000f);
        } else {
            perImpe = 0.9999f + 0.0001f * ((result - 550000f) / 100000f);
        }


        // Up to 0.9999 the result keeps two decimals. Above that, four are kept so that values
        // close to 100 stay distinct, and a fraction of 1 or more is first capped at 0.999999.
        if (perImpe <= 0.9999f) {
            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            return Float.valueOf(df.format(perImpe * 100));
        } else {
            DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
            if (perImpe >= 1) {
                perImpe = 0.999999f;
            }
            return Float.valueOf(df.format(perImpe * 100));
        }
    }

    //根据冲击力（高度）随机获取对应文案及其下标
    public static Map getHazeDocs(int result) {
        KLog.print("吹的高度:" + result);
        Random rand = new Random();
        int randInteger;
        String[] blowArray;

        // The thresholds match getHazePercent, so the text and the percentage come from the same
        // band. Each array, read through the application context, must be non-empty. The map holds
        // "index" as an Integer and "doc" as the chosen String.
        if (result <= 8844f) {//不超过珠穆朗玛峰高度
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_234);
            randInteger = rand.nextInt(blowArray.length);
        } else if (result <= 12000f) {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_8844);
            randInteger = rand.nextInt(blowArray.length);
        } else if (result <= 20000f) {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_12000);
            randInteger = rand.nextInt(blowArray.length);
        } else if (result < 30000f) {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_20000);
            randInteger = rand.nextInt(blowArray.length);
        } else if (result < 50000f) {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_30000);
            randInteger = rand.nextInt(blowArray.length);
        } else if (result < 85000f) {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_50000);
            randInteger = rand.nextInt(blowArray.length);
        } else if (result < 120000f) {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_85000);
            randInteger = rand.nextInt(blowArray.length);
        } else if (result < 550000f) {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_120000);
            randInteger = rand.nextInt(blowArray.length);
        } else {
            blowArray = KApplication.getSharedApplication().getApplicationContext().getResources().getStringArray(R.array.haze_array_550000);
            randInteger = rand.nextInt(blowArray.length);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("index", randInteger);
        map.put("doc", blowArray[randInteger]);
        return map;
    }

    /**
     * 保存吹气日期和次数（静态）
     */
    public static void saveNewCount(Context context, int count) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);

        // Calendar months count from 0, so adding 1 gives 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = 0;
        if (month == 0) {// 如果月份为0，则年份减一，月份设置为12月份
            year = calendar.get(Calendar.YEAR) - 1;
            month = 12;
        } else {
            year = calendar.get(Calendar.YEAR);
        }

        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.MONTH, 1);// 2月份

        // The date is stored as year-month-day without zero padding, so the fifth of March ends in
        // -3-5. It is committed before the count, in a separate write.
        String currentDay = year + "-" + month + "-" + day;
        // 先保存日期
        DataTools.getInstance(context).setChuiQiDate(currentDay);
        // 再保存数量
        DataTools.getInstance(context).setChuiQiCount(count);
    }

}
