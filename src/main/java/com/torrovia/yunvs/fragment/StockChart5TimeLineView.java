/*
 * Draws a five-day chart of price and fund for one stock code on a FiveLineChart inside an
 * inflated layout. The constructor only styles the chart, so getDate must be called to fetch data.
 * Its callback turns the rows into one price line and one fund line per trading day. It then sets
 * a shared value range and the axis titles, and redraws.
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
import com.torrovia.yunvs.chart.FiveLineChart;
import com.torrovia.yunvs.chart.entity.LineEntity;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockChart5TimeLineView {
	private Context context;
	private ProgressBar pbar;
    private FiveLineChart machart;
    CandleStickChart candlestickchart;
   
    private String stkCode;
    /**
     * Line entities handed to the chart: all price lines come first, then all fund lines, each in
     * date order.
     */
    private List<LineEntity> lines;
    public  View mainView;
    public StockChart5TimeLineView(){}
    
	public StockChart5TimeLineView(Context context, String code, int color) {
		this.context=context;
		stkCode=code;
		mainView=LayoutInflater.from(this.context).inflate(R.layout.fragment_chart_5timeline, null);	
		pbar=(ProgressBar)mainView.findViewById(R.id.pbar_chart);
        machart=(FiveLineChart)mainView.findViewById(R.id.linechart);
        ((TextView)mainView.findViewById(R.id.text_title)).setText("5日资金");
		lines= new ArrayList<LineEntity>();
        initMAChart(color);
	}
	
	public View getView()
	{
		return mainView;
	}
	
	private void initMAChart(int color)
        {
        	machart.setAxisXColor(0x1296e);
        	machart.setAxisYColor(0x1296e);
        	machart.setBorderColor(Color.LTGRAY);
        	machart.setAxisMarginTop(10);
        	// The left margin is scaled by screen density so the Y labels keep the same physical
        	// room on every screen.
        	machart.setAxisMarginLeft(20 * YunvsApp.density);
        	machart.setLongitudeFontSize(10);
        	machart.setLongitudeFontColor(Color.WHITE);
        	machart.setLatitudeFontColor(Color.WHITE);
        	machart.setLongitudeColor(Color.GRAY);
        	machart.setLatitudeColor(Color.GRAY);
        	machart.setBackgroundColor(color);
        	machart.setLatitudeFontSize((int) (8*YunvsApp.density));
        	machart.setDisplayAxisXTitle(false);
        	machart.setDisplayAxisYTitle(true);
        	machart.setDisplayLatitude(true);
        	machart.setDisplayLongitude(true);
        	machart.setDashLongitude(true);
        }
        public void getDate()
        {
        	// Cleared before each request so that repeated calls do not stack old lines onto the
        	// chart.
        	lines.clear();
    		HttpClient.get5TimeLine(stkCode,new AsyncResponse(context)
    		{
    		
    			@Override
    			public void onSuccess(String content)
    			{
    				super.onSuccess(content);
    				
    				pbar.setVisibility(View.GONE);
    				
    			try{	
    			JSONObject json=new JSONObject(content);
    			// Only result 260 with a non-empty data array redraws. Other results and parse
    			// errors leave the chart untouched, after the progress bar is hidden.
    			if(json.getString("result").equals("260"))
    			{
    				String data=json.getString("data");
    				if(!data.equals("[]"))
    				{
    					ArrayList<HashMap<String, String>> list=jsonparse.JSONToList(json.getString("data"));
    					
    					// Price and fund share one scale, so the range covers both fields over
    					// every row. With prices 10 to 12 and funds -3 to 5, the range is -3 to
    					// 12.
    					double maxNum=Double.valueOf(list.get(0).get("price"));
    					double minNum=Double.valueOf(list.get(0).get("price"));
    					ArrayList<String> dateList = new ArrayList<String>();
    					dateList.add(list.get(0).get("date").toString());
    					
    					for(int i=0;i<list.size();i++)
    					{
    						maxNum=Math.max(maxNum, Double.valueOf(list.get(i).get("price")));
    						maxNum=Math.max(maxNum, Double.valueOf(list.get(i).get("fund")));
    						minNum=Math.min(minNum, Double.valueOf(list.get(i).get("price")));
    						minNum=Math.min(minNum, Double.valueOf(list.get(i).get("fund")));
    						// A date is added only when it differs from the last one added, so
    						// rows grouped by day list each day once: dates A, A, B, B give [A,
    						// B].
    						if(!list.get(i).get("date").toString().equals(dateList.get(dateList.size()-1).toString()))
    						{
    							dateList.add(list.get(i).get("date").toString());
    						}
    					}
    					List<List<Double>> lineDataListList = new ArrayList<List<Double>>();
    					for(String date : dateList) {
    						List<Double> fundList = new ArrayList<Double>();
    						LineEntity priceLine = new LineEntity();
    						List<Double> priceValues = new ArrayList<Double>();
        					priceLine.setLineColor(Color.WHITE);
    					// Each day's rows are gathered by matching the date anywhere in the list,
    					// and they keep their order.
    					for(int i=0,datecount1day = 0;i<list.size();i++)
    					{
    						if(date.equals(list.get(i).get("date").toString())){
        						datecount1day++;
        						priceValues.add(Double.valueOf(list.get(i).get("price")));
        						fundList.add(Double.valueOf(list.get(i).get("fund")));
    						}
    					}
    					priceLine.setLineData(priceValues);
    					lines.add(priceLine);
    					lineDataListList.add(fundList);
    					}
    					for(List<Double> fundList : lineDataListList) {
                            LineEntity fund = new LineEntity();
                            fund.setLineColor(Color.WHITE);
                            fund.setLineData(fundList);
                            lines.add(fund);
    					}
    					 
    					machart.setMaxValue(maxNum);
    					machart.setMinValue(minNum);
    						// The point count grows with the number of days; for example, 5 days
    						// give 245 slots.
    						machart.setMaxPointNum(dateList.size()*49);
    					machart.setLineData(lines);
    					List<String> ytitle=new ArrayList<String>();
    					// Three Y labels: the minimum, the midpoint with two decimals and the
    					// maximum. A minimum of 10 and a maximum of 20 give 10.0, 15.00 and 20.0.
    					ytitle.add(String.valueOf(minNum));
    					ytitle.add(String.format("%1$.2f", (((maxNum-minNum)/2)+minNum)));
    					ytitle.add(String.valueOf(maxNum));
    					
    					machart.setAxisYTitles(ytitle);
    					// Appended after the point count is set, so it adds one extra X title
    					// without changing the slot count.
    					dateList.add("aXTime");
    					machart.setAxisXTitles(dateList);
    					machart.invalidate();
    				}
    			}
    			  }catch (JSONException e) {e.printStackTrace();}
    			
    			}

    			@Override
    			public void onFailure(Throwable error, String content)
    			{
    				// On failure only the progress bar is hidden, and nothing is redrawn.
    				super.onFailure(error, content);
    				pbar.setVisibility(View.GONE);
    			}
    		});	
        }
        
}
