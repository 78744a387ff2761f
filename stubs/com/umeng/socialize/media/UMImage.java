/*
 * Stand-in for the Umeng share SDK, which no registry serves: a share and sign-in service that is
 * not rebuilt here. It only logs what it is asked (tag "UMShare").
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String source;

    public UMImage(Context context, String path) {
        source = path;
    }

    public UMImage(Context context, int resId) {
        source = context.getResources().getResourceName(resId);
    }

    @Override
    public String toString() {
        return "UMImage[" + source + "]";
    }
}
