/*
 * Builds a line-chart panel that plots one "mai" value per row returned by the server for a stock
 * code. The constructor inflates the layout, finds the progress bar and chart, sets the title and
 * styles the chart, but fetches nothing. getDate must be called separately to request the data.
 * Its callback turns the rows into values and x labels, picks a y scale, swaps in a single line
 * and redraws. Success and failure both hide the progress bar.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrovia.yunvs.R;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.chart.CandleStickChart;
import com.torrovia.yunvs.chart.LineChart;
import com.torrovia.yunvs.chart.entity.LineEntity;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockChartMaiLineView {
	CandleStickChart candlestickchart; 
	private List<LineEntity> lines;
	private LineChart machart;  
	private String stkCode;
	private Context context;
	private ProgressBar pbar;
	public View mainView;
		
	public StockChartMaiLineView(){ }
	
	/**
	 * The color argument becomes the chart background; the chart is styled here but stays empty
	 * until getDate succeeds.
	 */
	public StockChartMaiLineView(Context ctx, String code, int color) {
		context = ctx;
		stkCode = code;
		// Inflated with no parent, so the view is attached only when a caller adds the result of
		// getView to a container.
		mainView = LayoutInflater.from(context).inflate(R.layout.fragment_chart_maiine,null);
		pbar = (ProgressBar) mainView.findViewById(R.id.pbar_chart);
		((TextView) mainView.findViewById(R.id.text_title)).setText("市场关注度");
		machart = (LineChart) mainView.findViewById(R.id.linechart);
		
		lines = new ArrayList<LineEntity>(); 
		initMAChart(color);
	}
	public View getView(){
		return mainView;
	}
	
	private void initMAChart(int color)
	{
		
		// The top byte of these colors is 00, so as ARGB colors the X and Y axes are fully
		// transparent.
		machart.setAxisXColor(0x0001296E);
		machart.setAxisYColor(0x0001296E);
		machart.setBorderColor(Color.LTGRAY);
		
		// Margins are multiplied by YunvsApp.density, so they scale with screen density instead of
		// being raw pixels.
		machart.setAxisMarginTop(10 * YunvsApp.density); 
		machart.setAxisMarginLeft(20 * YunvsApp.density); 
		machart.setAxisMarginRight(10 * YunvsApp.density); 
		machart.setAxisMarginBottom(10 * YunvsApp.density); 
		
		machart.setBackgroundColor(color);
		
		
		// The density-scaled size set at the end of this method replaces this value.
		machart.setLongitudeFontSize(10);
		
		machart.setLongitudeFontColor(Color.WHITE);
		machart.setLatitudeColor(Color.GRAY);
		machart.setLatitudeFontColor(Color.WHITE);
		machart.setLongitudeColor(Color.GRAY);
		
		machart.setDisplayAxisXTitle(true);
		machart.setDisplayAxisYTitle(true);
		machart.setDisplayLatitude(true);
		machart.setDisplayLongitude(true);
		machart.setDrawCircle(true);
		machart.setLatitudeFontSize((int) (8 * YunvsApp.density));
		machart.setLongitudeFontSize((int) (8 * YunvsApp.density));
	} 
	
	public void getDate() {
		// Clearing first means each call replaces the previous series instead of stacking another
		// line on it.
		lines.clear();
		HttpClient.getMaiLine(stkCode, new AsyncResponse(context) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				pbar.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(content);
					// Only result "240" is drawn; an empty "data" array only prints a message and
					// leaves the chart unchanged.
					if (json.getString("result").equals("240")) {
						if(json.getString("data").equals("[]")){
							 System.out.println("没有关注度信息");
						}else{
							ArrayList<HashMap<String, String>> list = jsonparse.JSONToList(json.getString("data"));
							// Both bounds start from the first row, so the code relies on the
							// non-"[]" check to guarantee at least one row.
							double maxNum = Double.valueOf(list.get(0).get("mai"));
							double minNum = Double.valueOf(list.get(0).get("mai"));
							List<Double> maiValues = new ArrayList<Double>();
							List<String> xtitle = new ArrayList<String>();
							// With 20 rows the label test matches i = 0, 5, 10, 15 and 19, giving
							// five labels. With 2 rows the indices collapse to 0 and 1, giving
							// two.
							for (int i = 0; i < list.size(); i ++ ) {
								maiValues.add(Double.valueOf(list.get(i).get("mai")));
								maxNum = Math.max(maxNum, Double.valueOf(list.get(i).get("mai")));
								minNum = Math.min(minNum, Double.valueOf(list.get(i).get("mai")));
								// x-axis labels (MM-dd) at the start, quarter points and end
								if (i == 0 || i == list.size()/4 || i == list.size()*2/4 || i == list.size()*3/4 || i == list.size()-1) {
									// Characters 4–5 and 6–7 of "date" are joined with "-", so
									// each labelled date needs at least 8 characters. A shorter
									// one throws StringIndexOutOfBoundsException, which the
									// JSONException handler does not catch.
									xtitle.add(list.get(i).get("date").toString().substring(4, 6)+"-"+list.get(i).get("date").toString().substring(6, 8)); 
								} 
							}
							machart.setAxisXTitles(xtitle);
							
							List<String> ytitle = new ArrayList<String>();
							// Below 4500 the scale is fixed at 0–4500 in steps of 1500. Otherwise
							// it runs from 0 to the peak: a maximum of 6000 gives labels 0, 2000,
							// 4000 and 6000.
							if (maxNum < 4500) {
								ytitle.add("   "+String.valueOf(0));
								ytitle.add("1500");
								ytitle.add("3000");
								ytitle.add("4500");
								machart.setMaxValue(4500);
								machart.setMinValue(0);
							} else {
								ytitle.add(String.valueOf(0));
								// The axis is drawn from 0 to max, so the labels sit at its thirds.
								ytitle.add(String.format("%1$.0f", maxNum/3));
								ytitle.add(String.format("%1$.0f", maxNum*2/3));
								ytitle.add(String.format("%1$.0f", maxNum)); 
								machart.setMaxValue(maxNum);
								machart.setMinValue(0);
							}
							machart.setAxisYTitles(ytitle);
							// One point slot per row makes the series span the full chart width.
							machart.setMaxPointNum(list.size());
							LineEntity maiLine = new LineEntity();
							maiLine.setTitle("关注度");
							maiLine.setLineColor(Color.WHITE);
							maiLine.setLineData(maiValues);
							lines.add(maiLine);
							// After the clear at the start of getDate, the list holds exactly this
							// one line.
							machart.setLineData(lines);
							machart.invalidate();
						}
					} else { 
						System.out.println("获取分时图，请求参数出错");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure only the spinner is hidden; any earlier chart content stays.
				pbar.setVisibility(View.GONE);
			}
		});
  
	}




}
