package com.gartezo.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartezo.android.activity.R;

/**
 * <p>
 * Title:NavigatorBar
 * </p>
 * <p>
 * Description: <br />
 * 导航栏带事件处理
 * </p>
 * 
 */
public class NavigatorBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * <p>
	 * Title:NavigatorBar
	 * </p>
	 * <p>
	 * Description: <br />
	 * 回调接口
	 * </p>
	 * 
	 */
	public interface NavigatorBarListener {
		/**
		 * 按钮点击事件
		 * 
		 * @param buttonKey
		 *            按钮的key
		 */
		void onButtonClick(String buttonKey);
	}

	/***
	 * 按钮点击监听
	 */
	private NavigatorBarListener listener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public NavigatorBar(Context context) {
		super(context);
		init(context, null);
	}

	/***
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            导航栏标题
	 */
	public NavigatorBar(Context context, String title) {
		super(context);
		init(context, title);
	}

	/***
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param attrs
	 *            属性集合
	 */
	public NavigatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null);
	}

	/***
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param attrs
	 *            属性集合对象
	 * @param defStyle
	 *            默认风格
	 */
	public NavigatorBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, null);
	}

	/**
	 * 设置导航栏按钮监听事件
	 * 
	 * @param listener
	 *            导航栏按钮事件
	 */
	public void setNavigatorListener(NavigatorBarListener listener) {
		this.listener = listener;
	}

	/**
	 * 在导航栏上面添加按钮
	 * 
	 * @param buttonText
	 *            按钮文字
	 * @param buttonKey
	 *            按钮key
	 * @param direction
	 *            0为中，小于0为左，大于0为右
	 */
	public void addButton(String buttonText, String buttonKey, int direction) {
		// Buttons are identified by their tag, so adding a key that already exists replaces the
		// old button. The title uses the tag "title_bar", so that key would find the title.
		TextView btn = (TextView) findViewWithTag(buttonKey);
		if (btn != null) {
			removeView(btn);
		}
		// 定义按钮的显示位置
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		boolean isBack = false;
		// A negative direction places the button on the left and marks it as a back button that
		// gets the arrow icon.
		if (direction < 0) {
			// 在左
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			isBack = true;
		} else if (direction > 0) {
			// 在右
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			// 其它
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		// 创建按钮对象
		btn = new TextView(context);
		btn.setLayoutParams(lp);
		btn.setText(buttonText);
		btn.setTextSize(16);
		btn.setTextColor(Color.WHITE);
		btn.setTag(buttonKey);
		btn.setOnClickListener(this);
		// The padding enlarges the clickable area around the text.
		btn.setPadding(20, 18, 20, 18);
		btn.setGravity(Gravity.CENTER);

		if (isBack) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_arrow_left);
			// setCompoundDrawables draws nothing unless bounds are set, so a 48x48 px size is
			// given here.
			drawable.setBounds(0, 0, 48, 48);
			btn.setCompoundDrawables(drawable, null, null, null);
		}

		// 添加按钮到viewgroup
		addView(btn);
	}

	/**
	 * 删除导航栏上面的按钮
	 * 
	 * @param buttonKey
	 *            按钮的key
	 */
	public void removeButton(String buttonKey) {
		TextView btn = (TextView) findViewWithTag(buttonKey);
		if (btn != null) {
			removeView(btn);
		}
	}

	/**
	 * 设定标题
	 * 
	 * @param title
	 *            标题内容
	 */
	public void setTitle(String title) {
		// A null or blank title is ignored and any existing title is kept.
		if (title == null || title.trim().length() == 0) {
			return;
		}
		// Any previous title is removed first, so at most one title view exists.
		TextView titleView = (TextView) findViewWithTag("title_bar");
		if (titleView != null) {
			removeView(titleView);
		}
		// 定义标题的显示位置
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		// 创建标题对象
		titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		titleView.setTag("title_bar");
		titleView.setLayoutParams(lp);
		titleView.setPadding(20, 25, 20, 25);
		titleView.setGravity(Gravity.CENTER_VERTICAL);

		// 添加标题到viewgroup
		addView(titleView);
	}

	/**
	 * interface method 监听工具栏按钮点击事件
	 * 
	 * @param v
	 *            点击的组件
	 */
	@Override
	public void onClick(final View v) {
		// The key comes from the tag set in addButton, so it is the same string the caller passed.
		final String buttonKey = v.getTag().toString();
		if (listener != null) {
			listener.onButtonClick(buttonKey);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            导航栏的名称
	 */
	private void init(Context context, String title) {
		// The context is kept because addButton and setTitle create new views later.
		this.context = context;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 定义自己的布局属性
		this.setLayoutParams(lp);
		this.setBackgroundColor(Color.parseColor("#397fde"));

		// The AttributeSet constructors pass null, so those bars have no title until setTitle is
		// called.
		if (title != null) {
			setTitle(title);
		}
	}
}
