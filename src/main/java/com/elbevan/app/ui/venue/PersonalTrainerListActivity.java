/*
 * Shows the personal trainers of one store, with a city picker and a store picker above the list.
 * On start it takes a location fix, looks up the nearest shop, loads the city list, then loads the
 * stores of the matched city, picks a default store and loads that store's trainers. Each step is
 * started from the previous step's callback on the main thread. A failed fix skips straight to the
 * stores of a fixed city and area. The chosen ids live in mLocationId, mStoreId and mNearShopId.
 * mTrainerList is handed to the adapter and afterwards only cleared and refilled, never
 * reassigned.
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
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.model.NearlyShopInfo;
import com.elbevan.app.model.PersonalTrainerInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.PersonalTrainerListAdapter;
import com.elbevan.app.utils.DisplayUtils;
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

public class PersonalTrainerListActivity extends BaseActivity {
    /**
     * Intent extra key carrying an optional store id to preselect.
     */
    private static final String KEY_STOREID = "KEY_STOREID";
    private TextView tvCity;
    private TextView tvStore;
    private RecyclerView rvTrainerList;
    private LinearLayout llStore;
    private LinearLayout llEmpty;

    private List<LocationInfo> mLocationList;
    private List<StoreInfo> mStoreList;
    private List<PersonalTrainerInfo> mTrainerList;
    private PersonalTrainerListAdapter mTrainerAdapter;
    private SelectLocationPopupWindow mLocationPopupWindow;
    private LoopSelectPopupWindow mStorePopupWindow;
    /**
     * The location fix's area code, or a fixed id after a location error. It is matched against
     * city and child ids in getCityList and against store region ids in getStoreList.
     */
    private String mLocationId = "";
    private String mStoreId = "";
    /**
     * Empty until getNearShop finds a shop. When set, getStoreList prefers it over every other
     * default store.
     */
    private String mNearShopId = "";
    /**
     * Cleared only by the first non-empty city fetch, so the "全部" header is added to each city's
     * children just once.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Set only on the location-error path. It makes the first city fetch open the picker instead
     * of selecting a city again.
     */
    private boolean mDefaultStoresLoaded = false;
    private LocationHelper mLocationHelper;

    /**
     * Opens the list with no preselected store, so a default store is chosen from the location.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalTrainerListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the list with storeId preselected. getStoreList keeps that id instead of choosing a
     * default store.
     */
    public static void show(Activity activity, String storeId) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalTrainerListActivity.class);
        intent.putExtra(KEY_STOREID, storeId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_trainer_list;
    }

    @Override
    protected void onDestroy() {
        // Location is stopped here as well as in both listener callbacks, which covers leaving the
        // screen before a fix or error arrives.
        mLocationHelper.stopLocation();
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        // getStringExtra returns null after show(Activity). Every check on mStoreId uses
        // TextUtils.isEmpty, which treats null like an empty id.
        mStoreId = getIntent().getStringExtra(KEY_STOREID);

        mTrainerList = new ArrayList<>();
        mTrainerAdapter = new PersonalTrainerListAdapter(this, mTrainerList);
        mTrainerAdapter.setListClick(mListClick);

        mLocationList = new ArrayList<>();
        mStoreList = new ArrayList<>();

        // getLocation in initView uses this helper and listener, so it relies on this method
        // having run first.
        mLocationHelper = new LocationHelper(this)
                .setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        tvCity = findViewById(R.id.tv_city);
        tvStore = findViewById(R.id.tv_store);
        rvTrainerList = findViewById(R.id.rv_trainer_list);
        llStore = findViewById(R.id.ll_store);
        llEmpty = findViewById(R.id.ll_empty);

        // Keeps the store area at least half the screen wide.
        llStore.setMinimumWidth(DisplayUtils.getScreenWidth() / 2);

        rvTrainerList.setLayoutManager(new LinearLayoutManager(this));
        rvTrainerList.setAdapter(mTrainerAdapter);
        rvTrainerList.addItemDecoration(new DividerLinearItemDecoration().size(10));

        tvCity.setOnClickListener(mClick);
        tvStore.setOnClickListener(mClick);
        // The list starts empty, so the empty view shows until the first trainers arrive.
        checkEmptyStyle();
        // Starts the loading chain: location, nearest shop, cities, stores, trainers.
        getLocation();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("私教");
    }

    /**
     * Shows either the list or the empty view, never both. Call it after every change to
     * mTrainerList.
     */
    private void checkEmptyStyle() {
        if (mTrainerList.size() <= 0) {
            rvTrainerList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvTrainerList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to a city chosen in the picker or matched in getCityList. nPosition picks an area
     * from the city's children. If the children are missing or nPosition is out of range, areaId
     * stays empty. Position 0 is the inserted header with id -1, which getStoreList also turns
     * into an empty area id.
     */
    private void setLocationInfo(LocationInfo info, int nPosition) {
        String cityId = info.getId();
        String cityName = info.getName();
        List<LocationInfo> areaList = info.getChildren();
        String areaId = "";

        tvCity.setText(cityName);
        if (areaList != null && !areaList.isEmpty() && nPosition < areaList.size()) {
            LocationInfo area = areaList.get(nPosition);
            areaId = area.getId();
        }

        // The old store's trainers are removed right away.
        mStoreList.clear();
        tvStore.setText("");
        mTrainerList.clear();
        mTrainerAdapter.notifyDataSetChanged();
        checkEmptyStyle();
        // hasAll is false, so a store is chosen automatically once the list arrives.
        getStoreList(cityId, areaId, false);
    }

    /**
     * Confirming the store that is already current sends no request. An empty or null mStoreId
     * always counts as a change.
     */
    private void setStoreInfo(StoreInfo info) {
        String id = info.getId();
        String name = info.getLimitName();
        if (TextUtils.isEmpty(mStoreId) || !mStoreId.equals(id)) {
            mStoreId = id;
            tvStore.setText(name);
            getTrainerList();
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back: {
                    onBackPressed();
                }
                break;
                case R.id.tv_city: {
                    // Cities are fetched on the first tap if they are not loaded yet. Whether the
                    // picker opens is then decided inside getCityList.
                    if (mLocationList.isEmpty()) {
                        getCityList();
                    } else {
                        showLocationPopupWindow();
                    }
                }
                break;
                case R.id.tv_store: {
                    showStorePopupWindow();
                }
                break;
            }
        }
    };

    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Opens the trainer's courses for the store whose list is showing.
            String id = mTrainerList.get(position).getTrainerUserId();
            PersonalTrainerCourseListActivity.show(PersonalTrainerListActivity.this, id, mStoreId);
        }

        @Override
        public void onTagClick(int group, int position) {
            // Only tag group 0 acts like a row tap; taps in other groups are ignored.
            if (group == 0) {
                onItemClick(position);
            }
        }
    };

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // Stopping after the first fix means the chain below runs once per getLocation call.
            mLocationHelper.stopLocation();
            String cityCode = location.getAdCode();
            String cityName = location.getCity();
            double lnt = location.getLongitude();
            double lat = location.getLatitude();

            // The coordinates are persisted through PrefUtils; this class does not read them back.
            PrefUtils.setLongitude(lnt);
            PrefUtils.setLatitude(lat);
            mLocationId = cityCode;
            tvCity.setText(cityName);
            // The nearby-shop lookup continues to getCityList whether it succeeds or fails.
            getNearShop(lnt + "", lat + "");
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();
            // Without a fix, a fixed city id, name and area id are used and the city list is not
            // fetched yet. It is fetched on the first tap on the city label.
            mLocationId = "440600";
            tvCity.setText("佛山市");
            mDefaultStoresLoaded = true;
            getStoreList(mLocationId, "440605", false);
        }
    };

    private void showLocationPopupWindow() {
        // The popup and its listener are created once; only the data is refreshed on each call.
        if (mLocationPopupWindow == null) {
            mLocationPopupWindow = new SelectLocationPopupWindow(this);
            mLocationPopupWindow.setLocationSelected(new SelectLocationPopupWindow.OnLocationSelected() {
                @Override
                public void onConfirm(int position, int nPosition) {
                    // Ignores a picker position beyond the current city list.
                    if (position < mLocationList.size()) {
                        LocationInfo info = mLocationList.get(position);
                        // The store id is cleared so getStoreList picks a default store in the new city.
                        mStoreId = "";
                        setLocationInfo(info, nPosition);
                    }
                }
            });
        }

        mLocationPopupWindow.setData(mLocationList);

        // Callbacks that lead here can arrive after the user has left, so showing on a finishing
        // or destroyed activity is skipped.
        if (!isFinishing() && !isDestroyed()) {
            mLocationPopupWindow.showAtLocation(rvTrainerList, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showStorePopupWindow() {
        if (mStorePopupWindow == null) {
            mStorePopupWindow = new LoopSelectPopupWindow(this);
            mStorePopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {
                @Override
                public void onConfirm(int position, String itemStr) {
                    // position indexes mStoreList directly because the picker items are built from
                    // it, in the same order, just below.
                    StoreInfo info = mStoreList.get(position);
                    setStoreInfo(info);
                }
            });
        }

        // The picker shows full names from getName, while the label uses getLimitName.
        List<String> storeLit = new ArrayList<>();
        for (StoreInfo info : mStoreList) {
            storeLit.add(info.getName());
        }

        mStorePopupWindow.setData(storeLit);

        if (!isFinishing() && !isDestroyed()) {
            mStorePopupWindow.showAtLocation(rvTrainerList, Gravity.BOTTOM, 0, 0);
        }
    }

    private void getLocation() {
        // The location and nearby-shop steps do not hide this progress; the list requests that
        // follow call hideProgress.
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    private void getCityList() {
        showProgress("加载中...");
        ServiceClient.getService()
                .getCityList("440000", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<LocationInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<LocationInfo>> result) {
                        List<LocationInfo> locationList = result.getResult();
                        // The list is cleared before refilling, so a second fetch cannot duplicate
                        // cities.
                        mLocationList.clear();
                        if (locationList != null && !locationList.isEmpty()) {
                            mLocationList.addAll(locationList);
                            if (mIsFirstLoad) {
                                mIsFirstLoad = false;
                                LocationInfo findInfo = null;
                                for (LocationInfo area : locationList) {
                                    List<LocationInfo> childrenList = area.getChildren();
                                    if (childrenList != null) {
                                        // A header with id -1 goes at index 0 of every city's
                                        // children. getStoreList sends that id as an empty area
                                        // id.
                                        LocationInfo headerInfo = new LocationInfo();
                                        headerInfo.setId("-1");
                                        headerInfo.setName("全部");
                                        childrenList.add(0, headerInfo);
                                        area.setChildren(childrenList);
                                        for (LocationInfo locationInfo : childrenList) {
                                            String id = locationInfo.getId();
                                            // mLocationId may equal a child's id or the city's own
                                            // id; either way the city is kept. The loop never
                                            // breaks, so the last matching city wins.
                                            if (id.equalsIgnoreCase(mLocationId)) {
                                                findInfo = area;
                                            }
                                        }
                                    }

                                    String areaId = area.getId();
                                    if (areaId.equalsIgnoreCase(mLocationId)) {
                                        findInfo = area;
                                    }
                                }

                                // Position 0 is the inserted "全部" header, so the store list is
                                // requested for the whole matched city. After the location
                                // error's default stores, the picker opens instead.
                                if (mDefaultStoresLoaded) {
                                    showLocationPopupWindow();
                                } else if (findInfo != null) {
                                    setLocationInfo(findInfo, 0);
                                } else {
                                    // When no city matches, stores for the same fixed city and
                                    // area as the location-error path are loaded.
                                    getStoreList("440600", "440605", false);
                                }
                            } else {
                                showLocationPopupWindow();
                            }
                        } else {
                            // An empty result goes through this observer's own onError, which
                            // toasts and hides progress. mIsFirstLoad stays true, so the next tap
                            // fetches and selects again.
                            onError("暂无城市数据");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    private void getStoreList(String cityId, String areaId, boolean hasAll) {
        showProgress("加载中...");
        // -1 is the header id added in getCityList.
        if (areaId.equalsIgnoreCase("-1")) {
            areaId = "";
        }
        ServiceClient.getService()
                .getStoreList(cityId, areaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                        List<StoreInfo> storeList = result.getResult();
                        // Cleared even on an empty result, so the store picker never shows the
                        // previous city's stores.
                        mStoreList.clear();
                        if (storeList != null && !storeList.isEmpty()) {
                            mStoreList.addAll(storeList);
                        }

                        if (!mStoreList.isEmpty()) {
                            if (!hasAll) {
                                // With no chosen store, the first store is the fallback. A store
                                // whose region id equals mLocationId beats it, and the nearby shop
                                // beats both. Example: with stores A, B and C, where B is in the
                                // located region and C is the nearby shop, C is chosen; with no
                                // nearby shop, B is chosen.
                                if (TextUtils.isEmpty(mStoreId)) {
                                    StoreInfo findInfo = mStoreList.get(0);
                                    for (StoreInfo info : mStoreList) {
                                        if (mLocationId.equalsIgnoreCase(info.getRegionId())) {
                                            findInfo = info;
                                            break;
                                        }
                                    }
                                    if (mNearShopId != null && !mNearShopId.equalsIgnoreCase("")) {
                                        for (StoreInfo storeInfo : mStoreList) {
                                            if (mNearShopId.equalsIgnoreCase(storeInfo.getId())) {
                                                findInfo = storeInfo;
                                                break;
                                            }
                                        }
                                    }
                                    setStoreInfo(findInfo);
                                } else {
                                    // A preselected id is kept. If it is in the list, its short
                                    // name is shown. If not, that id's trainers are still
                                    // requested and the label is left unchanged.
                                    boolean found = false;
                                    for (StoreInfo info : mStoreList) {
                                        if (mStoreId.equals(info.getId())) {
                                            found = true;
                                            tvStore.setText(info.getLimitName());
                                            getTrainerList();
                                        }
                                    }
                                    if (!found) {
                                        getTrainerList();
                                    }
                                }
                                // the trainer request keeps the progress dialog open
                                return;
                            } else {
                                showStorePopupWindow();
                            }
                        } else {
                            // With no stores, the label says so and the message goes through this
                            // observer's own onError, which toasts and hides progress.
                            tvStore.setText("暂无门店");
                            onError("当前地区暂无门店");
                        }

                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    private void getNearShop(String lng, String lat) {
        String token = getAccessToken();
        ServiceClient.getService()
                .getNearlyShop(token, lng, lat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<NearlyShopInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<NearlyShopInfo> result) {
                        NearlyShopInfo nearlyShop = result.getResult();
                        if (nearlyShop != null) {
                            // The labels take the nearby shop's city and short name at once. Its
                            // id is remembered so getStoreList can prefer it.
                            mNearShopId = nearlyShop.getShopId();
                            tvCity.setText(nearlyShop.getCity());
                            tvStore.setText(nearlyShop.getLimitShopName());
                        }

                        // A failed lookup still loads cities; it only loses the nearby-shop
                        // preference.
                        getCityList();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        getCityList();
                    }
                });
    }

    private void getTrainerList() {
        // Requests the trainers for the current mStoreId. The result replaces mTrainerList's
        // contents in place.
        showProgress("加载中...");
        String token = getAccessToken();
        ServiceClient.getService()
                .getPersonalTrainerList(token, mStoreId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<PersonalTrainerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<PersonalTrainerInfo>> result) {
                        List<PersonalTrainerInfo> trainerList = result.getResult();
                        mTrainerList.clear();
                        if (trainerList != null && !trainerList.isEmpty()) {
                            mTrainerList.addAll(trainerList);
                        }
                        mTrainerAdapter.notifyDataSetChanged();
                        checkEmptyStyle();

                        // An empty store routes through this observer's own onError, which toasts
                        // and hides progress, after the empty view is already showing.
                        if (mTrainerList.isEmpty()) {
                            onError("当前门店暂无私教");
                        } else {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }
}
