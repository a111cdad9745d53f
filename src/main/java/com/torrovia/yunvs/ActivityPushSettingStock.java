/*
 * Shows and edits two stock push switches and a push-time choice for the stored account. onCreate
 * reads the token and user id from the "yunvs_account" preferences, wires the listeners, then asks
 * the server for the current setting. A reply with result "600" fills both check boxes and the
 * button label. A later box toggle sends its own field ("s" or "b") with "1" or "0" through the
 * shared handler AR, which turns the reply code into a toast. A tap on the time button sends "1"
 * or "2" under "setting" and flips the label.
 */
package com.torrovia.yunvs;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.torrovia.yunvs.entity.PushSetting;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPushSettingStock extends SherlockActivity implements OnCheckedChangeListener
{

	/**
	 * token and userid are read once in onCreate and reused by every request this screen sends.
	 */
	private String token;
	private String userid;
	/**
	 * The button label doubles as the push-time state: the click handler picks the value to send
	 * by comparing the label text, so the label and the server value must stay in step.
	 */
	private Button but_time;
	private CheckBox check_S;
	private CheckBox check_B;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting_stock);
		initActionbar();
		check_S = (CheckBox) findViewById(R.id.check_S);
		check_B = (CheckBox) findViewById(R.id.check_B);
		but_time = (Button) findViewById(R.id.but_push_time);

		// The listeners are attached before the load below, whose reply detaches them while it
		// sets the boxes.
		check_S.setOnCheckedChangeListener(this);
		check_B.setOnCheckedChangeListener(this);

		token = UserfulUtil.ReadSharedPerference(this, "yunvs_account", "token");
		userid = UserfulUtil.ReadSharedPerference(this, "yunvs_account", "user_id");
		
		but_time.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Trace: label "全天" sends "1" and switches the label to "仅开盘"; any other label
				// sends "2" and switches it to "全天". This matches the load, which shows "全天" only
				// for setting "2".
				if(but_time.getText().toString().equals("全天"))
				{
					// No reply is shown, so a rejected change still leaves the new label on screen;
					// the handler only takes the answer, so the connection goes back to the pool.
					HttpClient.setPusthStockSetting(token, userid, "1", "setting", new AsyncResponse(ActivityPushSettingStock.this));
					but_time.setText("仅开盘");
				}
				else
				{
					HttpClient.setPusthStockSetting(token, userid, "2", "setting", new AsyncResponse(ActivityPushSettingStock.this));
					but_time.setText("全天");
				}
			}
		});

		// The current values are fetched once per creation. Until the reply arrives, the boxes and
		// the button show their layout defaults, so a tap before then sends a change based on
		// those defaults.
		HttpClient.getPushStockSetting(token, userid, new AsyncResponse(this)
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				try
				{
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					
					// Only "600" touches the views; "601" and every other code show a toast and
					// leave the layout defaults in place.
					if (result.equals("600"))
					{
						String setting = json.getString("setting");
						PushSetting pushSetting = JSON.parseObject(setting, PushSetting.class);
						// The loaded values are shown without the listener, so they are not sent back.
						check_S.setOnCheckedChangeListener(null);
						check_B.setOnCheckedChangeListener(null);
						// Only "1" counts as on, so "0" or any other value unchecks the box; the
						// getter's value must be non-null for the equals call.
						if(pushSetting.getIsd_s().equals("1"))
						{
							check_S.setChecked(true);
						} else
						{
							check_S.setChecked(false);
						}
						
						if(pushSetting.getIsd_b().equals("1"))
						{
							check_B.setChecked(true);
						} else
						{
							check_B.setChecked(false);
						}
						check_S.setOnCheckedChangeListener(ActivityPushSettingStock.this);
						check_B.setOnCheckedChangeListener(ActivityPushSettingStock.this);
						
						// Setting "2" shows "全天"; anything else, including "1", shows "仅开盘".
						if(pushSetting.getIsd_setting().equals("2"))
						{
							but_time.setText("全天");
						} 
						else
						{
							but_time.setText("仅开盘");
						}
						
					} else if (result.equals("601"))
					{
						Toast.makeText(ActivityPushSettingStock.this, "请求超时，请重新登陆", Toast.LENGTH_LONG).show();
					} else
					{
						Toast.makeText(ActivityPushSettingStock.this, "请求参数出错", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					// A malformed body or a missing "result" or "setting" key is only printed; no
					// toast appears and the screen keeps its defaults.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Clears the title and turns on the up arrow, which onOptionsItemSelected handles by
	 * finishing.
	 */
	private void initActionbar()
	{
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bag));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default :
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * One handler object serves every check-box request and keeps no per-request state; it only
	 * maps the reply code to a toast. Codes outside "600" to "605" show nothing.
	 */
	AsyncResponse AR = new AsyncResponse(this)
	{
		@Override
		public void onFailure(Throwable error, String content)
		{
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			try
			{
				JSONObject jsonobj = new JSONObject(content);
				String result = jsonobj.getString("result");
				if (result.equals("600"))
				{
					Toast.makeText(ActivityPushSettingStock.this, "设置成功", Toast.LENGTH_SHORT).show();
				} else if (result.equals("601"))
				{
					Toast.makeText(ActivityPushSettingStock.this, "token失效", Toast.LENGTH_SHORT).show();
				} else if (result.equals("602"))
				{
					Toast.makeText(ActivityPushSettingStock.this, "请求参数错误", Toast.LENGTH_SHORT).show();
				} else if (result.equals("603"))
				{
					Toast.makeText(ActivityPushSettingStock.this, "行为不合法", Toast.LENGTH_SHORT).show();
				} else if (result.equals("604"))
				{
					Toast.makeText(ActivityPushSettingStock.this, "没购买即时情报无权限修改", Toast.LENGTH_SHORT).show();
				} else if (result.equals("605"))
				{
					Toast.makeText(ActivityPushSettingStock.this, "操作不合法", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Each box sends only its own field: check_S as "s", check_B as "b", each with "1" when
		// checked and "0" when unchecked.
		switch (buttonView.getId())
		{
			case R.id.check_S:
				if(isChecked)
				{
					HttpClient.setPusthStockSetting(token, userid, "1", "s", AR);
				} else
				{
					HttpClient.setPusthStockSetting(token, userid, "0", "s", AR);
				}
				break;
			case R.id.check_B:
				if(isChecked)
				{
					HttpClient.setPusthStockSetting(token, userid, "1", "b", AR);
				} else
				{
					HttpClient.setPusthStockSetting(token, userid, "0", "b", AR);
				}
				break;
		}
		
	}

}
