/* Stands in for the native library ecgalgo (libecgalgo.so) of com.pridalor.mobile.utils.EcgNative, as
 * EcgActivityWatch, BreathingAct, ReportAll_Activity and EcgGraphicActivity use it:
 * - HRV_des(path, out[6], analyze) describes a recorded .ecg file (one 8-bit sample per byte, 250 Hz, no
 *   header) from its RR intervals: out = stress, fatigue, mind load, physical quality (0-100), heart-age
 *   band 1-5 (18/30/50/60/70 years), mean heart rate (0: no usable beats); analyze gets the figures
 *   behind them; returns the sympathetic/parasympathetic (LF/HF) ratio, -1 when there are no usable beats.
 * - EcgIni, EcgInserData(sample << 3), EcgProcessData(short[500], short[2]): blocks of 500 filtered
 *   samples for the replay (the caller divides by 6), with the heart rate in info[0] (0xFF: none yet).
 * - decode_raw: a stored byte is the sample itself. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include "qrs.h"

#define BLOCK 500

static qrs_t replay;
static jshort block[BLOCK];
static int filled, block_beats;

static int clamp100(double v)
{
	return v < 0 ? 0 : v > 100 ? 100 : (int) lround(v);
}

static int by_value(const void *a, const void *b)
{
	double d = *(const double *) a - *(const double *) b;
	return d < 0 ? -1 : d > 0;
}

/* Power of the detrended, Hann-windowed series x (n points at fs Hz) in [lo, hi) Hz. */
static double band_power(const double *x, int n, double fs, double lo, double hi)
{
	double wsum = 0, power = 0;
	int i, k;
	for (i = 0; i < n; i++) {
		double w = 0.5 - 0.5 * cos(2 * M_PI * i / (n - 1));
		wsum += w * w;
	}
	for (k = 1; k < n / 2; k++) {
		double f = k * fs / n, re = 0, im = 0;
		if (f < lo || f >= hi)
			continue;
		for (i = 0; i < n; i++) {
			double w = 0.5 - 0.5 * cos(2 * M_PI * i / (n - 1));
			re += w * x[i] * cos(2 * M_PI * k * i / n);
			im -= w * x[i] * sin(2 * M_PI * k * i / n);
		}
		power += 2 * (re * re + im * im) / (fs * wsum) * (fs / n);
	}
	return power;
}

/* Fills r[0..5] (the out values) and a[0..11] (the analysis) from the samples; returns the LF/HF ratio. */
static double describe(const unsigned char *s, long n, int r[6], int a[12])
{
	qrs_t q;
	double *y = malloc(sizeof(double) * (n + 1)), *t = malloc(sizeof(double) * (n / QRS_REFRACTORY + 2));
	double *rr, *sorted, *tach, median, mean = 0, sd = 0, ssd = 0, lf = 0, hf = 0, ratio = -1, hr;
	long i, j, beats = 0;
	int kept = 0, nn50 = 0, m, minhr = 999, maxhr = 0;

	qrs_reset(&q);
	for (i = 0; i < n; i++) {
		int beat = qrs_feed(&q, s[i] << 3);
		y[i] = (s[i] << 3) - q.base;
		if (beat)
			t[beats++] = i;
	}
	/* each beat at its R peak: the largest deviation near the detection, to a fraction of a sample */
	for (j = 0; j < beats; j++) {
		long c = (long) t[j], best = c;
		for (i = c - 5; i <= c + 25; i++)
			if (i >= 0 && i < n && fabs(y[i]) > fabs(y[best]))
				best = i;
		t[j] = best;
		if (best > 0 && best < n - 1) {
			double p = fabs(y[best - 1]), c0 = fabs(y[best]), nx = fabs(y[best + 1]), d = p - 2 * c0 + nx;
			if (d != 0)
				t[j] += 0.5 * (p - nx) / d;
		}
	}
	memset(r, 0, 6 * sizeof(int));
	memset(a, 0, 12 * sizeof(int));
	a[0] = (int) beats;
	a[11] = (int) (n / ECG_FS);
	if (beats >= 2) {
		rr = malloc(sizeof(double) * beats * 3);
		sorted = rr + beats;
		tach = rr + 2 * beats;
		for (j = 0; j + 1 < beats; j++)
			sorted[j] = rr[j] = (t[j + 1] - t[j]) * 1000.0 / ECG_FS;
		qsort(sorted, beats - 1, sizeof(double), by_value);
		median = sorted[(beats - 1) / 2];
		/* usable intervals: 300-2000 ms and within 30 % of the median; tach holds their end times */
		for (j = 0; j + 1 < beats; j++)
			if (rr[j] >= 300 && rr[j] <= 2000 && fabs(rr[j] - median) <= 0.3 * median) {
				sorted[kept] = rr[j];
				tach[kept++] = t[j + 1] / ECG_FS;
			}
		if (kept >= 5) {
			for (j = 0; j < kept; j++)
				mean += sorted[j];
			mean /= kept;
			for (j = 0; j < kept; j++) {
				sd += (sorted[j] - mean) * (sorted[j] - mean);
				m = (int) lround(60000 / sorted[j]);
				minhr = m < minhr ? m : minhr;
				maxhr = m > maxhr ? m : maxhr;
				if (j > 0) {
					ssd += (sorted[j] - sorted[j - 1]) * (sorted[j] - sorted[j - 1]);
					nn50 += fabs(sorted[j] - sorted[j - 1]) > 50;
				}
			}
			sd = sqrt(sd / kept);
			ssd = sqrt(ssd / (kept - 1));
			/* the RR series resampled at 4 Hz by linear interpolation, mean removed */
			m = (int) ((tach[kept - 1] - tach[0]) * 4) + 1;
			if (m >= 16) {
				double *x = malloc(sizeof(double) * m);
				int k = 0;
				for (i = 0; i < m; i++) {
					double at = tach[0] + i / 4.0;
					while (k + 2 < kept && tach[k + 1] < at)
						k++;
					x[i] = sorted[k] + (sorted[k + 1] - sorted[k]) * (at - tach[k]) / (tach[k + 1] - tach[k]);
				}
				for (i = 0; i < m; i++)
					x[i] -= mean;
				lf = band_power(x, m, 4, 0.04, 0.15);
				hf = band_power(x, m, 4, 0.15, 0.4);
				free(x);
			}
			ratio = (lf + 1e-6) / (hf + 1e-6);
			hr = 60000 / mean;
			r[0] = clamp100(100 * ratio / (ratio + 1));             /* stress: sympathetic share */
			r[1] = clamp100(100 - sd);                              /* fatigue: low overall variability */
			r[2] = clamp100((r[0] + clamp100((hr - 50) * 2)) / 2.0); /* mind load: stress and heart rate */
			r[3] = clamp100(ssd * 100 / 70);                         /* physical quality: vagal variability */
			r[4] = ssd >= 50 ? 1 : ssd >= 35 ? 2 : ssd >= 25 ? 3 : ssd >= 15 ? 4 : 5;
			r[5] = (int) lround(hr);
			a[1] = (int) lround(mean);
			a[2] = (int) lround(sd);
			a[3] = (int) lround(ssd);
			a[4] = (int) lround(100.0 * nn50 / (kept - 1));
			a[5] = minhr;
			a[6] = maxhr;
			a[7] = (int) lround(lf);
			a[8] = (int) lround(hf);
			a[9] = (int) lround(ratio * 100);
		}
		a[10] = kept;
		free(rr);
	}
	free(y);
	free(t);
	return ratio;
}

