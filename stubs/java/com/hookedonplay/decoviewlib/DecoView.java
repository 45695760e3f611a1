// Stands in for DecoView-charting's com.hookedonplay.decoviewlib.DecoView (not served by any
// registry here): a ring of arcs (series) moved by events. It extends ProgressBar because
// CircleTimer casts the same layout elements (progressBarCircle, progressBarCirclebig) to
// ProgressBar; only the arcs are drawn.
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends ProgressBar {

    private static class Series {
        final SeriesItem item;
        float position;
        int color;
        boolean visible;
        ValueAnimator animator;

        Series(SeriesItem item) {
            this.item = item;
            reset();
        }

        void reset() {
            position = item.getInitialValue();
            color = item.getColor();
            visible = item.getInitialVisibility();
            animator = null;
        }
    }

    private final List<Series> series = new ArrayList<Series>();
    private final List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final RectF edgeRect = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        // the horizontal style is the ProgressBar style that is not indeterminate-only
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Stops all pending and running events and puts every series back at its initial state. */
    public void executeReset() {
        stopAll();
        for (Series s : series) {
            s.reset();
        }
        invalidate();
    }

    /** Stops all events and removes every series. */
    public void deleteAll() {
        stopAll();
        series.clear();
        invalidate();
    }

    /** Returns the index of the new series, for DecoEvent.Builder.setIndex. */
    public int addSeries(SeriesItem item) {
        series.add(new Series(item));
        invalidate();
        return series.size() - 1;
    }

    /**
     * After the event's delay, moves its series from where it is to the event's end position
     * over the event's duration (stopping any earlier move of that series), showing the series
     * and giving it the event's colour. Events for a series that does not exist are dropped.
     */
    public void addEvent(final DecoEvent event) {
        if (event.getIndex() < 0 || event.getIndex() >= series.size()) {
            return;
        }
        final Series s = series.get(event.getIndex());
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setStartDelay(event.getDelay());
        anim.setDuration(event.getDuration());
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (s.animator != null) {
                    stop(s.animator);
                }
                s.animator = anim;
                final float from = s.position;
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        s.position = from + (event.getEndPosition() - from) * animation.getAnimatedFraction();
                        invalidate();
                    }
                });
                s.visible = true;
                if (event.getColor() != null) {
                    s.color = event.getColor();
                }
                invalidate();
                if (event.getListener() != null) {
                    event.getListener().onEventStart(event);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(anim);
                if (s.animator == anim) {
                    s.animator = null;
                }
                if (event.getListener() != null) {
                    event.getListener().onEventEnd(event);
                }
            }
        });
        animators.add(anim);
        anim.start();
    }

    /** Ends an event without calling its listener. */
    private void stop(ValueAnimator anim) {
        anim.removeAllListeners();
        anim.removeAllUpdateListeners();
        anim.cancel();
        animators.remove(anim);
    }

    private void stopAll() {
        for (ValueAnimator anim : new ArrayList<ValueAnimator>(animators)) {
            stop(anim);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Series s : series) {
            if (!s.visible) {
                continue;
            }
            SeriesItem item = s.item;
            float width = item.getLineWidth();
            float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom()) - width;
            float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

            float range = item.getMaxValue() - item.getMinValue();
            float sweep = range == 0 ? 0 : 360f * (s.position - item.getMinValue()) / range;
            sweep = Math.max(0, Math.min(360, sweep));

            paint.setStrokeWidth(width);
            paint.setStrokeCap(item.getRoundCap() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            paint.setColor(s.color);
            if (sweep > 0) {
                // from the top, clockwise
                canvas.drawArc(rect, -90, sweep, false, paint);
                EdgeDetail edge = item.getEdgeDetail();
                if (edge != null) {
                    // EDGE_INNER: a band of ratio * width along the inside of the arc
                    float edgeWidth = width * edge.getRatio();
                    edgeRect.set(rect);
                    edgeRect.inset((width - edgeWidth) / 2, (width - edgeWidth) / 2);
                    paint.setStrokeWidth(edgeWidth);
                    paint.setStrokeCap(Paint.Cap.BUTT);
                    paint.setColor(edge.getColor());
                    canvas.drawArc(edgeRect, -90, sweep, false, paint);
                }
            } else if (item.showPointWhenEmpty()) {
                canvas.drawPoint(cx, rect.top, paint);
            }
        }
    }
}
