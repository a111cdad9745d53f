/*
 * Shows and edits a single chat push switch for the stored account. onCreate reads the token and
 * user id, attaches the box listener, then loads the current push setting and checks the box when
 * its chat value is "1". A later toggle sends "1" or "0" under "chat" through setPusthTalkSetting,
 * and the shared handler AR turns the reply code into a toast.
 */
package com.torrovia.yunvs;

import android.os.Bundle;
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

public class ActivityPushSettingTalk extends SherlockActivity implements OnCheckedChangeListener
{
	private String token;
	private String userid;
	private CheckBox check_talk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting_talk);
		initActionbar();
		check_talk = (CheckBox) findViewById(R.id.check_talk);
		// The listener is attached before the load; the load's reply detaches it while it sets the
		// box.
		check_talk.setOnCheckedChangeListener(this);
		token = UserfulUtil.ReadSharedPerference(this, "yunvs_account", "token");
		userid = UserfulUtil.ReadSharedPerference(this, "yunvs_account", "user_id");

		// The load goes through getPushStockSetting; the reply's "setting" object is parsed into
		// PushSetting, and only its chat field is read here.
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
					
					// Only "600" changes the box; "601" and any other code show a toast and leave
					// the layout default.
					if (result.equals("600"))
					{
						String setting = json.getString("setting");
						PushSetting pushSetting = JSON.parseObject(setting, PushSetting.class);
						// Only "1" counts as on. Any other value leaves the box unchecked. The loaded
						// value is shown without the listener, so it is not sent back.
						check_talk.setOnCheckedChangeListener(null);
						// getChat must return a non-null value for this equals call.
						if(pushSetting.getChat().equals("1"))
						{
							check_talk.setChecked(true);
						} else
						{
							check_talk.setChecked(false);
						}
						check_talk.setOnCheckedChangeListener(ActivityPushSettingTalk.this);
						
					} else if (result.equals("601"))
					{
						Toast.makeText(ActivityPushSettingTalk.this, "请求超时，请重新登陆", Toast.LENGTH_LONG).show();
					} else
					{
						Toast.makeText(ActivityPushSettingTalk.this, "请求参数出错", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					// A malformed body or a missing key is only printed, with no toast, and the
					// box keeps its default.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Clears the title and turns on the up arrow that onOptionsItemSelected handles by finishing.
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
	 * Shared by both toggle directions. It keeps no state and maps reply codes "600" to "605" to
	 * toasts; any other code shows nothing.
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
					Toast.makeText(ActivityPushSettingTalk.this, "设置成功", Toast.LENGTH_SHORT).show();
				} else if (result.equals("601"))
				{
					Toast.makeText(ActivityPushSettingTalk.this, "token失效", Toast.LENGTH_SHORT).show();
				} else if (result.equals("602"))
				{
					Toast.makeText(ActivityPushSettingTalk.this, "请求参数错误", Toast.LENGTH_SHORT).show();
				} else if (result.equals("603"))
				{
					Toast.makeText(ActivityPushSettingTalk.this, "行为不合法", Toast.LENGTH_SHORT).show();
				} else if (result.equals("604"))
				{
					Toast.makeText(ActivityPushSettingTalk.this, "没购买即时情报无权限修改", Toast.LENGTH_SHORT).show();
				} else if (result.equals("605"))
				{
					Toast.makeText(ActivityPushSettingTalk.this, "操作不合法", Toast.LENGTH_SHORT).show();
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
		// check_talk is the only box with this listener, so there is one case; any other id falls
		// through and sends no request.
		switch (buttonView.getId())
		{
			case R.id.check_talk:
				if(isChecked)
				{
					HttpClient.setPusthTalkSetting(token, userid, "1", "chat", AR);
				} else
				{
					HttpClient.setPusthTalkSetting(token, userid, "0", "chat", AR);
				}
				break;
		}

	}

}
