/*
 * Base helper for a pull-to-refresh list page. It inflates the list layout, adds a load-more
 * footer, and sends both pull refreshes and footer clicks to getNews, which is empty in this
 * class. Paging state is kept in pagenum and action, and a caller's adapter is attached through
 * setAdapter.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrovia.yunvs.R;
import com.torrovia.yunvs.diywidget.RefreshableListView;
import com.torrovia.yunvs.util.UserfulUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseListView implements  RefreshableListView.OnRefreshListener{

	private LinearLayout linearfood;
	public ProgressBar pbar;
	public TextView text_foot;
	public RefreshableListView listView;
	public ArrayList<HashMap<String, String>> listdata; 
	private Handler refreshHandler;
	public View mainView, foodView;
	Context context;
	/**
	 * Page counter: starts at 1, grows by one with each footer click, and goes back to 1 on
	 * refresh.
	 */
	public int pagenum = 1;
	/**
	 * Set to "down" at construction and to "up" by a refresh; a footer click leaves it unchanged.
	 */
	String action;
    public static String groupId = null;
    public String token, userid;
    ArrayList<HashMap<String, String>> groupListData;
	public BaseListView(Context context){
		this.context = context;
		action = "down";
		// Created on the constructing thread, so the delayed refresh runs on that thread's looper.
		refreshHandler = new Handler();
		mainView = LayoutInflater.from(context).inflate(
				R.layout.listview_pullrefresh, null);
		listView= (RefreshableListView )mainView.findViewById(R.id.pull_to_refresh_listview);
		
		listdata = new ArrayList<HashMap<String, String>>(); 
		token = UserfulUtil.ReadSharedPerference(context, "yunvs_account", "token");
	    userid = UserfulUtil.ReadSharedPerference(context, "yunvs_account", "user_id");
		listView.setOnRefreshListener(this);
		// This first getNews call happens before the footer exists, so pbar and text_foot are
		// still null at this point.
		getNews();
		initFoodView();
	}
	
	public void setAdapter(ListAdapter mAdapter){
		listView.setAdapter(mAdapter);
	}
	
	public View getView(){
		return mainView;
	}
	
	public void getNews() {
		

	}
	
	private void initFoodView() {   

		foodView = LayoutInflater.from(context).inflate(R.layout.listview_foodview, null);
		linearfood = (LinearLayout)foodView.findViewById(R.id.but_food);
		pbar = (ProgressBar)foodView.findViewById(R.id.pbar_food);
		text_foot  = (TextView)foodView.findViewById(R.id.text_foot);
		linearfood.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the footer spinner, then asks getNews for the next page, e.g. pagenum 1
				// becomes 2.
				pbar.setVisibility(View.VISIBLE);
				pagenum++;
				getNews();
			}
		});
		listView.addFooterView(foodView);   
	}
	
	@Override
	public void onRefresh() {

		// After a 1000 ms delay, switches action to "up" and resets to page 1 before calling
		// getNews.
		refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	action = "up";
            	pagenum = 1;
            	getNews();
            }
        }, 1000);
	}
}
