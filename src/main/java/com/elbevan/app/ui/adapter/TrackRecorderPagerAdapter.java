/*
 * Supplies a ViewPager with one TrackRecorderFragment per TrackTypeInfo, all created up front in
 * the constructor in list order. instantiateItem swaps each stored entry for the fragment instance
 * the FragmentManager actually attaches. That keeps getFragment and updateLocation pointed at live
 * fragments. updateLocation forwards to every stored TrackRecorderFragment.
 */
package com.elbevan.app.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elbevan.app.model.TrackTypeInfo;
import com.elbevan.app.ui.sport.TrackRecorderFragment;

import java.util.ArrayList;
import java.util.List;

public class TrackRecorderPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<TrackTypeInfo> mTypeList;

    /**
     * The page count is fixed here, because getCount reads mFragmentList rather than the type
     * list, so types added to the list later get no page.
     */
    public TrackRecorderPagerAdapter(FragmentManager manager,List<TrackTypeInfo> list){
        super(manager);
        this.mTypeList = list;
        for(int i=0;i<mTypeList.size();i++){
            mFragmentList.add(TrackRecorderFragment.newInstance(mTypeList.get(i)));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // FragmentPagerAdapter can reuse a fragment already held by the FragmentManager instead of
        // calling getItem. Storing the returned instance keeps updateLocation from reaching a
        // detached copy.
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public Fragment getFragment(int position){
        return mFragmentList.get(position);
    }

    public void updateLocation() {
        for(Fragment fragment:mFragmentList){
            if(fragment instanceof TrackRecorderFragment){
                ((TrackRecorderFragment) fragment).updateLocation();
            }
        }
    }
}
