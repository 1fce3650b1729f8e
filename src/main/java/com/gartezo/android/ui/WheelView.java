/*
 * Shows a vertical column of visibleItems child views with the current item in the middle slot. It
 * moves between items by rebuilding every child, not by scrolling pixels. Every touch goes through
 * a GestureDetector. A drag moves the current item by one for each item height travelled. A fling
 * sets targetItem and lets the stepper Runnable walk there one item every STEP_DELAY ms. A tap
 * reports the item under the finger. setCurrentItem, the stepper and dragging all change the item
 * through changeItem, which clamps, rebuilds and notifies. Nothing shows until an adapter is set.
 */
package com.gartezo.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: 竖直显示当前项及其上下共 visibleItems 项, 中间一项为当前项;
 * 上下拖动或快速滑动按整项切换当前项, 点击某项通知点击监听
 */
public class WheelView extends LinearLayout {
	// 动画滚动时每走一项的间隔(ms)
	private static final int STEP_DELAY = 40;
	// 快速滑动: 速度(像素/秒)除以 (项高 * 此值) 为滚过的项数
	private static final int FLING_FACTOR = 5;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	// 动画滚动的目标项
	private int targetItem = 0;
	// 中间项上的前景
	private Drawable centerDrawable;
	// 拖动中未满一项的距离
	private float scrollDistance;
	private GestureDetector gestureDetector;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	/**
	 * The count must be positive, because getItemHeight divides by it; the children are rebuilt at
	 * once so their number matches, and currentItem keeps its value.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Pending steps are cancelled first so the stepper does not keep walking toward a target taken
	 * from the old data. currentItem is clamped here without notifying listeners: item 7 with a
	 * new 3-item adapter becomes 2, and with an empty adapter it becomes 0.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		removeCallbacks(stepper);
		this.viewAdapter = viewAdapter;
		currentItem = limit(currentItem);
		targetItem = currentItem;
		buildItems();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * @param animated true 时逐项滚到 index
	 */
	public void setCurrentItem(int index, boolean animated) {
		// Unlike changeItem, this ignores an index out of range instead of clamping it.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		removeCallbacks(stepper);
		targetItem = index;
		if (animated) {
			// The first step runs at once on the calling thread and the rest are posted, so an
			// animated move of one item is done before this returns.
			stepper.run();
		} else {
			// A jump fires a single onChanged(old, index), however far it goes.
			changeItem(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** 限制在 0 ~ 项数-1 之间 */
	private int limit(int index) {
		// For an empty adapter count - 1 is -1, and the outer max turns the result into 0.
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		return Math.max(0, Math.min(index, count - 1));
	}

	/** 改变当前项, 重建显示并通知监听 */
	private void changeItem(int index) {
		index = limit(index);
		// A clamped index equal to the current one causes no rebuild and no notification, so
		// listeners hear only real changes.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/** 向目标项走一项, 未到则稍后再走 */
	private final Runnable stepper = new Runnable() {
		@Override
		public void run() {
			if (currentItem != targetItem) {
				// Each run moves one item through a full changeItem with its own notification: an
				// animated move from 2 to 5 gives onChanged 2→3, 3→4 and 4→5.
				changeItem(currentItem + (targetItem > currentItem ? 1 : -1));
				if (currentItem != targetItem) {
					// Reposting the same Runnable instance lets removeCallbacks(stepper) elsewhere
					// cancel the whole remaining walk.
					postDelayed(this, STEP_DELAY);
				}
			}
		}
	};

	/** 按当前项重新放入可见的各项, 超出范围的位置放空项 */
	private void buildItems() {
		// Every item view is built anew with a null convertView, so no adapter view is ever
		// recycled here.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// For current item 1 with 5 slots, first is -1: slot -1 gets an empty item and items 0 to
		// 3 fill the rest, which keeps item 1 in the middle.
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View item;
			if (i >= 0 && i < count) {
				item = viewAdapter.getItem(i, null, this);
			} else {
				item = viewAdapter.getEmptyItem(null, this);
			}
			if (item == null) {
				item = new View(getContext());
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/** 每项高度 */
	private int getItemHeight() {
		// This is integer division. Before layout the height is 0, and the floor of 1 keeps the
		// drag and fling maths from dividing by zero.
		int height = getHeight() / visibleItems;
		return height > 0 ? height : 1;
	}

	/**
	 * When the parent does not fix the height and the middle child exists, the wheel takes
	 * visibleItems times that child's natural height plus padding, capped by an AT_MOST limit, and
	 * then measures with it as an exact height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度未定时取中间项的高度乘以可见项数
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > visibleItems / 2) {
			View center = getChildAt(visibleItems / 2);
			center.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
					LayoutParams.MATCH_PARENT), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// A 40-pixel middle item, 5 slots and 10 pixels of padding at top and bottom give 220;
			// under an AT_MOST of 200 this becomes 200.
			int height = center.getMeasuredHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 中间项上画前景
		if (centerDrawable != null && getChildCount() > visibleItems / 2) {
			View center = getChildAt(visibleItems / 2);
			centerDrawable.setBounds(0, center.getTop(), getWidth(), center.getBottom());
			centerDrawable.draw(canvas);
		}
	}

	/**
	 * Because every event is intercepted, children never get touches, so taps are resolved by
	 * position in onSingleTapUp.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 触摸全部由滚轮处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return viewAdapter != null && gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 按下即停止动画
			removeCallbacks(stepper);
			// With the target equal to the current item, any stepper run that still happens does
			// nothing. Returning true claims the gesture so the detector gets its later events.
			targetItem = currentItem;
			scrollDistance = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 手指上移(distanceY > 0)滚向后面的项, 每满一项高度走一项
			scrollDistance += distanceY;
			// The remainder carries over between events. With 40-pixel items, moves of 25 and 30
			// add up to 55, giving one step and leaving 15. The cast truncates toward zero, so -55
			// gives -1 step and leaves -15.
			int steps = (int) (scrollDistance / getItemHeight());
			if (steps != 0) {
				scrollDistance -= steps * getItemHeight();
				changeItem(currentItem + steps);
				targetItem = currentItem;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A finger moving up gives a negative velocityY, hence the minus sign. With 40-pixel
			// items one item is 200 px/s, so -1000 px/s moves 5 items forward; fractions are
			// dropped, so a slow fling may move none.
			int steps = (int) (-velocityY / (getItemHeight() * FLING_FACTOR));
			setCurrentItem(limit(currentItem + steps), true);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点中的项
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					// Slot i shows item currentItem - visibleItems / 2 + i; a tap on a padding
					// slot gets an index outside the items and notifies nobody.
					int index = currentItem - visibleItems / 2 + i;
					if (index >= 0 && index < viewAdapter.getItemsCount()) {
						for (OnWheelClickedListener listener : clickingListeners) {
							listener.onItemClicked(WheelView.this, index);
						}
					}
					break;
				}
			}
			return true;
		}
	};
}
