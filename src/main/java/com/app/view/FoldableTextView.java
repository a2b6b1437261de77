/*
 * Displays text clipped to a line limit, ending in an optional ellipsis and a clickable "more"
 * label, and toggles between that folded form and the full text when the view is clicked.
 * onMeasure runs the first layout pass, records the current text as the original unless it is the
 * cached folded form, builds the folded form from the live layout's paint, width and alignment,
 * and measures again. foldedText is a cache shared by onMeasure, onClick and buildFoldedText;
 * onMeasure clears it whenever new text is taken as the original. The listener hears of fold
 * changes, and in onMeasure its return value can force the folded text to be set.
 */
package com.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selratia.R;

public class FoldableTextView extends TextView implements View.OnClickListener {

	/**
	 * The return value matters only in onMeasure, where true makes the folded text be set even
	 * when it equals the original; MoreClickSpan also calls it with false.
	 */
	public interface FoldingListener {
		boolean onFoldChanged(FoldableTextView foldableTextView, boolean fold);
		/*the folding status.TRUE means the text is folding,false means the
		text is unfolding*/
	}

	/**
	 * Cache of the folded form: a non-empty builder is returned as-is by buildFoldedText, so
	 * changes to labels or width apply only after onMeasure resets it to null.
	 */
	private SpannableStringBuilder foldedText;
	private CharSequence ellipsisText, moreLabel;
	private CharSequence originalText;

	/**
	 * Zero or less turns folding off in onMeasure; buildFoldedText may lower this field when end
	 * markers are on, and the lower count stays for later folds.
	 */
	private int maxLines;

	private boolean clickToFold = true;
	private boolean initialized = false;
	private boolean foldStatus = true;
	private boolean endMarkerEnabled = false;

	private FoldingListener foldingListener;
	/**
	 * -1 means the span keeps the paint's default link color.
	 */
	private int linkColor = -1;
	private static final String EMPTY_TEXT = "";

	public FoldableTextView(Context context) {
		this(context, null);
	}

