package com.pridalor.mobile.utils;

/**
 * JNI entry points of the ecgalgo library (ECG filtering, heart rate and HRV analysis); the caller
 * loads the library before any call, or UnsatisfiedLinkError is thrown.
 */
public class EcgNative {
	/** Analyses a recorded .ecg file; fills out (6 values) and analyze, returns the sympathetic ratio. */
	public static native float HRV_des(String path, int []out, int []analyze);
	public static native int EcgIni(int value);
	public static native void EcgInserData(short sample);
	/** Returns 1 when a block of filtered samples is ready in out; info[0] is the heart rate. */
	public static native int EcgProcessData(short []out, short []info);
	public static native byte decode_raw(byte raw);
}
