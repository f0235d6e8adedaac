/*
 * Supplies three sport pages in a fixed order: date sports, team sports and my sports. Each page
 * fragment is created in the constructor with the same lat and lng strings. instantiateItem
 * stores, at each position, the fragment instance that FragmentPagerAdapter actually attaches.
 * After a state restore, that can be a fragment the FragmentManager re-created rather than the one
 * built here. This keeps getFragment pointing at the live page.
 */
package com.elbevan.app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elbevan.app.ui.sport.DateSportFragment;
import com.elbevan.app.ui.sport.MySportFragment;
import com.elbevan.app.ui.sport.TeamSportFragment;

import java.util.ArrayList;
import java.util.List;

public class SportPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds three entries at fixed positions. The entries start as the constructor's instances and
     * are replaced with the attached ones as pages are instantiated.
     */
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();

    public SportPagerAdapter(FragmentManager fm, String lat, String lng) {
        super(fm);
        mFragmentList.add(DateSportFragment.newInstance(lat, lng));
        mFragmentList.add(TeamSportFragment.newInstance(lat, lng));
        mFragmentList.add(MySportFragment.newInstance(lat, lng));
    }

    @Override
    public Fragment getItem(int position) {
        // Only used by FragmentPagerAdapter when it finds no existing fragment for the position.
        return mFragmentList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Swaps in the instance the FragmentManager returned, which may differ from the one
        // created in the constructor.
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Returns the instance attached for the page, or the one created in the constructor if the
     * page has not been instantiated yet. The position must be 0 to 2.
     */
    public Fragment getFragment(int position) {
        return mFragmentList.get(position);
    }

}
