/*
 * Draws a white plus sign or a single horizontal line over a ShapeTextView, chosen by setSapeType,
 * which redraws at once.
 */
package com.selratia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.app.view.ShapeTextView;

public class ShapeSimlpView extends ShapeTextView {

    public static final int TYPE_CROSS = 0;
    public static final int TYPE_LINE = 1;

    /**
     * Starts at -1, so until a type is set, and for any value other than the two constants, only
     * the base view is drawn.
     */
    private int shapeType = -1;

    private int strokeWidth = 2;

    private Paint paint;

    public ShapeSimlpView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);

        // Converts the default 2 dp to pixels; the cast truncates, so density 1.5 gives 3 px and
        // density 0.75 gives 1 px.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,
                getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Round caps extend each line by half the stroke width past its end points.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(strokeWidth);

    }

    public void setSapeType(int type) {
        shapeType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each line is inset by a sixth of the canvas size plus padding: a 120 by 60 canvas with
        // no padding gives a horizontal line from x 20 to 100 at y 30.
        int xBasePadding = canvas.getWidth() / 6;
        int yBasePadding = canvas.getHeight() / 6;

        switch (shapeType) {
            case TYPE_CROSS:
                canvas.drawLine(getPaddingLeft() + xBasePadding, canvas.getHeight() / 2,
                        canvas.getWidth() - xBasePadding - getPaddingRight(),
                        canvas.getHeight() / 2, paint);
                // The vertical stroke stays at the canvas centre and ignores left and right
                // padding.
                canvas.drawLine(canvas.getWidth() / 2, getPaddingTop() + yBasePadding, canvas.getWidth() / 2,
                        canvas.getHeight() - yBasePadding - getPaddingBottom(), paint);
                break;
            case TYPE_LINE:
                canvas.drawLine(getPaddingLeft() + xBasePadding, canvas.getHeight() / 2,
                        canvas.getWidth() - xBasePadding - getPaddingRight(),
                        canvas.getHeight() / 2, paint);
                break;
            default:
                break;
        }

    }
}
