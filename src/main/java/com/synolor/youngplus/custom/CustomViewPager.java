/*
 * A ViewPager whose swiping can be switched off: while isCanSlide is false both touch hooks return
 * false without calling the ViewPager code, so drags neither get intercepted from children nor
 * move pages. Sliding is on by default and is toggled with setCanSlide.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager可启用或禁用左右滑动
 */
public class CustomViewPager extends ViewPager {

	private boolean isCanSlide = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here leaves touch events to the child views, so they keep working while
		// paging is off.
		if (isCanSlide) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isCanSlide) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

	/**
	 * Takes effect from the next touch event.
	 */
	public void setCanSlide(boolean isCanSlide) {
		this.isCanSlide = isCanSlide;
	}
}
