/*
 * Shows a user's stocks and stock news on three ViewPager pages, with the same code-built tab row
 * as the market page. On the stock page, the action bar shows a drop-down of stock groups. Its
 * first entry means all stocks and its last opens SetStockGroup, while the entries between come
 * from the server through GetMyGroup. Picking an entry sets the group filter on MyStockList and
 * reloads it. Leaving page 0 hides the drop-down. GetMyGroup runs in onCreate and in each onResume
 * when a user is stored. myThread polls an update count every minute and posts to myHandler.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.fragment.MyStockList;
import com.torrovia.yunvs.fragment.MyStockNewsList;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************************
 * 获取，管理股票和筛选
 ***********************************************************************/

public class FragmentMyStock extends SherlockFragment
{
	private ActionBar actionBar;
	private SpinnerAdapter adapter;
	private MenuItem mSpinnerItem;
	private List<String> groupdata;			//分组名
	/**
	 * Filled from the server's group list. Row i belongs to drop-down entry i+1, because entry 0
	 * is the fixed "all" entry. It stays null until a successful response has a non-empty group
	 * list; until then only the two fixed entries exist, so no lookup into it can happen.
	 */
	private ArrayList<HashMap<String, String>> groupListData;		//	分组数据
	private ViewGroup group;
	private ViewPager pager;
	private ImageView[] img_inditcot;
	private int currentIndex;
	private TextView tabname;
	private TextView[] tabTitles;
	private List<View> mListViews;
	private MyStockList stocklistview;
	public String[] titulosPaginas = { "行情", "自选股新闻", "自选股内参"};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		groupdata = new ArrayList<String>();
		groupdata.add("全部");
		groupdata.add("分组管理");
		// The adapter wraps groupdata itself; GetMyGroup notifies it when it rebuilds the list.
		adapter =  new ArrayAdapter<String>(getSherlockActivity(), R.layout.item_groupliset, R.id.tv_name, groupdata);
		initActionBar();
		// A user_id equal to the text "null" counts as guest mode, and in that case no group
		// request is sent.
		if(UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs_account", "user_id").equals("null"))
		{
			Toast.makeText(getSherlockActivity(), "访客模式", Toast.LENGTH_SHORT).show();
			Log.d("message", "访客模式，无法获取分组情况");
		}
		else {
			GetMyGroup();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_mystock, null);
		mListViews = new ArrayList<View>();
		// Kept in a field because the drop-down callback and onResume both set its group and
		// reload it.
		stocklistview = new MyStockList(getSherlockActivity());
		
		MyStockNewsList kbview2 = new MyStockNewsList(getSherlockActivity(), 4);
		MyStockNewsList kbview3 = new MyStockNewsList(getSherlockActivity(), 1);
		
		// Page order must match titulosPaginas: the quote list is page 0, which is the only page
		// where the drop-down is shown.
		mListViews.add(stocklistview.getView());
		mListViews.add(kbview2.getView());
		mListViews.add(kbview3.getView());
		
		
		pager = (ViewPager) view.findViewById(R.id.testViewPager);
		pager.setAdapter(new MyPagerAdapter(mListViews));
		tabTitles = new TextView[mListViews.size()];
		img_inditcot = new ImageView[mListViews.size()];
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		for (int i = 0; i < mListViews.size(); i++)
		{
			final int curritem=i;
			LinearLayout linear_indictor = new LinearLayout(getSherlockActivity());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			linear_indictor.setLayoutParams(param);
			linear_indictor.setOrientation(LinearLayout.VERTICAL);
			
			img_inditcot[i] = new ImageView(getSherlockActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)(4* YunvsApp.density));
			img_inditcot[i].setLayoutParams(params);
			img_inditcot[i].setBackgroundColor(0xFF252525);
			
			tabname = new TextView(getSherlockActivity());
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			tabname.setLayoutParams(param2);
			tabname.setPadding(0,(int)(8* YunvsApp.density),0, (int)(8* YunvsApp.density));
			tabname.setGravity(Gravity.CENTER);
			tabTitles[i] = tabname;
			tabTitles[i].setText(titulosPaginas[i]);
			
			tabTitles[i].setBackgroundColor(Color.BLACK);
			tabTitles[i].setTextColor(Color.WHITE);
			
			tabTitles[i].setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				pager.setCurrentItem(curritem);			
			}
		});
		
			linear_indictor.addView(tabTitles[i]);
			linear_indictor.addView(img_inditcot[i]);
			group.addView(linear_indictor);
		}
		pager.setCurrentItem(0);
		img_inditcot[0].setBackgroundColor(0xFF193C72);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		return view;
	}

	private void initActionBar()
	{
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The drop-down shows groupdata through the adapter built in onCreate, so onCreate must
		// fill groupdata before this is called.
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener(){

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) 
			{
				// Positions map as follows. With groupdata [全部, A, B, 分组管理], position 3 opens
				// group management, 1 and 2 filter by groupListData rows 0 and 1, and 0 clears the
				// filter.
				if(itemPosition==groupdata.size()-1)
				{
					if(!UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs_account", "user_id").equals("null"))
					{
						// The selection is moved back to the first entry, so the management entry
						// does not stay shown as the current choice.
						actionBar.setSelectedNavigationItem(0);
						System.out.println("groupdata:"+String.valueOf(groupdata));
						Intent gointent=new Intent();
						gointent.setClass(getSherlockActivity(), SetStockGroup.class);
						// The List is cast so the Serializable overload of putExtra is used. The
						// whole list goes to SetStockGroup, including both fixed entries.
						gointent.putExtra("group_name", (Serializable)groupdata);
						startActivity(gointent);					
					}
					else {
						Toast.makeText(getSherlockActivity(), "请先登录", Toast.LENGTH_SHORT).show();
					}
				}
				else if(itemPosition!=0)
				{
					// The offset of one skips the "all" entry; position 2 reads row 1's group_id.
					stocklistview.setGroupId(groupListData.get(itemPosition-1).get("group_id").toString());
					stocklistview.getNews();
				}
				else 
				{
					// A null group id asks MyStockList for all stocks.
					stocklistview.setGroupId(null);
					stocklistview.getNews();
				}
				return false;
			}		
		});
	}
		
	/**
	 * List mode shows the group drop-down in the action bar.
	 */
	public void setActionMode(boolean isShowList)
	{
		if(isShowList)
		{
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}
		else
		{
			// Standard mode hides the group drop-down.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}			
	}

	/***********************************************
	 * 实现的ViewPage的适配器
	 ***********************************************/
	public class MyPagerAdapter extends PagerAdapter
	{
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return (titulosPaginas[position]);
		}

	}

	class GuidePageChangeListener implements OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			currentIndex = position;
			for (int i = 0; i < tabTitles.length; i++)
			{
	
			tabTitles[position].setBackgroundColor(Color.BLACK);
			tabTitles[position].setTextColor(Color.WHITE);
			img_inditcot[position].setBackgroundColor(0xFF193C72);

				if (position != i)
				{
				tabTitles[i].setTextColor(Color.WHITE);
				tabTitles[i].setBackgroundColor(Color.BLACK);
				img_inditcot[i].setBackgroundColor(0xFF252525);
				}
			}
			
			// Only the quote page shows the drop-down. The home icon is hidden on page 0 and shown
			// on pages 1 and 2.
			if (position != 0)
			{
				setActionMode(false);
			}
			else setActionMode(true);
			switch (position)
			{
			case 0:actionBar.setDisplayShowHomeEnabled(false);break;
			case 1:actionBar.setDisplayShowHomeEnabled(true);break;
			case 2:actionBar.setDisplayShowHomeEnabled(true);break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Requests the user's groups with the stored token and user_id, and rebuilds groupdata from
	 * the reply. notifyDataSetChanged runs after the try block whatever the result, so the
	 * drop-down always shows the current list. A network failure leaves groupdata unchanged.
	 */
	private void GetMyGroup()
	{
		HttpClient.GetMyStockGroup(UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs_account", "token"),
				UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs_account", "user_id"), 
				new AsyncHttpResponseHandler()
				{
					public void onSuccess(String content)
					{
						super.onSuccess(content);	
						// Resetting to the two fixed entries first keeps repeated calls (one per
						// onResume) from duplicating groups. On a "601", an error code or bad
						// JSON, only these two entries remain.
						groupdata.clear();
						groupdata.add("全部");
						groupdata.add("分组管理");
						try 
						{
							JSONObject json=new JSONObject(content);
							String result=json.getString("result");
							if(result.equals("600"))
							{
								// An empty group list comes back as the text "[]" and leaves just
								// the fixed entries.
								if(!json.getString("group").equals("[]"))
								{
									// The management entry is removed and appended again after the
									// names, so it stays last. For example, groups A and B give
									// [全部, A, B, 分组管理].
									groupdata.remove(groupdata.size()-1);
									groupListData=jsonparse.JSONToList(json.getString("group"));
									for (HashMap<String, String> l : groupListData) 
									{
										groupdata.add(l.get("group_name").toString());
									}
									groupdata.add("分组管理");
								}
								else {
									System.out.println("没有分组");
								}
							} 
							
							else if(result.equals("601"))
							{
								// "601" means the login check timed out; other codes besides "600"
								// get a generic error message.
								Toast.makeText(getSherlockActivity(), "验证超时，请重新登陆", Toast.LENGTH_SHORT).show();
							}
							
							else {
								Toast.makeText(getSherlockActivity(), "请求错误", Toast.LENGTH_SHORT).show();
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						((ArrayAdapter<String>) adapter).notifyDataSetChanged();
					}
					public void onFailure(Throwable error, String content)
					{
						super.onFailure(error, content);
					}

		});
	}

	/**
	 * Loops forever, sleeping a minute between rounds. On the first round with no stored
	 * time_secret, it stores the current time in seconds as both time_secret and time_notic and
	 * sends nothing. Later rounds send both times with the token and user_id.
	 */
	class myThread implements Runnable
	{
		public void run()
		{
			while (true)
			{
				if(UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs", "time_secret").equals("null"))
				{
					// Integer division drops the milliseconds; 90500 ms becomes 90.
					Long time=System.currentTimeMillis()/1000;
					UserfulUtil.SharedPerferencesCreat(getSherlockActivity(), "yunvs", "time_secret", String.valueOf(time));
					UserfulUtil.SharedPerferencesCreat(getSherlockActivity(), "yunvs", "time_notic", String.valueOf(time));
				}
				else 
				{
					HttpClient.GetUpdateNum(
							UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs_account", "token"),
							UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs_account", "user_id"),
							UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs", "time_secret"),
							UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs", "time_notic"), 
							new AsyncHttpResponseHandler() 
							{
								// The reply is read only in the failure callback. A "900" result
								// posts message 1 to myHandler, while "901" and any other value do
								// nothing.
								public void onFailure(Throwable error, String content) 
								{
									super.onFailure(error, content);
									JSONObject json;
									try {
										json = new JSONObject(content);
										String result=json.getString("result");
										if(result.equals("900"))
										{
											Message message = new Message();
							                message.what = 1;
							                myHandler.sendMessage(message);					                
										}
										else if (result.equals("901"))
										{
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								public void onSuccess(String content) 
								{
									super.onSuccess(content);
								}
					});
				}
				try
				{
					Thread.sleep(1000*60);
				} catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Created when the fragment is constructed, so it handles messages on that thread's looper.
	 * Messages 1 and 2 are accepted but cause no action beyond the base handler.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				break;
			case 2:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		// Each pause is reported to Umeng with the host activity, matching the onResume report.
		MobclickAgent.onPause(getSherlockActivity());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(getSherlockActivity());
		// Groups (not in guest mode, as in onCreate) and the stock list are reloaded on every
		// resume, which picks up changes made on the group management screen.
		if(!UserfulUtil.ReadSharedPerference(getSherlockActivity(), "yunvs_account", "user_id").equals("null"))
			GetMyGroup();
		stocklistview.getNews();
	}
	
}
