/*
 * Builds one CommunityListFragment per CommunityTypeInfo, each given that type's name and the same
 * coordinates, and serves them to a ViewPager by index. instantiateItem writes back the fragment
 * the FragmentManager actually attached. After recreation that can be a restored instance rather
 * than the one built in the constructor, so getFragment reaches the live page.
 */
package com.elbevan.app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elbevan.app.model.CommunityTypeInfo;
import com.elbevan.app.ui.community.CommunityListFragment;

import java.util.ArrayList;
import java.util.List;

public class CommunityPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<CommunityTypeInfo> mTypeList ;
    /**
     * Fragments are built up front, one per type, so an empty type list gives a pager with zero
     * pages.
     */
    public CommunityPagerAdapter(FragmentManager fm, List<CommunityTypeInfo> typeList, double longitude, double latitude) {
        super(fm);
        mTypeList = typeList;
        for (CommunityTypeInfo info : typeList) {
            Fragment fragment = CommunityListFragment.newInstance(info.getName(), longitude, latitude);
            mFragmentList.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Returns the instance the pager attached for this page.
     */
    public Fragment getFragment(int pos) {
        return mFragmentList.get(pos);
    }
}
