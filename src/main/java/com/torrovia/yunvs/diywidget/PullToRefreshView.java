package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A vertical LinearLayout around a ScrollView. A downward drag that starts while the scroll view
 * is at its top tells the prepare listener once the drag passes the threshold, and the refresh
 * listener on release. The callers show their own hint and spinner views.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnHeaderPrepareToRefresh {
		public void onHeaderPrepareToRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnHeaderPrepareToRefresh mOnHeaderPrepareToRefresh;
	private int mTouchSlop;
	private int mRefreshDistance;
	private float mDownX, mDownY;
	private boolean mPrepared;
	private boolean mRefreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = DensityUtil.dip2px(context, 60);
	}

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnHeaderPrepareToRefresh(OnHeaderPrepareToRefresh listener) {
		mOnHeaderPrepareToRefresh = listener;
	}

	/**
	 * Ends a refresh, so the next pull can start one. Also safe when no refresh is running.
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
	}

	private boolean isScrollViewAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ScrollView && child.getScrollY() > 0) {
				return false;
			}
		}
		return true;
	}

	// 滚动视图在顶部时，拦截以向下为主的拖动
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPrepared = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			return !mRefreshing && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)
					&& isScrollViewAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !mPrepared && ev.getY() - mDownY > mRefreshDistance
					&& isScrollViewAtTop()) {
				mPrepared = true;
				if (mOnHeaderPrepareToRefresh != null) {
					mOnHeaderPrepareToRefresh.onHeaderPrepareToRefresh(this);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// 松开刷新：只要拖过了阈值就刷新一次
			if (mPrepared && !mRefreshing) {
				mRefreshing = true;
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			}
			mPrepared = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPrepared = false;
			break;
		}
		return true;
	}
}
