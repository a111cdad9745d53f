/*
 * Callback contract with one method, signalling that a pull-to-refresh has finished.
 */
package com.torrovia.yunvs.inteface;

public interface StockInfoInterface {
	public void pullRefreshFinish();
}
