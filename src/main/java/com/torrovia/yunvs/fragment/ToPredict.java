/*
 * Shows a pull-to-refresh list of prediction news under a fixed header, loaded one page at a time.
 * getNews delegates to getSecret, which requests pagenum with token and userid through HttpClient
 * and fills listdata, the list the adapter reads. A short or empty page turns the footer into a
 * no-more label. Tapping an openable row starts NewsPaper with its urlid.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.yunvs.NewsPaper;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.adapter.MyStockNewsListAdapter;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ToPredict extends BaseListView {
	private MyStockNewsListAdapter listAdapter;

	public ToPredict(Context context) {
		super(context);
		this.context = context;
		listAdapter = new MyStockNewsListAdapter(context, listdata, 0);
		pbar.setVisibility(View.GONE);
		LinearLayout linear_head = (LinearLayout) mainView
				.findViewById(R.id.linear_head_news);
		TextView text_head = (TextView) mainView
				.findViewById(R.id.tv_head_title);
		linear_head.setVisibility(View.VISIBLE);
		text_head.setText("精准预测每日中小板及创业板指数涨跌");
		setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are opened only when their "unclick" value is "0"; position 0 is the pull
				// header, so the row checked and opened is the entry before the position, and the
				// position after the last row is the footer.
				if (position > 0 && position <= listdata.size()
						&& listdata.get(position - 1).get("unclick").equals("0")) {
					Intent gointent = new Intent();
					gointent.setClass(ToPredict.this.context, NewsPaper.class);
					gointent.putExtra("id", listdata.get(position - 1).get("urlid"));
					gointent.putExtra("type", 1);
					context.startActivity(gointent);
				}
			}
		});
	}

	
	@Override
	public void getNews() {
		getSecret();
	}
	
	// 请求预测资讯列表，结果按页追加到 listdata
		private void getSecret() {
			HttpClient.getInformationToPredict(token, userid, pagenum,
					new AsyncResponse(context) {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							// Ends the pull-refresh before parsing, so the spinner stops even when
							// the body is not valid JSON.
							listView.onRefreshComplete();
							try {
								pbar.setVisibility(View.GONE);
								JSONObject json = new JSONObject(content);
								String result = json.getString("result");

								// Only result "180" touches the list; "181" and any other code
								// just toast and leave listdata unchanged.
								if (result.equals("180")) {
									// Page 1 replaces the rows; later pages append, e.g. pagenum 2
									// adds after page 1's rows.
									if (pagenum == 1) {
										listdata.clear();
									}
									String news = json.getString("news");
									// Emptiness is tested on the raw JSON text, so only the exact
									// string "[]" skips parsing.
									if (!news.equals("[]")) {
										ArrayList<HashMap<String, String>> list = jsonparse
												.JSONToList(news);
										// Fewer rows than HttpClient.PageNum marks the last page:
										// with PageNum 10 and 7 rows, the footer becomes
										// unclickable, yet the 7 rows are still added.
										if (list.size() < HttpClient.PageNum) {
											foodView.setClickable(false);
											pbar.setVisibility(View.GONE);
											text_foot.setText("没有更多了");
										}
										for (HashMap<String, String> m : list) {
											listdata.add(m);
										}
										listAdapter.notifyDataSetChanged();
									} else {
										Toast.makeText(context, "暂无消息",
												Toast.LENGTH_SHORT).show();
										foodView.setClickable(false);
										pbar.setVisibility(View.GONE);
										text_foot.setText("没有更多了");
										// Notify still runs because page 1 was cleared above, so
										// an empty first page shows an empty list.
										listAdapter.notifyDataSetChanged();
									}
								} else if (result.equals("181")) {
									Toast.makeText(context, "令牌失效，请重新登录",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "请求错误",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// The parent shows the network-error toast; here the refresh, progress
							// bar and footer text are reset.
							super.onFailure(error, content);
							listView.onRefreshComplete();
							pbar.setVisibility(View.GONE);
							text_foot.setText("更新");
						}
					});
		}
}
