/*
 * Empty marker interface in the chart package; declares no members.
 */
package com.torrovia.yunvs.chart;

public interface IChart {

}
