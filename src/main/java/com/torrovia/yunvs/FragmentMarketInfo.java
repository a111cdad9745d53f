/*
 * Shows four pages of market information in a ViewPager, with a row of tabs above it that is built
 * in code. onCreateView puts the views of two InfoCenter instances ("b", then "s"), a ToPredict
 * and a MyStockNewsList in one list. That list feeds MyPagerAdapter and sets how many tabs are
 * built. Each tab is a title plus a thin indicator bar, and tapping it moves the pager.
 * GuidePageChangeListener recolours the bars as pages change. onPause and onResume forward the
 * host activity to Umeng analytics.
 */
package com.torrovia.yunvs;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.fragment.InfoCenter;
import com.torrovia.yunvs.fragment.MyStockNewsList;
import com.torrovia.yunvs.fragment.ToPredict;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentMarketInfo extends SherlockFragment
{
	private ViewGroup group;
	private ViewPager pager;
	private ImageView[] img_inditcot;
	private int currentIndex;
	private TextView tabname;
	private TextView[] tabTitles;
	private List<View> mListViews;
	/**
	 * Entry i labels page i both in the tab row and in getPageTitle, so the order must follow
	 * mListViews (B before S). The array must have at least as many entries as there are pages, or
	 * indexing it throws ArrayIndexOutOfBoundsException.
	 */
	public String[] titulosPaginas = { "B类情报", "S类情报", "盘前预测","我的收藏"};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_mystock, null);
		mListViews = new ArrayList<View>();
		InfoCenter infoViewS = new InfoCenter(getSherlockActivity(), "s");
		InfoCenter infoViewB = new InfoCenter(getSherlockActivity(), "b");
		ToPredict toPredict = new ToPredict(getSherlockActivity());
		MyStockNewsList collectView = new MyStockNewsList(getSherlockActivity(), 3);
		// The order of these adds fixes each page index: 0 is B, 1 is S, 2 is the prediction view
		// and 3 is the collection list.
		mListViews.add(infoViewB.getView());
		mListViews.add(infoViewS.getView());
		mListViews.add(toPredict.getView());
		mListViews.add(collectView.getView());
		
		// The S and B pages are asked to load at creation; the others load from their constructors.
		infoViewS.getNews();
		infoViewB.getNews();
	
		pager = (ViewPager) view.findViewById(R.id.testViewPager);
		pager.setAdapter(new MyPagerAdapter(mListViews));
		tabTitles = new TextView[mListViews.size()];
		img_inditcot = new ImageView[mListViews.size()];
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		for (int i = 0; i < mListViews.size(); i++)
		{
			// A final copy of i, because the anonymous listener can only capture final locals;
			// each tab then jumps to its own page rather than to the loop's last value.
			final int curritem=i;
			LinearLayout linear_indictor = new LinearLayout(getSherlockActivity());
			// Zero width with weight 1 splits the group's width equally, so with four pages each
			// tab gets a quarter.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			linear_indictor.setLayoutParams(param);
			linear_indictor.setOrientation(LinearLayout.VERTICAL);
			
			img_inditcot[i] = new ImageView(getSherlockActivity());
			// The bar height is 4 dp converted to pixels and truncated by the int cast; at density
			// 1.5 this gives 6 px, and the 8 dp title padding gives 12 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)(4* YunvsApp.density));
			img_inditcot[i].setLayoutParams(params);
			// Every bar starts in 0xFF252525, the unselected colour; 0xFF193C72 marks the selected
			// page.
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
		// The page listener is attached only after this call, so the first page's bar is
		// highlighted by hand here.
		pager.setCurrentItem(0);
		img_inditcot[0].setBackgroundColor(0xFF193C72);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		return view;
	}

	private void initActionBar()
	{
		@SuppressWarnings("unused")
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
	}

	/***********************************************
	 * 实现的ViewPage的适配器
	 ***********************************************/
	public class MyPagerAdapter extends PagerAdapter
	{
		/**
		 * The same list object that the fragment built, so pages are the prebuilt views and are
		 * never inflated here.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		/**
		 * Detaches the page's view from the pager only; the list keeps it, so instantiateItem can
		 * add it again later.
		 */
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

		/**
		 * Adds the stored view and returns that same view as the page key; isViewFromObject relies
		 * on this by comparing identity.
		 */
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

		/**
		 * Returning null saves no pager state, and restoreState ignores whatever it is given.
		 */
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

	/**
	 * Only onPageSelected acts; scroll progress and state changes are ignored.
	 */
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
			System.out.println(";;;fjgfdgjarg0::"+position);
			
			// When the loop ends, the selected page's bar has the highlight colour and every other
			// bar is reset. Titles stay white on black, so only the bar shows the selection. For
			// position 2, bar 2 is highlighted and bars 0, 1 and 3 are reset.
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
	
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Each pause is reported to Umeng with the host activity, matching the onResume report
		// below.
		MobclickAgent.onPause(getSherlockActivity());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(getSherlockActivity());
	}
	
}
