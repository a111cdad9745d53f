package com.torrovia.yunvs.chart.entity;

import java.util.List;

/**
 * One line of a LineChart: its title, colour and values.
 */
public class LineEntity {

	private String title;
	private int lineColor;
	private List<Double> lineData;

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<Double> getLineData() {
		return lineData;
	}

	public void setLineData(List<Double> lineData) {
		this.lineData = lineData;
	}
}
