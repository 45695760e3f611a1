/*
 * Holds one step-activity record: a time, a week-of-year value, totals for step, distance and
 * heat, and three Run…Per values. The constructor sets every field through its setter, and each
 * getter and setter reads or writes one field. Implementing Serializable lets instances go through
 * Java serialization.
 */
package ixtatec.YOGo.VikBLELib;

import java.io.Serializable;

public class StepBean implements Serializable{
		/**
		 * Each field starts at 0, but the only constructor overwrites all of them.
		 */
		private long mTime = 0;
		private int mWeekOfYear = 0;
		private int mStep = 0;
		private int mDistance = 0;
		private int mHeat = 0;
		private int mRunStepPer = 0;
		private int mRunDistancePer = 0;
		private int mRunHeatPer = 0;
		
		/**
		 * The arguments map in order to time, week of year, step, distance, heat, and the step,
		 * distance and heat Per values.
		 */
		public StepBean(long time, int weekOfyear, int step, int dis, int heat, int stepper, int disper, int heatper) {
			setTime(time);
			setWeekOfYear(weekOfyear);
			setStep(step);
			setDistance(dis);
			setHeat(heat);
			setRunStepPer(stepper);
			setRunDistancePer(disper);
			setRunHeatPer(heatper);
		}
		
		public long getTime() {
			return mTime;
		}
		 public void setTime(long time) {
			mTime = time;
		}
		public int getWeekOfYear() {
			return mWeekOfYear;
		}
		public void setWeekOfYear(int week) {
			mWeekOfYear = week;
		}
		public int getStep() {
			return mStep;
		}
		public void setStep(int step) {
			mStep = step;
		}
		public int getDistance() {
			return mDistance;
		}
		public void setDistance(int dis) {
			mDistance = dis;
		}
		public int getHeat() {
			return mHeat;
		}
		public void setHeat(int heat) {
			mHeat = heat;
		}
		
		public int getRunStepPer(){
			return mRunStepPer;
		}
		public void setRunStepPer(int per){
			mRunStepPer = per;
		}
		public int getRunDistancePer(){
			return mRunDistancePer;
		}
		public void setRunDistancePer(int per){
			mRunDistancePer = per;
		}
		public int getRunHeatPer(){
			return mRunHeatPer;
		}
		public void setRunHeatPer(int per){
			mRunHeatPer = per;
		}
	}
