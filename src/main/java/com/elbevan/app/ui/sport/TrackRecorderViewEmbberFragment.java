/*
 * Shows the three sport types (running, walking, cycling) as a three-column tap grid above a pager
 * with one page per type, and keeps the grid's selected mark and the pager's current page in step
 * in both directions. When the view's activity is created, it either opens
 * TrackRecorderStartActivity, if the recording service is already running, or loads the types. The
 * load runs after a one-second delay on a pool thread and then builds the pager on the main
 * thread. Once the pager exists, a location fix is requested, stored in the public coordinate
 * fields and pushed to the pager adapter.
 */
package com.elbevan.app.ui.sport;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.TrackTypeInfo;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TrackRecorderPagerAdapter;
import com.elbevan.app.ui.adapter.TrackRecorderTypeListAdapter;
import com.elbevan.app.utils.AppManager;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PowerManagerUtils;
import com.elbevan.app.utils.ThreadPoolUtils;
import com.elbevan.app.utils.ToastMaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TrackRecorderViewEmbberFragment extends BaseFragment {

    private List<TrackTypeInfo> mTypeList;
    private TrackRecorderTypeListAdapter mTypeAdpater;

    private ViewPager mViewPager;
    private TrackRecorderPagerAdapter mPagerAdapter;

    private LocationHelper mLocationHelper;
    private ScheduledFuture<?> mTypeTask;
    /**
     * These hold the last fix. Until one arrives, or if it fails, they keep these fixed starting
     * values, so readers always get some coordinates.
     */
    public double mLongitude = 113.249270, mLatitude = 23.033766;

    private RecyclerView rvTypeList;

    public static TrackRecorderViewEmbberFragment newInstance() {
        return new TrackRecorderViewEmbberFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_track_recorder_view_embber;
    }

    @Override
    protected void initData() {
        super.initData();
        mTypeList = new ArrayList<>();
        mTypeAdpater = new TrackRecorderTypeListAdapter(getActivity(), mTypeList);
        mTypeAdpater.setListClick(mTypeClick);
        // The listener is attached here, before getTrackRecorderInfo ever calls startLocation, so
        // no fix can arrive without a listener.
        mLocationHelper = new LocationHelper(getActivity())
                .setOnLocationListener(mLocation);
        PowerManagerUtils.isIgnoreBatteryOption(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Three columns fit the three types in one row.
        rvTypeList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvTypeList.setAdapter(mTypeAdpater);
        mViewPager.addOnPageChangeListener(mPageChange);
        // With a limit of 3 and only three pages, every page stays created whichever one is shown.
        mViewPager.setOffscreenPageLimit(3);

        // If a recording is already in progress in the service, this goes straight to the
        // recording screen and skips loading the types.
        if (AppManager.isServiceRunning(getActivity(), "com.elbevan.app.service.TrackRecorderService")) {
            TrackRecorderStartActivity.show(getActivity(), "");
        } else {
            getTrackRecorderInfo();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        rvTypeList = (RecyclerView) mFragmentView.findViewById(R.id.rv_type_list);
        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.viewPager);
    }

    private void getLocation() {
        mLocationHelper.startLocation();
    }

    private void getTrackRecorderInfo() {

        // The list lives on the fragment, not the view, so a view recreated after the first load
        // already holds the three types. This path then rebuilds the pager from them at once
        // instead of appending three more. Example: first view, size 0, delayed load; next view,
        // size 3, immediate rebuild.
        if (mTypeList.size() == 3) {
            mTypeAdpater.notifyDataSetChanged();
            mPagerAdapter = new TrackRecorderPagerAdapter(getChildFragmentManager(), mTypeList);
            mViewPager.setAdapter(mPagerAdapter);
            updateLocation();
            getLocation();
            return;
        }

        showProgress("加载中...");
        // Builds the types on a pool thread after 1000 ms. The handle is kept so onDestroyView can
        // cancel a load that has not started.
        mTypeTask = ThreadPoolUtils.getInstache().scheduled(new Runnable() {
            @Override
            public void run() {
                //获取资料
                TrackTypeInfo runing = new TrackTypeInfo();
                runing.setTypeId("1");
                runing.setTypeName("跑步");
                runing.setDistance("0");
                runing.setTotalDistance("0");
                // Running starts selected, matching the pager's first page.
                runing.setSelected(true);
                runing.setTypeTag("RUNNING");

                TrackTypeInfo walk = new TrackTypeInfo();
                walk.setTypeId("2");
                walk.setTypeName("健走");
                walk.setDistance("0");
                walk.setTotalDistance("0");
                walk.setTypeTag("WALKING");

                TrackTypeInfo bike = new TrackTypeInfo();
                bike.setTypeId("3");
                bike.setTypeName("骑行");
                bike.setDistance("0");
                bike.setTotalDistance("0");
                bike.setTypeTag("CYCLING");

                mTypeList.add(runing);
                mTypeList.add(walk);
                mTypeList.add(bike);
                // Adapter and pager changes must happen on the main thread, so the rest of the
                // load is posted there. The pager adapter is created before updateLocation so the
                // current coordinates reach it, and only then is a real fix requested.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTypeAdpater.notifyDataSetChanged();
                        mPagerAdapter = new TrackRecorderPagerAdapter(getChildFragmentManager(), mTypeList);
                        mViewPager.setAdapter(mPagerAdapter);
                        updateLocation();
                        getLocation();
                        hideProgress();
                    }
                });
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    private void updateTypeList(int selected) {
        // Marks only the given index as selected. For example, selected 2 selects cycling and
        // clears running and walking, while an index outside 0..size-1 leaves none selected.
        for (int i = 0; i < mTypeList.size(); i++) {
            mTypeList.get(i).setSelected(selected == i);
        }
        mTypeAdpater.notifyDataSetChanged();
    }

    private void updateLocation() {
        // Does nothing until getTrackRecorderInfo has created the pager adapter.
        if (mPagerAdapter != null) {
            mPagerAdapter.updateLocation();
        }
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    private final IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Moving the pager also fires onPageSelected when the page changes, which repeats the
            // same selection update. Calling updateTypeList directly keeps the grid right when the
            // tapped page is already current.
            mViewPager.setCurrentItem(position);
            updateTypeList(position);
        }
    };

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // A swipe moves the grid's mark to the new page's type.
            updateTypeList(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // Stops after the first fix, so each load takes one fix rather than tracking
            // continuously.
            mLocationHelper.stopLocation();
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            updateLocation();
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();
            // On failure the coordinates keep their previous values and the pages are not updated.
            ToastMaster.show("获取定位失败");
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The type load that has not run yet would build the pages on a view that is gone; a new
        // view loads the types again.
        if (mTypeTask != null) {
            mTypeTask.cancel(false);
        }
        // Ends location work with the view, so a late fix does not reach pages that are gone.
        mLocationHelper.destroyLocation();
    }
}
