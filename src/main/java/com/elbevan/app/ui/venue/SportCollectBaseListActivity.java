/*
 * Shows a banner and a list of stores sorted by distance from the user, with a city picker that
 * loads the stores of another region. initView starts the banner request and a location fix. On
 * success or failure, the location callback sets the reference coordinates and then requests
 * stores with an empty region id. Each store response is sorted nearest first against mLongitude
 * and mLatitude, given to the adapter, and used to toggle the empty view. Tapping the city fetches
 * the region list once and builds the picker from it; picking a region reloads its stores, and
 * tapping a store opens SportCollegeActivity.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.listener.MyBannerListener;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.BaseStoreListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SportCollectBaseListActivity extends BaseActivity {
    private ConstraintLayout mRootView;
    private Banner mBanner;
    private TextView tvCity;
    private RecyclerView rvStoreList;
    private LinearLayout llEmpty;
    private BaseStoreListAdapter mStoreAdapter;
    private List<BannerInfo> mBannerList;
    private List<StoreInfo> mStoreList;
    private List<LocationInfo> mLocationList;
    private LoopSelectPopupWindow mLocationPopupWindow;
    private LocationHelper mLocationHelper;
    /**
     * These are the reference point for distance sorting and for the adapter; they stay 0 until a
     * location callback assigns them.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;

    private IOnListClickListener mStoreClick = new OnListClickListener() {

        @Override
        public void onItemClick(int position) {
            // position indexes mStoreList, the list the adapter was built with, so it matches the
            // sorted order on screen.
            StoreInfo info = mStoreList.get(position);
            SportCollegeActivity.show(SportCollectBaseListActivity.this, info);
        }
    };

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation aMapLocation) {
            // Location is stopped first so that one fix drives one store load; the coordinates are
            // stored before getStoreList is called because its sort reads mLongitude and
            // mLatitude.
            mLocationHelper.stopLocation();
            tvCity.setText(aMapLocation.getCity());
            double longitude = aMapLocation.getLongitude();
            double latitude = aMapLocation.getLatitude();
            // The fix is also saved through PrefUtils, which the fallback path below does not do.
            PrefUtils.setLongitude(longitude);
            PrefUtils.setLatitude(latitude);
            mLongitude = longitude;
            mLatitude = latitude;
            mStoreAdapter.setCoordinate(mLongitude, mLatitude);
            getStoreList("");
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();
            // When no fix is available, a fixed city name and fixed coordinates are used so the
            // store list still loads and sorts.
            tvCity.setText("佛山市");
            mLongitude = 113.249270;
            mLatitude = 23.033766;
            mStoreAdapter.setCoordinate(mLongitude, mLatitude);
            getStoreList("");
        }
    };

    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Banner items are BannerInfo objects; a path of any other type is ignored and the
            // view is left as it is.
            if (path instanceof BannerInfo) {
                String url = ((BannerInfo) path).getPicture();
                ImageLoaderFactory.getLoader().loadImage(context, imageView, url);
            }
        }
    };
    private MyBannerListener mBannerClick = new MyBannerListener() {

        @Override
        protected BannerInfo getBannerInfo(int pos) {
            // pos indexes mBannerList, the same list that is passed to setImages.
            return mBannerList.get(pos);
        }

        @Override
        protected Activity getActivity() {
            return SportCollectBaseListActivity.this;
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_toolbar_back) {
                onBackPressed();
            } else if (id == R.id.tv_city) {
                // The region list is fetched only while mLocationList is empty; after the first
                // success, the cached list and popup are reused.
                if (mLocationList.isEmpty()) {
                    getProvincesList("");
                } else {
                    showLocationPopupWindow();
                }
            } else if (id == R.id.tv_theme) {
                ToastMaster.show("功能模块开发中...");
            }
        }
    };

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SportCollectBaseListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stopping location here covers the case where the activity closes before either callback
        // has stopped it.
        mLocationHelper.stopLocation();
        super.onDestroy();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mStoreList = new ArrayList<>();
        mBannerList = new ArrayList<>();
        mLocationList = new ArrayList<>();
        mStoreAdapter = new BaseStoreListAdapter(this, mStoreList);
        mStoreAdapter.setListClick(mStoreClick);
        mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_collect_base_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);
        initToolbar();
        mRootView = findViewById(R.id.rootView);
        mBanner = findViewById(R.id.banner);
        tvCity = findViewById(R.id.tv_city);
        rvStoreList = findViewById(R.id.rv_store_list);
        llEmpty = findViewById(R.id.ll_empty);
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(mImageLoader);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setFocusable(false);
        // Delay between banner pages, in milliseconds.
        mBanner.setDelayTime(4000);
        rvStoreList.setLayoutManager(new LinearLayoutManager(this));
        // mStoreAdapter must already exist here; it is created in initData.
        rvStoreList.setAdapter(mStoreAdapter);
        tvCity.setOnClickListener(mClick);

        // Both requests start when the view is created: the banner fills in on its own, while the
        // store list waits for the location result.
        getBannerList();
        getLocation();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        setStatusBarMargin(ivBack);
    }

    /**
     * Swaps the list for the empty-state layout; it is called after every successful store load,
     * including an empty one.
     */
    private void checkEmpty() {
        if (mStoreList.size() == 0) {
            rvStoreList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvStoreList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
    }

    private void getLocation() {
        // The progress shown here is hidden only by the store request's callbacks, because both
        // location callbacks go straight into getStoreList.
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    private void getBannerList() {
        String userId = getLocalUserId();
        ServiceClient.getService()
                .getBannerList(userId, "HOME")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<BannerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<BannerInfo>> result) {
                        // A null or empty result clears the banner instead of keeping the old
                        // images; start is still called with the empty list.
                        List<BannerInfo> bannerInfos = result.getResult();
                        mBannerList.clear();
                        if (bannerInfos != null && !bannerInfos.isEmpty()) {
                            mBannerList.addAll(bannerInfos);
                        }
                        mBanner.setImages(mBannerList).start();
                    }
                });
    }

    /**
     * The location callbacks pass an empty provincesId; a region pick passes that region's id.
     */
    private void getStoreList(String provincesId) {
        showProgress("加载中...");
        ServiceClient.getService()
                .getBaseShopByProvincesId(getAccessToken(), provincesId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                        List<StoreInfo> list = result.getResult();
                        mStoreList.clear();
                        if (list != null && !list.isEmpty()) {
                            mStoreList.addAll(list);
                            // Insertion sort, nearest first, by getAreaDistance from the current
                            // reference point; the strict > keeps stores at equal distance in the
                            // order received. For example, with distances 5, 2, 8, 1: i=1 moves 2
                            // ahead of 5, i=2 leaves 8 in place, and i=3 walks 1 down past 8, 5
                            // and 2, giving 1, 2, 5, 8. The inner loop has no early exit, so each
                            // pass compares against every earlier store.
                            for (int i = 1; i < mStoreList.size(); i++) {
                                StoreInfo swap = mStoreList.get(i);
                                for (int j = i - 1; j >= 0; j--) {
                                    double distance1 = mStoreList.get(j).getAreaDistance(mLongitude, mLatitude);
                                    double distance2 = swap.getAreaDistance(mLongitude, mLatitude);
                                    if (distance1 > distance2) {
                                        mStoreList.set(j + 1, mStoreList.get(j));
                                        mStoreList.set(j, swap);
                                    }
                                }
                            }
                        }
                        mStoreAdapter.notifyDataSetChanged();
                        checkEmpty();

                        // An empty region goes through this observer's own onError, which shows
                        // the message as a toast and hides the progress.
                        if (mStoreList.isEmpty()) {
                            onError("当前地区暂无门店");
                        } else {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    private void getProvincesList(String parentId) {
        showProgress("加载中...");
        ServiceClient.getService()
                .getProvincesOrCityList(getAccessToken(), parentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<LocationInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<LocationInfo>> result) {
                        // On success the list is replaced and the picker opened; an empty result
                        // is reported as an error instead.
                        List<LocationInfo> list = result.getResult();
                        mLocationList.clear();
                        if (list != null && !list.isEmpty()) {
                            mLocationList.addAll(list);
                            showLocationPopupWindow();
                        } else {
                            onError("暂无城市数据");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    private void showLocationPopupWindow() {
        // The popup and its name list are built once from mLocationList as it is at that moment.
        // Later calls only show the popup again, so a position in the picker matches the index in
        // mLocationList.
        if (mLocationPopupWindow == null) {
            mLocationPopupWindow = new LoopSelectPopupWindow(this);
            List<String> nameList = new ArrayList<>();
            for (LocationInfo info : mLocationList) {
                nameList.add(info.getName());
            }
            mLocationPopupWindow.setData(nameList);
            mLocationPopupWindow.setItemSelected((position, name) -> {
                LocationInfo locationInfo = mLocationList.get(position);
                tvCity.setText(name);
                getStoreList(locationInfo.getId());
            });
        }
        // The popup is not shown on a finishing or destroyed activity, since a network callback
        // can arrive after the screen closes.
        if (!isFinishing() && !isDestroyed()) {
            mLocationPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }
}
