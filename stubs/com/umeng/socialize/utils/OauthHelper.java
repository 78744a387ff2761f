/*
 * Stand-in for the Umeng share SDK, which no registry serves: a share and sign-in service that is
 * not rebuilt here. It only logs what it is asked (tag "UMShare").
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    /** Nobody is signed in. */
    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        Log.i("UMShare", "isAuthenticated " + platform + ": false");
        return false;
    }
}
