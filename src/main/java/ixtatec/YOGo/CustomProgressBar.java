package ixtatec.YOGo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * A bar split into coloured segments, drawn left to right in list order. Each ProgressItem takes
 * progressItemPercentage percent of the bar width; its color is a colour resource id. Only the
 * segments are drawn, not the SeekBar's own track and thumb.
 */
public class CustomProgressBar extends SeekBar {

    private ArrayList<ProgressItem> mProgressItemsList = new ArrayList<ProgressItem>();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initData(ArrayList<ProgressItem> progressItemsList) {
        this.mProgressItemsList = progressItemsList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int progressBarWidth = getWidth();
        int progressBarHeight = getHeight();
        float lastProgressX = 0;
        for (int i = 0; i < mProgressItemsList.size(); i++) {
            ProgressItem progressItem = mProgressItemsList.get(i);
            progressPaint.setColor(ContextCompat.getColor(getContext(), progressItem.color));
            float progressItemRight = lastProgressX
                    + progressItem.progressItemPercentage * progressBarWidth / 100;
            canvas.drawRect(lastProgressX, 0, progressItemRight, progressBarHeight, progressPaint);
            lastProgressX = progressItemRight;
        }
    }
}
