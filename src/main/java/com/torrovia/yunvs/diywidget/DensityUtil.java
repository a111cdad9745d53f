package com.torrovia.yunvs.diywidget;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转 px，四舍五入，例如 10dp 在密度 1.5 时为 15px。
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
