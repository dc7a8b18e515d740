package com.wellarex.job.component.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh around a scrolling view. At the top, dragging down past the threshold and
 * releasing calls the header listener; at the bottom, dragging up calls the footer listener. A
 * direction without a listener is left to the inner view. While refreshing, a small spinner shows
 * at that end until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	/** how far the finger must travel, in dp */
	private static final int PULL_THRESHOLD_DP = 50;

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private T refreshableView;
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;
	private OnRefreshListener headerListener;
	private OnRefreshListener footerListener;

	private int touchSlop;
	private int threshold;
	private float initialY;
	private int pulling = PULL_NONE;
	private boolean refreshing = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);

		headerProgress = createProgress(context);
		addView(headerProgress);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footerProgress = createProgress(context);
		addView(footerProgress);
	}

	private ProgressBar createProgress(Context context) {
		ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		pb.setIndeterminate(true);
		pb.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		pb.setLayoutParams(lp);
		return pb;
	}

	/** Called from the constructor, so it may use only its arguments. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The inner view shows its first item from the top. */
	protected abstract boolean isReadyForPullDown();

	/** The inner view shows its last item fully, or is shorter than itself. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setHeaderOnRefreshListener(OnRefreshListener listener) {
		headerListener = listener;
	}

	public void setFooterOnRefreshListener(OnRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * Hides the spinner, so the next pull can start.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = PULL_NONE;
		headerProgress.setVisibility(GONE);
		footerProgress.setVisibility(GONE);
		scrollTo(0, 0);
	}

	/**
	 * Takes the gesture from the inner view once it moves past the touch slop in a direction that
	 * can refresh. The gesture then goes on in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = ev.getY();
				pulling = PULL_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				checkStartPull(ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = PULL_NONE;
				break;
		}
		return pulling != PULL_NONE;
	}

	/**
	 * Also gets the whole gesture when the inner view did not take the DOWN (e.g. outside it).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = ev.getY();
				pulling = PULL_NONE;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pulling == PULL_NONE) {
					checkStartPull(ev.getY());
				}
				// The content follows the finger at half speed, only in the pull direction.
				float dy = ev.getY() - initialY;
				if (pulling == PULL_DOWN) {
					scrollTo(0, -(int) (Math.max(0, dy) / 2));
				} else if (pulling == PULL_UP) {
					scrollTo(0, -(int) (Math.min(0, dy) / 2));
				}
				return true;
			case MotionEvent.ACTION_UP: {
				float distance = ev.getY() - initialY;
				int direction = pulling;
				pulling = PULL_NONE;
				scrollTo(0, 0);
				if (direction == PULL_DOWN && distance >= threshold) {
					startRefresh(headerProgress, headerListener);
				} else if (direction == PULL_UP && -distance >= threshold) {
					startRefresh(footerProgress, footerListener);
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				pulling = PULL_NONE;
				scrollTo(0, 0);
				return true;
		}
		return false;
	}

	private void checkStartPull(float y) {
		float dy = y - initialY;
		if (dy > touchSlop && headerListener != null && isReadyForPullDown()) {
			pulling = PULL_DOWN;
		} else if (-dy > touchSlop && footerListener != null && isReadyForPullUp()) {
			pulling = PULL_UP;
		}
	}

	private void startRefresh(ProgressBar progress, OnRefreshListener listener) {
		refreshing = true;
		progress.setVisibility(VISIBLE);
		listener.onRefresh();
	}
}
