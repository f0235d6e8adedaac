/*
 * Hosts four fixed pages for one type id, in this order: a course page, two message pages that
 * differ only by a boolean flag, and an auth search page. instantiateItem keeps mFragmentList in
 * step with the fragments the FragmentManager actually attaches, so getFragment returns live
 * instances.
 */
package com.elbevan.app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elbevan.app.ui.venue.SportCollegeAuthSearchFragment;
import com.elbevan.app.ui.venue.SportCollegeCourseFragment;
import com.elbevan.app.ui.venue.SportCollegeMessageFragment;

import java.util.ArrayList;
import java.util.List;

public class SportSchoolPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();

    public SportSchoolPagerAdapter(FragmentManager fm, String typeId) {
        super(fm);

        mFragmentList.add(SportCollegeCourseFragment.newInstance(typeId));
        mFragmentList.add(SportCollegeMessageFragment.newInstance(typeId, true));
        mFragmentList.add(SportCollegeMessageFragment.newInstance(typeId, false));
        mFragmentList.add(SportCollegeAuthSearchFragment.newInstance(typeId));
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * After state restore the manager may return a re-created fragment instead of the one built in
     * the constructor. Storing it here keeps getFragment pointing at the attached instance.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        return mFragmentList.get(position);
    }
}
