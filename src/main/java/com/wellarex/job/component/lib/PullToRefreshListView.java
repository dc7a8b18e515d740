package com.wellarex.job.component.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView: pull down at the top to refresh, pull up at the bottom to load more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout attributes (id among them) stay on this view, not on the inner list.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		if (count == 0) {
			return true;
		}
		int last = lv.getLastVisiblePosition();
		if (last < count - 1) {
			return false;
		}
		View lastChild = lv.getChildAt(last - lv.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
