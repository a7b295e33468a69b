/*
 * A ViewPager that turns off user paging based on a tab count set from outside. Above two tabs,
 * touch and key events are refused and reported as unhandled; otherwise the stock ViewPager
 * handling runs. Page changes made from code, such as setCurrentItem, are not overridden and still
 * work.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    // Con más de dos pestañas se bloquea el desplazamiento manual del pager
    public int tabsCount;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabsCount(int tabsCount){
        this.tabsCount = tabsCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(tabsCount > 2)
            return false;
        else return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(tabsCount > 2)
            return false;
        else return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent ev) {
        // Refusing key events also stops arrow keys from paging, so with three or four tabs the
        // page only changes through calls from code.
        if(tabsCount > 2)
            return false;
        else return super.executeKeyEvent(ev);
    }
}
