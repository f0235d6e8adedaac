/*
 * Shows a row of community categories as horizontal tabs that drive a pager of per-category
 * fragments, which need the user's coordinates. initView uses coordinates cached in preferences
 * when both are positive. Otherwise it shows a progress dialog and starts location, and the pager
 * is built once location succeeds or fails. Tab clicks move the pager and page changes move and
 * highlight the tab, so tab and page indexes must match. The add button opens the release screen
 * for a result, and a successful release refreshes the visible list fragment; video playback is
 * stopped on pause and can take back presses.
 */
package com.elbevan.app.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CommunityTypeInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.ui.adapter.CommunityPagerAdapter;
import com.elbevan.app.ui.adapter.CommunityTypeListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;

import java.util.List;

public class CommunityActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks to recognise the release screen's result.
     */
    private static final int REQUEST_CODE_RELEASE = 100;

    private RecyclerView rvTypeList;
    private ImageView ivAdd;
    private ViewPager mViewPager;

    private CommunityTypeListAdapter mTypeAdapter;
    private List<CommunityTypeInfo> mTypeList;
    private CommunityPagerAdapter mPagerAdapter;

    private LocationHelper mLocationHelper;
    /**
     * Coordinates passed to the pager adapter; they stay 0 until read from preferences or set by a
     * location fix.
     */
    private double mLongitude;//经度
    private double mLatitude;//纬度

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CommunityActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_community;
    }

    @Override
    protected void initData() {
        super.initData();

        // The same list backs the tabs and, later, the pager, so tab index i matches page i.
        mTypeList = CommunityTypeInfo.createList();
        mTypeAdapter = new CommunityTypeListAdapter(this, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);

        // 初始化地理定位帮助类
        mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        rvTypeList = findViewById(R.id.rv_type_list);
        ivAdd = findViewById(R.id.iv_add);
        mViewPager = findViewById(R.id.viewPager);

        rvTypeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTypeList.setAdapter(mTypeAdapter);

        mViewPager.addOnPageChangeListener(mPageChange);
        ivAdd.setOnClickListener(mClick);

        UserInfo info = getLocalUserInfo();
        // With no local user info the add button keeps its layout visibility; otherwise it shows
        // only for users allowed to release.
        if (info != null) {
            boolean isRelease = info.isCanRelease();
            ivAdd.setVisibility(isRelease ? View.VISIBLE : View.GONE);
        }

        // 获取本地缓存中的经纬度
        mLongitude = PrefUtils.getLongitude();
        mLatitude = PrefUtils.getLatitude();

        // Both values must be positive, so a cached 0 or a negative coordinate leads to a fresh
        // location request.
        if (mLongitude > 0 && mLatitude > 0) {
            setPager();
        } else {
            getLocation();
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("社区");
    }

    /**
     * Built only once coordinates are settled; until then the pager has no adapter and
     * mPagerAdapter stays null, which onActivityResult checks.
     */
    private void setPager() {
        mPagerAdapter = new CommunityPagerAdapter(getSupportFragmentManager(), mTypeList, mLongitude, mLatitude);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void getLocation() {
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // Stops updates after the first result, so the pager is not rebuilt for later fixes.
            mLocationHelper.stopLocation();

            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();

            hideProgress();
            setPager();
        }

        @Override
        public void onError() {
            // On failure the pager is still built, with the coordinates read from preferences
            // earlier.
            mLocationHelper.stopLocation();
            hideProgress();
            setPager();
        }
    };

    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_add) {
            ReleaseNewsActivity.show(CommunityActivity.this, REQUEST_CODE_RELEASE);
        } else if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    };

    private IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            rvTypeList.smoothScrollToPosition(position);
            // Changing the page triggers onPageSelected below, which moves the tab highlight.
            mViewPager.setCurrentItem(position);
        }
    };

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            rvTypeList.smoothScrollToPosition(position);
            // The highlight follows the pager, whether the page changed by a swipe or by a tab
            // click.
            mTypeAdapter.setSelectedPosition(position);
            mTypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location in case the screen closes while a request is still pending.
        mLocationHelper.stopLocation();
        mViewPager.removeOnPageChangeListener(mPageChange);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && REQUEST_CODE_RELEASE == requestCode) {
            if (mPagerAdapter != null) {
                // Only the visible page is refreshed, and only if it is a CommunityListFragment.
                Fragment currentFragment = mPagerAdapter.getFragment(mViewPager.getCurrentItem());
                if (currentFragment instanceof CommunityListFragment) {
                    ((CommunityListFragment) currentFragment).doRefresh();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first; when it returns true it has handled the
        // press and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }
}
