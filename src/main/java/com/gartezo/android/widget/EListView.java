/*
 * Turns a ListView into a pull-to-refresh list. A header view is added as list position 0 and
 * hidden by giving it a negative top padding equal to its measured height. Touch moves drive a
 * four-state machine: waiting, pulling, ready to release, and loading. Each state change updates
 * the arrow rotation, the arrow's visibility and the progress bar. Refresh results come back as
 * messages to an internal Handler, which resets the header to the waiting state. Callers must call
 * refreshComplete once their refreshing() work ends, or the header stays in the loading state.
 */
package com.gartezo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gartezo.android.activity.R;

/**
 * <p>
 * Title:EListView
 * </p>
 * <p>
 * Description: <br />
 * 扩展的带简单动画效果的刷新组件
 * </p>
 * 
 * @see android.widget.ListView
 * 
 */
public class EListView extends ListView {

	/**
	 * <p>
	 * Title:EListView
	 * </p>
	 * <p>
	 * Description: <br />
	 * 定义刷新回调接口
	 * </p>
	 * 
	 * 
	 */
	public interface OnRefreshListener {
		/**
		 * 放弃刷新
		 */
		int REFRESH_GIVEUP = 0;

		/**
		 * 刷新完成
		 */
		int REFRESH_COMPLETE = 1;

		/**
		 * 刷新失败
		 */
		int REFRESH_FAILED = -1;

		/**
		 * 刷新
		 */
		void refreshing();
	}

	/**
	 * 等待拉动
	 */
	private static final int STATE_WAIT_PULL = 0;

	/**
	 * 拉动中
	 */
	private static final int STATE_ON_PULL = 1;

	/**
	 * 释放刷新
	 */
	private static final int STATE_WAIT_RELEASE = 2;

	/**
	 * 刷新中
	 */
	private static final int STATE_LOADING = 3;

	/**
	 * 头部布局
	 */
	private View viewHeader;

	/**
	 * 头部布局高度
	 */
	private int headerHeight;

	/**
	 * 做动画的箭头
	 */
	private ImageView imageArrow;

	/**
	 * 进度条
	 */
	private ProgressBar progressBar;

	/**
	 * 箭头向上动画
	 */
	private Animation animationToUp;

	/**
	 * 箭头向下动画
	 */
	private Animation animationToDown;

	/**
	 * 拉动刷新的状态
	 */
	private int STATE = STATE_WAIT_PULL;

	/**
	 * 用于监听滚动的y位置值
	 */
	private float mDownY, mMoveY;

	/**
	 * 刷新的回调接口对象
	 */
	private OnRefreshListener listener = null;

