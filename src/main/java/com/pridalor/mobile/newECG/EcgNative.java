package com.pridalor.mobile.newECG;

/**
 * JNI entry points; the native library must be loaded before any call, or UnsatisfiedLinkError is
 * thrown.
 */
public class EcgNative {
	public static native int EcgIni(int value);
	public static native void EcgMapping_init(int first, int second);
	public static native int Mapping(int index, short sample, double []output);

	/**
	 * The caller provides the data and result arrays that the native code fills.
	 */
	public static native byte ecg_hbs(byte []data,short count, short [] result);	
}
