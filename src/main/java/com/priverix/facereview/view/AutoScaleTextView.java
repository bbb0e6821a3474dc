/*
 * Shrinks a single-line label's text until it fits the view's inner width, starting each time from
 * the size the view was built with. Both a size change and a text change run the same refit.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text size until the text fits its width.
 */
public class AutoScaleTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8f;

	/**
	 * Size in pixels read once at construction; every refit starts from it rather than from the
	 * current, possibly already shrunk, size.
	 */
	private float preferredTextSize;

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		preferredTextSize = getTextSize();
		setSingleLine(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refitText(getText().toString(), w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	private void refitText(String text, int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// The zero check matters because the TextView constructor can report a text change before
		// this constructor stores the size. A width of zero before layout also returns early, and
		// onSizeChanged refits once the view is measured.
		if (available <= 0 || preferredTextSize == 0) return;
		// Sizes are tried on a copy of the paint, so the view's own paint changes only once the
		// final size is set.
		Paint paint = new Paint(getPaint());
		float size = preferredTextSize;
		paint.setTextSize(size);
		// Steps down one pixel at a time. From a preferred 20 px it tries at most 12 smaller sizes
		// and stops at 8 px even if the text still overflows; a preferred size already under 8 px
		// is kept.
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
