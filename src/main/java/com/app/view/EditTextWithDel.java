/*
 * Edit field that shows a delete icon at its right edge whenever it holds text. A TextWatcher
 * updates the icon after each change. On a touch release inside the icon's strip, the text is
 * cleared and an optional listener is told. Only the two-argument constructor calls init, so with
 * the other constructors deleteIcon stays null and no icon or clearing happens.
 */
package com.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selratia.R;

/**
 *带删除按钮的文本框
 */
public class EditTextWithDel extends AppCompatEditText {
    private Context context;
    private Drawable deleteIcon;
    private TextDeleteListener deleteListener;


    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Loaded once and reused for every show and hide of the icon.
        deleteIcon = context.getResources().getDrawable(R.drawable.edittext_delete_gray);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText from the delete tap, so the icon hides
                // as soon as the field becomes empty.
                updateDeleteIcon();
            }
        });
        // Sets the icon for any text already present when the view is inflated.
        updateDeleteIcon();
    }

    /**
     * Any other compound drawables are replaced, since all four sides are set here at once.
     */
    final void updateDeleteIcon() {
        if (length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, deleteIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch counts, so a press that slides away is judged by where it
        // ends.
        if (deleteIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Narrows the rect to the right-hand strip, e.g. right 500, icon 40, padding 12 gives
            // left 448.
            rect.left = rect.right - deleteIcon.getIntrinsicWidth() - getPaddingRight();
            if (rect.contains(eventX, eventY)) {
                setText("");
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
        }
        // The event always reaches the superclass, so focus and cursor handling still run after a
        // clear.
        return super.onTouchEvent(event);
    }

    public void setTextDeleteListener(TextDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface TextDeleteListener {
        void onDelete();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
