/*
 * Subclass that keeps the three standard view constructors, so it can be inflated from XML, and
 * adds selection by position by mapping an index to its menu item's id.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * 底部导航栏：在 BottomNavigationView 上增加按位置选中的 setCurrentItem
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 选中第 index 个菜单项（会回调 OnNavigationItemSelectedListener）
     */
    public void setCurrentItem(int index) {
        // getItem throws for an index outside the menu, so index must run from 0 to the menu size
        // minus one.
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
