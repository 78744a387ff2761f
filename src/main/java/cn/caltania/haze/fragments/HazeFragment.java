/*
 * The button posts START_init_RECORD, which creates and starts a HazeRecord. The recorder reports
 * level changes, which feed foggy, and finally a stop or a pause. The button and the result text
 * change only inside mHandler, so recorder callbacks post messages rather than touching them. A
 * stop message carries the result in arg1, which becomes a text with the height, the percent from
 * BlowUtils and a doc line. mRecord is the shared state: it is set when a round starts and cleared
 * by endRecord on stop, pause or view teardown. While it is null, a late stop message skips the
 * result text and a level change returns at once.
 */
package cn.caltania.haze.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.caltania.base.KLog;
import cn.caltania.blow.BlowStatusListener;
import cn.caltania.blow.BlowUtils;
import cn.caltania.blow.HazeRecord;
import cn.caltania.haze.R;
import cn.caltania.haze.analytics.AnalyticsFactory;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;
import cn.caltania.haze.views.BitmapSurfaceView2;

/**
 * 吹散雾霾：对着话筒吹，背景图随音量滚动，吹完显示吹散的高度
 */
public class HazeFragment extends Fragment implements BlowStatusListener {
	private static final String TAG = HazeFragment.class.getSimpleName();
	private BitmapSurfaceView2 foggy;
	private Button btn_haze_start;
	private TextView result;
	private HazeRecord mRecord;
	/**
	 * Message codes for mHandler; STOP_RECORD stays private because in this class only onStopBlow
	 * sends it.
	 */
	private final int STOP_RECORD = 12;
	public static final int START_init_RECORD = 13;
	public static final int PAUSE_RECORD = 14;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_haze, container, false);
		foggy = (BitmapSurfaceView2) view.findViewById(R.id.haze_back_ground_foggy);
		result = (TextView) view.findViewById(R.id.result);
		btn_haze_start = (Button) view.findViewById(R.id.btn_haze_start);
		btn_haze_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(START_init_RECORD);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing mRecord before destroying foggy makes any later onLevelChange return before it
		// touches the view.
		endRecord();
		foggy.destroy();
	}

	/**
	 * mRecord is cleared before end(), so the result that end() reports is ignored by STOP_RECORD.
	 */
	private void endRecord() {
		HazeRecord record = mRecord;
		mRecord = null;
		if (record != null) {
			record.end();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_init_RECORD:
				// Reuses a running recorder, so repeated START messages never start two.
				if (mRecord == null) {
					mRecord = new HazeRecord(HazeFragment.this);
					mRecord.start();
				}
				result.setText("");
				btn_haze_start.setText("对着话筒使劲吹吧！！");
				btn_haze_start.setBackgroundResource(R.color.blue_select);
				// Stays unclickable until STOP_RECORD or PAUSE_RECORD enables it again.
				btn_haze_start.setClickable(false);
				break;
			case STOP_RECORD:
				if (mRecord != null) {
					endRecord();
					// arg1 holds the value given to onStopBlow; for example, a value of 1000
					// yields a percent of 23.39, as BlowUtilsTest expects.
					int value = msg.arg1;
					float percent = new BlowUtils().getHazePercent(value);
					String doc = (String) BlowUtils.getHazeDocs(value).get("doc");
					result.setText("吹散了" + value + "米高的雾霾，超过" + percent + "%的人。" + doc);
				}
				// fall through: the button is ready for the next blow
			case PAUSE_RECORD:
				btn_haze_start.setText("再吹一次");
				btn_haze_start.setBackgroundResource(R.color.blue);
				btn_haze_start.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStartBlow() {
		KLog.print("开始吹雾霾");
		AnalyticsFactory.getAnalyser().onEvent(getActivity(),
				KangAnalyticsEventFactory.getNormalEvent(NORMAL_EVENT.HazeAmount));
	}

	/**
	 * Runs on the recorder's thread, before it stores level as its last level.
	 */
	@Override
	public void onLevelChange(int level) {
		// Read once into a local, because the main thread may null mRecord between the check and
		// the use.
		HazeRecord record = mRecord;
		if (record == null) {
			return;
		}
		boolean running = foggy.isRunning();
		foggy.setVolumeLevel(record.lastVolumeLevel, level);
		// Restarts only when this level change switched the view from stopped to running.
		if (!running && foggy.isRunning()) {
			foggy.reStart();
		}
	}

	@Override
	public void onStopBlow(int value) {
		// Puts the value in arg1 so the views change on mHandler's thread.
		mHandler.obtainMessage(STOP_RECORD, value, 0).sendToTarget();
	}

	@Override
	public void onPauseBlow() {
		KLog.print("暂停");
		// mRecord is already null when the message is handled, so the handler only resets the
		// button.
		endRecord();
		mHandler.sendEmptyMessage(PAUSE_RECORD);
	}
}
