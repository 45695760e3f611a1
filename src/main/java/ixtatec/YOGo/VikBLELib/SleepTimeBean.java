package ixtatec.YOGo.VikBLELib;

import java.io.Serializable;

/**
 * One sleep segment from the band: start (epoch ms), length in minutes and type (0 awake, 1 light,
 * 2 deep, 3 REM). Serializable so a list of them can travel in the sleepData extra.
 */
public class SleepTimeBean implements Serializable {
	private long mStartTime = 0;
	private int mSleepTime = 0;
	private int mType = 0;

	public long getStartTime() {
		return mStartTime;
	}
	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}
	public int getSleepTime() {
		return mSleepTime;
	}
	public void setSleepTime(int sleepTime) {
		mSleepTime = sleepTime;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
}
