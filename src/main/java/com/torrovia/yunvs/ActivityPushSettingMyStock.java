/*
 * Lets the user switch push notifications for watched stocks on and off by category and pick one
 * of two time settings. onCreate wires six checkboxes and a time button, then requests the current
 * settings; the response sets the boxes and the button label. haveGetSet is raised only after that
 * response or a failure, and onCheckedChanged sends a change only while it is true, so the
 * setChecked calls made during loading do not echo back to the server. Every change request
 * reports through the shared AR handler, which shows a toast per result code.
 */
package com.torrovia.yunvs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class ActivityPushSettingMyStock extends SherlockActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox check_isd,check_news,check_ann,check_rpt,check_it,check_lhb;
	private Button but_time;
	/**
	 * Stays false until the settings request finishes, whether it succeeds or fails, and gates
	 * onCheckedChanged.
	 */
	private boolean haveGetSet = false; 
	
	
	//用户id
	private String userid;
	//用户认证后的token
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting_mystock);
		initActionbar();
		check_isd = (CheckBox) findViewById(R.id.check_isd);
		check_news = (CheckBox) findViewById(R.id.check_news);
		check_ann = (CheckBox) findViewById(R.id.check_ann);
		check_rpt = (CheckBox) findViewById(R.id.check_rpt);
		check_it = (CheckBox) findViewById(R.id.check_it);
		check_lhb = (CheckBox) findViewById(R.id.check_lhb);
		but_time = (Button) findViewById(R.id.but_push_time);
		
		check_isd.setOnCheckedChangeListener(this);
		check_news.setOnCheckedChangeListener(this);
		check_ann.setOnCheckedChangeListener(this);
		check_rpt.setOnCheckedChangeListener(this);
		check_it.setOnCheckedChangeListener(this);
		check_lhb.setOnCheckedChangeListener(this);
		
		// Read once here and reused by every request this screen makes.
		token = UserfulUtil.ReadSharedPerference(ActivityPushSettingMyStock.this, "yunvs_account", "token");
		userid = UserfulUtil.ReadSharedPerference(ActivityPushSettingMyStock.this, "yunvs_account", "user_id");
		
		but_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label tracks the current setting: "全天" goes with "2" and "仅开盘" with "1". A
				// tap sends the other value and swaps the label at once, before the server
				// answers, and is not gated by haveGetSet.
				if(but_time.getText().toString().equals("全天")){
					HttpClient.setPusthMyStockSetting(token, userid, "1", "setting", AR);
					but_time.setText("仅开盘");
				}else{
					HttpClient.setPusthMyStockSetting(token, userid, "2", "setting", AR);
					but_time.setText("全天");
				}
			}
		});

		HttpClient.getPushStockSetting(token, userid, new AsyncResponse(ActivityPushSettingMyStock.this){

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The flag still rises on failure so later taps are sent, though the boxes keep
				// their layout defaults.
				haveGetSet = true;
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					// On "600" each stk_ field turns its box on when it is "1" and off for any
					// other value.
					if(result.equals("600")){
						String setting = json.getString("setting");
						PushSetting pushSetting = JSON.parseObject(setting, PushSetting.class);
						if(pushSetting.getStk_isd().equals("1")){
							check_isd.setChecked(true);
						}else{
							check_isd.setChecked(false);
						}
						
						if(pushSetting.getStk_news().equals("1")){
							check_news.setChecked(true);
						}else{
							check_news.setChecked(false);
						}
						
						if(pushSetting.getStk_ann().equals("1")){
							check_ann.setChecked(true);
						}else{
							check_ann.setChecked(false);
						}
						
						if(pushSetting.getStk_rpt().equals("1")){
							check_rpt.setChecked(true);
						}else{
							check_rpt.setChecked(false);
						}
						
						if(pushSetting.getStk_it().equals("1")){
							check_it.setChecked(true);
						}else{
							check_it.setChecked(false);
						}
						
						if(pushSetting.getStk_lhb().equals("1")){
							check_lhb.setChecked(true);
						}else{
							check_lhb.setChecked(false);
						}
						
						// "2" shows "全天" and any other value shows "仅开盘", matching the button's
						// tap cycle.
						if(pushSetting.getStk_setting().equals("2")){
							but_time.setText("全天");
						}else{
							but_time.setText("仅开盘");
						}
					}else if(result.equals("601")){
						Toast.makeText(ActivityPushSettingMyStock.this, "请求超时，请重新登陆", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(ActivityPushSettingMyStock.this, "请求参数出错", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set only after every setChecked above, so those calls reach onCheckedChanged
				// while the flag is false and send nothing; it is also reached after a
				// JSONException.
				haveGetSet = true;
			}
			
		});
	}
	
	/**
	 * 初始化actionbar
	 */
	private void initActionbar(){
        getSupportActionBar().setTitle("");//取消任务栏上的标题
        getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_bag));
        getSupportActionBar().setIcon(R.drawable.actionicon);
        getSupportActionBar().setDisplayUseLogoEnabled(true);//自定义logo
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//左上角返回键
	}
	
	/**
	 * Shared handler for every setting change; as an instance field it is built with the activity,
	 * so it already exists when onCreate wires the requests. Codes 600 to 605 each show a toast,
	 * and any other code shows nothing.
	 */
	AsyncResponse AR = new AsyncResponse(ActivityPushSettingMyStock.this){
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
		
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			try {
				JSONObject json = new JSONObject(content);
				String result = json.getString("result");
				if(result.equals("600")){
					Toast.makeText(ActivityPushSettingMyStock.this, "设置成功", Toast.LENGTH_SHORT).show();
				}else if(result.equals("601")){
					Toast.makeText(ActivityPushSettingMyStock.this, "token失效", Toast.LENGTH_SHORT).show();
				}else if(result.equals("602")){
					Toast.makeText(ActivityPushSettingMyStock.this, "请求参数错误", Toast.LENGTH_SHORT).show();
				}else if(result.equals("603")){
					Toast.makeText(ActivityPushSettingMyStock.this, "行为不合法", Toast.LENGTH_SHORT).show();
				}else if(result.equals("604")){
					Toast.makeText(ActivityPushSettingMyStock.this, "没购买即时情报无权限修改", Toast.LENGTH_SHORT).show();
				}else if(result.equals("605")){
					Toast.makeText(ActivityPushSettingMyStock.this, "操作不合法", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box maps to a setting key (isd, news, ann, rpt, it, lhb) sent with "1" when checked
		// and "0" when cleared, e.g. checking check_news sends "1" for "news".
		if(haveGetSet){
			switch (buttonView.getId()) {
			case R.id.check_isd:
				if(isChecked){
					HttpClient.setPusthMyStockSetting(token, userid, "1", "isd", AR);
				}else{
					HttpClient.setPusthMyStockSetting(token, userid, "0", "isd", AR);
				}
				break;
			case R.id.check_news:
				if(isChecked){
					HttpClient.setPusthMyStockSetting(token, userid, "1", "news", AR);
				}else{
					HttpClient.setPusthMyStockSetting(token, userid, "0", "news", AR);
				}
				break;
			case R.id.check_ann:
				if(isChecked){
					HttpClient.setPusthMyStockSetting(token, userid, "1", "ann", AR);
				}else{
					HttpClient.setPusthMyStockSetting(token, userid, "0", "ann", AR);
				}
				break;
			case R.id.check_rpt:
				if(isChecked){
					HttpClient.setPusthMyStockSetting(token, userid, "1", "rpt", AR);
				}else{
					HttpClient.setPusthMyStockSetting(token, userid, "0", "rpt", AR);
				}
				break;
			case R.id.check_it:
				if(isChecked){
					HttpClient.setPusthMyStockSetting(token, userid, "1", "it", AR);
				}else{
					HttpClient.setPusthMyStockSetting(token, userid, "0", "it", AR);
				}
				break;
			case R.id.check_lhb:
				if(isChecked){
					HttpClient.setPusthMyStockSetting(token, userid, "1", "lhb", AR);
				}else{
					HttpClient.setPusthMyStockSetting(token, userid, "0", "lhb", AR);
				}
				break;

			default:
				break;
			}
		}
	}
	
}
