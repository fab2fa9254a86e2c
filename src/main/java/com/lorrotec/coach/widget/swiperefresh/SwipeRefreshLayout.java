/*
 * Adds a pull-up load-more to the support library's pull-down refresh layout. dispatchTouchEvent
 * records the y of each press. On release, after an upward move of more than the touch slop, it
 * asks canLoad whether the first list found among the children is showing its end. If so, it sets
 * mLoading and calls onLoad. mLoading blocks further loads until the owner calls
 * setLoading(false). Every event is still passed on to the parent class, so pull-down refresh
 * keeps working.
 */
package com.lorrotec.coach.widget.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull-down refresh (the support library's SwipeRefreshLayout) plus pull-up load-more: a drag
 * upwards that ends while the child list shows its last item calls OnLoadListener.onLoad() once,
 * and no further load starts until setLoading(false).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	/** Which pulls are active: down to refresh (start), up to load more (end). */
	public enum Mode {
		/**
		 * Mode controls both pulls: pull-down through setEnabled in setMode, and pull-up through
		 * the check in canLoad.
		 */
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
	}

	public interface OnRefreshListener extends
			android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * The default allows only pull-down, so load-more stays off until setMode picks PULL_FROM_END
	 * or BOTH.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private OnLoadListener mLoadListener;
	/**
	 * True from a load's start until the owner clears it. While true, canLoad refuses.
	 */
	private boolean mLoading;
	private boolean mLoadNoFull;
	/**
	 * The minimum upward travel in pixels before a release counts as a pull-up.
	 */
	private final int mTouchSlop;
	private float mDownY;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The four colours of the refresh spinner, as colour resource ids. */
	public void setColor(int color1, int color2, int color3, int color4) {
		setColorSchemeResources(color1, color2, color3, color4);
	}

	public void setMode(Mode mode) {
		// DISABLED and PULL_FROM_END also disable the view, which turns off pull-down. Load-more
		// reads mMode in canLoad.
		mMode = mode;
		// pull-down only works while enabled
		setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
	}

	/** true: load more also when the list is shorter than the view (does not fill a page). */
	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Only the vertical distance between press and release counts. For example, a press at
			// y 600 and a release at y 200 is 400 px upward.
			if (mDownY - ev.getY() > mTouchSlop && canLoad()) {
				// The flag is set before onLoad, so a listener that calls setLoading(false)
				// straight away leaves it cleared.
				mLoading = true;
				mLoadListener.onLoad();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoad() {
		if (mLoadListener == null || mLoading || isRefreshing()
				|| (mMode != Mode.PULL_FROM_END && mMode != Mode.BOTH)) {
			return false;
		}
		AbsListView list = findList(this);
		// Without an adapter or laid-out rows, the end of the list cannot be judged.
		if (list == null || list.getAdapter() == null || list.getChildCount() == 0) {
			return false;
		}
		int count = list.getAdapter().getCount();
		// The adapter's last item must be on screen.
		if (count == 0 || list.getLastVisiblePosition() != count - 1) {
			return false;
		}
		// The list counts as full if it has scrolled past its first item, or if its first row
		// starts above the top padding, or if its last row ends below the bottom padding.
		// Otherwise every row fits, and a load needs mLoadNoFull.
		boolean full = list.getFirstVisiblePosition() > 0
				|| list.getChildAt(0).getTop() < list.getPaddingTop()
				|| list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight() - list.getPaddingBottom();
		return full || mLoadNoFull;
	}

	/**
	 * Searches depth-first in child order and returns the first AbsListView it meets, or null if
	 * there is none.
	 */
	private static AbsListView findList(View v) {
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
