/*
 * Stand-in for the Umeng share SDK, which no registry serves: a share and sign-in service that is
 * not rebuilt here. It only logs what it is asked (tag "UMShare").
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("UMShare", "WXCallbackActivity: " + getIntent());
        finish();
    }
}