	public FoldableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.Widget_USXCommon_FoldableTextView);
	}

	/**
	 * The label falls back to a string resource and the ellipsis to an empty string.
	 * LinkMovementMethod is what lets the ClickableSpan on the label receive taps.
	 */
	public FoldableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FoldableTextView, defStyle, 0);
		ellipsisText = arr.getText(R.styleable.FoldableTextView_ftv_ellipsisText);
		moreLabel = arr.getText(R.styleable.FoldableTextView_ftv_moreLabel);
		maxLines = arr.getInt(R.styleable.FoldableTextView_ftv_maxLines, 0);
		endMarkerEnabled = arr.getBoolean(R.styleable.FoldableTextView_ftv_endMarker, false);
		clickToFold = arr.getBoolean(R.styleable.FoldableTextView_ftv_clickToFold, false);
		linkColor = arr.getColor(R.styleable.FoldableTextView_ftv_linkColor, -1);
		foldStatus = arr.getBoolean(R.styleable.FoldableTextView_ftv_folded, true);
		arr.recycle();
		if(TextUtils.isEmpty(moreLabel)) {
			moreLabel = context.getString(R.string.more_item_label);
		}
		if(TextUtils.isEmpty(ellipsisText)) {
			ellipsisText = EMPTY_TEXT;
		}
		setMovementMethod(LinkMovementMethod.getInstance());
		setOnClickListener(true);
	}

	private CharSequence buildFoldedText(CharSequence originalText) {
		if(foldedText != null && foldedText.length() > 0) {
			return foldedText;
		} else {
			foldedText = new SpannableStringBuilder(originalText);
			Layout layout = getLayout();
			int endIndex;
			int startIndex;
			DynamicLayout dl = new DynamicLayout(foldedText, layout.getPaint(), layout.getWidth(), layout.getAlignment(), 1.0F, 0.0F, false);
			if(dl.getLineCount() <= maxLines) {
				return foldedText;
			} else {
				// Offset just past the last visible character of the last allowed line.
				endIndex = dl.getLineVisibleEnd(maxLines - 1);
				MoreClickSpan span = new MoreClickSpan(foldedText);
				if(!TextUtils.isEmpty(ellipsisText)) {
					// Room is reserved for both ellipsis and label so the result still fits in
					// maxLines; a negative start is clamped to 0.
					startIndex = endIndex - ellipsisText.length() - moreLabel.length();
					if(startIndex < 0) {
						startIndex = 0;
					}
					foldedText.delete(startIndex,
							foldedText.length());
					// Rebuilding from a plain String trims whitespace at both ends and drops any
					// spans the kept part carried.
					String temp = foldedText.toString().trim();
					foldedText.clear();
					foldedText.append(temp);
					foldedText.replace(temp.length(), temp.length(), ellipsisText);
				} else {
					// Raising endIndex to the label length keeps the delete start from going
					// negative.
					if ((endIndex - moreLabel.length()) < 0) {
						endIndex = moreLabel.length();
					}
					foldedText.delete(endIndex - moreLabel.length(),
							foldedText.length());
				}
				startIndex = foldedText.length();
				foldedText.append(moreLabel);
				// Only the appended label is clickable.
				foldedText.setSpan(span, startIndex,
						foldedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(!endMarkerEnabled) {
					return foldedText;
				} else {
					if(dl.getLineCount() < maxLines) {
						maxLines = maxLines - 1;
					}
					// Inserts '#' after the label while the layout still has maxLines lines, hides
					// them with a transparent span, then removes the last one, the one that pushed
					// a new line. Example: if 10 markers fit and the 11th wraps, 10 remain and the
					// last line is filled.
					int index = startIndex;
					ForegroundColorSpan span1 = new ForegroundColorSpan(Color.TRANSPARENT);
					// pad with hidden markers until the text spills onto another line
					for(; dl.getLineCount() == maxLines; ++index) {
						foldedText.replace(index, index, "#");
					}
					foldedText.setSpan(span1, startIndex, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					foldedText.delete(index - 1, index);
					return foldedText;
				}
			}
		}
	}

	private void setOnClickListener(boolean canable) {
		if(canable) {
			setOnClickListener(this);
		} else {
			setOnClickListener(null);
		}
	}

	public boolean getFoldStatus() {
		return foldStatus;
	}

	/**
	 * Unfolding shows the stored original as NORMAL text; folding reuses the cached folded form.
	 * The listener's return value is ignored here.
	 */
	@Override
	public void onClick(View v) {
		if(foldStatus) {
			foldStatus = false;
			setText(originalText, BufferType.NORMAL);
			if(foldingListener != null) {
				foldingListener.onFoldChanged(this, false);
			}
		} else {
			foldStatus = true;
			setText(buildFoldedText(originalText));
			if(foldingListener != null) {
				foldingListener.onFoldChanged(this, true);
			}
		}
	}

	/**
	 * Works only while folded with a positive line limit. The first super call makes getLayout
	 * available to buildFoldedText; the second measures the replaced text. Text that is not
	 * Spanned is left unfolded.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(foldStatus) {
			if(maxLines > 0) {
				// Text other than the folded form (new text, or the original shown unfolded) becomes
				// the original and is folded afresh.
				if(originalText == null || TextUtils.isEmpty(getText()) || !TextUtils.equals(getText(), foldedText)) {
					originalText = getText();
					foldedText = null;
				}
				if(originalText != null && originalText instanceof Spanned) {
					CharSequence text = buildFoldedText(originalText);
					// Skipping setText when nothing changed matters because the setText override
					// requests another layout, which would run this method again.
					if(!TextUtils.equals(originalText, text) || (foldingListener != null && foldingListener.onFoldChanged(this, true))) {
						setText(text, BufferType.SPANNABLE);
					}
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	public void setClickToFold(boolean flag) {
		clickToFold = flag;
	}

	/**
	 * Only triggers a relayout; with folding off, onMeasure leaves the current text as it is.
	 */
	public void setFoldStatus(boolean flag) {
		if(foldStatus != flag) {
			foldStatus = flag;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * A null argument keeps the current value.
	 */
	public void setFoldTexts(String ellipsis, String more, boolean endMarkerEnabled) {
		this.endMarkerEnabled = endMarkerEnabled;
		if(ellipsis != null) {
			ellipsisText = ellipsis;
		}
		if(more != null) {
			moreLabel = more;
		}
	}

	/**
	 * Relayout is requested only for a positive limit, which is when onMeasure will fold.
	 */
	public void setFoldLines(int foldLines, FoldingListener foldingListener) {
		maxLines = foldLines;
		this.foldingListener = foldingListener;
		if(maxLines > 0) {
			requestLayout();
			invalidate();
		}
	}

	public void setLinkColor(int color) {
		linkColor = color;
		invalidate();
	}

	/**
	 * The extra layout request makes onMeasure see new text and fold it again.
	 */
	public void setText(CharSequence charSequence, BufferType bufferType) {
		super.setText(charSequence, bufferType);
		requestLayout();
	}

	/**
	 * Marks the "more" label; a tap only notifies the listener with false.
	 */
	private class MoreClickSpan extends ClickableSpan {
		private final CharSequence text;

		public MoreClickSpan(CharSequence text) {
			this.text = text;
		}

		public void onClick(View view) {
			if(foldingListener != null && foldingListener.onFoldChanged(FoldableTextView.this, false)) {
				return;
			}
		}

		/**
		 * Uses the custom link color unless it is the -1 default.
		 */
		public void updateDrawState(TextPaint ds) {
			if(linkColor == -1) {
				ds.setColor(ds.linkColor);
			} else {
				ds.setColor(linkColor);
			}
		}
	}
}
