package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text, down from the size it was given, until the text
 * fits the width it is measured with.
 */
public class AutofitTextView extends TextView {

	private float maxTextSize;
	private Paint testPaint = new Paint();

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		setSingleLine();
	}

	public AutofitTextView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int avail = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			String text = getText().toString();
			float size = maxTextSize;
			testPaint.set(getPaint());
			testPaint.setTextSize(size);
			while (size > 1 && testPaint.measureText(text) > avail) {
				size--;
				testPaint.setTextSize(size);
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
