/*
 * ImageView that can draw a white stroke around its padded area and draws a tint over itself while
 * pressed and clickable. onSizeChanged keeps the border rectangle in step with size and padding,
 * onDraw paints tint and border after the image, and dispatchSetPressed redraws so the tint
 * follows the press state.
 */
package com.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class GalleryImageView extends ImageView
{
    private Rect bounds;

    private boolean showBorder = false;

    private Paint borderPaint;

    /**
     * Holds 5 in dp until initPaints replaces it with pixels, e.g. 10 px at density 2.
     */
    private float borderWidth = 5.0f;

    public GalleryImageView(Context context)
    {
        this(context, null);
    }

    public GalleryImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GalleryImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.initPaints();
    }

    private void initPaints()
    {
        this.bounds = new Rect();
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.borderWidth,
                getResources().getDisplayMetrics());
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    /**
     * The stroke is centred on these edges, so half its width falls inside the padding.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.bounds.left = this.getPaddingLeft();
        this.bounds.top = this.getPaddingTop();
        this.bounds.right = width - this.getPaddingRight();
        this.bounds.bottom = height - this.getPaddingBottom();
    }

    public void setShowBorder(boolean showBorder)
    {
        this.showBorder = showBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isPressed() && isClickable())
        {
            // Drawn over the whole canvas, padding included, after the image.
            canvas.drawColor(0x3327F11D);
        }

        if (this.showBorder)
        {
            canvas.drawRect(this.bounds, this.borderPaint);
        }
    }

    /**
     * Redrawing here is what makes the tint in onDraw appear and vanish with the press state.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed)
    {
        super.dispatchSetPressed(pressed);
        invalidate();
    }
}
