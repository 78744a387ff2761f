/*
 * Stand-in for the Umeng share SDK, which no registry serves: a share and sign-in service that is
 * not rebuilt here. It only logs what it is asked (tag "UMShare").
 */
package com.umeng.socialize.bean;

import android.util.Log;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        Log.i("UMShare", "setSsoHandler: " + handler.getClass().getSimpleName());
        ssoHandlers.add(handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : ssoHandlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
