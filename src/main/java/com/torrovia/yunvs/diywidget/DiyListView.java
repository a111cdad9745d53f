package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that sits in a ScrollView, so it measures all of its rows and never scrolls itself.
 */
public class DiyListView extends ListView {

	public DiyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiyListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
