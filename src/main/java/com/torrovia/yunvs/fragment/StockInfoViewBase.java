/*
 * Fragment base with two public TextView fields and two hook methods that do nothing unless a
 * subclass overrides them.
 */
package com.torrovia.yunvs.fragment;

import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class StockInfoViewBase extends SherlockFragment {
    public TextView tv_vol, tv_zsz; 
    
    public StockInfoViewBase() {
    	
    }
    
    public void smollToTop(){ //滚动到顶部
    }
    
    public void getChartAndNews(){
    }
}
