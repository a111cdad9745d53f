package com.torrovia.yunvs.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Chart grid: the border and axes of the plot area inside the margins, one latitude line per
 * Y title and one longitude line per X title, and the titles themselves. The first and last
 * titles sit on the edges of the plot area. The view's background is left to the caller.
 */
public class GridChart extends View implements IChart {

	private int axisXColor = Color.RED;
	private int axisYColor = Color.RED;
	private int borderColor = 0xFFC0C0C0;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.WHITE;
	private int longitudeFontColor = Color.WHITE;
	private int latitudeFontSize = 12;
	private int longitudeFontSize = 12;

	protected float axisMarginLeft = 40f;
	protected float axisMarginRight = 5f;
	protected float axisMarginTop = 5f;
	protected float axisMarginBottom = 15f;

	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private boolean dashLatitude = false;
	private boolean dashLongitude = false;

	private List<String> axisXTitles;
	private List<String> axisYTitles;

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = axisMarginLeft;
		float top = axisMarginTop;
		float right = getWidth() - axisMarginRight;
		float bottom = getHeight() - axisMarginBottom;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		if (displayLatitude && axisYTitles != null) {
			Path path = new Path();
			for (int i = 0; i < axisYTitles.size(); i++) {
				float y = titleY(i, axisYTitles.size());
				path.moveTo(left, y);
				path.lineTo(right, y);
			}
			paint.setColor(latitudeColor);
			paint.setPathEffect(dashLatitude ? new DashPathEffect(new float[] { 5, 5 }, 0) : null);
			canvas.drawPath(path, paint);
		}
		if (displayLongitude && axisXTitles != null) {
			Path path = new Path();
			for (int i = 0; i < axisXTitles.size(); i++) {
				float x = titleX(i, axisXTitles.size());
				path.moveTo(x, top);
				path.lineTo(x, bottom);
			}
			paint.setColor(longitudeColor);
			paint.setPathEffect(dashLongitude ? new DashPathEffect(new float[] { 5, 5 }, 0) : null);
			canvas.drawPath(path, paint);
		}
		paint.setPathEffect(null);
		paint.setColor(borderColor);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(axisXColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(left, top, left, bottom, paint);

		paint.setStyle(Paint.Style.FILL);
		if (displayAxisYTitle && axisYTitles != null) {
			paint.setColor(latitudeFontColor);
			paint.setTextSize(latitudeFontSize);
			int n = axisYTitles.size();
			for (int i = 0; i < n; i++) {
				String title = axisYTitles.get(i);
				float y = titleY(i, n);
				// The bottom title sits on its line, the top one under it, the others centred.
				float baseline = i == 0 ? y : (i == n - 1 ? y + latitudeFontSize : y + latitudeFontSize / 2f);
				canvas.drawText(title, Math.max(2, left - 2 - paint.measureText(title)), baseline, paint);
			}
		}
		if (displayAxisXTitle && axisXTitles != null) {
			paint.setColor(longitudeFontColor);
			paint.setTextSize(longitudeFontSize);
			int n = axisXTitles.size();
			for (int i = 0; i < n; i++) {
				String title = axisXTitles.get(i);
				float width = paint.measureText(title);
				float x = titleX(i, n);
				x = i == 0 ? x : (i == n - 1 ? x - width : x - width / 2);
				canvas.drawText(title, x, bottom + longitudeFontSize, paint);
			}
		}
	}

	private float titleX(int i, int n) {
		return axisMarginLeft + (getWidth() - axisMarginRight - axisMarginLeft) * i / Math.max(n - 1, 1);
	}

	private float titleY(int i, int n) {
		float bottom = getHeight() - axisMarginBottom;
		return bottom - (bottom - axisMarginTop) * i / Math.max(n - 1, 1);
	}

	/**
	 * Y of a value in the plot area scaled between min and max; the middle when min == max.
	 */
	protected float valueToY(double value, double min, double max) {
		float bottom = getHeight() - axisMarginBottom;
		if (max == min) {
			return (axisMarginTop + bottom) / 2;
		}
		return (float) (bottom - (value - min) / (max - min) * (bottom - axisMarginTop));
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeFontSize(int latitudeFontSize) {
		this.latitudeFontSize = latitudeFontSize;
	}

	public void setLongitudeFontSize(int longitudeFontSize) {
		this.longitudeFontSize = longitudeFontSize;
	}

	public void setAxisMarginLeft(float axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public void setAxisMarginBottom(float axisMarginBottom) {
		this.axisMarginBottom = axisMarginBottom;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setDashLatitude(boolean dashLatitude) {
		this.dashLatitude = dashLatitude;
	}

	public void setDashLongitude(boolean dashLongitude) {
		this.dashLongitude = dashLongitude;
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		this.axisXTitles = axisXTitles;
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
	}
}
