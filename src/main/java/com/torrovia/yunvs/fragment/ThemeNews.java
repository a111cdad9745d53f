/*
 * Builds one tab page for a theme. Type 0 lists the theme's related stocks under a header row, and
 * type 1 lists its messages with a tap-to-load-more footer. The constructor inflates the list,
 * adds the header or footer, sets the matching adapter and requests data at once through getInfo.
 * Each reply fills the shared listdata and posts a message so setHeight sizes the outer ViewPager.
 * pageNum only rises through the footer, so paging applies to type 1 alone.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrovia.yunvs.NewsPaper;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.StockInfo;
import com.torrovia.yunvs.adapter.MyStockNewsListAdapter;
import com.torrovia.yunvs.adapter.ThemeStockListAdapter;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.diywidget.DiyListView;
import com.torrovia.yunvs.diywidget.ScrollViewExtend4Theme;
import com.torrovia.yunvs.inteface.StockInfoInterface;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeNews implements StockInfoInterface{
	private Context context;
	private List<View> mListViews;
	private int height = 0;
	private View foodView;
	private LinearLayout linearfood;
	private ProgressBar pbar;
	private TextView text_foot;
	private ViewPager pager;
	private String themeId;
	
	private int windowsHeight;
	private ScrollViewExtend4Theme scrollView;
	//0为相关股票，1为消息
	private int type = 0;
	public int pageNum = 1;
	public Boolean canSetHeight = false;
	// 适配器
	private ThemeStockListAdapter themeStockAdapter;
	private MyStockNewsListAdapter newsAdapter;
	public View mainView;
	private DiyListView listView;
	private ArrayList<HashMap<String, String>> listdata;
	
	public ThemeNews() {
	}
	
	public ThemeNews(Context context, ViewPager pager,int type,String themeId,ScrollViewExtend4Theme scrollView) {
		this.context = context;
		this.pager=pager;
		this.type=type;
		this.themeId=themeId;
		// The window height comes from the application-wide static value rather than a constructor
		// argument.
		this.windowsHeight = YunvsApp.windowsHeight;
		this.scrollView = scrollView;
		mainView = LayoutInflater.from(context).inflate(R.layout.fragment_news, null);
		listView=(DiyListView) mainView.findViewById(R.id.list_news);
		listdata=new ArrayList<HashMap<String,String>>();
		// initFootView reads the type field, so it must run after the assignment above.
		initFootView();
		if(type == 0){
			themeStockAdapter=new ThemeStockListAdapter(context, listdata);
			listView.setAdapter(themeStockAdapter);
		}else if(type == 1){
			newsAdapter=new MyStockNewsListAdapter(context, listdata,0);
			listView.setAdapter(newsAdapter);
		}
		// Both types load immediately, unlike the stock pages.
		getInfo(type);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Position 0 is the header row, so position-1 is the row's index in listdata;
				// StockInfo gets that index along with the whole list.
				if(position != 0 & ThemeNews.this.type == 0){
					Intent gointent=new Intent();
					gointent.setClass(ThemeNews.this.context, StockInfo.class);
					gointent.putExtra("stock_num", position-1);//当前股票在列表中位置
					gointent.putExtra("listdate", listdata);//题材相关股票列表数据
					ThemeNews.this.context.startActivity(gointent);
				}else if(ThemeNews.this.type == 1){//消息
					Intent gointent=new Intent();
					gointent.setClass(ThemeNews.this.context, NewsPaper.class);
					gointent.putExtra("id", listdata.get(position).get("id"));
					gointent.putExtra("type", 1);//type为1表情报
					ThemeNews.this.context.startActivity(gointent);
				}
			}
		});
	}
	
	// 初始化头部或尾部动态条目
	private void initFootView() {
		// Type 0 gets only a header and no footer, so pbar, text_foot and linearfood stay null for
		// it.
		if(type == 0){
			View headView = LayoutInflater.from(context).inflate(
					R.layout.headview_theme, null);
			listView.addHeaderView(headView);
		}else{
			foodView = LayoutInflater.from(context).inflate(
					R.layout.listview_foodview, null);
			linearfood = (LinearLayout) foodView.findViewById(R.id.but_food);
			text_foot = (TextView) foodView.findViewById(R.id.text_foot);
			pbar = (ProgressBar) foodView.findViewById(R.id.pbar_food);
			text_foot.setText("loading……");
			linearfood.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pbar.setVisibility(View.VISIBLE);
					// Raising the page first makes getNotic ask for the next page, and it will not
					// clear the earlier rows.
					pageNum += 1;
					getInfo(type);
				}
			});
			
			listView.addFooterView(foodView);
		}
	}

	//表明已到底部
	private void noMore(int type) {
		// A short page removes the footer entirely, ending paging; an empty reply keeps it but
		// swaps in a do-nothing listener, so taps stop loading.
		if(type == 1){
			listView.removeFooterView(foodView);
		}else if(pbar != null){// 相关股票列表没有尾部条目
			pbar.setVisibility(View.GONE);
			text_foot.setText("最近30日暂无数据");
			linearfood.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
		}
	}
	
	//获取信息：相关股票type为0，消息type为1
	public void getInfo(int type){
		// Unlike the stock pages, nothing is cleared here; each reply decides what to clear.
		switch(type){
			case 0:	getThemeStock();break;//相关股票
			case 1:	getNotic("1");break;//消息
		}
	}
	private void getThemeStock() {
		HttpClient.getThemeStock(
				themeId,
				new AsyncResponse(context) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// 加载数据
							if (json.getString("result")
									.equals("320")) {
								
								if (!json.getString(
										"data")
										.equals("[]")) {
									ArrayList<HashMap<String, String>> list = jsonparse
											.JSONToList(json
													.getString("data"));

									// Related stocks are not paged: each reply replaces every row,
									// so repeated calls do not stack copies.
									listdata.clear();
									for (HashMap<String, String> m : list) {
										listdata.add(m);
									}
									themeStockAdapter.notifyDataSetChanged();
									Message message = new Message();
									message.what = 1;
									myHandler.sendMessage(message);
								} else {
									// For type 0, pbar is null, so an empty reply changes nothing
									// on screen.
									noMore(2);
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				});
	}

	private void getNotic(String type) {
		HttpClient.getThemeNews(themeId,
				UserfulUtil.ReadSharedPerference(context,"yunvs_account", "user_id"), 
				UserfulUtil.ReadSharedPerference(
				context, "yunvs_account", "token"),
						pageNum,new AsyncResponse(context) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// 加载数据
							if (json.getString("result")
									.equals("330")) {
								
								if (!json.getString(
										"data")
										.equals("[]")) {
									ArrayList<HashMap<String, String>> list = jsonparse
											.JSONToList(json
													.getString("data"));
									// Same rule as the stock pages: fewer rows than
									// HttpClient.PageNum marks the last page.
									if(list.size()<HttpClient.PageNum){
										noMore(1);
									}else{
										text_foot.setText("更多");
										pbar.setVisibility(View.GONE);
									}
									// Page 1 clears only once its reply has arrived, so the old
									// rows stay visible while the request runs.
									if(pageNum == 1)	listdata.clear();
									for (HashMap<String, String> m : list) {
										listdata.add(m);
									}
									newsAdapter.notifyDataSetChanged();
									Message message = new Message();
									message.what = 1;
									myHandler.sendMessage(message);
								} else {
									noMore(2);
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	
	public View getView(){
		return mainView;
	}

	public void setHeight() {
		// Same sizing as the stock pages: a list under half the window makes the pager two thirds
		// of the window, otherwise the pager takes the list's height.
		if(listView.getHeight() < windowsHeight/2){
			pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (windowsHeight*2)/3));
		}else{
			pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listView.getHeight()));
		}
	}
	
	/**
	 * Required by StockInfoInterface; nothing happens here.
	 */
	@Override
	public void pullRefreshFinish() {

	}
	
	/**
	 * Bound to the constructing thread's Looper; message code 1 triggers setHeight.
	 */
	Handler myHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
                                switch (msg.what) {
                                case 1:
                                	setHeight();
                                	break;
                                default:
                                break;
                                }
                super.handleMessage(msg);

        }
	};
}
