/*
 * Each onDraw works out the visible window and the price range, and builds both axis title lists.
 * It passes the titles to GridChart through setAxisYTitles and setAxisXTitles before super.onDraw
 * draws the grid, then paints the sticks on top. Positions use GridChart's axisMarginLeft,
 * axisMarginRight and valueToY. The setters only store values and never call invalidate, so
 * callers must request a redraw themselves.
 */
package com.torrovia.yunvs.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.torrovia.yunvs.chart.entity.OHLCEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Candlestick chart of the last maxSticksNum sticks, one slot each across the plot area. The
 * price range is that of the sticks unless setMaxValue/setMinValue set it; the chart makes
 * latitudeNum + 1 Y titles over that range and longitudeNum + 1 X titles from the dates.
 */
public class CandleStickChart extends GridChart {

	private List<OHLCEntity> ohlcData;
	/**
	 * Zero until setMaxSticksNum is called. With zero, start equals end, so no stick and no X
	 * title is drawn.
	 */
	private int maxSticksNum;
	private int latitudeNum = 4;
	private int longitudeNum = 4;
	/**
	 * NaN means unset, in which case onDraw uses the high and low of the visible sticks.
	 */
	private double maxValue = Double.NaN;
	private double minValue = Double.NaN;
	private int positiveStickBorderColor = Color.RED;
	private int positiveStickFillColor = Color.RED;
	private int negativeStickBorderColor = Color.GREEN;
	private int negativeStickFillColor = Color.GREEN;

	public CandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int end = ohlcData == null ? 0 : ohlcData.size();
		// Example: 120 entries with maxSticksNum 50 give start 70 and end 120, so only the latest
		// 50 are scanned and drawn.
		int start = Math.max(0, end - maxSticksNum);
		// These seed values lose to any real price. With no sticks they stay inverted (max < min),
		// so the Y titles are skipped unless both bounds are set.
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for (int i = start; i < end; i++) {
			max = Math.max(max, ohlcData.get(i).getHigh());
			min = Math.min(min, ohlcData.get(i).getLow());
		}
		if (!Double.isNaN(maxValue)) {
			max = maxValue;
		}
		if (!Double.isNaN(minValue)) {
			min = minValue;
		}
		if (max >= min) {
			List<String> yTitles = new ArrayList<String>();
			for (int i = 0; i <= latitudeNum; i++) {
				// Labels are evenly spaced from min to max. With min 10, max 12 and latitudeNum 4,
				// the titles are 10.00, 10.50, 11.00, 11.50 and 12.00. With latitudeNum 0 every
				// label becomes NaN, because 0.0/0 is NaN.
				yTitles.add(String.format("%1$.2f", min + (max - min) * i / latitudeNum));
			}
			setAxisYTitles(yTitles);
		}
		if (end > start) {
			List<String> xTitles = new ArrayList<String>();
			for (int i = 0; i <= longitudeNum; i++) {
				// Integer steps spread the picks evenly and include both ends. With start 70, end
				// 120 and longitudeNum 4, the indices are 70, 82, 94, 106 and 119. longitudeNum 0
				// throws ArithmeticException from integer division by zero.
				xTitles.add(String.valueOf(ohlcData.get(start + (end - 1 - start) * i / longitudeNum).getDate()));
			}
			setAxisXTitles(xTitles);
		}
		// Runs after the titles are set, so the grid uses this frame's labels, and before the
		// sticks, so they are drawn over the grid.
		super.onDraw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The width is divided by maxSticksNum rather than by the number of sticks, so a short
		// series leaves empty slots on the right. Math.max keeps the divisor at least 1.
		float stickWidth = (getWidth() - axisMarginRight - axisMarginLeft) / Math.max(maxSticksNum, 1);
		for (int i = start; i < end; i++) {
			OHLCEntity stick = ohlcData.get(i);
			// A close equal to the open counts as rising and uses the positive colours.
			boolean rise = stick.getClose() >= stick.getOpen();
			float x = axisMarginLeft + (i - start) * stickWidth;
			float bodyTop = valueToY(Math.max(stick.getOpen(), stick.getClose()), min, max);
			// The body bottom is kept at least one unit below bodyTop, so an equal open and close
			// still shows as a thin body.
			float bodyBottom = Math.max(valueToY(Math.min(stick.getOpen(), stick.getClose()), min, max), bodyTop + 1);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(rise ? positiveStickBorderColor : negativeStickBorderColor);
			// The wick is drawn down the middle of the slot, from the high to the low.
			canvas.drawLine(x + stickWidth / 2, valueToY(stick.getHigh(), min, max), x + stickWidth / 2, valueToY(stick.getLow(), min, max), paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(rise ? positiveStickFillColor : negativeStickFillColor);
			// The body covers the middle two thirds of the slot. It is filled first, then outlined
			// in the border colour.
			canvas.drawRect(x + stickWidth / 6, bodyTop, x + stickWidth * 5 / 6, bodyBottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(rise ? positiveStickBorderColor : negativeStickBorderColor);
			canvas.drawRect(x + stickWidth / 6, bodyTop, x + stickWidth * 5 / 6, bodyBottom, paint);
		}
	}

	public void setOHLCData(List<OHLCEntity> ohlcData) {
		this.ohlcData = ohlcData;
	}

	public void setMaxSticksNum(int maxSticksNum) {
		this.maxSticksNum = maxSticksNum;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setPositiveStickBorderColor(int positiveStickBorderColor) {
		this.positiveStickBorderColor = positiveStickBorderColor;
	}

	public void setPositiveStickFillColor(int positiveStickFillColor) {
		this.positiveStickFillColor = positiveStickFillColor;
	}

	public void setNegativeStickBorderColor(int negativeStickBorderColor) {
		this.negativeStickBorderColor = negativeStickBorderColor;
	}

	public void setNegativeStickFillColor(int negativeStickFillColor) {
		this.negativeStickFillColor = negativeStickFillColor;
	}
}
