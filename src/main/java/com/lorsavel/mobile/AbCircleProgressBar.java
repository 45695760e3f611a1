package com.lorsavel.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring out of max parts, starting at the top and running clockwise. The first color_copies
 * parts are drawn in light red (the heart rate on the report page) and the progress arc in red on
 * top of them. The listener hears each setProgress, and onComplete once progress reaches max.
 */
public class AbCircleProgressBar extends View {

	public interface AbOnProgressListener {
		void onProgress(int progress);
		void onComplete();
	}

	private int max = 100;
	private int progress = 0;
	private int colorCopies = 0;
	private AbOnProgressListener mAbOnProgressListener;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint copiesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public AbCircleProgressBar(Context context) {
		this(context, null);
	}

	public AbCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = 10 * context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(Color.rgb(224, 224, 224));
		copiesPaint.setStyle(Paint.Style.STROKE);
		copiesPaint.setStrokeWidth(strokeWidth);
		copiesPaint.setColor(Color.rgb(240, 128, 128));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(0xFFFF0000);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/** Number of the max parts drawn in the highlight colour. */
	public void set_color_copies(int copies) {
		this.colorCopies = copies;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = Math.min(progress, max);
		invalidate();
		if (mAbOnProgressListener != null) {
			mAbOnProgressListener.onProgress(this.progress);
			if (this.progress >= max) {
				mAbOnProgressListener.onComplete();
			}
		}
	}

	/** Back to no progress; the listener is not called. */
	public void reset() {
		this.progress = 0;
		invalidate();
	}

	public void setAbOnProgressListener(AbOnProgressListener listener) {
		this.mAbOnProgressListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = ringPaint.getStrokeWidth() / 2;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		float left = getPaddingLeft() + (width - size) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		oval.set(left + half, top + half, left + size - half, top + size - half);

		canvas.drawArc(oval, 0, 360, false, ringPaint);
		if (max > 0) {
			canvas.drawArc(oval, -90, 360f * Math.max(0, Math.min(colorCopies, max)) / max, false, copiesPaint);
			canvas.drawArc(oval, -90, 360f * Math.max(0, progress) / max, false, progressPaint);
		}
	}
}
