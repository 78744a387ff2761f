/*
 * Runs a microphone capture loop on its own thread that reads 8 kHz 16-bit mono PCM, turns each
 * read into a level from 0 to 7 and pauses 10 ms between reads. A blow starts when the level rises
 * above a previous level greater than 2 and ends when the level drops to 0. While a blow lasts,
 * each frame's level is tallied, and at the end the weighted tally and the blow duration give a
 * score. That score goes through BlowUtils to onStopBlow, at most once, guarded by isResponse. If
 * no blow is seen within 10 s of construction the loop stops and onPauseBlow fires, while end()
 * stops the recorder from outside and forces a result if none was sent.
 */
package cn.caltania.blow;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.caltania.haze.activities.MainActivity;

import java.util.Date;

public class HazeRecord extends Thread {

	/**
	 * timeRecord[1..7] count the blow frames seen at each level and timeRecord[8] counts all of
	 * them; index 0 is never incremented.
	 */
	private int[] timeRecord;

	/**
	 * Weight for each level in getRecordTime. When no frame reached level 7, every level reads one
	 * slot higher, so level 1 weighs 0.93 instead of 0.88.
	 */
	private double[] timeCheck;
	public boolean isVoice;
	public boolean isResponse;
	private boolean mStartRecord;

	/**
	 * Wall-clock bounds of the blow in ms; getRecordTime returns 0 while either one is still 0.
	 */
	private long startTime;
	private long stopTime;

	/**
	 * The 10 s no-blow timeout counts from construction, not from the start of run().
	 */
	private long startInitTime;

	// 录音循环是否继续运行
	private volatile boolean run;

	// 指定采样频率
	private static final int SAMPLE_RATE_IN_HZ = 8000;
	/**
	 * Minimum buffer size in bytes for this format; it is also the number of bytes requested by
	 * each read.
	 */
	private int bufferSize = 0;
	private AudioRecord audioRecord;

	/**
	 * Holds -1 until run() starts, then the previous frame's level, which isBlowing compares
	 * against to detect rises and falls.
	 */
	public int lastVolumeLevel;

	private BlowUtils helper;

	private BlowStatusListener mListener;

	/**
	 * The AudioRecord is created here, so it exists before start(); nothing is read until the
	 * thread is started.
	 */
	public HazeRecord(final BlowStatusListener listener) {
		this.timeRecord = new int[9];
		this.timeCheck = new double[] { 0, 0.88, 0.93, 0.96, 0.98, 1.0, 1.3,
				1.5, 0 };
		this.lastVolumeLevel = -1;
		this.mStartRecord = false;
		this.startTime = 0;
		this.stopTime = 0;
		this.startInitTime = 0;
		this.run = false;
		this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		this.run = true;
		mListener = listener;
		helper = new BlowUtils();
		startInitTime = new Date().getTime();
		this.isVoice = false;
		this.isResponse = false;
	}

