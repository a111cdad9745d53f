package com.torrovia.yunvs.chart.event;

import com.torrovia.yunvs.chart.GridChart;

/**
 * 图表触摸事件通知
 */
public interface ITouchEventNotify  {

	/**
	 * 添加事件联动通知
	 * @param notify
	 */
	void addNotify(ITouchEventResponse notify);
	
	/**
	 * 移出所有的事件通知
	 */
	void removeAllNotify();

	/**
	 * 移出当前事件通知
	 * @param which 事件ID
	 */
	void removeNotify(int which);

	/**
	 * 通知所有的注册事件 统一执行动作
	 * @param chart
	 */
	void notifyEventAll(GridChart chart) ;

}
