/*
 * Builds a line-chart panel of a stock's "zdf" series, drawn as percentages on a y range kept
 * symmetric around zero. Unlike the other chart panels, the constructor starts the request itself
 * once styling is done. Until the response arrives, the chart has no line data and six blank x
 * titles. The type argument sets the chart's point capacity: 49 slots for type 1, 242 for any
 * other value.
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

public class StockChartTimeLineView {
	CandleStickChart candlestickchart; 
	private List<LineEntity> lines;
	private LineChart machart; 
	private String stkCode ;
	private ProgressBar pbar;
	public View mainView;
	private Context context;
	private int type=1;
	
	public StockChartTimeLineView(){ }
	
	public StockChartTimeLineView(Context ctx, String code,int chartType,int chartbg) { 
		context = ctx;
		type=chartType;
		stkCode = code;
		mainView = LayoutInflater.from(context).inflate(R.layout.fragment_chart_timeline,null);
		machart = (LineChart) mainView.findViewById(R.id.linechart);
		pbar = (ProgressBar) mainView.findViewById(R.id.pbar_chart);
		lines = new ArrayList<LineEntity>();
		
		initMAChart(chartbg);
		// Called after initMAChart, so the callback always finds the chart already styled.
		getDate();
		
	}
	
	public View getView(){
		return mainView;
	}
	
	private void initMAChart(int bgcolor)
	{
		List<String> xtitle = new ArrayList<String>();
		
		// Six blank labels; x titles are hidden below in any case.
		xtitle.add("");
		xtitle.add("");
		xtitle.add("");
		xtitle.add("");
		xtitle.add("");
		xtitle.add("");
		
		machart.setAxisXTitles(xtitle);
		
		machart.setAxisXColor(0x0001296E);
		machart.setAxisYColor(0x0001296E);
		machart.setBorderColor(Color.LTGRAY);

		// Unlike the other panels, these margins are raw values, not scaled by density.
		machart.setAxisMarginTop(10); 
		machart.setAxisMarginLeft(40); 
		
		machart.setBackgroundColor(bgcolor);
		
		machart.setLongitudeFontSize(10);
		
		machart.setLongitudeFontColor(Color.WHITE);
		machart.setLatitudeFontColor(Color.WHITE);
		machart.setLongitudeColor(Color.GRAY);
		machart.setLatitudeColor(Color.GRAY);
		
		machart.setDisplayAxisXTitle(false);
	   	machart.setDisplayAxisYTitle(true);
	   	machart.setDisplayLatitude(true);
		machart.setDisplayLongitude(false);
		machart.setDashLatitude(true);
	   	
		machart.setLatitudeFontSize((int) (7.5 * YunvsApp.density));
		// With null line data the chart draws only its frame until getDate succeeds.
		machart.setLineData(null); 
		machart.invalidate();
	} 
	
	public void getDate() {
		lines.clear();
		HttpClient.getTimeLine(stkCode, new AsyncResponse(context) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				pbar.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(content);
					// Only result "360" with a non-empty "data" array updates the chart; anything
					// else leaves it blank.
					if (json.getString("result").equals("360")) {
						if(!json.getString("data").equals("[]")){
							
							ArrayList<HashMap<String, String>> list = jsonparse.JSONToList(json.getString("data"));
							double maxNum = Double.valueOf(list.get(0).get("zdf"));
							double minNum = Double.valueOf(list.get(0).get("zdf"));
							double startNum = 0;
							
							List<Double> zdfValues = new ArrayList<Double>();
							// Rows are walked from last to first, so the first plotted point is
							// the server's last row.
							for (int i = list.size()-1; i >=0; i -- ) {
								zdfValues.add(Double.valueOf(list.get(i).get("zdf")));
								maxNum = Math.max(maxNum, Double.valueOf(list.get(i).get("zdf")));
								minNum = Math.min(minNum, Double.valueOf(list.get(i).get("zdf")));
							}
							// symmetric range around the baseline
							Double Max=Math.max(maxNum-startNum, startNum-minNum);
							machart.setMaxValue(startNum+Max);
							machart.setMinValue(startNum-Max);
							
							if(type==1) {
								machart.setMaxPointNum(49);
							}else{
								machart.setMaxPointNum(242);
							}
							LineEntity zdfLine = new LineEntity();
							zdfLine.setTitle("分时图");
							zdfLine.setLineColor(Color.WHITE);
							zdfLine.setLineData(zdfValues);
							lines.add(zdfLine);
							machart.setLineData(lines);
							
							List<String> ytitle = new ArrayList<String>();
							// Because startNum is 0, Max = 4 yields "-4.00%", "-2.00%", "0.00%",
							// "2.00%" and "4.00%", from bottom to top.
							ytitle.add(String.format("%1$.2f", startNum-Max)+"%");
							ytitle.add(String.format("%1$.2f", (startNum-Max)/2)+"%");
							ytitle.add("0.00%");
							ytitle.add(String.format("%1$.2f", (startNum+Max)/2)+"%");
							ytitle.add(String.format("%1$.2f", startNum+Max)+"%");
							machart.setAxisYTitles(ytitle);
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
				pbar.setVisibility(View.GONE);
				System.out.println("faile");
			}
		});
  
	}




}
