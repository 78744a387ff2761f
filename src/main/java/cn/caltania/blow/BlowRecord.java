/*
 * Runs a microphone loop on its own thread. Each pass reads 16-bit mono PCM at 8 kHz, turns it
 * into a strength with BlowUtils, maps that to a level from 0 to 7, and feeds the level to
 * isBlowing, which detects when a blow starts and stops. While a blow lasts, the per-level counts
 * in timeRecord grow. When it stops, those counts weight the blow's duration, and BlowUtils turns
 * the result into a random impact value for the listener. The loop ends when end() or a 10-second
 * timeout with no blow clears the volatile run flag.
 */
package cn.caltania.blow;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.caltania.haze.activities.MainActivity;

import java.util.Date;

/**
 * 录音线程，计算吹气的强度与时长，并通过 BlowStatusListener 回调吹气状态
 */
public class BlowRecord extends Thread {

	private static final int SAMPLE_RATE_IN_HZ = 8000;// 设置采样率
	private int bufferSize;
	private AudioRecord audioRecord;
	/**
	 * end() writes this from another thread and the loop reads it, so it must be volatile;
	 * clearing it ends the loop after the current pass.
	 */
	private volatile boolean run = false;
	private BlowUtils helper;

	private BlowStatusListener mListener;
	/**
	 * Slots 1 to 7 count passes at each level, slot 8 holds their total, and slot 0 is unused;
	 * timeCheck holds the per-level weights that getRecordTime applies to these counts.
	 */
	private int[] timeRecord = new int[9];
	private double[] timeCheck = { 0f, 0.88f, 0.93f, 0.96f, 0.98f, 1f, 1.3f,
			1.5f, 0f };
	private boolean mStartRecord = false;
	private long startTime = 0l, stopTime = 0l;

	public boolean isVoice;

	/**
	 * 线程创建时的时间，用于判断10秒内是否有吹气
	 * */
	private long startInitTime = 0l;

	public BlowRecord(BlowStatusListener l) {

		run = true;
		mListener = l;
		helper = new BlowUtils();
		//设置启动时间
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		startInitTime = curDate.getTime();
		isVoice = false;

		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	/** 音频录制结束调用 */
	public void end() {
		try {
			if (audioRecord != null){
                // stop() throws on a recorder that never initialised, which would skip the rest
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();//停止录音
                }
                audioRecord.release();//释放资源
            }
			// Setting isVoice stops the 10-second timeout from firing onPauseBlow after an
			// explicit end, and the interrupt wakes the loop from its sleep.
			run = false;
			isVoice = true;
			interrupt();//打断当前的录音线程
			System.gc();
		} catch (Exception e) {
		}

	}

	public int lastVolumeLevel = -1;//音量大小（强度）

