// Stands in for DecoView-charting's com.hookedonplay.decoviewlib.DecoView (not served by any
// registry here): a ring of arcs (series) moved by events. It extends ProgressBar because
// CircleTimer casts the same layout elements (progressBarCircle, progressBarCirclebig) to
// ProgressBar; only the arcs are drawn.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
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
        Runnable move;

        Series(SeriesItem item) {
            this.item = item;
            reset();
        }

        void reset() {
            position = item.getInitialValue();
            color = item.getColor();
            visible = item.getInitialVisibility();
            move = null;
        }
    }

    private final List<Series> series = new ArrayList<Series>();
    /** Events waiting or moving; a move steps every STEP ms on the main looper's clock. */
    private final List<Runnable> moves = new ArrayList<Runnable>();
    private static final long STEP = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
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
        final long begin = SystemClock.uptimeMillis() + event.getDelay();
        Runnable move = new Runnable() {
            private float from;
            private boolean started;

            @Override
            public void run() {
                if (!started) {
                    started = true;
                    if (s.move != null) {
                        stop(s.move);
                    }
                    s.move = this;
                    from = s.position;
                    s.visible = true;
                    if (event.getColor() != null) {
                        s.color = event.getColor();
                    }
                    if (event.getListener() != null) {
                        event.getListener().onEventStart(event);
                    }
                }
                long duration = event.getDuration();
                float fraction = duration <= 0 ? 1 : Math.min(1f, (SystemClock.uptimeMillis() - begin) / (float) duration);
                s.position = from + (event.getEndPosition() - from) * fraction;
                invalidate();
                if (fraction < 1) {
                    handler.postDelayed(this, STEP);
                    return;
                }
                moves.remove(this);
                if (s.move == this) {
                    s.move = null;
                }
                if (event.getListener() != null) {
                    event.getListener().onEventEnd(event);
                }
            }
        };
        moves.add(move);
        handler.postDelayed(move, event.getDelay());
    }

    /** Ends an event without calling its listener. */
    private void stop(Runnable move) {
        handler.removeCallbacks(move);
        moves.remove(move);
    }

    private void stopAll() {
        for (Runnable move : new ArrayList<Runnable>(moves)) {
            stop(move);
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
