/*
 * Shows a paged, pull-to-refresh list of information-center news for one type, driving the
 * listView, listdata, pagenum, footer and progress bar it inherits from BaseListView. Requests
 * made by getNews go through getSecret to HttpClient.getInformationCenter with the token, user id,
 * type and page number; a "180" reply appends the parsed "news" rows, clearing the list first when
 * pagenum is 1. Pulling down waits one second, resets to page 1 and reloads. Tapping a row opens
 * NewsPaper with that row's "urlid".
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.yunvs.NewsPaper;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.adapter.MyStockNewsListAdapter;
import com.torrovia.yunvs.diywidget.PullToRefreshListView;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCenter extends BaseListView implements PullToRefreshListView.OnRefreshListener {

	private MyStockNewsListAdapter listAdapter;

	private Handler refreshHandler;
	private String classType;

	public InfoCenter(Context ctx, String type) {
		super(ctx);
		context = ctx;
		classType = type;
		action = "down";
		refreshHandler = new Handler();
		listAdapter = new MyStockNewsListAdapter(ctx, listdata, 0);
		pbar.setVisibility(View.GONE);
		setAdapter(listAdapter);
		listView.setOnRefreshListener(this);
		LinearLayout linear_head = (LinearLayout) mainView.findViewById(R.id.linear_head_news);
		TextView text_head = (TextView) mainView.findViewById(R.id.tv_head_title);
		linear_head.setVisibility(View.VISIBLE);
		// Only the exact stored string "1" counts as purchased; any other value shows the
		// not-purchased message.
		if(UserfulUtil.ReadSharedPerference(ctx, "yunvs_account", "is_vip").equals("1"))
			text_head.setText("您已购买【即时情报】服务，可浏览S类情报");
		else
			text_head.setText("您未购买【即时情报】服务，只可浏览B类情报");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// skip the pull-to-refresh header and the footer
				position = position - 1;
				// The list's first position is the refresh header: tapping the first news row
				// gives position 1, which becomes index 0, while the footer arrives as
				// listdata.size() + 1 and becomes listdata.size().
				if (position == -1 || position == listdata.size())
					return;
				Intent gointent = new Intent();
				gointent.setClass(context, NewsPaper.class);
				gointent.putExtra("id", listdata.get(position).get("urlid"));
				gointent.putExtra("type", 1);
				context.startActivity(gointent);
			}

		});
	}

	/*
	 * 显示资讯
	 */
	@Override
	public void getNews() {
		// BaseListView's constructor calls this before classType is set: no untyped request
		if (classType != null)
			getSecret();
	}

	// 获得商业机密
	private void getSecret() {
		HttpClient.getInformationCenter(token, userid, classType, pagenum, new AsyncResponse(context) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The refresh indicator is closed on both success and failure so the pull header
				// does not stay spinning.
				listView.onRefreshComplete();
				try {
					pbar.setVisibility(View.GONE);
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					if (result.equals("180")) { // 获取信息中心成功
						text_foot.setText("更多");
						// Page 1 means a first load or a pull-down refresh, so old rows are
						// dropped before appending; with 20 rows shown, a refresh returning 10
						// leaves 10, while later pages add to the end.
						if (pagenum == 1) {
							listdata.clear();
						}
						String news = json.getString("news");
						if (!news.equals("[]")) {
							ArrayList<HashMap<String, String>> data = jsonparse.JSONToList(news);
							// A page shorter than HttpClient.PageNum is taken as the last: the
							// footer stops being clickable and reads "没有更多了". If the last page
							// happens to be full, the footer stays clickable and the next request
							// returns "[]", which takes the else branch below.
							if (data.size() < HttpClient.PageNum) {
								foodView.setClickable(false);

								pbar.setVisibility(View.GONE);
								text_foot.setText("没有更多了");
							}
							for (HashMap<String, String> m : data) {
								listdata.add(m);
							}
							listAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "暂无消息", Toast.LENGTH_SHORT).show();
							foodView.setClickable(false);
							pbar.setVisibility(View.GONE);
							text_foot.setText("没有更多了");
							listAdapter.notifyDataSetChanged();
						}
					} else if (result.equals("181")) {
						// For "181" and any other code the loaded rows and the footer are left as
						// they were; only a toast is shown.
						Toast.makeText(context, "令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				listView.onRefreshComplete();
				pbar.setVisibility(View.GONE);
				// The rows already loaded are kept and the footer clickability is not changed, so
				// the footer can be used to retry.
				text_foot.setText("更新");
			}
		});

	}

	@Override
	public void onRefresh() {
		// The delayed Runnable runs on the Handler made in the constructor; resetting pagenum to 1
		// there makes onSuccess clear listdata before adding the first page.
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				action = "up";
				pagenum = 1;
				getNews();// 显示资讯
			}
		}, 1000);
	}
}
