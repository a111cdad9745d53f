/*
 * Builds a candlestick panel from daily open/high/low/close rows for a stock code. The constructor
 * inflates the layout and styles the chart, and initDate must be called to fetch data. On success
 * the rows become OHLCEntity objects in reverse server order. The y range is the lowest "low" to
 * the highest "high", and the chart gets one stick slot per row. Success and failure both hide the
 * progress bar.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.torrovia.yunvs.R;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.chart.CandleStickChart;
import com.torrovia.yunvs.chart.entity.OHLCEntity;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockChartView {
	CandleStickChart candlestickchart;
	private String stkCode ;
	private ProgressBar pbar;
	private Context context;
	public View mainView;
	/**
	 * Recreated at the start of each initDate call, so repeated calls do not pile up sticks.
	 */
	List<OHLCEntity> ohlc ;
	
	public StockChartView(){
		
	}
	
	public StockChartView(Context ctx, String code, int color) {
		context = ctx;
		stkCode = code;
		mainView = LayoutInflater.from(context).inflate(R.layout.fragment_chart_kline,null);
		pbar = (ProgressBar) mainView.findViewById(R.id.pbar_chart);
		initCandleStickChart(color);
	}
	public View getView(){
		return mainView;
		
	}
	
	private void initCandleStickChart(int color) {
		candlestickchart = (CandleStickChart) mainView.findViewById(R.id.candlestickchart);
		candlestickchart.setAxisXColor(0x0001296E);
		candlestickchart.setAxisYColor(0x0001296E);
		candlestickchart.setLatitudeColor(Color.GRAY);
		candlestickchart.setLongitudeColor(Color.GRAY);
		candlestickchart.setBorderColor(Color.LTGRAY);
		
		candlestickchart.setLongitudeFontColor(Color.WHITE);
		candlestickchart.setLatitudeFontColor(Color.WHITE);
		candlestickchart.setAxisMarginRight(10);
		
		candlestickchart.setBackgroundColor(color);
		
		// Positive sticks are opaque red and negative sticks opaque green, with border and fill
		// the same color.
		candlestickchart.setPositiveStickBorderColor(0xFFfe0000);
		candlestickchart.setPositiveStickFillColor(0xFFfe0000);
		
		candlestickchart.setLatitudeFontSize((int) (8 * YunvsApp.density));
		
		candlestickchart.setNegativeStickBorderColor(0xFF00fe06);
		candlestickchart.setNegativeStickFillColor(0xFF00fe06);
		
		
		
	   	candlestickchart.setDisplayAxisXTitle(false);
	   	candlestickchart.setDisplayAxisYTitle(true);
		candlestickchart.setDisplayLatitude(true);
		candlestickchart.setDisplayLongitude(false);
		candlestickchart.setDashLongitude(true);
	} 
	
	public void initDate() {
		// A new list is created before the request, so the chart keeps its old data until the
		// callback calls setOHLCData.
		ohlc = new ArrayList<OHLCEntity>();
		HttpClient.getKLine(stkCode, new AsyncResponse(context) {
    		@Override
    		public void onSuccess(String content) {
    			super.onSuccess(content);
    			pbar.setVisibility(View.GONE);
    			try {
    				JSONObject json = new JSONObject(content);
    				// Only result "230" with at least one row is drawn: the bounds start from the
    				// first row, so an empty "data" array (no trading day yet) leaves the chart as it is.
    				if (json.getString("result").equals("230") && !json.getString("data").equals("[]")) {
    					ArrayList<HashMap<String, String>> list = jsonparse.JSONToList(json.getString("data"));
    					// Bounds are seeded from the first row's high and low; the loop visits
    					// that row again, which leaves them unchanged.
    					double maxNum = Double.valueOf(list.get(0).get("high"));
    					double minNum = Double.valueOf(list.get(0).get("low"));
    					
    					for (int i=list.size()-1; i>=0; i--) {
    						// The date is parsed with Integer.valueOf, so a non-numeric value
    						// throws NumberFormatException, which the JSONException handler does
    						// not catch.
    						ohlc.add(new OHLCEntity(Double.valueOf(list.get(i).get("open").toString()),Double.valueOf(list.get(i).get("high").toString()),Double.valueOf(list.get(i).get("low").toString()),Double.valueOf(list.get(i).get("close").toString()), Integer.valueOf(list.get(i).get("date").toString())));
    						maxNum = Math.max(maxNum, Double.valueOf(list.get(i).get("high")));
    						minNum = Math.min(minNum, Double.valueOf(list.get(i).get("low")));
    					}
    					
    					// One stick slot per row, so every returned day fits on screen.
    					candlestickchart.setMaxSticksNum(list.size());
    					
    					candlestickchart.setLatitudeNum(3);
    					candlestickchart.setLongitudeNum(5);
    					
    					
    					candlestickchart.setOHLCData(ohlc);
    					// The range hugs the data: highs of 10.5 and 11.2 with lows of 9.8 and
    					// 10.1 give a range of 9.8 to 11.2.
    					candlestickchart.setMaxValue(maxNum);
    					candlestickchart.setMinValue(minNum);
    					candlestickchart.invalidate();
    				} else {
    					// Printed both for a result other than "230" and for an empty "data"
    					// array.
    					System.out.println("获取k线图请求参数出错");
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    		@Override
    		public void onFailure(Throwable error, String content) {
    			super.onFailure(error, content);
    			pbar.setVisibility(View.GONE);
    		}
    	});
	}
	
}
