/*
 * Builds one tab page of information about a single stock code. The constructor inflates a list,
 * picks an adapter by the numeric type, adds a footer row that works as a tap-to-load-more button,
 * and for some types starts the first request. getInfo dispatches on the type to one of five
 * request methods. Each of these parses the JSON reply, appends rows to the shared listdata that
 * the chosen adapter shows, and updates the footer. pageNum and listdata persist across requests:
 * a footer tap raises pageNum and calls getInfo again. After rows arrive, a message to myHandler
 * makes setHeight resize the outer ViewPager to fit the list.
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
import com.torrovia.yunvs.ThemeActivity;
import com.torrovia.yunvs.adapter.MyStockNewsListAdapter;
import com.torrovia.yunvs.adapter.MyStockNoticListAdapter;
import com.torrovia.yunvs.adapter.MyStockThemeListAdapter;
import com.torrovia.yunvs.adapter.MyStockWarmListAdapter;
import com.torrovia.yunvs.diywidget.DiyListView;
import com.torrovia.yunvs.diywidget.ScrollViewExtend;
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

public class StockNews implements StockInfoInterface{
	private Context context;
	private List<View> mListViews;
	private int height = 0;
	private View foodView;
	private LinearLayout linearfood;
	private ProgressBar pbar;
	private TextView text_foot;
	private ViewPager pager;
	private String stockCode;
	
	private int windowsHeight;
	private ScrollViewExtend scrollView;
	//0为情报，1为公告,2为题材，3为异动，4为研报,5为传闻,6为头条
	private int type = 0;
	/**
	 * Page to request next; it starts at 1 and only the footer click raises it. getInfo treats
	 * page 1 as a fresh load and clears listdata.
	 */
	public int pageNum = 1;
	/**
	 * When false, getWarm, getTheme and getNotic skip the resize message, while getInsider and
	 * getTopNews resize regardless.
	 */
	public Boolean canSetHeight = false;
	// 适配器
	private MyStockNewsListAdapter adapter;
	private MyStockNoticListAdapter noticeAdapter;
	private MyStockThemeListAdapter themeAdapter;
	private MyStockWarmListAdapter warmAdapter;
	public View mainView;
	private DiyListView listView;
	/**
	 * Rows shared by the adapter and the click handler; callbacks add to this same list in place,
	 * so the adapter shows them after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> listdata;
	
	public StockNews() {
	}
	
	public StockNews(Context context, ViewPager pager,int type,String stockCode,int windowsHeight,ScrollViewExtend scrollView) {
		this.context = context;
		this.pager=pager;
		this.type=type;
		this.stockCode=stockCode;
		this.windowsHeight = windowsHeight;
		this.scrollView = scrollView;
		mainView = LayoutInflater.from(context).inflate(R.layout.fragment_news, null);
		listView=(DiyListView) mainView.findViewById(R.id.list_news);
		listdata=new ArrayList<HashMap<String,String>>();
		// The footer is added before setAdapter below, since older platform versions reject
		// addFooterView once an adapter is set; for type 3 it is removed again, so that list has
		// no load-more row.
		initFootView();
		if(type == 0){
			adapter=new MyStockNewsListAdapter(context, listdata,0);
			listView.setAdapter(adapter);
		}else if(type == 1 || type == 4|| type == 5 || type == 6){
			noticeAdapter=new MyStockNoticListAdapter(context, listdata);
			listView.setAdapter(noticeAdapter);
		}else if(type == 2){
			themeAdapter=new MyStockThemeListAdapter(context, listdata);
			listView.setAdapter(themeAdapter);			
		}else if(type == 3){
			warmAdapter=new MyStockWarmListAdapter(context, listdata);
			listView.setAdapter(warmAdapter);
			listView.removeFooterView(foodView);
		}
		// Only types 0 and 6 load here; any other type shows no rows until getInfo is called.
		if(type == 0 || type == 6)		getInfo(type);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// With no header row, the footer sits at position listdata.size(), so this check
				// keeps footer taps from indexing past the rows; rows of type 3 open nothing.
				if(position != listdata.size() && StockNews.this.type != 3){
					if(StockNews.this.type == 2){//题材
						Intent gointent=new Intent();
						gointent.setClass(StockNews.this.context, ThemeActivity.class);
						gointent.putExtra("id", listdata.get(position).get("id"));
						StockNews.this.context.startActivity(gointent);
					}else{
						Intent gointent=new Intent();
						gointent.setClass(StockNews.this.context, NewsPaper.class);
						gointent.putExtra("id", listdata.get(position).get("id"));
						// NewsPaper gets 1 for type 0 and 2 for every other type that reaches here
						// (1, 4, 5 and 6).
						if(StockNews.this.type == 0){
							gointent.putExtra("type", 1);//type为1表情报
						}else{
							gointent.putExtra("type", 2);//type为2表公告
						}
						StockNews.this.context.startActivity(gointent);
					}
				}
			}
		});
	}
	
	// 初始化尾部动态条目
	private void initFootView() {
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
				// The page number rises before the request, so getInfo sees a page above 1, keeps
				// the existing rows and the reply is appended.
				pageNum += 1;
				getInfo(type);
			}
		});
		
		listView.addFooterView(foodView);
	}

	//表明已到底部
	private void noMore(int type) {
		// an empty page after the first one also means no more, not no news at all
		if(type == 1 || pageNum > 1){
			// The argument is 1 for a short page and 2 for an empty one. Example: an empty reply
			// on page 1 of a type 2 page takes the else branch and shows the no-theme text, while
			// a short reply on any page lands here.
			pbar.setVisibility(View.GONE);
			text_foot.setText("暂无更多消息");
			// Turning off clicks stops further taps from raising pageNum past the last page.
			linearfood.setClickable(false);
		}else{
			pbar.setVisibility(View.GONE);
			if(this.type == 2){
				text_foot.setText("该个股暂无题材");
			}else{
				text_foot.setText("最近30日无相关消息");
			}
			linearfood.setClickable(false);
		}
	}
	
	//获取信息：情报type为0，公告type为1，题材type为2，异动type为3，研报type为4，传闻type为5，头条type为6
	public void getInfo(int type){
		// Clearing happens before the request is sent, so on page 1 the old rows are dropped at
		// once and refilled when the reply comes; a type outside 0 to 6 still clears here but
		// sends nothing.
		if(pageNum == 1)	listdata.clear();
		switch(type){
			case 0:	getInsider();break;//情报
			// Types 1, 4 and 5 all use getNotic, told apart only by the category string forwarded
			// to HttpClient.getStockNews.
			case 1:	getNotic("1");break;//公告
			case 2: getTheme();break;//题材
			case 3: getWarm();break;//异动
			case 4:	getNotic("2");break;//研报
			case 5:	getNotic("3");break;//传闻
			case 6:	getTopNews();break;//头条
		}
	}
	private void getWarm() {
		// Sends the stored token, user id and stock code but no page number, so each call asks for
		// the same list.
		HttpClient.getStockWarm(UserfulUtil.ReadSharedPerference(
				context, "yunvs_account", "token"),
				UserfulUtil.ReadSharedPerference(
						context, "yunvs_account", "user_id"),
						stockCode,
				new AsyncResponse(context) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Only a reply whose result equals the expected code is handled; any
							// other code, or a JSONException, leaves the rows and footer as they
							// were.
							JSONObject json = new JSONObject(content);
							// 加载数据
							if (json.getString("result")
									.equals("170")) {
								
								// An empty list is spotted by its raw text "[]" before any
								// parsing.
								if (!json.getString(
										"tips")
										.equals("[]")) {
									ArrayList<HashMap<String, String>> list = jsonparse
											.JSONToList(json
													.getString("tips"));
									// A page shorter than HttpClient.PageNum is the last one: with
									// a page size of 10, a reply of 7 rows calls noMore(1), while
									// exactly 10 rows set the footer to 更多 for another tap.
									if(list.size()<HttpClient.PageNum){
										noMore(1);
									}else{
										text_foot.setText("更多");
										pbar.setVisibility(View.GONE);
									}
									for (HashMap<String, String> m : list) {
										listdata.add(m);
									}
									warmAdapter.notifyDataSetChanged();
									if(canSetHeight){
										// setHeight runs later as a handler message instead of
										// being called inline here.
										Message message = new Message();
										message.what = 1;
										myHandler.sendMessage(message);
									}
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

	private void getTheme() {
		// Same flow as getWarm, but paged by pageNum and reading the theme array.
		HttpClient.getStockTheme(UserfulUtil.ReadSharedPerference(
				context, "yunvs_account", "token"),
				UserfulUtil.ReadSharedPerference(context,
						"yunvs_account", "user_id"),
						stockCode,pageNum,
				new AsyncResponse(context) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// 加载数据
							if (json.getString("result")
									.equals("160")) {
								
								if (!json.getString(
										"theme")
										.equals("[]")) {
									ArrayList<HashMap<String, String>> list = jsonparse
											.JSONToList(json
													.getString("theme"));
									if(list.size()<HttpClient.PageNum){
										noMore(1);
									}else{
										text_foot.setText("更多");
										pbar.setVisibility(View.GONE);
									}
									for (HashMap<String, String> m : list) {
										listdata.add(m);
									}
									System.out.println("listdatalistdatalistdata:"+listdata);
									themeAdapter.notifyDataSetChanged();
									if(canSetHeight){
										Message message = new Message();
										message.what = 1;
										myHandler.sendMessage(message);
									}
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

	private void getNotic(String type) {
		// The category string goes to the server, while the adapter and click handling still
		// follow the type field.
		HttpClient.getStockNews(UserfulUtil.ReadSharedPerference(
				context, "yunvs_account", "token"),
				UserfulUtil.ReadSharedPerference(context,
						"yunvs_account", "user_id"), stockCode,
						pageNum,type,new AsyncResponse(context) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// 加载数据
							if (json.getString("result")
									.equals("150")) {
								
								if (!json.getString(
										"news")
										.equals("[]")) {
									ArrayList<HashMap<String, String>> list = jsonparse
											.JSONToList(json
													.getString("news"));
									if(list.size()<HttpClient.PageNum){
										noMore(1);
									}else{
										text_foot.setText("更多");
										pbar.setVisibility(View.GONE);
									}
									for (HashMap<String, String> m : list) {
										listdata.add(m);
									}
									System.out.println("listdatalistdatalistdata公告:"+listdata);
									noticeAdapter.notifyDataSetChanged();
									if(canSetHeight){
										Message message = new Message();
										message.what = 1;
										myHandler.sendMessage(message);
									}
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
	

	private void getInsider() {
		HttpClient.getStockInsider(UserfulUtil.ReadSharedPerference(
				context, "yunvs_account", "token"),
				UserfulUtil.ReadSharedPerference(context,"yunvs_account", "user_id"), stockCode,
				pageNum,new AsyncResponse(context) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// 加载数据
							if (json.getString("result").equals("140")) {
								
								if (!json.getString("secret").equals("[]")) {
									ArrayList<HashMap<String, String>> list = jsonparse.JSONToList(json.getString("secret"));
									if(list.size()<HttpClient.PageNum){
										noMore(1);
									}else{
										text_foot.setText("更多");
										pbar.setVisibility(View.GONE);
									}
									for (HashMap<String, String> m : list) {
										listdata.add(m);
									}
									System.out.println("listdatalistdatalistdata情报:"+listdata);
									// Unlike getWarm, getTheme and getNotic, this path resizes the
									// pager even when canSetHeight is false.
									adapter.notifyDataSetChanged();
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
	
	private void getTopNews() {
		// Top news is requested by page alone, with no token, user id or stock code.
		HttpClient.getStockTopNews(
				pageNum, new AsyncResponse(
						context) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(
									content);
							// 加载数据
							if (json.getString("result")
									.equals("290")) {
								
								if (!json.getString(
										"news")
										.equals("[]")) {
									ArrayList<HashMap<String, String>> list = jsonparse
											.JSONToList(json
													.getString("news"));
									if(list.size()<HttpClient.PageNum){
										noMore(1);
									}else{
										text_foot.setText("更多");
										pbar.setVisibility(View.GONE);
									}
									for (HashMap<String, String> m : list) {
										listdata.add(m);
									}
									System.out.println("listdatalistdatalistdata头条:"+listdata);
									// Top news is shown through the same adapter as notices; type
									// 6 sets noticeAdapter in the constructor.
									noticeAdapter.notifyDataSetChanged();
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
		// Below half the window, the pager gets two thirds of the window; otherwise it matches the
		// list. Example with windowsHeight 1800: a 600-pixel list is under 900, so the pager gets
		// 1200; a 1500-pixel list gives the pager 1500. Multiplying before dividing keeps integer
		// rounding small, e.g. 1000*2/3 is 666.
		if(listView.getHeight() < windowsHeight/2){
			pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (windowsHeight*2)/3));
		}else{
			pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listView.getHeight()));
		}
	}
	
	/**
	 * Required by StockInfoInterface; there is nothing to finish here.
	 */
	@Override
	public void pullRefreshFinish() {

	}
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds this object;
	 * message code 1 runs setHeight and other codes are ignored.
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
