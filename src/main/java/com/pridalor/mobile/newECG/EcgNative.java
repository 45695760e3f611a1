package com.pridalor.mobile.newECG;

/**
 * JNI entry points; the native library must be loaded before any call, or UnsatisfiedLinkError is
 * thrown.
 */
public class EcgNative {
	public static native int EcgIni(int value);
	public static native void EcgMapping_init(int length, int fs);
	public static native int Mapping(int heartRate, short sample, double []output);

	/**
	 * The caller provides the heartRate and result arrays that the native code fills.
	 */
	public static native byte ecg_hbs(byte []heartRate,short sample, short [] result);	
}
