/*
 * Lets code turn a ViewPager's swiping on or off. When swiping is off, touch events are neither
 * intercepted nor handled, so only page changes made in code move the pager.
 */
package com.raltara.gamemap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so that only code (the tabs) changes pages.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Swiping starts enabled; the flag is read on each touch event, so a change takes effect at
     * once.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
