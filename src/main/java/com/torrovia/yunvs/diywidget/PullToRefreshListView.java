package com.torrovia.yunvs.diywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The same pull to refresh as RefreshableListView, but item clicks report data positions: the
 * pull header is left out of the position handed to the click listener.
 */
public class PullToRefreshListView extends RefreshableListView {

	public interface OnRefreshListener extends RefreshableListView.OnRefreshListener {
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		return super.performItemClick(view, position - getHeaderViewsCount(), id);
	}
}
