/*
 * Feeds a ViewPager from a list of fragment instances that the caller adds, returning them by
 * position.
 */
package com.welritec.mojie.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器。页面依赖 setUserVisibleHint，所以使用 BEHAVIOR_SET_USER_VISIBLE_HINT
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Fragments are added before the pager first asks for the count; getItem hands back the stored
     * instance itself.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public BaseFragmentAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
