/*
 * Shows a paged, pull-to-refresh news list tied to the user's watchlist, and the type number given
 * at construction picks the kind of list. The constructor inflates the layout, sets the header
 * title, wires item clicks and the footer, attaches the adapter over listdata and fetches the
 * first page. GetNews sends the stored token, user id, pagenum and type, and its callbacks add
 * rows and update the footer. Footer taps and pull-to-refresh both change pagenum before calling
 * it. listdata is shared by reference with the adapter, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.NewsPaper;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.adapter.MyStockNewsListAdapter;
import com.torrovia.yunvs.diywidget.RefreshableListView;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStockNewsList implements RefreshableListView.OnRefreshListener {
    /**
     * Sent with each request and passed to the detail screen; type 1 also forwards the row's
     * is_fav value.
     */
    private int Type=1;
    private Object ob;
    public View mainView;
    private RefreshableListView listView;
    private TextView text_foot;
    private ProgressBar pbar;
    private LinearLayout linearfood;
    /**
     * One-based page sent with each request; page 1 replaces listdata and later pages append to
     * it.
     */
    private int pagenum;
    private Context context;
    private ArrayList<HashMap<String, String>> listdata;
    private MyStockNewsListAdapter newsAdapter;
    private Handler refreshHandler;
    String action;
    private View foodView;

    public MyStockNewsList(Context context, int type) {
        this.context = context;
        pagenum=1;
        Type=type;
        action="down";
        refreshHandler = new Handler();
        mainView=LayoutInflater.from(this.context).inflate(R.layout.listview_pullrefresh, null);
        listView=(RefreshableListView)mainView.findViewById(R.id.pull_to_refresh_listview); 
        listdata=new ArrayList<HashMap<String, String>>();
        LinearLayout linear_head=(LinearLayout)mainView.findViewById(R.id.linear_head_news);
        TextView text_head=(TextView)(mainView.findViewById(R.id.tv_head_title));
        // Type 1 keeps the layout's own title; 2 and 4 set the announcement and news titles, and
        // any other value sets the saved-items title.
        if(type==1) linear_head.setVisibility(View.VISIBLE);
        else if(type==2)
        {
        	linear_head.setVisibility(View.VISIBLE);
        	text_head.setText("与自选股有关联的公告");
        }
        else if(type==4)
        {
        	linear_head.setVisibility(View.VISIBLE);
        	text_head.setText("与自选股有关联的新闻");
        }
        else
        {
        	linear_head.setVisibility(View.VISIBLE);
        	text_head.setText("收藏的内参消息");
        }
        listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			    // The click position is one above the listdata index. A num equal to
			    // listdata.size() is the footer row added after the data, and tapping it loads the
			    // next page just as the footer button does.
			    int num=position-1;
			    if(num!=listdata.size())
			    {
				 Intent gointent=new Intent();	  
		         gointent.setClass(MyStockNewsList.this.context, NewsPaper.class);
		         gointent.putExtra("id", listdata.get(num).get("id"));
		         gointent.putExtra("type", Type);
		         if(Type==1)
		         {
		            gointent.putExtra("is_fav", listdata.get(num).get("is_fav"));
		         }
		         MyStockNewsList.this.context.startActivity(gointent);
			    }
			    else
			    {
			    	pbar.setVisibility(View.VISIBLE);
			    	pagenum+=1;
			    	GetNews();
			    }
			}
        	
        });
	   // Must run before setAdapter, because older ListView versions reject addFooterView once an
	   // adapter is set. It must also run before GetNews, which writes to linearfood, pbar and
	   // text_foot.
	   initFoodView();       
       newsAdapter=new MyStockNewsListAdapter(context, listdata, type);
       listView.setAdapter(newsAdapter);
       GetNews();     
	}
	private void initFoodView()
	{
		foodView=LayoutInflater.from(context).inflate(R.layout.listview_foodview, null);
		linearfood=(LinearLayout)foodView.findViewById(R.id.but_food);
		pbar=(ProgressBar)foodView.findViewById(R.id.pbar_food);
		text_foot=(TextView)foodView.findViewById(R.id.text_foot);
		text_foot.setText("loading……");
		linearfood.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
			 pbar.setVisibility(View.VISIBLE);
		     pagenum+=1;
			 GetNews();	
			}});
		listView.addFooterView(foodView);
	}
	
	public View getView()
	{
		return mainView;
	}
	
	private void GetNews()
	{
		// Both values are read from the yunvs_account preferences. A user id stored as the text
		// "null" is taken as logged out, and then no request is sent.
		String token=UserfulUtil.ReadSharedPerference(context, "yunvs_account", "token");
		String userid=UserfulUtil.ReadSharedPerference(context, "yunvs_account", "user_id");
		if(userid.equals("null"))
		{
			Log.d("message", "还没登陆，不能获取自选股资讯");
			linearfood.setVisibility(View.GONE);
			pbar.setVisibility(View.GONE);
			text_foot.setText("请先登录");
			listView.onRefreshComplete();
		}
		else{
		HttpClient.GetMyStockNews(token, userid, pagenum, Type, new AsyncHttpResponseHandler(){
		
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				// The refresh indicator is stopped and the footer is reset before parsing, so a
				// reply that fails to parse still leaves the list usable.
				listView.onRefreshComplete();
				linearfood.setClickable(false);
				pbar.setVisibility(View.GONE);
				text_foot.setText("更多");
				
			try{	
			pbar.setVisibility(View.GONE);
			JSONObject json=new JSONObject(content);
			String result=json.getString("result");
			if(result.equals("700"))
			{
				// onRefresh resets pagenum to 1, so a pull-down replaces the rows while footer
				// taps keep appending.
				if(pagenum==1)  listdata.clear();//第一页时清空数据集
				
				String news=json.getString("news");
				if(!news.equals("[]"))
				{
					
					ArrayList<HashMap<String, String>> list=jsonparse.JSONToList(news);
					 for(HashMap<String, String> m:list)
					 {
						listdata.add(m); 
					 }
					 text_foot.setText("更多");
					 linearfood.setClickable(true);
					 newsAdapter.notifyDataSetChanged();
					 // A short page marks the end: if HttpClient.PageNum were 10, a page of 4 rows
					 // shows the no-more text and swaps the footer listener for one that does
					 // nothing.
					 if(list.size()<HttpClient.PageNum) 
					 {
						text_foot.setText("没有更多了");
						linearfood.setClickable(false);
						linearfood.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View arg0)
							{
								
							}
						});
					 }
				}
				else
				{
					// An empty page adds no rows, but on page 1 the old rows were already cleared.
					// The footer then shows an empty message chosen by type.
					Toast.makeText(MyStockNewsList.this.context, "暂无消息", Toast.LENGTH_SHORT).show();
					if(Type==1)
						text_foot.setText("暂无相关内参消息");
					else if(Type==2)
						text_foot.setText("暂无相关公告");
					else if(Type==4)
						text_foot.setText("暂无相关新闻");
					else
						text_foot.setText("暂无收藏内参");
					linearfood.setClickable(false);
					newsAdapter.notifyDataSetChanged();
				}
			}
		  else if(result.equals("701"))
		     {
				Toast.makeText(MyStockNewsList.this.context, "令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
			 
		     }
			 else
			 {
				 Toast.makeText(MyStockNewsList.this.context, "请求错误", Toast.LENGTH_SHORT).show(); 
			 }
			  }catch (JSONException e) {e.printStackTrace();
			   text_foot.setText("下拉重新加载");}
			
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
			   // Failure shows the footer again, since the logged-out path may have hidden it, and
			   // asks for a pull-down retry.
			   linearfood.setVisibility(View.VISIBLE);	
			   pbar.setVisibility(View.GONE);
			   text_foot.setText("下拉重新加载");
			   listView.onRefreshComplete();
			}
		});	
		}
	}
	/**
	 * Runs after a one-second delay and reloads from page 1, which clears listdata.
	 */
	public void onRefresh() {
		// The Handler was built in the constructor with no Looper argument, so the reload is
		// posted to the thread that created this object.
		refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                action="up";
                pagenum=1;
                GetNews();
            }
        }, 1000);
		
	}
}
