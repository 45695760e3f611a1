/* Stands in for the native library _ecg_new (lib_ecg_new.so), the live ECG algorithm of
 * com.pridalor.mobile.newECG.EcgNative, as EcgActivityWatch and BreathingAct use it: per test
 * EcgIni(50) and EcgMapping_init(1000, 250); per 250 Hz 8-bit sample ecg_hbs(bpm out, sample << 3,
 * unused) = 1 with a new heart rate, and Mapping(bpm, sample, double[1001]) = 1 when the trace is to be
 * redrawn (the caller draws y = 192 - 8 * value). */
#include <jni.h>
#include "qrs.h"

#define MAX_DISPLAY 4096

static qrs_t live;
static double trace[MAX_DISPLAY];
static int trace_len = 1000, trace_pos, trace_fs = ECG_FS, since_redraw, trace_started;
static double trace_base;

/* Resets the beat detection; the argument is not used. */
JNIEXPORT jint JNICALL Java_com_pridalor_mobile_newECG_EcgNative_EcgIni(JNIEnv *env, jclass cls, jint value)
{
	qrs_reset(&live);
	return 0;
}

/* Clears the trace: `length` points shown, `fs` samples per second. */
JNIEXPORT void JNICALL Java_com_pridalor_mobile_newECG_EcgNative_EcgMapping_1init(JNIEnv *env, jclass cls,
		jint length, jint fs)
{
	trace_len = length > 0 && length <= MAX_DISPLAY ? length : 1000;
	trace_fs = fs > 0 ? fs : ECG_FS;
	memset(trace, 0, sizeof trace);
	trace_pos = since_redraw = trace_started = 0;
}

/* Adds one sample to the scrolling trace (baseline removed, 1 px per count once drawn); ten times a
 * second fills `output` with the last points, oldest first, and returns 1. */
JNIEXPORT jint JNICALL Java_com_pridalor_mobile_newECG_EcgNative_Mapping(JNIEnv *env, jclass cls, jint bpm,
		jshort sample, jdoubleArray output)
{
	jsize n, i;
	jdouble *out;
	if (!trace_started) {
		trace_started = 1;
		trace_base = sample;
	}
	trace_base += (sample - trace_base) / 256;
	trace[trace_pos] = (sample - trace_base) / 8;
	trace_pos = (trace_pos + 1) % trace_len;
	if (++since_redraw < trace_fs / 10)
		return 0;
	since_redraw = 0;
	n = (*env)->GetArrayLength(env, output);
	if (n > trace_len)
		n = trace_len;
	out = (*env)->GetDoubleArrayElements(env, output, NULL);
	for (i = 0; i < n; i++)
		out[i] = trace[(trace_pos + trace_len - n + i) % trace_len];
	(*env)->ReleaseDoubleArrayElements(env, output, out, 0);
	return 1;
}

/* Feeds one sample to the beat detection; on a beat writes the heart rate to data[0] and returns 1. */
JNIEXPORT jbyte JNICALL Java_com_pridalor_mobile_newECG_EcgNative_ecg_1hbs(JNIEnv *env, jclass cls,
		jbyteArray data, jshort sample, jshortArray result)
{
	jbyte bpm;
	if (!qrs_feed(&live, sample) || live.nrr == 0)
		return 0;
	bpm = (jbyte) qrs_bpm(&live);
	(*env)->SetByteArrayRegion(env, data, 0, 1, &bpm);
	return 1;
}
