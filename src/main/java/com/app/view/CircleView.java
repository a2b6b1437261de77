/*
 * TextView whose content is drawn on top of a filled circle, with the view measured as a square.
 * The circle's colour lives in a private Paint that setBackgroundColor changes instead of the real
 * background.
 */
package com.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleView extends TextView {
	private Paint paint = new Paint();
	/**
	 * Applied in draw to turn on anti-aliasing and bitmap filtering for the canvas.
	 */
	PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


	public CircleView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both sides grow to the larger measured side, e.g. 40 by 24 becomes 40 by 40, so the circle
	 * fits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		int max = Math.max(measuredWidth, measuredHeight);
		setMeasuredDimension(max, max);
	}

	/**
	 * Recolours the circle only; the view's own background is left untouched.
	 */
	@Override
	public void setBackgroundColor(int color) {
		paint.setColor(color);
	}

	/**
	 * Turns the number into a string, since setText(int) would treat the value as a string
	 * resource id.
	 */
	public void setNotifiText(int textString) {
		setText(textString + "");
	}


	@Override
	public void draw(Canvas canvas) {
		//设置抗锯齿
		canvas.setDrawFilter(drawFilter);
		// Circle drawn before super.draw so the text stays on top; radius is half the larger side.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, paint);
		super.draw(canvas);
	}

}
