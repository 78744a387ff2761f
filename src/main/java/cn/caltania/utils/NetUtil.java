/*
 * Checks connectivity through ConnectivityManager and whether a JSON reply reports success.
 */
package cn.caltania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

/**
 * 网络状态与服务器返回状态
 */
public class NetUtil {

    /**
     * 服务器返回的 status 为 success 时表示请求成功
     */
    public static boolean isSuccessful(JSONObject result) {
        // A null reply or a missing status counts as failure, and the match is case-sensitive.
        return result != null && "success".equals(result.optString("status"));
    }

    public static boolean getNetworkIsAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network this returns false.
        return info != null && info.isConnected();
    }
}
