/*
 * Shows a stock ranking list on top of BaseListView, and type selects the kind of ranking. The
 * constructor attaches an adapter over the inherited listdata, shows the progress bar, sets the
 * header columns for the type and opens StockInfo when a row is tapped. getNews replaces the base
 * fetch: it requests the ranking for type and fills listdata from the reply.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.yunvs.R;
import com.torrovia.yunvs.StockInfo;
import com.torrovia.yunvs.adapter.StockRankListAdapter;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RankView extends BaseListView {
	
	private Context context;
	private StockRankListAdapter listAdapter;
	private int type = 1;
	public RankView(Context context,int type) {
		super(context);
		this.context=context;
		this.type = type;
		listAdapter=new StockRankListAdapter(context,listdata);
		this.setAdapter(listAdapter);
		pbar.setVisibility(View.VISIBLE);
		text_foot.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent gointent = new Intent();
				gointent.setClass(RankView.this.context, StockInfo.class);
				// The tapped position is shifted down by one to give the listdata index, and the
				// whole list is sent along. ArrayList and HashMap are Serializable, so the list
				// can go in the Intent extras.
				gointent.putExtra("stock_num", position-1);
				gointent.putExtra("listdate", listdata);
				RankView.this.context.startActivity(gointent); 
			}}

		);
		initHeadView();
	}
	
	private void initHeadView(){
		LinearLayout linear_head=(LinearLayout)mainView.findViewById(R.id.linear_head);
		linear_head.setVisibility(View.VISIBLE);
		TextView tv_price = (TextView) mainView.findViewById(R.id.tv_price);
		TextView tv_percent = (TextView) mainView.findViewById(R.id.tv_percent2);
		// Types 1 to 3 set the two column captions; any other type keeps the layout's text.
		switch (type) {
		case 1:
			tv_percent.setText("涨跌幅");
			tv_price.setText("资金流入");
			break;
		case 2:
			tv_percent.setText("消息异动率");
			tv_price.setText("市场关注度");
			break;
		case 3:
			tv_percent.setText("涨跌幅");
			tv_price.setText("报价");
			break;
		default:
			break;
		}
	}	

	@Override
	public void getNews() {
		// The request carries type but no page number, and the footer is removed on the first
		// successful reply.
		HttpClient.getRank(type,new AsyncResponse(context)
		{
		
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				listView.onRefreshComplete();
				pbar.setVisibility(View.GONE);
				listView.removeFooterView(foodView);
				
			try{	
			pbar.setVisibility(View.GONE);
			JSONObject json=new JSONObject(content);
			String result=json.getString("result");
			// Result 190 carries rows under "stock"; 192 and any other code only show a toast and
			// keep the current rows.
			if(result.equals("190"))
			{
				if(pagenum==1)  listdata.clear();
				String stocks=json.getString("stock");
				if(!stocks.equals("[]"))
				{
					ArrayList<HashMap<String, String>> list=jsonparse.JSONToList(stocks);
					 for(HashMap<String, String> m:list)
					 {
						listdata.add(m); 
					 }
					 listAdapter.notifyDataSetChanged();
				}
				else
				{
					foodView.setClickable(false);
					pbar.setVisibility(View.GONE);
					text_foot.setText("没有更多了");
					listAdapter.notifyDataSetChanged();
				}
			}
		  else if(result.equals("192"))
		     {
				Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
			 
		     }
			 else
			 {
				 Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show(); 
			 }
			  }catch (JSONException e) {e.printStackTrace();
				Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();}
			
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				// Failure only stops the refresh indicator and hides the progress bar; no message
				// is shown and the rows stay.
				listView.onRefreshComplete();
				pbar.setVisibility(View.GONE);
			}
		});	
		
	}
}
