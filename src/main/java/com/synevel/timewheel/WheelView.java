/*
 * Draws the items of a NumbericWheelAdapter around mCurrentItem and turns touches into item steps.
 * Slow drags add up pixels in mDragOffset and step once per row height, while flings go through a
 * GestureDetector. Both paths end in moveBy, which wraps or clamps the index and notifies each
 * listener. Until an adapter is set, the wheel draws nothing and ignores touches.
 */
package com.synevel.timewheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel that shows the current item in the middle with two neighbours above and below.
 * Dragging moves one item per row height, a fling several; each change is reported to the listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private NumbericWheelAdapter mAdapter;
	private String mLabel;
	private boolean mCyclic;
	private int mCurrentItem;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint();
	private final int mItemHeight;
	private float mLastY;
	private float mDragOffset;
	private final GestureDetector mGestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The row height is 36 dp in pixels; at density 2 that is 72 px, which is also the drag
		// distance for one step.
		mItemHeight = (int) (36 * density);
		mTextPaint.setTextSize(18 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(Color.argb(0x30, 0, 0, 0));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The wheel runs on for a quarter second at the fling's speed.
				moveBy(-Math.round(velocityY / 4 / mItemHeight));
				return true;
			}
		});
	}

	public void setAdapter(NumbericWheelAdapter adapter) {
		mAdapter = adapter;
		// Resetting to item 0 keeps the index inside the new adapter's range, and listeners are
		// not told of this change.
		mCurrentItem = 0;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	/** With true, the first item comes again after the last. */
	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private void moveBy(int items) {
		if (mAdapter == null || items == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		int item = mCurrentItem + items;
		if (mCyclic) {
			// The double modulo keeps negative sums in range: with 12 items, -1 becomes 11.
			item = ((item % count) + count) % count;
		} else {
			// Without cycling, a move past either end stops at the first or last item.
			item = Math.max(0, Math.min(count - 1, item));
		}
		// Listeners fire only on a real change, so pushing against an end reports nothing.
		if (item != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = item;
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		// Only a recognised fling returns true here; it consumes the event and drops any partial
		// drag, so the fling alone moves the wheel for that gesture.
		if (mGestureDetector.onTouchEvent(event)) {
			mDragOffset = 0;
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDragOffset = 0;
			// This stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mDragOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Dragging down brings the earlier items into the middle.
			int steps = (int) (mDragOffset / mItemHeight);
			if (steps != 0) {
				mDragOffset -= steps * mItemHeight;
				moveBy(-steps);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The leftover offset is dropped on release, so the current item snaps back to the
			// centre band.
			mDragOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mTextPaint.getTextSize() * 4);
		// The width is four times the text size, and the height fits five rows.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getItemsCount();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mCenterPaint);
		// Shifting by half of descent plus ascent centres the text vertically on each row's y.
		float textOffset = -(mTextPaint.descent() + mTextPaint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int item = mCurrentItem + i;
			if (mCyclic) {
				// Cyclic drawing wraps neighbours as moveBy does, so the last items show above
				// item 0.
				item = ((item % count) + count) % count;
			} else if (item < 0 || item >= count) {
				continue;
			}
			String text = mAdapter.getItem(item);
			// Only the centre row carries the label.
			if (i == 0 && mLabel != null) {
				text = text + " " + mLabel;
			}
			mTextPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, centerY + i * mItemHeight + mDragOffset + textOffset, mTextPaint);
		}
	}
}
