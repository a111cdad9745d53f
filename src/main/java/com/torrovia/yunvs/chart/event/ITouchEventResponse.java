/*
 * Single callback that receives a GridChart when a touch event is notified.
 */
package com.torrovia.yunvs.chart.event;

import com.torrovia.yunvs.chart.GridChart;

public interface ITouchEventResponse {

	void notifyEvent(GridChart child);
		

}
