/*
 * Lets the user enter a code and checks it with the server for the stored user id. Blank input on
 * the OK tap gets a toast; otherwise the text is sent with type "3" to getWelcomeNum. The reply
 * code picks a popup: "370" stores the feedback text and shows the success popup, while "371" to
 * "373" set the faile message and show the failure popup. The fields feed and faile carry text
 * from the reply handler to the popup methods, so each is set before its popup is built. Leaving
 * through a popup or the up arrow starts TabMainActivity and finishes this screen.
 */
package com.torrovia.yunvs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.PopProgressBar;
import com.torrovia.yunvs.util.UserfulUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWelcomeInput extends SherlockActivity
{
	EditText editText;
	InputMethodManager imm;
	/**
	 * Holds the reply's "feedback" text for ShowSuccessWindow, which needs it non-null; the "370"
	 * branch sets it before that call.
	 */
	String feed = null;
	/**
	 * Failure message for ShowWelcomeNumFaile; a null or empty value keeps the popup's layout
	 * text.
	 */
	String faile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_num_input);
		initActionBar();
		Button but_ok = (Button) findViewById(R.id.but_ok);
		editText = (EditText) findViewById(R.id.edit_key);

		but_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    System.out.println("xxxxx"+UserfulUtil.ReadSharedPerference(ActivityWelcomeInput.this, "yunvs_account", "user_id")) ;
				// Whitespace-only input counts as empty, yet the untrimmed text is what gets sent.
				if(editText.getText().toString().trim().equals(""))
				{
					Toast.makeText(ActivityWelcomeInput.this, "请求内容不能为空", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A new PopProgressBar is made on each tap, and both callbacks call displayPop
					// on it.
					final PopProgressBar pbar = new PopProgressBar(ActivityWelcomeInput.this, R.id.linear);
					 // The user id is read again from the preferences on each tap rather than kept
					 // in a field.
					 HttpClient.getWelcomeNum(UserfulUtil.ReadSharedPerference(ActivityWelcomeInput.this, "yunvs_account", "user_id"), "3", editText.getText().toString(), new AsyncHttpResponseHandler()
					 {
						 
						 @Override
						 public void onSuccess(String content)
						 {
						     super.onSuccess(content);
						     pbar.displayPop();
						     try
							{
								 JSONObject result = new JSONObject(content);
								// Codes other than "370" to "373" fall through with no popup or
								// toast; the result key is read anew in each branch.
								if(result.getString("result").equals("370"))
								{
								    System.out.println("xxxxxx"+result.getString("feedback"));
								    feed = result.getString("feedback");
								    ShowSuccessWindow();
								}else if(result.getString("result").equals("371"))
								{
								    faile = "该云码已经被试用过。";
								   ShowWelcomeNumFaile();
								}else if(result.getString("result").equals("372"))
								{
								    faile = "该云码不存在，请检查输入是否有误，重新输入。";
								ShowWelcomeNumFaile();
								}else if(result.getString("result").equals("373"))
								{
									Toast.makeText(ActivityWelcomeInput.this, "请求参数错误", Toast.LENGTH_SHORT).show();
								    // faile is cleared for "373", so the popup shows the layout default.
								    faile = null;
								    ShowWelcomeNumFaile();
								}
							} catch (JSONException e)
							{
								// Malformed JSON is only printed: no popup appears and the input
								// stays as typed.
								e.printStackTrace();
							}
							
						 }
						 
						 @Override
						 public void onFailure(Throwable error, String content)
						 {
						     super.onFailure(error, content);
						     // A failed request only calls displayPop; no message is shown and the
						     // field stays editable.
						     pbar.displayPop();
						    
						 }
					 });
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		// Up starts TabMainActivity explicitly and then finishes this screen.
		case android.R.id.home:
			Intent gointent = new Intent();
			gointent.setClass(ActivityWelcomeInput.this, TabMainActivity.class);
			startActivity(gointent);
			finish();
			return true;
		default: {
			return super.onOptionsItemSelected(item);
		}

		}
	}
	
	/**
	 * Shows a full-screen focusable popup over R.id.linear. The edit text is made unfocusable
	 * while the popup is up and regains focus only through the retry button, while the other
	 * button leaves for TabMainActivity.
	 */
	private void ShowWelcomeNumFaile()
	{

	    LayoutInflater inflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.pop_welcome_num_faile, null);
    	editText.setFocusable(false);
    	final PopupWindow popwindow= new PopupWindow(layout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	popwindow.setBackgroundDrawable(new BitmapDrawable());
    	popwindow.setFocusable(true);
    	popwindow.setOutsideTouchable(false);
    	layout.setFocusable(true);
    	layout.setFocusableInTouchMode(true);
    	popwindow.showAtLocation(findViewById(R.id.linear), Gravity.CENTER,0,0);
    	
    	TextView textView = (TextView)layout.findViewById(R.id.tv_faile);
    	// Trace: "371" and "372" set a message that replaces the layout text, while null or ""
    	// leaves the layout text unchanged.
    	if(faile != null && !faile.equals(""))
    	{
    	    textView.setText(faile);
    	}
    	
    	Button but_y = (Button)layout.findViewById(R.id.but_y);
    	Button but_n = (Button)layout.findViewById(R.id.but_n);
    	//重新输入
    	but_y.setOnClickListener(new OnClickListener()
	{
	    
	    @Override
	    public void onClick(View v)
	    {
		// Retry dismisses the popup and makes the field focusable again; the typed text is kept.
		popwindow.dismiss();
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
	    }
	});
    	
    	but_n.setOnClickListener(new OnClickListener()
	{
	    
	    @Override
	    public void onClick(View v)
	    {
		popwindow.dismiss();
		Intent gointent = new Intent();
		gointent.setClass(ActivityWelcomeInput.this, TabMainActivity.class);
		startActivity(gointent);
		finish();
	    }
	});
	}
	
	/**
	 * Shows the full-screen success popup, with the edit text unfocusable behind it. Its single
	 * button dismisses the popup, starts TabMainActivity and finishes this screen.
	 */
	private void ShowSuccessWindow()
	{

	    
	    LayoutInflater inflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        editText.setFocusable(false);
        //获取浮动窗口视图所在布局
        View layout = inflater.inflate(R.layout.pop_success, null);
        //创建铺满全屏的PopupWindow实例
        final PopupWindow popwindow= new PopupWindow(layout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        popwindow.setFocusable(true);
        popwindow.setOutsideTouchable(false);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        //显示位置
        popwindow.showAtLocation(findViewById(R.id.linear), Gravity.CENTER, 0, 0);
        Button but_sure = (Button)layout.findViewById(R.id.but_ok);
        but_sure.setFocusable(true);
        but_sure.setOnClickListener(new OnClickListener()
	{
	    
	    @Override
	    public void onClick(View v)
	    {
		   popwindow.dismiss();
		   Intent gointent = new Intent();
		   gointent.setClass(ActivityWelcomeInput.this, TabMainActivity.class);
		   startActivity(gointent);
		   finish();
	    }
	});
        TextView tv_feedback = (TextView)layout.findViewById(R.id.tv_feedback);
        // The feedback view is made visible only for a non-empty text; with "" it keeps its layout
        // visibility.
        if(!feed.equals(""))
		{
		    tv_feedback.setText(feed);
		    tv_feedback.setVisibility(View.VISIBLE);
		}
	}
	
	// 设置actionbar
	private void initActionBar()
	{
		getSupportActionBar().setTitle("输入云码");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * onResume and onPause only pass through to the superclass.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
