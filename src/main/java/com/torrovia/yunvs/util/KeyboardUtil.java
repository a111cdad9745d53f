/*
 * Drives an on-screen number keyboard bound to a SearchView's text field and also listens to that
 * SearchView's query events. Key presses edit the field's text at the cursor. The search key looks
 * the text up in the local all_stock table, then opens StockInfo for a single match, reruns the
 * suggestion dropdown for several, or shows a toast. Each non-empty text change sends the text to
 * the server through getStockAndCollect, whose reply replaces listdata1.
 */
package com.torrovia.yunvs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.StockInfo;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class KeyboardUtil implements SearchView.OnQueryTextListener {
	private Keyboard numberKeyboard;// 数字键盘
	private KeyboardView keyboardView;
	private Context ctx;
	private SearchView.SearchAutoComplete ed;
	private static Cursor  cursor;
	private  ArrayList<HashMap<String, String>> listdata1;

	public KeyboardUtil() {
	};

	/**
	 * Needs an activity whose layout holds R.id.keyboard_view, because the view is used right
	 * after lookup. The no-argument constructor leaves every field null, so the keyboard methods
	 * only work on instances built with this constructor.
	 */
	public KeyboardUtil(Activity act, Context ctx, SearchView.SearchAutoComplete ed) {
		this.ctx = ctx;
		this.ed = ed;
		numberKeyboard = new Keyboard(ctx, R.xml.symbols_num);
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		System.out.println("keyboardView11"+keyboardView);
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(numberKeyboard);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
		
		
	}

	public boolean isnun = true;
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();//获取EditText的文字
			System.out.println("khjihdhf"+editable);
			// Edits happen at the selection start, e.g. with "60" and the cursor after the 0, a
			// delete leaves "6" and key 1 gives "60600"; the start > 0 check keeps a delete at
			// position 0 from reaching a negative index.
			int start = ed.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {//回退
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {// 完成 
				hideKeyboard();
				} else if (primaryCode == -1) {// 切换
					hideKeyboard();
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(ed, InputMethodManager.SHOW_FORCED);
					
				}else if (primaryCode == 1) {//股票代号前缀
					  editable.insert(start, "600");  
				}else if (primaryCode == 2) {
					editable.insert(start, "601");  
				}else if (primaryCode == 3) {
					editable.insert(start, "000");  
				}else if (primaryCode == 4) {
					editable.clear(); 
				}else if (primaryCode == 5) {
					  editable.insert(start, "002");  
				}else if (primaryCode == 6) {
					editable.insert(start, "300");  
				}else if (primaryCode == 7) {
 					// The database comes from the shared helper and stays open; only the cursor is
 					// closed after the lookup.
 					SQLiteDatabase db=DataBaseManager.CreateDatabase(ctx, "yunvs_stock", null);
 					cursor = DataBaseManager.select_stock1(db, editable);
				    System.out.println("cursor+"+cursor.getCount());
					if(cursor!=null&&cursor.getCount()!=0){
						if(cursor.getCount()==1){
							cursor.moveToFirst();
							String stockId=cursor.getString(cursor.getColumnIndex("stock_id"));
							String stockName=cursor.getString(cursor.getColumnIndex("stock_name"));
							goIntentStockInfo(stockId, stockName);
						}else if(editable==null||editable.length()==0){
							Toast.makeText(ctx, "请输入股票名称或代码", Toast.LENGTH_LONG).show();
						}else{
							forceSuggestionQuery();
							Toast.makeText(ctx, "请选择一支股票", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(ctx, "抱歉，找不到该股票：" + editable, Toast.LENGTH_LONG).show();
					}
					cursor.close();
				}else{
					// Any other code is typed as its character, e.g. 48 inserts "0".
					editable.insert(start, Character.toString((char) primaryCode));
					Log.i("YUNCUNCHU",Character.toString((char) primaryCode)+"|||"+Character.toString((char) primaryCode));
				}
		}
	};
	public interface InputFinishListener{
		public void inputHasOver(String onOffStr);
	} 
	
	/**
	 * StockInfo receives a one-item list with stk_code and stk_name plus index 0;
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
	 */
	private void goIntentStockInfo(String code, String stk_name){
		System.out.println("code+stk_name"+code+stk_name);
		ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("stk_code", code);
		map.put("stk_name", stk_name);
		listdata.add(map);	
		Intent gointent = new Intent();
		gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		gointent.setClass(ctx, StockInfo.class);
		gointent.putExtra("listdate", listdata);
		gointent.putExtra("stock_num", 0);
		ctx.startActivity(gointent);
	}
	
	/**
	 * Calls AutoCompleteTextView's private text-change hooks by reflection so the dropdown filters
	 * again on unchanged text; any exception, such as the methods not being found, is ignored.
	 */
	private void forceSuggestionQuery() {
		  try {
		    Method doBeforeTextChanged = AutoCompleteTextView.class.getDeclaredMethod(
		        "doBeforeTextChanged");
		    Method doAfterTextChanged = AutoCompleteTextView.class.getDeclaredMethod(
		        "doAfterTextChanged");
		    doBeforeTextChanged.setAccessible(true);
		    doAfterTextChanged.setAccessible(true);
		 
		    doBeforeTextChanged.invoke(ed);
		    doAfterTextChanged.invoke(ed);
		  } catch (Exception e) {
		    // Ignore
		  }
		}
	
	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		// Both GONE and INVISIBLE count as hidden, while hideKeyboard always uses GONE so the view
		// frees its layout space.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String code) {
		Toast.makeText(ctx, "抱歉，找不到该股票：" + code, Toast.LENGTH_LONG).show();
		// Returning false lets SearchView carry on with its own submit handling after the toast.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Empty text and the literal string "null" skip the server lookup, but the toast below
		// still shows for every change.
		if (newText.length() != 0&&!newText.equals("null")) {
			  getStockAndCollect(newText);
		}
		Toast.makeText(ctx, "genggai：" + newText, Toast.LENGTH_LONG).show();
		return false;
	}
	
	public void getStockAndCollect(String newText) {
		System.out.println("stk_codestk_code:"+newText);
		String token=UserfulUtil.ReadSharedPerference(ctx, "yunvs_account", "token");
		String userid=UserfulUtil.ReadSharedPerference(ctx, "yunvs_account", "user_id");
		HttpClient.getCodeAndCollect(token, userid, newText, new AsyncResponse(ctx) {
			
			@Override
			public void onSuccess(String content) { 
				try {
					JSONObject json=new JSONObject(content);
					String result=json.getString("result");	
					String stock=json.getString("stock");
					listdata1=new ArrayList<HashMap<String,String>>();
					System.out.println("result222"+result);
			   		// For "600" the list is replaced by the parsed stocks unless the reply holds
			   		// the empty array "[]". For "601" the parsed entries are copied into the fresh
			   		// list made above. "604" sets the list to null.
			   		if(result.equals("600")){
			   			if(!stock.equals("[]")){
			   				listdata1=jsonparse.JSONToList(stock);
			   				System.out.println("listlist2"+listdata1);
			   			}
			   		}else if(result.equals("601")){
			   			ArrayList<HashMap<String, String>> list=jsonparse.JSONToList(json.getString("stock"));
			   			for(HashMap<String, String>m:list){
			   				listdata1.add(m);
			   			}
			   			System.out.println("listdatalistdata1:"+listdata1);
			   		}else if(result.equals("604")){
			   			listdata1=null;
			   		}else{
			   			Toast.makeText(ctx, "无法获取数据，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
			   		}
				    
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed, because the catch above prints and swallows a
				// missing key or bad JSON.
				super.onSuccess(content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(ctx, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
				System.out.println("获取基础信息失败");
				super.onFailure(error, content);
			}
		});
	}
}
