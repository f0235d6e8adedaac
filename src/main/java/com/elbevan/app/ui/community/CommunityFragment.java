/*
 * Shows community content as a horizontal strip of category tabs above a ViewPager with one page
 * per category, and keeps the two in sync in both directions. The pager adapter is built with a
 * longitude and latitude. initView first tries the values saved in PrefUtils, and if either is not
 * positive it runs a location request behind a progress dialog. Both the success and the error
 * callbacks end by building the pager. initData must run before initView, because initView
 * attaches the tab adapter and may start mLocationHelper, and both are created in initData. The
 * add button opens the release screen for a result, and a successful result refreshes the page
 * currently shown.
 */
package com.elbevan.app.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.CommunityTypeInfo;
import com.elbevan.app.ui.adapter.CommunityPagerAdapter;
import com.elbevan.app.ui.adapter.CommunityTypeListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;

import java.util.List;

public class CommunityFragment extends BaseFragment {

    /**
     * Matched in onActivityResult so that only a result from the release screen triggers a
     * refresh.
     */
    private static final int REQUEST_CODE_RELEASE = 100;

    private RecyclerView rvTypeList;
    private ImageView ivAdd;
    private ViewPager mViewPager;
    private List<CommunityTypeInfo> mTypeList;
    private CommunityTypeListAdapter mTypeAdapter;
    private CommunityPagerAdapter mPagerAdapter;

    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_add) {
            //release
            ReleaseNewsActivity.show(mActivity, this, REQUEST_CODE_RELEASE);
        }
    };

    /**
     * Tapping a tab moves the pager, and the pager's onPageSelected then moves the tab highlight,
     * so the highlight is updated in one place.
     */
    private IOnListClickListener mTypeClick = new OnListClickListener(){
        @Override
        public void onItemClick(int position) {
            rvTypeList.smoothScrollToPosition(position);
            CommunityFragment.this.mViewPager.setCurrentItem(position);
        }
    };

    private LocationHelper mLocationHelper;
    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation aMapLocation) {
            // Location is stopped as soon as a fix arrives, and the fresh coordinates are stored
            // before setPager reads them.
            mLocationHelper.stopLocation();
            mLongitude = aMapLocation.getLongitude();
            mLatitude = aMapLocation.getLatitude();
            hideProgress();
            setPager();
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();
            hideProgress();
            setPager();
        }
    };

    /**
     * Zero or negative values count as missing, and initView then requests a new location.
     */
    private double mLongitude, mLatitude;
    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            CommunityFragment.this.rvTypeList.smoothScrollToPosition(position);
            // The selection is set and then the whole list is redrawn, so the old tab loses its
            // highlight and the new one gains it.
            mTypeAdapter.setSelectedPosition(position);
            mTypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public static CommunityFragment newInstance(){
        return new CommunityFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    protected void initData() {
        super.initData();
        mTypeList = CommunityTypeInfo.createList();
        mTypeAdapter = new CommunityTypeListAdapter(mActivity, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);
        mLocationHelper = new LocationHelper(mActivity).setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        rvTypeList = mFragmentView.findViewById(R.id.rv_type_list);
        ivAdd = mFragmentView.findViewById(R.id.iv_add);
        mViewPager = mFragmentView.findViewById(R.id.viewPager);

        rvTypeList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvTypeList.setAdapter(mTypeAdapter);
        mViewPager.addOnPageChangeListener(mPageChange);

        ivAdd.setOnClickListener(mClick);

        mLongitude = PrefUtils.getLongitude();
        mLatitude = PrefUtils.getLatitude();

        // For example, a stored longitude of 0.0 or -73.9 sends the fragment to getLocation, even
        // when the latitude is valid.
        if (mLongitude <= 0 || mLatitude <= 0) {
            getLocation();
        } else {
            setPager();
        }
    }

    private void setPager(){
        // A new adapter is created on each call, built with the coordinates current at that
        // moment.
        mPagerAdapter = new CommunityPagerAdapter(getChildFragmentManager(), mTypeList, mLongitude, mLatitude);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void getLocation() {
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    @Override
    public void onDestroy() {
        // Stops any location request still running, so its callback does not call setPager after
        // the fragment is destroyed.
        mLocationHelper.stopLocation();
        super.onDestroy();
        // Removes the listener added in initView.
        mViewPager.removeOnPageChangeListener(mPageChange);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode){
            if (REQUEST_CODE_RELEASE == requestCode) {
                // mPagerAdapter stays null until setPager has run, for example while a location
                // request is still pending.
                if (mPagerAdapter != null) {
                    // Only the visible page is refreshed, and only when it is a
                    // CommunityListFragment.
                    Fragment fragment = mPagerAdapter.getFragment(mViewPager.getCurrentItem());
                    if  (fragment instanceof CommunityListFragment) {
                        ((CommunityListFragment) fragment).doRefresh();
                    }
                }
            }
        }
    }
}
