package com.torrovia.yunvs.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.torrovia.yunvs.chart.entity.LineEntity;

import java.util.List;

/**
 * Grid with lines on it: values scaled between minValue and maxValue on y, maxPointNum points
 * across the plot area on x.
 */
public class LineChart extends GridChart {

	protected List<LineEntity> lineData;
	private int maxPointNum;
	private double maxValue;
	private double minValue;
	private boolean drawCircle = false;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lineData == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		for (int k = 0; k < lineData.size(); k++) {
			List<Double> values = lineData.get(k).getLineData();
			if (values == null) {
				continue;
			}
			paint.setColor(lineData.get(k).getLineColor());
			Path path = new Path();
			for (int j = 0; j < values.size(); j++) {
				float x = pointX(k, j);
				float y = valueToY(values.get(j), minValue, maxValue);
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (drawCircle) {
					canvas.drawCircle(x, y, 3, paint);
				}
			}
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * X of point index of line k: the first point on the left edge, point maxPointNum - 1 on the
	 * right edge.
	 */
	protected float pointX(int k, int index) {
		return axisMarginLeft + (getWidth() - axisMarginRight - axisMarginLeft) * index / Math.max(maxPointNum - 1, 1);
	}

	public void setLineData(List<LineEntity> lineData) {
		this.lineData = lineData;
	}

	public void setMaxPointNum(int maxPointNum) {
		this.maxPointNum = maxPointNum;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setDrawCircle(boolean drawCircle) {
		this.drawCircle = drawCircle;
	}
}
