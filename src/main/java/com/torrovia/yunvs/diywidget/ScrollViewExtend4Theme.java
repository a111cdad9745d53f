package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The theme screen's scroll view: the same drag handling as ScrollViewExtend, without an
 * indicator.
 */
public class ScrollViewExtend4Theme extends ScrollViewExtend {

	public ScrollViewExtend4Theme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend4Theme(Context context) {
		super(context);
	}
}
