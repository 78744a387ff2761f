/*
 * Hosts four fragments declared in the layout and switches between them from a bottom RadioGroup
 * by hiding them all and then showing one. It keeps process-wide static state that other classes
 * read: the fragment map, the isPause and isStop flags that every page switch, resume and pause
 * rewrite (HazeRecord reads isStop), the share controller and the location. It also wires share
 * SSO callbacks and a press-back-twice exit.
 */
package cn.caltania.haze.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.caltania.base.KApplication;
import cn.caltania.base.KLog;
import cn.caltania.haze.R;
import cn.caltania.haze.analytics.AnalyticsFactory;
import cn.caltania.haze.fragments.BlowFragment;
import cn.caltania.haze.fragments.HazeFragment;
import cn.caltania.haze.fragments.HotsFragment;
import cn.caltania.haze.fragments.RankFragment;
import cn.caltania.haze.location.KLocation;
import cn.caltania.share.ShareUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	private RadioGroup radioGroup;
	private RadioButton btnOne, btnTwo,btnThree,btnFour;
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();
	/**
	 * Starts with isPause true and isStop false, the same values onCheckedChanged sets for page 0.
	 */
	public static boolean isPause = true;
	public static boolean isHazeRorate;
	
	public static boolean isStop = false;
	
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Drawable hazeIcon, blowIcon, rankIcon, hotsIcon, checkedLine, uncheckedLine;
	/**
	 * Index of the shown fragment. It is mirrored in KApplication.showingIndex, which hiddenShare
	 * reads, while onClick reads this field.
	 */
	private int showingIndex = 0;
	public static KLocation kLocation;

	/**
	 * Set only by onCheckedChanged; its default of 0 makes onResume treat the first start as page
	 * 0.
	 */
	private int currentPage;
	/**
	 * 是否按下之后退出
	 */
	private boolean isExit;
	/**
	 * Any message clears isExit. exit() posts one message 2 s after the first back press, which
	 * closes the double-press window.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//除去title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        //强制竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

		// These sizes feed KApplication.screen_width, which the blow dialogs use for their width,
		// so they must be set before any dialog is built.
		KApplication.screen_width = getWindowManager().getDefaultDisplay()
				.getWidth();
		KApplication.screen_height = getWindowManager().getDefaultDisplay()
				.getHeight();
		KLog.d(TAG, "screen_width:" + KApplication.screen_width);
		KLog.d(TAG, "screen_height:" + KApplication.screen_height);
		
		initView();
		// Shows page 0 directly without touching the radio group, so which button appears checked
		// comes from the layout.
		setFragmentIndicator(0);
		
		OauthHelper.isAuthenticated(this,SHARE_MEDIA.SINA);
		// 添加新浪微博sso授权分享
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加腾讯微博sso授权分享
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		ShareUtils.shareContent(this);
	}

	private void initView() {
		radioGroup=(RadioGroup) findViewById(R.id.btn_bottom_radio_group);
		btnOne=(RadioButton) findViewById(R.id.btn_fg_one);
		btnTwo=(RadioButton) findViewById(R.id.btn_fg_two);
		btnThree=(RadioButton) findViewById(R.id.btn_fg_three);
		btnThree.setOnClickListener(this);
		btnFour=(RadioButton) findViewById(R.id.btn_fg_four);
		
		radioGroup.setOnCheckedChangeListener(this);
		
		hazeIcon=getResources().getDrawable(R.drawable.btn_fg_haze_bottom);
		blowIcon=getResources().getDrawable(R.drawable.btn_fg_vital_bottom);
		rankIcon=getResources().getDrawable(R.drawable.btn_fg_rank_bottom);
		hotsIcon=getResources().getDrawable(R.drawable.btn_fg_hot_bottom);
		checkedLine=getResources().getDrawable(R.drawable.fragment_bottom_seleck);
		uncheckedLine=getResources().getDrawable(R.drawable.fragment_bottom_seleck_mor);
		//按选中状态设置底部按钮图标
		setBtnBackGroup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    /**使用SSO授权必须添加如下代码 */
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	 }

	/**
	 * 下面的方法是初始化各个Fragment，并在选择的时候分别显示出来
	 */
	private void setFragmentIndicator(int whichIsDefault) { 
		// 添加各个fragment
		mFragments.put(0, getSupportFragmentManager().findFragmentById(R.id.fragment_haze));
		// Each of the four ids must resolve to a fragment in activity_main, because
		// displayFragment hides every value in the map.
		mFragments.put(1, getSupportFragmentManager().findFragmentById(R.id.fragment_blow));
		mFragments.put(2, getSupportFragmentManager().findFragmentById(R.id.fragment_rank));
		mFragments.put(3, getSupportFragmentManager().findFragmentById(R.id.fragment_hots));
		displayFragment(whichIsDefault);
	}

	/**
	 * 该方法就是切换Fragment的内容区域
	 * 
	 * @param index
	 */
	private void displayFragment(int index) { 
		// Hides every fragment and shows only the chosen one in a single transaction, so exactly
		// one fragment is visible; index must be 0 to 3.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mFragments.values()) {
			fragmentTransaction.hide(f);
		}
		// Both copies of the index are updated together, because hiddenShare and onClick each read
		// a different one.
		KApplication.getSharedApplication().showingIndex = index;
		showingIndex = index;
		fragmentTransaction.show(mFragments.get(index)).commit();
	}

	public static int getHomeIndex() {
		return 0;
	}

	/**
	 * Maps a fragment's simple class name to its map key, for example "RankFragment" gives 2; any
	 * other name gives -1.
	 */
	public static int getIndex(String key) {
		return BlowFragment.class.getSimpleName().equals(key) ? 1
				: HazeFragment.class.getSimpleName().equals(key) ? 0
						: RankFragment.class.getSimpleName().equals(key) ? 2
								: HotsFragment.class.getSimpleName().equals(key) ? 3
										: -1;
	}

	public static Fragment getHomeFragment() {
		return mFragments.get(0);
	}

	/**
	 * Uses the same mapping as getIndex but returns the fragment itself, or null for an unknown
	 * name.
	 */
	public static Fragment getFragment(String key) {
		return BlowFragment.class.getSimpleName().equals(key) ? mFragments
				.get(1)
				: HazeFragment.class.getSimpleName().equals(key) ? mFragments
						.get(0)
						: RankFragment.class.getSimpleName().equals(key) ? mFragments
								.get(2) : HotsFragment.class.getSimpleName()
								.equals(key) ? mFragments.get(3) : null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to page 0 clears isStop and returning to page 1 clears isPause. Pages 2 and 3
		// keep both flags true, as onPause left them.
		if(currentPage == 0){
			//设置不停止
			isStop = false;
		}else if(currentPage == 1){
			//设置不暂停
			isPause = false;
		}
		
		AnalyticsFactory.getAnalyser().onFragmentActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both flags become true on every pause, whichever page is shown.
		isPause = true;
		isStop = true;
		AnalyticsFactory.getAnalyser().onFragmentActivityPause(this);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group.getId()==R.id.btn_bottom_radio_group){
			// Each case redraws the indicators, records the page and sets the flags. Page 0 leaves
			// only isStop false, page 1 leaves only isPause false, and pages 2 and 3 set both
			// true.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.btn_fg_one:
				setBtnBackGroup();
				currentPage = 0;
				isPause = true;
				isStop = false;
				displayFragment(0);
				break;
			case R.id.btn_fg_two:
				setBtnBackGroup();
				currentPage = 1;
				isPause = false;
				isStop = true;
				displayFragment(1);
				break;
			case R.id.btn_fg_three:
				setBtnBackGroup();
				currentPage = 2;
				isPause = true;
				isStop = true;
				displayFragment(2);
				break;
			case R.id.btn_fg_four:
				setBtnBackGroup();
				currentPage = 3;
				isPause = true;
				isStop = true;
				displayFragment(3);
				HotsFragment cur_fragment = (HotsFragment)mFragments.get(3);
				// The hots web view is reloaded only once the fragment has a view; the reload is
				// skipped before that.
				if (cur_fragment != null && cur_fragment.getView() != null) {
					cur_fragment.initWebView();
				}
				break;
			default:
				break;
			}
		}
	}

	private void setBtnBackGroup(){
		// Checked buttons get checkedLine as the bottom drawable, the others get uncheckedLine.
		if(btnOne.isChecked()){
			btnOne.setCompoundDrawablesWithIntrinsicBounds(null, hazeIcon, null, checkedLine);
		}else{
			btnOne.setCompoundDrawablesWithIntrinsicBounds(null, hazeIcon, null, uncheckedLine);
		}
		if(btnTwo.isChecked()){
			btnTwo.setCompoundDrawablesWithIntrinsicBounds(null, blowIcon, null, checkedLine);
		}else{
			btnTwo.setCompoundDrawablesWithIntrinsicBounds(null, blowIcon, null, uncheckedLine);
		}
		if(btnThree.isChecked()){
			btnThree.setCompoundDrawablesWithIntrinsicBounds(null, rankIcon, null, checkedLine);
		}else{
			btnThree.setCompoundDrawablesWithIntrinsicBounds(null, rankIcon, null, uncheckedLine);
		}
		if(btnFour.isChecked()){
			btnFour.setCompoundDrawablesWithIntrinsicBounds(null, hotsIcon, null, checkedLine);
		}else{
			btnFour.setCompoundDrawablesWithIntrinsicBounds(null, hotsIcon, null, uncheckedLine);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for the back key, so exit() replaces the activity's default back
		// handling, while every other key goes to the framework.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 双击退出函数
	 */
	public void exit(){
		// On the first press, an open share bar is only hidden and isExit stays false. Otherwise a
		// toast appears and isExit stays set until the delayed message clears it 2 s later. A
		// second press inside that window goes to the home screen and ends the process with
		// System.exit(0).
		if (!isExit) {
			if(!hiddenShare()){
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}
	
	private boolean hiddenShare(){
		int index = KApplication.getSharedApplication().showingIndex;
		// Only pages 2 and 3 check their btn_share_liner bar. It returns true when the bar was
		// visible and is now hidden, so that back press is spent closing it.
		if(index==2||index==3){
			Fragment cur_fragment = mFragments.get(index);
			if (cur_fragment != null && cur_fragment.getView() != null) {
				View v = cur_fragment.getView().findViewById(
						R.id.btn_share_liner);
				if (v != null && v.getVisibility() == View.VISIBLE) {
					v.setVisibility(View.GONE);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Fragment cur_fragment=null;
		switch (v.getId()) {
		// Reloads the rank web view only when this click arrives while page 2 is the page being
		// shown.
		case R.id.btn_fg_three:
			cur_fragment = mFragments.get(showingIndex);
			if(showingIndex==2&&cur_fragment!=null){
				((RankFragment)cur_fragment).initWebView();
			}
			break;
		case R.id.btn_fg_four:
			cur_fragment = mFragments.get(showingIndex);
			if(showingIndex==3&&cur_fragment!=null){
				((HotsFragment)cur_fragment).initWebView();
			}
			break;
		default:
			break;
		}
	}

}
