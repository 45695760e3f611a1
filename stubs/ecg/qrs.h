/* Stands in for the beat detection inside the ECG algorithm libraries (shared by ecgalgo.c and
 * ecg_new.c): a slope-energy QRS detector on a 250 Hz stream with an adaptive threshold. */
#include <string.h>

#define ECG_FS 250
#define QRS_WIN 30                    /* 120 ms integration window */
#define QRS_REFRACTORY (ECG_FS / 4)   /* 250 ms: at most 240 beats per minute */

typedef struct {
	int started;
	double base;          /* baseline: slow running mean (about 1 s) */
	double prev[2];       /* the two previous samples, for the slope */
	double win[QRS_WIN];  /* squared slopes in the integration window */
	double wsum;
	int wpos;
	double peak;          /* decaying peak of the integrated slope energy */
	int above;            /* above the threshold since the last beat */
	long n;               /* samples fed */
	long last;            /* sample index of the last beat, -1 before the first */
	int rr[4];            /* the last RR intervals, in samples */
	int nrr;
} qrs_t;

static void qrs_reset(qrs_t *q)
{
	memset(q, 0, sizeof *q);
	q->last = -1;
}

/* Feeds one sample; returns 1 when a beat is detected at it. The first second only learns the level. */
static int qrs_feed(qrs_t *q, double x)
{
	double s, e, m, thr;
	int beat = 0;
	if (!q->started) {
		q->started = 1;
		q->base = q->prev[0] = q->prev[1] = x;
	}
	q->base += (x - q->base) / 256;
	s = x - q->prev[1];
	q->prev[1] = q->prev[0];
	q->prev[0] = x;
	e = s * s;
	q->wsum += e - q->win[q->wpos];
	q->win[q->wpos] = e;
	q->wpos = (q->wpos + 1) % QRS_WIN;
	m = q->wsum / QRS_WIN;
	q->peak = m > q->peak ? m : q->peak * 0.9995;
	thr = q->peak * 0.35;
	if (q->above && m < thr / 2)
		q->above = 0;
	if (!q->above && thr > 0 && m > thr && q->n >= ECG_FS
			&& (q->last < 0 || q->n - q->last > QRS_REFRACTORY)) {
		q->above = 1;
		if (q->last >= 0) {
			memmove(q->rr + 1, q->rr, sizeof q->rr - sizeof q->rr[0]);
			q->rr[0] = (int) (q->n - q->last);
			if (q->nrr < 4)
				q->nrr++;
		}
		q->last = q->n;
		beat = 1;
	}
	q->n++;
	return beat;
}

/* Beats per minute over the last RR intervals, 0xFF while there is none. */
static int qrs_bpm(const qrs_t *q)
{
	int i, sum = 0;
	if (q->nrr == 0)
		return 0xFF;
	for (i = 0; i < q->nrr; i++)
		sum += q->rr[i];
	return (60 * ECG_FS * q->nrr + sum / 2) / sum;
}
