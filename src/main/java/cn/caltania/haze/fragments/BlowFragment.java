/*
 * Runs a breath-blowing game on screen. The start button requests audio focus and posts
 * START_init_RECORD to a Handler, which creates a BlowRecord with this fragment as its
 * BlowStatusListener and starts it. The recorder reports start, level changes, stop and pause
 * through the listener callbacks. Those callbacks post messages carrying the level or final volume
 * in arg1, so view changes are made in handleMessage. Level messages switch the rotating blower
 * between slow and fast bitmaps and show an energy indicator, while the stop message plays a
 * result sound, shows a share dialog and resets the button. A dim wake lock is held from the start
 * of a blow until ten seconds after it stops.
 */
package cn.caltania.haze.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.caltania.base.KApplication;
import cn.caltania.base.KLog;
import cn.caltania.blow.BlowRecord;
import cn.caltania.blow.BlowStatusListener;
import cn.caltania.blow.BlowUtils;
import cn.caltania.blow.BlowerRotateView;
import cn.caltania.blow.DataTools;
import cn.caltania.blow.DialogController;
import cn.caltania.haze.R;
import cn.caltania.haze.activities.MainActivity;
import cn.caltania.haze.analytics.AnalyticsFactory;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class BlowFragment extends Fragment implements BlowStatusListener {
	private static final String TAG = BlowFragment.class.getSimpleName();
	/**
	 * Decoded only to read the divider image's height for its layout params; recycled in
	 * onDestroyView.
	 */
	private Bitmap zhuBitmap;
	private FrameLayout blower_tip;
	private LinearLayout blowerlayout;
	private ImageView blower_tip_image;
	private BlowerRotateView rotateView;
	private View view;
	private Button start_blower;
	/**
	 * Unscaled decode from the latest getBitmapFromPath call; each call overwrites it, and
	 * onDestroyView recycles whatever it holds then.
	 */
	private Bitmap bitmap1;
	/**
	 * Scaled slow and fast blower frames; doVolumeChange picks one by level.
	 */
	private Bitmap blower, blower_fast;

	/**
	 * Recording thread, or null when no blow is in progress; every end path ends it and clears
	 * this field, so the next START_init_RECORD builds a fresh recorder.
	 */
	private BlowRecord mRecord;
	private View mParent;
	private RatingBar play_count;
	private AudioManager mAudioManager;
	private MyOnAudioFocusChangeListener mListener;
	private FragmentActivity mActivity;
	private MediaPlayer blowerPlayer;
	/**
	 * Message codes for mHandler; mHandler is also handed to the DialogController dialogs, and the
	 * three public codes are visible outside this class.
	 */
	private final int START_RECORD = 10;
	private final int VOLUMECHANGE = 11;
	private final int STOP_RECORD = 12;
	public static final int START_init_RECORD = 13;
	public static final int PAUSE_RECORD = 14;
	public static final int TIMEOUT_RECORD = 15;
	private ImageView voiceStatus;
	private PowerManager powerManager = null;
	/**
	 * A dim-screen lock that is not reference counted, acquired in onStartBlow and released ten
	 * seconds after onStopBlow.
	 */
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates; views are wired up in onActivityCreated, because initView needs the
		// activity's assets and system services.
		view = inflater.inflate(R.layout.fragment_blow, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 获取PowerManager.WakeLock对象,最后的是调试用的Tag
		powerManager = (PowerManager) this.getActivity().getSystemService(
				Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, though dimmed, for as long as the lock is
		// held.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "BlowLock");
		// 不计引用次数，调用一次release即释放该wakeLock
		this.wakeLock.setReferenceCounted(false);
		// mParent and mActivity must be set before initView, which uses both.
		mParent = getView();
		mActivity = getActivity();
		initView(view);
	}

	private void initView(View view) {

		blower_tip = (FrameLayout) view.findViewById(R.id.blower_tip);
		blowerlayout = (LinearLayout) view.findViewById(R.id.blowerlayout);
		AssetManager am = mActivity.getAssets();
		// The code below reads these bitmaps' width and height, so both assets must open and
		// decode.
		blower = getBitmapFromPath(am, "blow/slow.png");
		blower_fast = getBitmapFromPath(am, "blow/fast.png");

		rotateView = new BlowerRotateView(mParent.getContext(), blower);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				KApplication.screen_width, LayoutParams.WRAP_CONTENT);
		// Centers the blower horizontally; a 720-wide screen and a 300-wide bitmap give (720 -
		// 300) / 2 = 210.
		lp1.leftMargin = (KApplication.screen_width - blower.getWidth()) / 2;
		// Caps the rotate view's height at half the screen plus 200; on a 1280-high screen the cap
		// is 840, so a 500-high bitmap gets 650 and a 900-high bitmap gets 840.
		if (blower.getHeight() > (KApplication.screen_height / 2 + 200)) {
			lp1.height = KApplication.screen_height / 2 + 200;
		} else {
			lp1.height = blower.getHeight() + 150;
		}

		lp1.gravity = Gravity.CENTER;
		blower_tip_image = (ImageView) view.findViewById(R.id.blower_tip_image);
		FrameLayout layout = new FrameLayout(mParent.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		ImageView centerImageView = new ImageView(mParent.getContext());
		FrameLayout.LayoutParams centerStatusParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerStatusParams.gravity = Gravity.CENTER;
		// The circle is shifted 75 pixels up and the divider 75 pixels down from the frame's
		// center.
		centerStatusParams.topMargin = -75;
		centerImageView.setImageResource(R.drawable.blower_circle);
		ImageView imageDivide = new ImageView(mParent.getContext());
		zhuBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.blowe_zhu);
		int zhuHieight = zhuBitmap.getHeight();
		KLog.print("zhuHieightBack:" + zhuHieight);
		FrameLayout.LayoutParams zhu = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		zhu.height = zhuHieight;
		zhu.gravity = Gravity.CENTER;
		zhu.topMargin = 75;
		imageDivide.setImageResource(R.drawable.blowe_zhu);
		// Add order sets drawing order: divider at the bottom, then the rotating blower, the
		// center circle, and the level indicator on top.
		layout.addView(imageDivide, zhu);
		layout.addView(rotateView, lp1);
		// 添加中心圆圈
		layout.addView(centerImageView, centerStatusParams);
		voiceStatus = new ImageView(mParent.getContext());
		FrameLayout.LayoutParams voiceStatusParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// puts the level indicator in the top-right corner
		voiceStatusParams.gravity = Gravity.TOP | Gravity.RIGHT;
		voiceStatusParams.rightMargin = 20;

		layout.addView(voiceStatus, voiceStatusParams);
		blowerlayout.addView(layout, params);
		start_blower = new Button(mParent.getContext());
		start_blower.setText("开始");
		LinearLayout.LayoutParams startbtParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		startbtParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		startbtParams.bottomMargin = 5;
		startbtParams.leftMargin = 30;
		startbtParams.rightMargin = 30;
		// The negative top margin pulls the button 70 pixels up into the frame above it.
		startbtParams.topMargin = -70;

		start_blower.setBackgroundResource(R.color.blue);
		start_blower.setTextColor(Color.WHITE);
		// The audio manager and focus listener are created before the click listener that uses
		// them.
		mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		mListener = new MyOnAudioFocusChangeListener();
		start_blower.setClickable(true);
		// Initial state matches the reset done in onPause: blower shown, tip hidden, level
		// indicator hidden.
		blowerlayout.setVisibility(View.VISIBLE);
		blower_tip.setVisibility(View.GONE);
		start_blower.setBackgroundResource(R.color.blue);

		voiceStatus.setVisibility(View.GONE);
		start_blower.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断当前是否插入耳机
				if (mAudioManager.isWiredHeadsetOn()) {
					Toast.makeText(mActivity, "您当前为耳机模式，请拔掉耳机，吹一吹！",
							Toast.LENGTH_LONG).show();
				} else {
					// 请求音频焦点
					int result = mAudioManager.requestAudioFocus(mListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);

					// Both branches post START_init_RECORD, so recording starts whether or not
					// focus was granted; only the log differs.
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						Log.i(TAG, "requestAudioFocus successfully.");
						mHandler.sendEmptyMessage(START_init_RECORD);
					} else {
						mHandler.sendEmptyMessage(START_init_RECORD);
					}
				}
			}
		});

		blowerlayout.addView(start_blower, startbtParams);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The recorder is ended first; its callbacks reach doVolumeChange through mHandler, and
		// doVolumeChange uses the blower bitmaps recycled below.
		if (mRecord != null) {
			mRecord.end();
			mRecord = null;
		}
		if (blower != null) {
			blower.recycle();
			blower = null;
		}
		if (blower_fast != null) {
			blower_fast.recycle();
			blower_fast = null;
		}
		if (bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		if (zhuBitmap != null) {
			zhuBitmap.recycle();
			zhuBitmap = null;
		}
	}

	/**
	 * Returns today's date as year-month-day without zero padding; Calendar.MONTH counts from
	 * zero, so one is added and the third month prints as 3.
	 */
	public String getMonthDay() {
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);

		if (month == 0) {
			year = cal.get(Calendar.YEAR) - 1;
			month = 12;
		} else {
			year = cal.get(Calendar.YEAR);
		}
		int day = cal.get(Calendar.DATE);
		cal.set(Calendar.MONTH, 1);
		String endDay = year + "-" + month + "-" + day;
		return endDay;
	}

	/**
	 * stops the current recording and resets the blower views.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
		// Same reset as TIMEOUT_RECORD apart from the button label; it runs directly because
		// onPause is called on the main thread.
		rotateView.endRotate();
		if (mRecord != null) {
			mRecord.end();
		}
		mRecord = null;
		start_blower.setText("再吹一吹");
		start_blower.setClickable(true);
		blowerlayout.setVisibility(View.VISIBLE);
		blower_tip.setVisibility(View.GONE);
		start_blower.setBackgroundResource(R.color.blue);
		voiceStatus.setVisibility(View.GONE);
	}

	/**
	 * A missing stored date or one different from endDay resets the stored count to 0 and shows 5
	 * stars. The same day shows 5 minus the stored count, so a count of 2 gives a rating of 3. The
	 * third condition is the complement of the first two, so exactly one branch runs.
	 */
	public void setInitBlowerCount(String endDay) {
		String currenDay = DataTools.getInstance(mActivity).getChuiQiDate();
		if (null == currenDay || currenDay.isEmpty()) {
			DataTools.getInstance(mActivity).setChuiQiDate(endDay);
			DataTools.getInstance(mActivity).setChuiQiCount(0);
			play_count.setRating(5.0f);
		} else if (currenDay == null || currenDay.isEmpty()
				|| !currenDay.equals(endDay)) {
			currenDay = endDay;
			DataTools.getInstance(mActivity).setChuiQiDate(currenDay);
			DataTools.getInstance(mActivity).setChuiQiCount(0);
			play_count.setRating(5.0f);
		} else if (currenDay != null && !currenDay.isEmpty()
				&& currenDay.equals(endDay)) {
			int count = DataTools.getInstance(mActivity).getChuiQiCount();
			play_count.setRating(5 - count);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	public final Bitmap getBitmapFromPath(AssetManager am, String name) {
		// Scale against a 480x800 layout, taking the smaller ratio; a 720x1280 screen gives 1.5
		// and 1.6, so 1.5.
		float widthScale = KApplication.screen_width / 480f;
		float heightScale = KApplication.screen_height / 800f;

		float scale = (widthScale >= heightScale) ? heightScale : widthScale;

		// visit the path
		InputStream is = null;
		try {
			is = am.open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is != null)
			try {
				KLog.print("scale:" + scale);

				// Snaps the ratio into buckets: up to 1.0 gives 0.6, between 1.0 and 1.5 gives
				// 1.0, 1.5 to 2.2 gives 1.5, and above that 2.0. A 1080x1920 screen's ratio of
				// 2.25 therefore becomes 2.0.
				if (scale > 1.0 && scale < 1.5) {
					scale = 1.0f;
				} else if (scale <= 1.0) {
					scale = 0.6f;
				} else if (scale >= 1.5 && scale <= 2.2) {
					scale = 1.5f;
				} else {
					scale = 2.0f;
				}
				Options options = new Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				// RGB_565 stores two bytes per pixel and has no alpha channel.
				options.inPreferredConfig = Config.RGB_565;
				bitmap1 = BitmapFactory.decodeStream(is, null, options);
				KLog.print("width:" + bitmap1.getWidth() + ",Height:"
						+ bitmap1.getHeight());
				// A 400x400 asset at scale 1.5 becomes 600x600; the unscaled decode stays in
				// bitmap1.
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmap1,
						(int) (bitmap1.getWidth() * scale),
						(int) (bitmap1.getHeight() * scale), true);
				// The scaled bitmap is returned even if closing the stream fails; a decode or
				// scaling exception returns null, as does an asset that cannot be opened.
				try {
					is.close();

					return bitmap;
				} catch (IOException e) {
					e.printStackTrace();
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		return null;
	}

	/**
	 * Only logs focus changes; losing focus does not stop a recording.
	 */
	private class MyOnAudioFocusChangeListener implements OnAudioFocusChangeListener {
		public void onAudioFocusChange(int focusChange) {
			Log.i(TAG, "focusChange=" + focusChange);
		}
	}

	/**
	 * Created on the main thread, so messages posted from BlowRecord's own thread (it has start
	 * and isAlive) are handled there before views are touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any exception is printed and dropped, leaving the remaining steps of that case
			// undone.
			try {
				switch (msg.what) {
				case START_RECORD: {
					blowerlayout.setVisibility(View.VISIBLE);
					blower_tip.setVisibility(View.GONE);
					// A blow starts at level 1.
					doVolumeChange(1);
				}
					break;
				case STOP_RECORD: {
					// Acts only while a recording is live; a stop arriving after a pause or
					// timeout has cleared mRecord is ignored.
					if (mRecord != null) // finish
					{
						doVolumeChange(0);
						// the last result sound ends and lets go of its player before the next plays
						if (blowerPlayer != null) {
							blowerPlayer.pause();
							blowerPlayer.stop();
							blowerPlayer.release();
						}
						blowerPlayer = MediaPlayer.create(mActivity,
								R.raw.result);
						blowerPlayer.setLooping(false);
						blowerPlayer.start();

						rotateView.endRotate();
						start_blower.setText("再吹一次");
						start_blower.setBackgroundResource(R.color.blue);
						voiceStatus.setVisibility(View.GONE);
						if (mRecord != null) {
							mRecord.end();
						}
						mRecord = null;
						// msg.arg1 carries the final volume from onStopBlow; it feeds the percent,
						// a message chosen by level, and the dialog's volume label.
						float percent = new BlowUtils().getPercent(msg.arg1);
						String textResult = "击败了" + percent + "%的人。";
						textResult += new BlowUtils().getRandomStringByLevel(
								mActivity, msg.arg1);
						// The share dialog is skipped while MainActivity.isPause is set, but the
						// rest of the reset still happens.
						if (!MainActivity.isPause) {
							KLog.e(TAG, "Percent:" + percent);
							Dialog resultDialog = DialogController
									.BlowerShareDialog(mActivity, msg.arg1
											+ "毫升", percent, textResult, mHandler);
							resultDialog.show();
						}

						start_blower.setClickable(true);
						// 释放音频焦点
						mAudioManager.abandonAudioFocus(mListener);
					}
				}
					break;
				case VOLUMECHANGE: {
					// A level message arriving while MainActivity.isPause is set ends the blow and
					// resets the views instead of animating.
					if (MainActivity.isPause) {
						rotateView.endRotate();
						if (mRecord != null) {
							mRecord.end();
						}
						mRecord = null;
						start_blower.setText("再吹一吹");
						start_blower.setClickable(true);
						blowerlayout.setVisibility(View.VISIBLE);
						blower_tip.setVisibility(View.GONE);
						start_blower.setBackgroundResource(R.color.blue);
						voiceStatus.setVisibility(View.GONE);
					}
					else
					{
						if (mRecord != null) {
							voiceStatus.setVisibility(View.VISIBLE);
						}
						int volumeLevel = msg.arg1;
						// Levels 1 to 7 choose an energy image; any other value keeps the previous
						// image but still drives doVolumeChange.
						switch (volumeLevel) {
						case 1:
							voiceStatus.setImageResource(R.drawable.energy1);
							break;
						case 2:
							voiceStatus.setImageResource(R.drawable.energy2);
							break;
						case 3:
							voiceStatus.setImageResource(R.drawable.energy3);
							break;
						case 4:
							voiceStatus.setImageResource(R.drawable.energy4);
							break;
						case 5:
							voiceStatus.setImageResource(R.drawable.energy5);
							break;
						case 6:
							voiceStatus.setImageResource(R.drawable.energy6);
							break;
						case 7:
							voiceStatus.setImageResource(R.drawable.energy7);
							break;
						}
						doVolumeChange(volumeLevel);
					}

				}
					break;
				case START_init_RECORD:
					// Reuses an existing recorder and starts its thread only if it isn't already
					// running; since every end path clears mRecord, each blow normally gets a new
					// one.
					if (mRecord == null) {
						mRecord = new BlowRecord(BlowFragment.this);
					}
					if (!mRecord.isAlive()) {
						mRecord.start();
					}
					blowerlayout.setVisibility(View.GONE);
					blower_tip.setVisibility(View.VISIBLE);
					// The button is disabled and relabeled during a blow; the stop, timeout,
					// pause-reset and onPause paths re-enable it.
					start_blower.setText("对着话筒使劲吹吧！！");
					start_blower.setBackgroundResource(R.color.blue_select);
					start_blower.setClickable(false);
					break;
				case PAUSE_RECORD:
					// Posted by onPauseBlow after the recording has already ended; the dialog,
					// given mHandler, asks whether to keep blowing.
					if (!MainActivity.isPause) {
						Dialog pauseDialog = DialogController
								.BlowerTimeDialog(mActivity, "您还要继续吹吗？", mHandler);
						pauseDialog.show();
					}

					break;
				case TIMEOUT_RECORD:
					// Ends the blow and restores the idle views, the same reset as onPause.
					rotateView.endRotate();
					if (mRecord != null) {
						mRecord.end();
					}
					mRecord = null;
					start_blower.setText("再吹一吹");
					start_blower.setBackgroundResource(R.color.blue);
					voiceStatus.setVisibility(View.GONE);
					blowerlayout.setVisibility(View.VISIBLE);
					blower_tip.setVisibility(View.GONE);
					start_blower.setClickable(true);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onStartBlow() {
		// Called by BlowRecord when blowing begins; view work goes through mHandler, while the
		// wake lock and analytics event are handled here.
		mHandler.sendEmptyMessage(START_RECORD);
		this.wakeLock.acquire();
		KLog.print("开始记录吹气");
		AnalyticsFactory.getAnalyser().onEvent(
				this.getActivity(),
				KangAnalyticsEventFactory
						.getNormalEvent(NORMAL_EVENT.BlowAmount));
	}

	@Override
	public void onStopBlow(int volume) {
		// release the wakeLock after ten seconds
		new Thread() {
			public void run() {
				try {
					sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BlowFragment.this.wakeLock.release();
			}
		}.start();
		// The final volume travels in arg1 to STOP_RECORD.
		mHandler.obtainMessage(STOP_RECORD, volume, 0).sendToTarget();
	}

	@Override
	public void onLevelChange(int volumeLevel) {
		// The new level travels in arg1 to VOLUMECHANGE.
		mHandler.obtainMessage(VOLUMECHANGE, volumeLevel, 0).sendToTarget();
	}

	/**
	 * Passes the previous and new levels to the rotate view, with the slow bitmap below level 3
	 * and the fast one from 3 up. It reads mRecord.lastVolumeLevel, so mRecord must be non-null;
	 * STOP_RECORD calls it before clearing mRecord.
	 */
	protected void doVolumeChange(int volumeLevel) {
		rotateView.setVolumeLevel(mRecord.lastVolumeLevel, volumeLevel);
		if (volumeLevel < 3) {
			rotateView.set_bitmap(blower);
		} else if (volumeLevel >= 3) {
			rotateView.set_bitmap(blower_fast);
		}
	}

	@Override
	public void onPauseBlow() {
		KLog.print("暂停");
		rotateView.endRotate();
		if (mRecord != null) {
			mRecord.end();
		}
		mRecord = null;
		mHandler.obtainMessage(PAUSE_RECORD, 0).sendToTarget();
	}
}