	@Override
	public void run() {
		super.run();
		if (audioRecord != null) {
			try {
				audioRecord.startRecording();//开始录制
			} catch (Exception e) {
				e.printStackTrace();
			}

			byte[] buffer = new byte[bufferSize];
			lastVolumeLevel = 0;//初始化音量等级为0
			mStartRecord = false;//录音未开始
			while (run) {
				int r = audioRecord.read(buffer, 0, bufferSize);//读入缓冲区数据
				int volume = 0;
				// A failed or empty read leaves volume at 0, which maps to level 0 and can end a
				// blow that is in progress.
				if (r > 0){
                    volume = helper.calculateStrength(buffer, r, 1);//计算音量大小
                }
				// 检测是否该暂停吹...
				if (MainActivity.isPause) {
					//当暂停后，发送0返回（而不是静止的音量等级返回）
					mListener.onLevelChange(0);
				}

				//是否10秒后仍没有吹气，没有则自行结束
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				long currentTime = curDate.getTime();
				// 计算两个时间差，返回的是秒s
				long secondsTmp = (currentTime - startInitTime) / 1000;//计算秒差
				// 判断音量大小
				int levelTmp = getVolumeLevel(volume, 1);//获取音量大小的级别
				/**
				 * 判断是否开始录音 通过判断音量大小跟上次的记录比较，以后者为基准，
				 * 来判断本次是否开始录音。如果录音已开始，则根据本次音量
				 * 大小来判断是否停止录音。
				 */
				if (isBlowing(levelTmp)) {//判断是否开始吹气
					// isBlowing runs before the level-change check below. The rise that starts a
					// blow is therefore reported through onLevelChange, but the drop to 0 that
					// ends it is not, because mStartRecord is already false by then.
					isVoice = true;
					// 记录各音量级别的次数
					recordLevelTime(levelTmp);//记录吹气音量大小
				} else {
					//语音一直没有
					/** 如果10s后仍未开始录音，则触发onPauseBlow方法 */
					if (secondsTmp >= 10 && !isVoice) {
						// This fires only when no pass has counted as blowing since construction.
						run = false;
						this.interrupted();
						mListener.onPauseBlow();
					}
				}

				/** 当音量级别发生变化，通知Activity */
				if (levelTmp != lastVolumeLevel) {
					//如果音量级别发生了变化
					if (mStartRecord && null != mListener)
						mListener.onLevelChange(levelTmp);
					//记录当前音量大小
					lastVolumeLevel = levelTmp;
				}

				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	* 计算吹气的加权时长
	* */
	private double getRecordTime() {
		double blowCount = 0;
		// 吹气时长（秒）
		if (0 != startTime && 0 != stopTime) {
			double blowTime = (stopTime - startTime) / 1000d;
			int index = 0;
			// When no pass reached level 7, index shifts every weight up one slot. Example: a 4 s
			// blow with 10 passes at level 3 and 10 at level 4 gives total = 0.98·10 + 1·10 =
			// 19.8, and 4 × 19.8 / 20 = 3.96.
			if (timeRecord[7] == 0) {
				index = 1;
			} else {
				index = 0;
			}

			double total = 0;
			for (int i = 7; i > 0; i--) {
				total += timeCheck[i + index] * timeRecord[i];
			}
			blowCount = blowTime * total / timeRecord[8];
		}
		return blowCount;
	}

	private int getVolumeLevel(float tmpVolume, int factor) {
		int volumeLevel = 0;
		if (tmpVolume <= 95) {//不大于95时为0级
			volumeLevel = 0;
		} else {
			// The excess over 90 is graded: under 22 gives level 1, 22 to 40 adds a level every 4,
			// and above 40 adds one every 8 starting from 6. Examples: 120 gives (30−22)/4+1 = 3,
			// and 140 gives 7.25, which is capped to 7.
			float dbLevel = tmpVolume - 90;
			//开始计算缩放度，即怎么从强度值得到显示档次
			if (dbLevel < 22) {
				dbLevel = 1;
			} else if (dbLevel > 40) {
				dbLevel = (float) ((dbLevel - 40) / 8.00 + 6);
			} else {
				dbLevel = (float) ((dbLevel - 22) / 4.00 + 1);
			}

			if (dbLevel < 7) {
				//7档
				volumeLevel = (int) dbLevel;
			} else {
				//满级
				volumeLevel = 7;
			}
		}
		return volumeLevel;
	}

	/**
	 * 判断是否开始录音 通过判断音量大小跟上次的记录比较，以后者为基准，
	 * 来判断本次是否开始录音。如果录音已开始，则根据本次音量 大小来判断是否停止录音。
	 * @param curVolumeLevel 当前的音量大小
	 * @return
	 */
	private boolean isBlowing(int curVolumeLevel) {
		boolean isBlow = true;
		if (!mStartRecord) {

			// A start needs the previous level above 2 and a rise from it, so a steady sound at
			// one level never starts a blow.
			if (lastVolumeLevel > 2 && (curVolumeLevel > lastVolumeLevel)) {
				//此时当前音量大于上次，则表示开始吹气
				mStartRecord = true;

				//记录录音时间开始
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				startTime = curDate.getTime();

				if (null != mListener)
					mListener.onStartBlow();
			} else {
				isBlow = false;
			}
		} else {
			//当吹气开始之后，当前音量降为0，则表示停气
			if (curVolumeLevel == 0 && (curVolumeLevel < lastVolumeLevel)) {
				//停止录音
                mStartRecord = false;
				//记录录音时间
                Date curDate = new  Date(System.currentTimeMillis());//获取当前时间
                // Only a fall to level 0 ends a blow, and that pass returns false, so it is not
                // counted in timeRecord.
                stopTime = curDate.getTime();

                if(null!=mListener)
                    mListener.onStopBlow(helper.getBlowResult(getRecordTime()));
                isBlow = false;
			}
		}
		return isBlow;
	}

	/** 统计图数组 */
	private void recordLevelTime(int vLevelTmp) {
		// Level 0 is not counted, and these counts carry over across blows for as long as the
		// thread lives.
		if (vLevelTmp <= 7 && vLevelTmp > 0) {
			timeRecord[vLevelTmp] += 1;
			timeRecord[8] += 1;
		}
	}

}