	public void end() {
		try {
			if (audioRecord != null) {
				// stop() throws on a recorder that never initialised, which would skip the rest
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					audioRecord.stop();
				}
				audioRecord.release();
			}

			run = false;
			// Setting isVoice keeps the loop's 10 s timeout from firing onPauseBlow during an
			// iteration that is still in progress after end().
			isVoice = true;
			this.interrupt();
			System.gc();
			// 结束录音时若尚未回调结果，则回调一次；吹气未结束时以此刻为结束时间
			if (stopTime == 0) {
				stopTime = new Date().getTime();
			}
			if (mListener != null && !isResponse) {
				mListener.onStopBlow(helper.getBlowResult(getRecordTime()));
				isResponse = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		super.run();
		if (audioRecord == null) {
			return;
		}

		try {
			// A failed start is only logged and the loop still runs; any read that returns 0 or
			// less leaves volume at 0 for that frame.
			audioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 用于读取的 buffer
		byte[] buffer = new byte[bufferSize];

		lastVolumeLevel = 0;
		mStartRecord = false;

		while (run) {
			int r = audioRecord.read(buffer, 0, bufferSize);
			int volume = 0;

			if (r > 0) {
				// Only the r bytes actually read are measured, not the whole buffer.
				volume = helper.calculateStrength(buffer, r, 1);
			}

			// While MainActivity reports stopped, level 0 is pushed every frame, but reading
			// continues and the real level may still be pushed below.
			if (MainActivity.isStop) {
				mListener.onLevelChange(0);
			}

			long currentTime = new Date().getTime();
			// Whole seconds since construction, rounded down; for example 10 999 ms gives 10,
			// which already reaches the timeout.
			long secondsTmp = (currentTime - startInitTime) / 1000;
			int level = getVolumeLevel(volume, 1);

			// isBlowing also flips the start/stop state and fires onStartBlow or onStopBlow, so it
			// has to run once per frame, before lastVolumeLevel is overwritten.
			if (isBlowing(level)) {
				this.isVoice = true;
				recordLevelTime(level);
			} else if (secondsTmp >= 10 && !this.isVoice) {
				run = false;
				this.interrupted();
				mListener.onPauseBlow();
			}

			// Levels are forwarded only while a blow is in progress.
			if (mStartRecord && mListener != null) {
				mListener.onLevelChange(level);
			}
			lastVolumeLevel = level;
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Score = blow seconds × average weight of the tallied frames. For a 2 s blow with 6 frames at
	 * level 3 and 4 at level 5 and none at 7, the weights shift up one slot: (6×0.98 + 4×1.3)/10 =
	 * 1.108, and 1.108 × 2 = 2.216.
	 */
	private double getRecordTime() {
		double blowCount = 0;
		if (startTime != 0 && stopTime != 0) {
			double blowTime = (double) (stopTime - startTime) / 1000;
			int index = 0;
			if (timeRecord[7] == 0) {
				index = 1;
			} else {
				index = 0;
			}
			for (int i = 7; i > 0; i--) {
				blowCount += timeRecord[i] * timeCheck[i + index];
			}

			blowCount = blowTime * blowCount / timeRecord[8];
		}

		return blowCount;
	}

	/**
	 * Maps volume to a level: 95 or less gives 0, up to 112 gives 1, then one level per 4 units up
	 * to 130 and one per 8 units above it, capped at 7. For example, 120 gives dbLevel 30, and 1 +
	 * 8/4 = 3.
	 */
	private int getVolumeLevel(float volume, int factor) {
		int volumeLevel = 0;
		if (volume <= 95) {
			return volumeLevel;
		}

		float dbLevel = volume - 90;

		if (dbLevel < 22) {
			dbLevel = 1;
		} else if (dbLevel > 40) {
			dbLevel = 6 + (dbLevel - 40) / 8;
		} else {
			dbLevel = 1 + (dbLevel - 22) / 4;
		}
		if (dbLevel < 7) {
			volumeLevel = (int) dbLevel;
		} else {
			volumeLevel = 7;
		}
		return volumeLevel;
	}

	/**
	 * A blow starts only when the previous level was above 2 and the current one is higher, for
	 * example 3 then 4; a jump from 0 to 7 starts nothing. It ends when the level falls to 0 from
	 * any positive level. The starting frame counts as blowing and gets tallied, while the ending
	 * frame does not.
	 */
	private boolean isBlowing(int curLevel) {
		boolean isBlow = true;
		if (!mStartRecord) {
			if (lastVolumeLevel > 2 && curLevel > lastVolumeLevel) {
				mStartRecord = true;

				startTime = new Date().getTime();
				if (mListener != null) {
					mListener.onStartBlow();
				}
			} else {
				isBlow = false;
			}
		} else {
			if (curLevel == 0 && curLevel < lastVolumeLevel) {
				mStartRecord = false;

				stopTime = new Date().getTime();
				if (mListener != null && !isResponse) {
					mListener.onStopBlow(helper.getBlowResult(getRecordTime()));
					isResponse = true;
				}

				isBlow = false;
			}
		}
		return isBlow;
	}

	/**
	 * Level 0 frames are not tallied, so they count toward neither the per-level slots nor the
	 * total in timeRecord[8].
	 */
	private void recordLevelTime(final int level) {
		if (level <= 7 && level > 0) {
			timeRecord[level]++;
			timeRecord[8]++;
		}
	}
}
