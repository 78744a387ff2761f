/*
 * Fades the launch screen in over 2 s and shows or hides an extra logo depending on the
 * UMENG_CHANNEL value in the app's manifest meta-data. It starts MainActivity once the fade ends.
 * The intent is built in onCreate, before the animation can finish, so onAnimationEnd always has
 * it.
 */
package cn.caltania.haze.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.caltania.haze.R;

public class LaunchActivity extends Activity implements Animation.AnimationListener {

	private RelativeLayout launchBack;
	Intent intent;
	/**
	 * The logo is shown only when getChannel() returns exactly this value.
	 */
	private final String firstPublishChannel = "huawei";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);

		launchBack = (RelativeLayout)findViewById(R.id.launch_back);
		ifShowFirstPublishLogo();
		// An alpha of 0 to 1 fades launch_back in, and fill-after keeps it opaque when the fade
		// ends.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(2000);// 设置动画显示时间
		animation.setFillAfter(true);
		launchBack.setAnimation(animation);
		animation.setAnimationListener(this);

		intent = new Intent(this, MainActivity.class);
	}

	private void ifShowFirstPublishLogo() {
		ImageView iv_first_publish_logo = (ImageView) findViewById(R.id.iv_first_publish_logo);
		if (firstPublishChannel.equals(getChannel())) {
			iv_first_publish_logo.setVisibility(View.VISIBLE);
		} else {
			iv_first_publish_logo.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "portal" when the meta-data key is absent or when any lookup step throws, which
	 * includes a null metaData bundle.
	 */
	private String getChannel(){
        String channel = "portal";
        try{
            ApplicationInfo ai = this.getPackageManager().
                    getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("UMENG_CHANNEL");
            if(value != null){
                channel = value.toString();
            }
        }catch(Exception ex){
        }
        return channel;
    }

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The launch view is hidden just before MainActivity starts; this activity is not finished
		// here.
		launchBack.setVisibility(View.GONE);
		startActivity(intent);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
