package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: a grey track with a blue fill of currentCount / maxCount of the width.
 */
public class Progresses extends View {

	private float maxCount;
	private float currentCount;
	private Paint paint = new Paint();

	public Progresses(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Progresses(Context context) {
		super(context);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(0xFFDDDDDD);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		// 没有上限时不画填充
		float rate = maxCount > 0 ? Math.min(currentCount / maxCount, 1f) : 0f;
		paint.setColor(0xFF38598E);
		canvas.drawRect(0, 0, getWidth() * rate, getHeight(), paint);
	}
}