JNIEXPORT jfloat JNICALL Java_com_pridalor_mobile_utils_EcgNative_HRV_1des(JNIEnv *env, jclass cls, jstring path,
		jintArray out, jintArray analyze)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "rb");
	unsigned char *samples = NULL;
	long n = 0;
	int r[6] = {0}, a[12] = {0};
	jsize len;
	double ratio = -1;
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (f != NULL) {
		fseek(f, 0, SEEK_END);
		n = ftell(f);
		fseek(f, 0, SEEK_SET);
		samples = malloc(n > 0 ? n : 1);
		n = (long) fread(samples, 1, n > 0 ? n : 0, f);
		fclose(f);
		ratio = describe(samples, n, r, a);
		free(samples);
	}
	len = (*env)->GetArrayLength(env, out);
	(*env)->SetIntArrayRegion(env, out, 0, len < 6 ? len : 6, r);
	len = (*env)->GetArrayLength(env, analyze);
	(*env)->SetIntArrayRegion(env, analyze, 0, len < 12 ? len : 12, a);
	return (jfloat) ratio;
}

/* Starts a new replay: clears the block and the beat detection; the argument is not used. */
JNIEXPORT jint JNICALL Java_com_pridalor_mobile_utils_EcgNative_EcgIni(JNIEnv *env, jclass cls, jint value)
{
	qrs_reset(&replay);
	filled = block_beats = 0;
	return 0;
}

/* Adds one sample (8-bit sample << 3) to the block, baseline removed and scaled so that the caller's
 * drawing shows about 1 px per 8-bit count. */
JNIEXPORT void JNICALL Java_com_pridalor_mobile_utils_EcgNative_EcgInserData(JNIEnv *env, jclass cls, jshort sample)
{
	double v;
	if (filled == BLOCK)
		filled = block_beats = 0;
	block_beats += qrs_feed(&replay, sample);
	v = (sample - replay.base) * 3.2;
	block[filled++] = (jshort) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
}

/* Returns 1 once a block of 500 samples is complete: copies it to out, the heart rate to info[0] and the
 * block's beat count to info[1]. */
JNIEXPORT jint JNICALL Java_com_pridalor_mobile_utils_EcgNative_EcgProcessData(JNIEnv *env, jclass cls,
		jshortArray out, jshortArray info)
{
	jshort status[2];
	jsize len;
	if (filled < BLOCK)
		return 0;
	len = (*env)->GetArrayLength(env, out);
	(*env)->SetShortArrayRegion(env, out, 0, len < BLOCK ? len : BLOCK, block);
	status[0] = (jshort) qrs_bpm(&replay);
	status[1] = (jshort) block_beats;
	len = (*env)->GetArrayLength(env, info);
	(*env)->SetShortArrayRegion(env, info, 0, len < 2 ? len : 2, status);
	filled = block_beats = 0;
	return 1;
}

JNIEXPORT jbyte JNICALL Java_com_pridalor_mobile_utils_EcgNative_decode_1raw(JNIEnv *env, jclass cls, jbyte raw)
{
	return raw;
}
