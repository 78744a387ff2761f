/*
 * Stand-in for the Umeng share SDK, which no registry serves: a share and sign-in service that is
 * not rebuilt here. It only logs what it is asked (tag "UMShare").
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

    @Override
    public int getRequestCode() {
        return 2;
    }
}
