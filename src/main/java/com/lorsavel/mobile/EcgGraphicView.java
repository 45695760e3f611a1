package com.lorsavel.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class EcgGraphicView extends View {

	
	public int index = 0; // test
	private Path mPath;
	private Paint mPaint;
	
	// screen width
	private int SCREEN_WIDTH = 480;
	
	// ecg point value
	private int POINT_LEN = 3000;
	
	// the x start position of ruler
	private int rulerStartX = 0;
	
	public float[] x = new float[POINT_LEN];
	public float[] y = new float[POINT_LEN];
	
	// ruler and text Paint
	private Paint pixPaint;
	
	// The Square net Paint
	private Paint wangge_Paint;
	
	private Paint blackPaint;
	public float scale = 0;
	
	public float x0 = 0x000000F0;
	public float y0 = 0x000000C0;
	public float distanceY = 0;

	// the offset of y, because the screen maybe more higher than SCREEN_H
	private float mOffsetY = 0;
	
	public EcgGraphicView(Context context, AttributeSet attrs) {
		
		super(context, attrs); 
		
		DisplayMetrics dm = new DisplayMetrics();
		
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			SCREEN_WIDTH = dm.widthPixels;
			Log.d("EcgGraphicView", "width: " + SCREEN_WIDTH);
		}
		
	 	mPath = new Path();


	 	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);    //空心
		mPaint.setStrokeWidth(2);               //线条的宽度
		mPaint.setTextSize(2);
		mPaint.setColor(0xFFFF0000);            // 字体颜色

		blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackPaint.setStyle(Paint.Style.STROKE);    //空心
		blackPaint.setStrokeWidth(2);               //线条的宽度
		blackPaint.setTextSize(2);
		blackPaint.setColor(0xFFFF0000);            // 字体颜色


		wangge_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wangge_Paint.setStyle(Paint.Style.STROKE);
		wangge_Paint.setStrokeWidth(1);
		wangge_Paint.setTextSize((float)0.5);
		wangge_Paint.setColor(Color.rgb(240, 128, 128));   //网络图颜色
		
		pixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pixPaint.setStyle(Paint.Style.FILL);
		pixPaint.setStrokeWidth(2);
		pixPaint.setTextSize(20);
		pixPaint.setColor(0xFFFF0000);
	}

	// Set the pain of the background style
	@Override
	public void onDraw (Canvas canvas) {
		
		float ruleBeginX = 0;
		
		String str = null;

		float wa = SCREEN_WIDTH;
		
		// set the scale value
		scale = EcgGraphicActivity.ecg_yscale;
		str = new String(10 * scale + "mm/100mv");

		mPath = makeFollowPathOne();
		
		//set the start position x of ruler
		rulerStartX = SCREEN_WIDTH - 60;
		
		// the length of per-grid
		int gridSize = 32;
		
		// the last row index of net
		int numOfRow = 13;
		
		// the columns of net
		int numOfColomn = (int) (wa / gridSize);
		
		// draw the Square net
		for (int row = 0; row <= numOfRow; row ++) {
			canvas.drawLine(0, mOffsetY + row * gridSize, wa, mOffsetY + row * gridSize, wangge_Paint);
		}
		
		for (int column = 0; column <= numOfColomn; column ++) {
			// Vertical lines run down to the last horizontal line, row 13 at 416 px.
			canvas.drawLine(column * gridSize, 0 + mOffsetY, column * gridSize, gridSize * numOfRow + mOffsetY, wangge_Paint);
		}

		// draw the ruler
		ruleBeginX = rulerStartX + 0;
		// Draws the ruler pulse: a 64 px step from y 192 to 128. At 32 px per grid square that is
		// 2 squares.
		canvas.drawLine(ruleBeginX, 192 + mOffsetY, rulerStartX + 8, 192 + mOffsetY, pixPaint);
		canvas.drawLine(rulerStartX + 24, 192 + mOffsetY, rulerStartX + 32, 192 + mOffsetY, pixPaint);
		
		canvas.drawLine(rulerStartX + 8, 128 + mOffsetY, rulerStartX + 24, 128 + mOffsetY, pixPaint);
		
		canvas.drawLine(rulerStartX + 8, 128 + mOffsetY, rulerStartX + 8, 192 + mOffsetY, pixPaint);
		canvas.drawLine(rulerStartX + 24, 128 + mOffsetY, rulerStartX + 24, 192 + mOffsetY, pixPaint);

		canvas.drawText(str, rulerStartX - 120, 40 + mOffsetY, pixPaint);

		canvas.drawText("25mm/s", rulerStartX - 200, 40 + mOffsetY, pixPaint);
		
		// canvas.drawPath is the path of wave
		canvas.drawPath(mPath, mPaint);
		
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			// With an exact width from layout, the grid follows the view width instead of the
			// display width.
			SCREEN_WIDTH = MeasureSpec.getSize(widthMeasureSpec);
		}


		// Centres a grid of 12 rows of 32 px, plus 64 px, vertically in the height being measured
		// (getHeight() is still 0 on the first measure, before any layout).
		mOffsetY = (MeasureSpec.getSize(heightMeasureSpec) - 12 * 32 - 64) / 2;


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * construct the path of wave by the x, y values, shifted down by mOffsetY;
	 * @return Path
	 */
	public Path makeFollowPathOne() {
	   	Path p = new Path();   
    	// Every point is shifted by mOffsetY so the wave lines up with the grid drawn at the same
    	// offset.
    	p.moveTo(x[0], y[0] + mOffsetY);
    	// Loops over POINT_LEN points, which must match the 3000-element x/y arrays written by the
    	// activity.
    	for (int i = 1; i < POINT_LEN; i++) {
	   		p.lineTo(x[i], y[i] + mOffsetY);
		}

    	return p; 
	}
	

	public void setYDistance(float distance) {
		distanceY = distance;
	}

}
