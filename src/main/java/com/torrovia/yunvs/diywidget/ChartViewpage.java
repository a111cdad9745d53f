/*
 * ViewPager that takes over a gesture only when it stays inside a top band of canTouchHeight
 * pixels and has moved more horizontally than vertically. Otherwise the gesture stays with child
 * views or goes to the ViewPager's own decision.
 */
package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torrovia.yunvs.application.YunvsApp;

public class ChartViewpage extends ViewPager {

	/**
	 * Copied once when the class is initialized, so later changes to YunvsApp.canTouchHeight are
	 * not seen here.
	 */
	public static int canTouchHeight = YunvsApp.canTouchHeight;
	public ChartViewpage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartViewpage(Context context) {
		super(context);
		
	}
	
    private float xDistance, yDistance, xLast, yLast;  
    
    // 仅在顶部区域内拦截以横向为主的滑动
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        boolean mPreventForVPager;    
        switch (ev.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                xDistance = yDistance = 0f;  
                xLast = ev.getX();  
                yLast = ev.getY();  
            // DOWN falls through to here with zero movement, so it always reaches the default
            // branch.
            case MotionEvent.ACTION_MOVE:  
                final float curX = ev.getX();  
                final float curY = ev.getY();  
                // yLast is updated only inside the band, so a gesture that starts below the band
                // is never intercepted.
                if(yLast > canTouchHeight){
                	mPreventForVPager = false;
                	break;
                }
                xDistance += Math.abs(curX - xLast);  
                yDistance += Math.abs(curY - yLast);  
                xLast = curX;  
                yLast = curY;  
  
                // E.g. a 30 px sideways, 10 px downward move gives 30 > 10 and intercepts;
                // otherwise it falls through to the default branch.
                if (xDistance > yDistance) {  
                    mPreventForVPager = true;  
                    break;
                }  
            default:
                mPreventForVPager = super.onInterceptTouchEvent(ev);  
        }  
        return mPreventForVPager;
    }  
}
