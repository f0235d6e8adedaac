/*
 * Shows a list of training courses for one store, picked through a chain of steps that starts with
 * device location. Location success leads to a nearest-shop lookup and then the city list, which
 * picks a city and loads its stores. Location failure loads a default store list at once and
 * defers the city list until the city label is tapped. A store is chosen from that list, by the
 * intent's store id or by region and nearest shop, and its courses fill the adapter. Most state
 * (`mLocationId`, `mNearShopId`, `mStoreInfo`, the three lists) is shared between the location,
 * network and popup callbacks, which all run on the main thread.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.model.NearlyShopInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TrainingListAdapter;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;
import com.elbevan.app.widget.popupwindow.SelectLocationPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrainingListActivity extends BaseActivity {
    /**
     * Intent extra key for a store id that the course list should open on, read once in
     * `initData`.
     */
    private static final String KEY_STOREID = "KEY_STOREID";

    private TextView tvCity;
    private TextView tvStore;
    private TextView tvStoreDetail;
    private RecyclerView rvTrainingList;
    private LinearLayout llEmpty;

    private LocationHelper mLocationHelper;

    private SelectLocationPopupWindow mLocationPopupWindow;
    private LoopSelectPopupWindow mStorePopupWindow;

    private List<LocationInfo> mLocationList;
    private List<StoreInfo> mStoreList;
    private List<CoursePlanInfo> mTrainingList;

    /**
     * Wraps `mTrainingList` itself, so every change to that list must be followed by
     * `notifyDataSetChanged` to reach the screen.
     */
    private TrainingListAdapter mTrainingAdapter;

    /**
     * Region id used to match cities and stores: the location's adCode on success, or the fixed
     * default code on location error.
     */
    private String mLocationId = "";
    /**
     * Replaced in `initData` by the intent extra, so it is null when the no-id `show` overload was
     * used; `TextUtils.isEmpty` in `getStoreList` treats null and empty alike.
     */
    private String storeId = "";
    private String mNearShopId = "";//根据当前最接近 的地址获取到的门店ID

    /**
     * Set only when location fails; tells the first city-list load to open the picker rather than
     * auto-select a city, since stores were already loaded from the default.
     */
    private boolean mDefaultStoresLoaded = false;
    private boolean mIsFirstLoad = true;//仅首次加载时，需要加载定位地址，之后打开弹窗时直接加载城市列表

    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, TrainingListActivity.class);
        context.startActivity(intent);
    }

    /**
     * When a store id is passed, `getStoreList` selects only that store and skips the region and
     * nearest-shop choice.
     */
    public static void show(Activity context, String storeId) {
        Intent intent = new Intent();
        intent.setClass(context, TrainingListActivity.class);
        intent.putExtra(KEY_STOREID, storeId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // `storeId` is assigned only here, so it stays in force for every later non-update store
        // load, including those after a city change.
        storeId = getIntent().getStringExtra(KEY_STOREID);
        mLocationList = new ArrayList<>();
        mStoreList = new ArrayList<>();
        mTrainingList = new ArrayList<>();
        mTrainingAdapter = new TrainingListAdapter(this, mTrainingList);
        mTrainingAdapter.setListClick(mTrainingClick);

        // The listener `mLocation` drives the whole loading chain started by `getLocation` in
        // `initView`.
        mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_training_list;
    }

    @Override
    protected void onDestroy() {
        // Stopped before teardown so no location callback arrives and touches views of a destroyed
        // activity.
        mLocationHelper.stopLocation();
        super.onDestroy();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvCity = findViewById(R.id.tv_city);
        tvStore = findViewById(R.id.tv_store);
        tvStoreDetail = findViewById(R.id.tv_store_detail);
        rvTrainingList = findViewById(R.id.rv_training_list);
        llEmpty = findViewById(R.id.ll_empty);

        tvCity.setOnClickListener(mClick);
        tvStore.setOnClickListener(mClick);
        tvStoreDetail.setOnClickListener(mClick);

        rvTrainingList.setLayoutManager(new LinearLayoutManager(this));
        rvTrainingList.setAdapter(mTrainingAdapter);
        rvTrainingList.addItemDecoration(new DividerLinearItemDecoration().size(10));

        // Must run after the views are bound, because the location callbacks write to `tvCity` and
        // `tvStore`.
        getLocation();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("训练营");
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_city:
                    // The city list is fetched on first tap. If mIsFirstLoad is still true, that
                    // fetch auto-selects the located city; after a location error it opens the
                    // popup.
                    if (mLocationList.isEmpty()) getCityList();
                    else showLocationPopupWindow();
                    break;
                case R.id.tv_store:
                    showStorePopupWindow();
                    break;
                case R.id.tv_store_detail:
                    if (mStoreInfo != null) {
                        String storeId = mStoreInfo.getId();
                        StoreIntroductionActivity.show(TrainingListActivity.this,storeId);
                    }
                    break;
            }
        }
    };

    /**
     * Positions index directly into `mTrainingList`, which is the same list the adapter displays.
     */
    private IOnListClickListener mTrainingClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            String courseId = mTrainingList.get(position).getId();
            TrainingCourseDetailActivity.show(TrainingListActivity.this, courseId);
        }

        @Override
        public void onTagClick(int position, int tagPosition) {
            CoursePlanInfo info = mTrainingList.get(tagPosition);
            TrainingOrderConfirmationActivity.show(TrainingListActivity.this, info);
        }
    };

    /**
     * Both callbacks stop location first, so only one fix is ever processed and the chain below
     * runs once.
     */
    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // A single successful fix is enough; stopping here prevents a second fix from
            // restarting the nearest-shop and city-list chain.
            mLocationHelper.stopLocation();
            //城市信息
            String adCode = location.getAdCode();
            String city = location.getCity();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            //保存当前定位到的坐标
            PrefUtils.setLongitude(longitude);
            PrefUtils.setLatitude(latitude);
            //保存定位到的城市ID，加载城市列表解析门店用来定位并查询对应门店
            mLocationId = adCode;
            tvCity.setText(city);

            //获取当前经纬度最近的门店
            getNearShop(longitude + "", latitude + "");
        }

        // On failure the city list is not fetched; `mIsFirstLoad` stays true, so the first tap on
        // the city label loads it and opens the picker.
        @Override
        public void onError() {
            mLocationHelper.stopLocation();
            //默认加载佛山
            mLocationId = "440600";
            tvCity.setText("佛山市");
            // Must be set before `getStoreList` so a later first city-list load opens the popup
            // instead of auto-selecting a city over the default stores.
            mDefaultStoresLoaded = true;
            getStoreList("440600", "440605", false);
        }
    };

    //切换城市之后重载所有逻辑
    private void setLocationInfo(LocationInfo location, int areaIndex) {
        // `areaIndex` picks a child of the city; after the first city-list load, index 0 is the
        // injected "全部" entry with id "-1", which `getStoreList` turns into an empty area id
        // meaning the whole city.
        String locationId = location.getId();
        String locationName = location.getName();
        List<LocationInfo> areaList = location.getChildren();
        tvCity.setText(locationName);
        // An empty area id is also used when the city has no children or the index is out of
        // range, e.g. `areaIndex` 3 with two children.
        String areaId = "";
        if (areaList != null && !areaList.isEmpty() && areaIndex < areaList.size())
            areaId = areaList.get(areaIndex).getId();

        // Clearing the selected store is required so `setStoreInfo`'s same-id check cannot skip
        // loading courses for a store of the new city.
        mStoreInfo = null;
        //清空当前页面所有显示
        mStoreList.clear();
        tvStore.setText("");
        mTrainingList.clear();
        mTrainingAdapter.notifyDataSetChanged();
        // Shows the empty view while the new city's stores and courses are still loading.
        checkEmpty();

        getStoreList(locationId, areaId, false);
    }

    /**
     * Toggles between the empty layout and the list so exactly one of them is visible.
     */
    private void checkEmpty() {
        if (mTrainingList.size() <= 0) {
            llEmpty.setVisibility(View.VISIBLE);
            rvTrainingList.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            rvTrainingList.setVisibility(View.VISIBLE);
        }
    }

    //门店更改重载课程列表
    private void setStoreInfo(StoreInfo store) {
        // The label uses the store's limit name, while the store popup lists full names from
        // `getName`.
        String storeId = store.getId();
        String storeName = store.getLimitName();
        // Re-selecting the current store does nothing, so no duplicate course request is sent.
        if (mStoreInfo != null && storeId.equals(mStoreInfo.getId())) return;
        mStoreInfo = store;
        tvStore.setText(storeName);
        getTrainingList();
    }


    /**
     * The popup and its confirm listener are created once; only the data is replaced on each show.
     */
    private void showLocationPopupWindow() {
        if (mLocationPopupWindow == null) {
            mLocationPopupWindow = new SelectLocationPopupWindow(this);
            mLocationPopupWindow.setLocationSelected(new SelectLocationPopupWindow.OnLocationSelected() {
                @Override
                public void onConfirm(int location, int area) {
                    // The bounds check guards against an index from stale popup data after
                    // `mLocationList` was cleared.
                    if (location < mLocationList.size()) {
                        LocationInfo locationInfo = mLocationList.get(location);
                        setLocationInfo(locationInfo, area);
                    }
                }
            });
        }
        mLocationPopupWindow.setData(mLocationList);
        // Showing a popup on a finishing or destroyed activity has no valid window token, so it is
        // skipped.
        if (!isFinishing() && !isDestroyed())
            mLocationPopupWindow.showAtLocation(rvTrainingList, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Items are rebuilt from `mStoreList` in order on every show, so a confirmed position maps
     * straight back to the same store.
     */
    private void showStorePopupWindow() {
        if (mStorePopupWindow == null) {
            mStorePopupWindow = new LoopSelectPopupWindow(this);
            mStorePopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {
                @Override
                public void onConfirm(int position, String item) {
                    StoreInfo store = mStoreList.get(position);
                    setStoreInfo(store);
                }
            });
        }
        List<String> items = new ArrayList<>();
        for (StoreInfo store : mStoreList) items.add(store.getName());
        mStorePopupWindow.setData(items);
        if (!isFinishing() && !isDestroyed())
            mStorePopupWindow.showAtLocation(rvTrainingList, Gravity.BOTTOM, 0, 0);
    }

    //定位
    private void getLocation() {
        // Progress stays up until the store or course load hides it further down the chain.
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    //获取最近门店
    private void getNearShop(String longitude, String latitude) {
        // Coordinates arrive as strings built by concatenation, e.g. 113.12 becomes "113.12".
        String token = getAccessToken();
        ServiceClient.getService().getNearlyShop(token, longitude, latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<NearlyShopInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<NearlyShopInfo> result) {
                        // When a nearest shop is found its id is kept for the default store choice
                        // in `getStoreList`, and its city and short name replace the labels set
                        // from location.
                        NearlyShopInfo shop = result.getResult();
                        if (shop != null) {
                            mNearShopId = shop.getShopId();
                            tvCity.setText(shop.getCity());
                            tvStore.setText(shop.getLimitShopName());
                        }
                        // The chain continues to the city list whether or not a shop was found.
                        getCityList();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        // A failed lookup still continues to the city list, leaving `mNearShopId`
                        // empty so store choice falls back to region or first store.
                        getCityList();
                    }
                });
    }

    //获取城市列表，用于切换城市弹窗
    private void getCityList() {
        showProgress("加载中...");
        // The result list replaces `mLocationList`; the popup and `setLocationInfo` both read from
        // it.
        ServiceClient.getService().getCityList("440000", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<LocationInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<LocationInfo>> result) {
                        List<LocationInfo> list = result.getResult();
                        mLocationList.clear();
                        if (list != null && !list.isEmpty()) {
                            mLocationList.addAll(list);
                            // Only the first successful load injects the "全部" entries and picks a
                            // city; inserting again into the same child lists would add duplicate
                            // entries.
                            if (mIsFirstLoad) {
                                mIsFirstLoad = false;
                                LocationInfo targetInfo = null;
                                for (LocationInfo info : list) {
                                    List<LocationInfo> children = info.getChildren();
                                    if (children != null) {
                                        // The synthetic entry with id "-1" sits at index 0 so that
                                        // area index 0 always means the whole city.
                                        LocationInfo allInfo = new LocationInfo();
                                        allInfo.setId("-1");
                                        allInfo.setName("全部");
                                        children.add(0, allInfo);
                                        info.setChildren(children);

                                        // A district match selects its parent city; the loop does
                                        // not break, so when several cities match, the last one
                                        // wins.
                                        for (LocationInfo child : children) {
                                            if (child.getId().equalsIgnoreCase(mLocationId))
                                                targetInfo = info;
                                        }
                                    }
                                    // A direct city-id match also selects that city, e.g. when
                                    // `mLocationId` is the city's own code.
                                    if (info.getId().equalsIgnoreCase(mLocationId)) {
                                        targetInfo = info;
                                    }
                                }

                                //根据定位到的地区加载门店
                                if (mDefaultStoresLoaded)
                                    showLocationPopupWindow();
                                else if (targetInfo != null)
                                    setLocationInfo(targetInfo, 0);
                                else getStoreList("440600", "440605", false);
                            } else showLocationPopupWindow();

                        } else onError("暂无城市数据");
                        // Also reached after the empty-list branch, whose `onError` already toasts
                        // and hides progress.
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

    /**
     * `update` true only reopens the store popup with the new list; false also auto-selects a
     * store and loads its courses.
     */
    private void getStoreList(String locationId, String areaId, boolean update) {
        showProgress("加载中...");
        // "-1" is the id of the injected "全部" area and is sent as an empty area id.
        if (areaId.equalsIgnoreCase("-1")) areaId = "";
        ServiceClient.getService().getStoreList(locationId, areaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                        List<StoreInfo> list = result.getResult();
                        mStoreList.clear();
                        if (list != null && !list.isEmpty()) mStoreList.addAll(list);
                        // An empty or null result leaves `mStoreList` empty and goes to the "暂无门店"
                        // branch.
                        if (!mStoreList.isEmpty()) {
                            // The update branch falls through to `hideProgress` because no course
                            // load follows.
                            if (update) {
                                showStorePopupWindow();
                            } else {
                                // storeId 为空时自动选择默认门店
                                if (TextUtils.isEmpty(storeId)) {
                                    //优先选择定位地区的门店，否则使用第一个门店
                                    StoreInfo targetStore = mStoreList.get(0);
                                    for (StoreInfo store : mStoreList) {
                                        String regionId = store.getRegionId();
                                        if (mLocationId.equalsIgnoreCase(regionId)) {
                                            targetStore = store;
                                            break;
                                        }
                                    }
                                    //检测如果有最近门店信息，默认选中该门店
                                    if (mNearShopId != null && !mNearShopId.equalsIgnoreCase("")) {
                                        // A nearest-shop match overrides the region match; e.g.
                                        // with region store B and nearest shop C both present, C
                                        // is selected.
                                        for (StoreInfo store : mStoreList) {
                                            if (mNearShopId.equalsIgnoreCase(store.getId())) {
                                                targetStore = store;
                                                break;
                                            }
                                        }
                                    }
                                    // Returns without hiding progress because `setStoreInfo`
                                    // normally starts the course load, whose callbacks hide it.
                                    setStoreInfo(targetStore);
                                    return;
                                } else {
                                    // Only the exact id from the intent is accepted; there is no
                                    // fallback to another store.
                                    for (StoreInfo store : mStoreList) {
                                        if (storeId.equals(store.getId())) {
                                            mStoreInfo = store;
                                            tvStore.setText(store.getLimitName());
                                            getTrainingList();
                                            return;
                                        }
                                    }
                                    // No store in this area matches the intent's id, so the store
                                    // label is left as it was and no courses load.
                                    hideProgress();
                                    return;
                                }
                            }
                        } else {
                            // Routed through `onError` so the message is toasted and progress
                            // hidden the same way as a network error.
                            tvStore.setText("暂无门店");
                            onError("当前地区暂无门店");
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

    /**
     * The selected store; null until a store is chosen and reset on each city change, and both the
     * store-detail tap and `getTrainingList` do nothing while it is null.
     */
    private StoreInfo mStoreInfo;

    private void getTrainingList() {
        // Guard against being called before any store is selected.
        if (mStoreInfo == null) return;
        showProgress("加载中...");
        String storeId = mStoreInfo.getId();
        // Course list for the selected store only; the two empty arguments and "1" are passed
        // unchanged on every call.
        ServiceClient.getService().getCourseList(storeId, "", "", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> result) {
                        List<CoursePlanInfo> list = result.getResult();
                        mTrainingList.clear();
                        if (list != null && !list.isEmpty()) mTrainingList.addAll(list);
                        mTrainingAdapter.notifyDataSetChanged();
                        checkEmpty();
                        // An empty result is reported through `onError`, which toasts the message
                        // and hides progress; otherwise progress is hidden directly.
                        if (mTrainingList.isEmpty()) onError("当前门店暂无课程");
                        else hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }
}
