package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The small chart pager inside a stock page. ScrollViewExtend leaves it the horizontal drags.
 */
public class MiniChartViewpage extends ViewPager {

	public MiniChartViewpage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MiniChartViewpage(Context context) {
		super(context);
	}
}
