/*
 * Vertical index strip: draws each entry of letters in an equal-height row and lets a finger drag
 * pick a row. dispatchTouchEvent maps the touch's y to a row, stores it in choose, tells the
 * listener and an optional TextView, and grays the background; on release it clears the choice and
 * hides the TextView. onDraw reads choose to draw the picked row in blue and larger.
 */
package com.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MyLetterListView extends View {
  OnTouchingLetterChangedListener onTouchingLetterChangedListener;
  String[] letters = { "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
  /**
   * Index of the picked row, or -1 when none is.
   */
  int choose = -1;
  Paint paint = new Paint();
  boolean showBkg = false;
  private TextView showChooseTextView;
  /**
   * Only the two-argument constructor turns this into dp; the others keep 12 as raw pixels.
   */
  float textSize = 12;

  public MyLetterListView(Context context) {
    super(context);
  }

  public MyLetterListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.textSize, getResources().getDisplayMetrics());
  }

  public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setShowChooseText(TextView showChooseTextView) {
    this.showChooseTextView = showChooseTextView;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int height = getHeight();
    int width = getWidth();
    // Integer division: with height 610 and 30 entries each row is 20 px, leaving 10 px unused at
    // the bottom.
    int singleHeight = height / letters.length;
    for (int i = 0; i < letters.length; i++) {
      paint.setColor(0xff000000);
      paint.setTypeface(Typeface.DEFAULT_BOLD);
      paint.setAntiAlias(true);
      paint.setTextSize(textSize);
      if (i == choose) {
        paint.setColor(0xff0000ff);
        paint.setTextSize(textSize + 3);
        paint.setFakeBoldText(true);
      }
      float xPos = width / 2 - paint.measureText(letters[i]) / 2;
      // Baseline at the bottom edge of row i.
      float yPos = singleHeight * i + singleHeight;
      canvas.drawText(letters[i], xPos, yPos, paint);
      // Reset clears every setting, which is why color, typeface and size are set again at the top
      // of each pass.
      paint.reset();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    final float y = event.getY();
    final int oldChoose = choose;
    final int c;
    if (y >=0 && y <= getHeight()) { // 满足正常矩形范围
        c = (int) (y / getHeight() * letters.length);// 则按百分比算位置;
    } else if (y > getHeight()) { // 满足超出正常矩形范围
        c = letters.length - 1;// 则定位在最后一行;
    } else { // 满足小于正常矩形范围
        c = 0;// 则定位在第一行;
    }

    switch (action) {
      // Only ACTION_UP ends a pick; ACTION_CANCEL falls into the default branch.
      case MotionEvent.ACTION_UP:
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        choose = -1;
        if(showChooseTextView != null) {
        	showChooseTextView.setVisibility(View.INVISIBLE);
        }
        break;

      default:
        setBackgroundDrawable(new ColorDrawable(0xff888888));
        setBackgroundColor(0xff888888);
        // Notifies once per row entered, not on every move inside a row.
        if (oldChoose != c) {
          if (c >= 0 && c < letters.length) {
            if (onTouchingLetterChangedListener != null) {
              onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c], c);
            }
            if(showChooseTextView!= null) {
            	showChooseTextView.setText(letters[c]);
            	showChooseTextView.setVisibility(View.VISIBLE);
            }
          }
          choose = c;
        }

        break;
    }
    invalidate();
    return true;
  }

  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
    this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
  }

  /**
   * Receives the entry's text and its row index.
   */
  public interface OnTouchingLetterChangedListener {
    public void onTouchingLetterChanged(String c, int position);
  }

}
