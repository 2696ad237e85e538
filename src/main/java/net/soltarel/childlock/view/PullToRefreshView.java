package net.soltarel.childlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical container for a list or panel. Its content follows the finger when it is pulled down
 * past its top (the header) or up past its bottom (the footer); a pull released after
 * pullDistance calls the header's or the footer's listener, a shorter one springs back.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int pullDistance = 60;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean canHeaderRefresh = false;
	private boolean footerLoading = true;
	private float startY;
	private int offset = 0;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setHeaderListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setFooterListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setCanHeaderRefresh(boolean canRefresh) {
		canHeaderRefresh = canRefresh;
	}

	// The footer has nothing more to load, so pulling up no longer calls it.
	public void completeFooterLoading() {
		footerLoading = false;
	}

	public void resetHeader() {
		moveTo(0);
	}

	public void resetFooter() {
		moveTo(0);
	}

	private void moveTo(int pull) {
		offset = pull;
		scrollTo(0, -pull);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			View content = getChildAt(0);
			float dy = event.getY() - startY;
			if (dy > 0 && canHeaderRefresh && !content.canScrollVertically(-1)) return true;
			if (dy < 0 && footerLoading && !content.canScrollVertically(1)) return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			moveTo((int) ((event.getY() - startY) / 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float distance = pullDistance * getResources().getDisplayMetrics().density;
			if (offset >= distance && canHeaderRefresh && headerListener != null) {
				headerListener.onHeaderRefresh();
			} else if (offset <= -distance && footerLoading && footerListener != null) {
				footerListener.onFooterRefresh();
			} else {
				moveTo(0);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