	/**
	 * @param context
	 */
	public EListView(Context context) {
		// Delegates here so that init runs exactly once, whichever constructor is used.
		this(context, null);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void init(Context context) {
		viewHeader = LayoutInflater.from(context).inflate(
				R.layout.w_refresh_header, null);
		// 添加头部视图
		addHeaderView(viewHeader);
		// 测量头部视图以获得其高度
		measureView(viewHeader);
		// The height must be measured before hideHeaderView, which reads it; for example, a 120 px
		// header gets a top padding of -120.
		headerHeight = viewHeader.getMeasuredHeight();
		// 首次运行时隐藏头部布局
		hideHeaderView();
		imageArrow = (ImageView) viewHeader.findViewById(R.id.imageArrow);
		progressBar = (ProgressBar) viewHeader.findViewById(R.id.processBar);
		// 实现向上的动画
		animationToUp = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationToUp.setInterpolator(new LinearInterpolator());
		animationToUp.setDuration(350);
		// fillAfter keeps the arrow at its end rotation of 180 degrees after the animation, so it
		// stays pointing up until animationToDown runs.
		animationToUp.setFillAfter(true);
		// 实现向下的动画
		animationToDown = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationToDown.setInterpolator(new LinearInterpolator());
		animationToDown.setDuration(350);
		animationToDown.setFillAfter(true);
		Log.d("HZIC", "EListView headerHeight > " + headerHeight);
	}

	/**
	 * 隐藏头部
	 */
	private EListView hideHeaderView() {
		// The header stays in the list at position 0; only its padding pushes it out of sight.
		viewHeader.setPadding(viewHeader.getPaddingLeft(), -1 * headerHeight,
				viewHeader.getPaddingRight(), viewHeader.getPaddingBottom());
		return this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获得初始的Y轴坐标位置值
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 处于释放刷新状态时开始刷新，仍在拉动中则恢复等待状态
			if (STATE == STATE_WAIT_RELEASE) {
				// setStateToLoading pins the header fully open before doRefresh calls the
				// listener.
				setStateToLoading().hideArrow();
				// 刷新
				doRefresh(handler);
			} else if (STATE != STATE_LOADING) {
				// A release before the threshold is passed snaps the header shut. A release while
				// waiting or loading changes nothing.
				if (STATE == STATE_ON_PULL) {
					setStateToWait().arrowToDown();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 获得移动状态的Y轴坐标位置值
			mMoveY = ev.getY();
			// The distance is measured from the last ACTION_DOWN, not from the previous move
			// event.
			float fY = mMoveY - mDownY;
			// 列表不在顶部时不拉动头部 (位置 0 是头部, 1 是第一行)
			if (STATE == STATE_WAIT_PULL && getFirstVisiblePosition() > 1) {
				break;
			}
			// 下拉头部
			pullDownHeaderView(fY);
			Log.d("HZIC", "STATE:" + STATE + " ACTION_MOVE > " + fY
					+ "paddingTop >  " + viewHeader.getPaddingTop());
			if (STATE == STATE_WAIT_PULL) {
				// The finger must travel more than 10 px down before pulling starts and the arrow
				// appears.
				if (fY > 10) {
					setStateToOnPull().showArrow().arrowToDown();
				}
			} else if (STATE == STATE_ON_PULL) {
				// The top padding is (int)(fY/3) - headerHeight. With a height of 120, it passes 5
				// only once fY reaches 378.
				if (viewHeader.getPaddingTop() > 5) {
					setStateToRelease().arrowToUp();
				}
			} else if (STATE == STATE_WAIT_RELEASE) {
				// Moving back up below the same 5 px mark returns to the pulling state and turns
				// the arrow down again.
				if (viewHeader.getPaddingTop() <= 5) {
					setStateToOnPull().arrowToDown();
				}
			}
			break;
		}
		// The event is always passed on, so the list still scrolls normally.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Selecting position 1 skips the header at position 0, so the list opens on the first
		// adapter row.
		setSelection(1);
	}

	/**
	 * 设定刷新的监听对象
	 * 
	 * @param refreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		listener = refreshListener;
	}

	/**
	 * 测量view大小
	 * 
	 * @param child
	 *            进行测量的view
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// 创建布局
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// 根据宽度和高度创建测量要求的对象
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 fall through to UNSPECIFIED, so the header
		// reports its natural content height.
		if (lpHeight > 0) {
			// 高度相等
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			// 构造一个未制定的值来测量
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 刷新内容
	 * 
	 * @param handler
	 *            消息处理
	 */
	private void doRefresh(Handler handler) {
		// With no listener, the header goes back to waiting through the handler instead of staying
		// in the loading state.
		if (listener == null) {
			Message msg = handler.obtainMessage();
			msg.what = OnRefreshListener.REFRESH_GIVEUP;
			handler.sendMessage(msg);
		} else {
			try {
				listener.refreshing();
			} catch (Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = OnRefreshListener.REFRESH_GIVEUP;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 刷新完成
	 */
	public void refreshComplete() {
		// Posting a message lets callers finish from another thread; handleMessage runs on the
		// looper that the Handler was created with.
		Message msg = handler.obtainMessage();
		msg.what = OnRefreshListener.REFRESH_COMPLETE;
		handler.sendMessage(msg);
	}

	/**
	 * <p>
	 * Title:EListView
	 * </p>
	 * <p>
	 * Description: <br />
	 * 处理回调消息的类
	 * </p>
	 * 
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OnRefreshListener.REFRESH_GIVEUP:
				// setStateToWait makes the arrow visible, then hideArrow hides it again. showArrow
				// brings it back on the next pull.
				setStateToWait().hideArrow();
				break;
			case OnRefreshListener.REFRESH_COMPLETE:
				setStateToComplete();
				break;
			}
		}
	};

	/**
	 * 下拉头部视图
	 * 
	 * @param moveY
	 */
	private void pullDownHeaderView(float moveY) {
		int top;
		// The finger distance is divided by 3 so the header moves more slowly than the finger. For
		// example, with a height of 120 and fY of 90, top is -120 + 30 = -90.
		if (viewHeader.getPaddingTop() <= 0) {
			top = -1 * headerHeight + (int) (moveY / 3);
		} else {
			top = (int) (moveY / 3) - headerHeight;
		}
		viewHeader.setPadding(viewHeader.getPaddingLeft(), top,
				viewHeader.getPaddingRight(), viewHeader.getPaddingBottom());
	}

	private EListView arrowToDown() {
		imageArrow.clearAnimation();
		imageArrow.startAnimation(animationToDown);
		return this;
	}

	private EListView arrowToUp() {
		imageArrow.clearAnimation();
		imageArrow.startAnimation(animationToUp);
		return this;
	}

	private EListView hideArrow() {
		if (imageArrow.getVisibility() == View.VISIBLE) {
			imageArrow.setVisibility(View.GONE);
		}
		return this;
	}

	private EListView showArrow() {
		imageArrow.setVisibility(VISIBLE);
		return this;
	}

	/**
	 * 设定状态为等待拉动
	 * 
	 * @return 拉动刷新组件本身
	 */
	private EListView setStateToWait() {
		hideHeaderView();
		STATE = STATE_WAIT_PULL;
		// This is reset here because the loading state hid the arrow.
		imageArrow.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		return this;
	}

	/**
	 * 设定状态为中拉动
	 * 
	 * @return 拉动刷新组件本身
	 */
	private EListView setStateToOnPull() {
		STATE = STATE_ON_PULL;
		return this;
	}

	/**
	 * 设定状态为释放刷新
	 * 
	 * @return 拉动刷新组件本身
	 */
	private EListView setStateToRelease() {
		STATE = STATE_WAIT_RELEASE;
		return this;
	}

	/**
	 * 设定状态为载入中
	 * 
	 * @return 拉动刷新组件本身
	 */
	private EListView setStateToLoading() {
		STATE = STATE_LOADING;
		progressBar.setVisibility(View.VISIBLE);
		// A padding of 0 shows the whole header while loading, whatever the drag left.
		viewHeader.setPadding(viewHeader.getPaddingLeft(), 0,
				viewHeader.getPaddingRight(), viewHeader.getPaddingBottom());
		return this;
	}

	/**
	 * 设定状态为完成
	 * 
	 * @return 拉动刷新组件本身
	 */
	private EListView setStateToComplete() {
		progressBar.setVisibility(View.GONE);
		hideArrow();
		// The thread waits about one second so the finished header stays briefly visible, then
		// posts a give-up message to close it. An interrupted sleep still sends the message.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				Message msg = handler.obtainMessage();
				msg.what = OnRefreshListener.REFRESH_GIVEUP;
				handler.sendMessage(msg);
			}
		}.start();
		return this;
	}
}
