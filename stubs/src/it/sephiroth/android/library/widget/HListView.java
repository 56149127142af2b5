/*
 * Stand-in for it.sephiroth.android.library.widget.HListView (a horizontal ListView library),
 * which no registry serves. Only what dlgMediaCtrl and MediaPlaybackActivity call: one row of the
 * adapter's views, side by side, of which only the visible ones are children (so getChildAt(0) is
 * the first visible item and its left is measured from the list's left edge); it scrolls by a drag
 * or by smoothScrollBy, puts an item at the left edge on setSelection, rebinds on the adapter's
 * change notices and reports a tap on an item to the OnItemClickListener with its position.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	private boolean mDataChanged = false;
	/** Position of the first child and its left edge, in this view's coordinates. */
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;
	/** Position of the first child as last laid out. */
	private int mFirstShown = 0;
	private int mDividerWidth = 0;
	/** Item views taken out of the row, handed back to the adapter as convertView. */
	private final ArrayList<View> mScrap = new ArrayList<View>();

	private final int mTouchSlop;
	private float mDownX = 0;
	private float mLastX = 0;
	private boolean mDragging = false;

	private final Scroller mScroller;
	private int mScrolledX = 0;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/** Steps a smoothScrollBy once a frame until the scroller has run out. */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			boolean bMore = mScroller.computeScrollOffset();
			int iX = mScroller.getCurrX();
			scrollRow(iX - mScrolledX);
			mScrolledX = iX;
			if (bMore) {
				postOnAnimation(this);
			}
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mFirstLeft = getPaddingLeft();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mFirstPosition = 0;
		mFirstLeft = getPaddingLeft();
		mDataChanged = true;
		requestLayout();
	}

	/** The gap between two items. */
	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	/** This row holds no header or footer views, so there is no divider for these to show. */
	public void setHeaderDividersEnabled(boolean enabled) {
	}

	/**
	 * Ignored, as setHeaderDividersEnabled is; the library's HListView, like ListView, uses it to
	 * draw or leave out the dividers before footer views.
	 */
	public void setFooterDividersEnabled(boolean enabled) {
	}

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	/** Puts the item at position at the left edge, as far as the items after it fill the row. */
	public void setSelection(int position) {
		stopScroll();
		mFirstPosition = Math.max(position, 0);
		mFirstLeft = getPaddingLeft();
		if (getWidth() > 0) {
			fillRow();
			invalidate();
		}
		else {
			requestLayout();
		}
	}

	/** Scrolls the row by distance pixels (positive moves later items in) over duration ms; 0 stops a scroll. */
	public void smoothScrollBy(int distance, int duration) {
		stopScroll();
		if (distance != 0) {
			mScrolledX = 0;
			mScroller.startScroll(0, 0, distance, 0, duration);
			postOnAnimation(mScrollStep);
		}
	}

	private void stopScroll() {
		removeCallbacks(mScrollStep);
		mScroller.forceFinished(true);
	}

	private void scrollRow(int dx) {
		if (dx != 0 && getWidth() > 0) {
			mFirstLeft -= dx;
			fillRow();
			invalidate();
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int iHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Without a fixed height the row is as high as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1), this);
			LayoutParams lp = child.getLayoutParams();
			int iUnspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(iUnspecified, (lp != null && lp.height >= 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : iUnspecified);
			mScrap.add(child);
			iHeight = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), iHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fillRow();
	}

	/**
	 * Lays out the items that show from mFirstPosition at mFirstLeft, moving them so that no gap
	 * is left before the first item or after the last one, and keeps only those as children.
	 */
	private void fillRow() {
		SparseArray<View> active = new SparseArray<View>();
		ArrayList<View> oldChildren = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldChildren.add(getChildAt(i));
			if (mDataChanged) {
				mScrap.add(getChildAt(i));
			}
			else {
				active.put(mFirstShown + i, getChildAt(i));
			}
		}
		detachAllViewsFromParent();
		mDataChanged = false;

		ArrayList<View> row = new ArrayList<View>();
		int iCount = (mAdapter == null) ? 0 : mAdapter.getCount();
		int iStart = getPaddingLeft();
		int iEnd = getWidth() - getPaddingRight();
		if (iCount > 0) {
			if (mFirstPosition >= iCount) {
				mFirstPosition = iCount - 1;
				mFirstLeft = iStart;
			}
			View child = obtainView(mFirstPosition, active);
			// Items wholly left of the edge are dropped.
			while (mFirstLeft + child.getMeasuredWidth() <= iStart && mFirstPosition < iCount - 1) {
				mScrap.add(child);
				mFirstLeft += child.getMeasuredWidth() + mDividerWidth;
				child = obtainView(++mFirstPosition, active);
			}
			row.add(child);
			int iRight = mFirstLeft + child.getMeasuredWidth();
			int iPos = mFirstPosition + 1;
			while (iRight + mDividerWidth < iEnd && iPos < iCount) {
				child = obtainView(iPos++, active);
				row.add(child);
				iRight += mDividerWidth + child.getMeasuredWidth();
			}
			// The last item does not come off the right edge, nor the first item off the left one.
			if (iPos == iCount && iRight < iEnd) {
				mFirstLeft += iEnd - iRight;
			}
			while (mFirstLeft > iStart && mFirstPosition > 0) {
				child = obtainView(--mFirstPosition, active);
				row.add(0, child);
				mFirstLeft -= child.getMeasuredWidth() + mDividerWidth;
			}
			if (mFirstPosition == 0 && mFirstLeft > iStart) {
				mFirstLeft = iStart;
			}
		}

		int iLeft = mFirstLeft;
		for (View child : row) {
			if (oldChildren.contains(child)) {
				attachViewToParent(child, -1, child.getLayoutParams());
			}
			else {
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
			child.layout(iLeft, getPaddingTop(), iLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			iLeft += child.getMeasuredWidth() + mDividerWidth;
		}
		for (View child : oldChildren) {
			if (!row.contains(child)) {
				removeDetachedView(child, false);
				if (!mScrap.contains(child)) {
					mScrap.add(child);
				}
			}
		}
		mScrap.removeAll(row);
		mFirstShown = mFirstPosition;
	}

	/** The view of position: the child already showing it, or the adapter's, measured to the row's height. */
	private View obtainView(int position, SparseArray<View> active) {
		View child = active.get(position);
		if (child != null) {
			active.remove(position);
		}
		else {
			// The scrap is one pile whatever getItemViewType says, so convertView may be of
			// another type; the library keeps one pile per type, as ListView does.
			child = mAdapter.getView(position, mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1), this);
		}
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		int iHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(iHeight, MeasureSpec.EXACTLY), 0, lp.height));
		return child;
	}

	/**
	 * Notes where a touch starts (onTouchEvent does the same for a DOWN no child takes). A drag
	 * past the touch slop is taken from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				int dx = (int) (mLastX - ev.getX());
				scrollRow(dx);
				mLastX -= dx;
			}
			break;
		// A drag stops where the finger lifts, with no fling; the library's list keeps scrolling
		// with the finger's speed.
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
						performItemClick(child, mFirstPosition + i, mAdapter.getItemId(mFirstPosition + i));
						break;
					}
				}
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}
}
