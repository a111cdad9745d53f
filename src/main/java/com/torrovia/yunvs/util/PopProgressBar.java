/*
 * Shows a full-screen popup built from R.layout.pop_probar as soon as an instance is constructed,
 * centered over a view of the calling activity. displayPop removes it by dismissing the popup.
 */
package com.torrovia.yunvs.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torrovia.yunvs.R;

public class PopProgressBar {
	private PopupWindow popwindow;
	private Context context;
	
	public PopProgressBar(Context context,int id){
		this.context=context;
		showDialog(id);
	}
	
    private void showDialog(int id){
        
        // The context must be an Activity, because it is cast here and used to find the anchor
        // view.
        LayoutInflater mLayoutInflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View layout = mLayoutInflater.inflate(R.layout.pop_probar, null);  
        popwindow = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        popwindow.setFocusable(true);                                       //获取焦点  
        popwindow.setOutsideTouchable(false);                               //点击外部不消失                            
        layout.setFocusable(true);                                          //设置可获取焦点  
        layout.setFocusableInTouchMode(true); 
        // The view found by id supplies the window token, so it must be in the activity's current
        // layout and attached when the constructor runs.
        popwindow.showAtLocation((View) ((Activity) context).findViewById(id), Gravity.CENTER, 0, 0);//设置layout在PopupWindow中显示的位置
    }   
    
    public void displayPop() {
		popwindow.dismiss();
	}
    
    
}
