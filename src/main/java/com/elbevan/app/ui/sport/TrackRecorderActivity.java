/*
 * Lets the user pick one of three fixed track types and view its page. If the recorder service is
 * already running, it hands over to TrackRecorderStartActivity and closes instead. The types are
 * built on a pool thread after a 1000 ms delay. Then, on the UI thread, the type grid is
 * refreshed, the pager is built from the same list, and a location request starts that stops on
 * its first result. The grid and the pager stay in step through mTypeClick and mPageChange, which
 * both call updateTypeList. Coordinates live in mLongitude and mLatitude and reach the pager
 * adapter through updateLocation.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.TrackTypeInfo;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TrackRecorderPagerAdapter;
import com.elbevan.app.ui.adapter.TrackRecorderTypeListAdapter;
import com.elbevan.app.utils.AppManager;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.ThreadPoolUtils;
import com.elbevan.app.utils.ToastMaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TrackRecorderActivity extends BaseActivity {
    /*************************************** variate **************************************/
    private RecyclerView rvTypeList;
    private ViewPager mViewPager;

    private TrackRecorderTypeListAdapter mTypeAdpater;
    /**
     * Shared by the grid adapter and the pager adapter, so a grid position and a page position
     * refer to the same entry.
     */
    private List<TrackTypeInfo> mTypeList;
    private TrackRecorderPagerAdapter mPagerAdapter;

    private LocationHelper mLocationHelper;
    /**
     * Handle of the delayed type load, kept so onDestroy can cancel it.
     */
    private ScheduledFuture<?> mTypeTask;

    /**
     * Starting coordinates, replaced by the first successful location fix.
     */
    public double mLongitude = 113.24927;
    public double mLatitude = 23.033766;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TrackRecorderActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_track_recorder;
    }

    @Override
    protected void initData() {
        super.initData();
        mTypeList = new ArrayList<>();
        // The adapter starts with the empty list and is notified once the delayed load has filled
        // it.
        mTypeAdpater = new TrackRecorderTypeListAdapter(this,mTypeList);
        mTypeAdpater.setListClick(mTypeClick);

        mLocationHelper = new LocationHelper(this);
        mLocationHelper.setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        rvTypeList = findViewById(R.id.rv_type_list);
        mViewPager = findViewById(R.id.viewPager);

        // Three columns, so the three types share one row.
        rvTypeList.setLayoutManager(new GridLayoutManager(this,3));
        rvTypeList.setAdapter(mTypeAdpater);
        mViewPager.addOnPageChangeListener(mPageChange);
        // Keeps up to three pages alive on each side of the current one, so all three type pages
        // stay created while swiping.
        mViewPager.setOffscreenPageLimit(3);

        // A recording already in progress goes straight to the running screen
        if (AppManager.isServiceRunning(this, "com.elbevan.app.service.TrackRecorderService")) {
            TrackRecorderStartActivity.show(this,"");
            finish();
        } else {
            getTrackRecorderInfo();
        }
    }

    private void initToolbar() {
        ConstraintLayout toolbar = findViewById(R.id.toolbar);
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);

        ivBack.setOnClickListener(mClick);
        setStatusBarMargin(toolbar);
    }

    /********************************************** location ****************************************************/
    private void getLocation() {
        mLocationHelper.startLocation();
    }

    /******************************************** request ********************************************************/
    private void getTrackRecorderInfo() {
        showProgress("加载中...");

        // The types are built on a pool thread after 1000 ms. The UI work is posted back with
        // runOnUiThread because the adapters and the ViewPager must be touched on the main thread.
        mTypeTask = ThreadPoolUtils.getInstache()
                .scheduled(new Runnable() {
                    @Override
                    public void run() {
                        TrackTypeInfo info = new TrackTypeInfo();
                        info.setTypeId("1");
                        info.setTypeName("跑步");
                        info.setDistance("0");
                        info.setTotalDistance("0");
                        // Running starts out selected, matching the pager's first page.
                        info.setSelected(true);
                        info.setTypeTag("RUNNING");

                        TrackTypeInfo info2 = new TrackTypeInfo();
                        info2.setTypeId("2");
                        info2.setTypeName("健走");
                        info2.setDistance("0");
                        info2.setTotalDistance("0");
                        info2.setTypeTag("WALKING");

                        TrackTypeInfo info3 = new TrackTypeInfo();
                        info3.setTypeId("3");
                        info3.setTypeName("骑行");
                        info3.setDistance("0");
                        info3.setTotalDistance("0");
                        info3.setTypeTag("CYCLING");

                        mTypeList.add(info);
                        mTypeList.add(info2);
                        mTypeList.add(info3);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTypeAdpater.notifyDataSetChanged();

                                // Built only after the list holds its entries, so the pager starts
                                // with all three pages.
                                mPagerAdapter = new TrackRecorderPagerAdapter(getSupportFragmentManager(),mTypeList);
                                mViewPager.setAdapter(mPagerAdapter);

                                // Pushes the current starting coordinates right away, so the pages
                                // have a value before any fix arrives.
                                updateLocation();
                                getLocation();

                                hideProgress();
                            }
                        });
                    }
                },1000, TimeUnit.MILLISECONDS);
    }

    /********************************************** methods *******************************************************/
    private void updateTypeList(int position) {
        // Marks only the given position as selected. For example, position 2 clears entries 0 and
        // 1 and selects entry 2.
        for (int i = 0; i < mTypeList.size(); i++){
            TrackTypeInfo info = mTypeList.get(i);
            info.setSelected(position == i);
        }
        mTypeAdpater.notifyDataSetChanged();
    }

    private void updateLocation() {
        if (mPagerAdapter != null) {
            mPagerAdapter.updateLocation();
        }
    }

    /********************************************** click *******************************************************/
    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    private IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Changing the pager item also fires onPageSelected, which calls updateTypeList again
            // with the same position and leaves the same state.
            mViewPager.setCurrentItem(position);
            updateTypeList(position);
        }
    };

    /*********************************************** listener ****************************************************/
    private ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateTypeList(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation aMapLocation) {
            // Location stops after the first fix, so it is taken once per load. The fix then
            // replaces the stored coordinates and is pushed to the pages.
            mLocationHelper.stopLocation();
            mLongitude = aMapLocation.getLongitude();
            mLatitude= aMapLocation.getLatitude();
            updateLocation();
        }

        @Override
        public void onError() {
            // Location also stops on failure, and the earlier coordinates stay in place.
            mLocationHelper.stopLocation();
            ToastMaster.show("获取定位失败");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The type load that has not run yet would build the pages and start location on a closed
        // screen.
        if (mTypeTask != null) {
            mTypeTask.cancel(false);
        }
        // Releases the location client whether or not a fix was obtained. mLocationHelper is
        // created in initData, so it is set by the time onDestroy runs.
        mLocationHelper.destroyLocation();
    }
}
