package cn.caltania.haze.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调界面，逻辑由WXCallbackActivity处理
 */
public class WXEntryActivity extends WXCallbackActivity {


}
