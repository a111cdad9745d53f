package com.torrovia.yunvs.chart;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Line chart of several days side by side. The lines are N price lines then N fund lines, one
 * of each per day; line k is drawn in day column k % N, 49 points wide.
 */
public class FiveLineChart extends LineChart {

	private static final int POINTS_PER_DAY = 49;

	public FiveLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float pointX(int k, int index) {
		int days = Math.max(lineData.size() / 2, 1);
		float dayWidth = (getWidth() - axisMarginRight - axisMarginLeft) / days;
		return axisMarginLeft + dayWidth * (k % days) + dayWidth * index / POINTS_PER_DAY;
	}
}
