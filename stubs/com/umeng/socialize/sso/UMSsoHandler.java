/*
 * Stand-in for the Umeng share SDK, which no registry serves: a share and sign-in service that is
 * not rebuilt here. It only logs what it is asked (tag "UMShare").
 */
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

public abstract class UMSsoHandler {

    public abstract int getRequestCode();

    /** Nobody signs in here: the callback is only logged. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i("UMShare", "authorizeCallBack: " + getClass().getSimpleName() + " " + resultCode);
    }
}
