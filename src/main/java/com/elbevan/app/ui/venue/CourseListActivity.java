/*
 * Drives a course timetable screen: a device location fix leads to the nearest shop, the city
 * list, that city's stores and then the chosen store's courses for the selected day. The location
 * listener starts the chain and calls getNearShop, which always goes on to getCityList; the first
 * city load picks a matching city and calls setLocationInfo, which leads to getStoreList,
 * setStoreInfo and getCourseList. The activity shares its state across these callbacks: the
 * matched location code, the nearby shop id, the store and course lists, the selected store and
 * the date. All callbacks run on the main thread, so that state is only touched there.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.model.NearlyShopInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CourseDayListAdapter;
import com.elbevan.app.ui.adapter.CourseListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;
import com.elbevan.app.widget.popupwindow.SelectLocationPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends BaseActivity {

    /**
     * Area code from the location fix. It is compared, ignoring case, against city ids, district
     * ids and store region ids to find the store to preselect.
     */
    private String mLocationId = "";
    /**
     * Shop id returned by the nearby-shop request. When it is set, it takes priority over the
     * region match in getStoreList.
     */
    private String mNearShopId = "";
    /**
     * Cleared by the first successful city load, so the "all districts" entries are inserted only
     * once and the automatic city pick runs only once.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Set when the location fix fails and the fixed default store list is loaded. A later first
     * city load then opens the picker instead of loading those defaults again.
     */
    private boolean mDefaultStoresLoaded = false;
    /**
     * Date sent with every course request. It starts as today and is replaced when a day cell is
     * tapped.
     */
    private String mDate = "";
    private List<LocationInfo> mLocationList;
    private List<StoreInfo> mStoreList;
    private List<DatetimeInfo> mDayList;
    private List<CoursePlanInfo> mCourseList;
    private CourseDayListAdapter mDayAdapter;
    private CourseListAdapter mCourseAdapter;
    private LocationHelper mLocationHelper;
    private StoreInfo mStoreInfo;

    private SelectLocationPopupWindow mLocationPopupWindow;
    private LoopSelectPopupWindow mStorePopupWindow;

    private ImageView ivCover;
    private TextView tvCity;
    private TextView tvStore;
    private TextView tvStoreDetail;
    private RecyclerView rvDayList;
    private RecyclerView rvCourseList;
    private TextView tvTips;

    /**
     * Starts this screen without extras; all of its data comes from location and network requests.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();

        // The day list is built from today's date, and both adapters are bound to lists that stay
        // the same objects. Later loads clear and refill these lists, so the adapters never have
        // to be replaced.
        mDate = DateTimeUtils.getEnLongDateTime();
        List<DatetimeInfo> dateTimes = DatetimeInfo.create(mDate);
        mDayList = new ArrayList<>();
        mDayList.clear();
        mDayList.addAll(dateTimes);
        mDayAdapter = new CourseDayListAdapter(this, mDayList);
        mDayAdapter.setListClick(mDayClick);

        mCourseList = new ArrayList<>();
        mCourseAdapter = new CourseListAdapter(this, mCourseList);
        mCourseAdapter.setListClick(mCourseClick);

        mLocationList = new ArrayList<>();
        mStoreList = new ArrayList<>();
        // Builds the location helper only; the fix is requested in initView once the views exist,
        // because its callback writes to tvCity.
        mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(false);
        initToolbar();

        ivCover = findViewById(R.id.iv_cover);
        tvCity = findViewById(R.id.tv_city);
        tvStore = findViewById(R.id.tv_store);
        tvStoreDetail = findViewById(R.id.tv_store_detail);
        rvDayList = findViewById(R.id.rv_day_list);
        rvCourseList = findViewById(R.id.rv_course_list);
        tvTips = findViewById(R.id.tv_tips);

        tvCity.setOnClickListener(mClick);
        tvStore.setOnClickListener(mClick);
        tvStoreDetail.setOnClickListener(mClick);

        // Seven columns put seven day cells on each row.
        rvDayList.setLayoutManager(new GridLayoutManager(this, 7));
        rvDayList.setFocusable(false);
        rvDayList.setAdapter(mDayAdapter);

        rvCourseList.setLayoutManager(new LinearLayoutManager(this));
        rvCourseList.setAdapter(mCourseAdapter);
        rvCourseList.addItemDecoration(new DividerLinearItemDecoration().size(10));

        // Starts the whole load chain. Nothing is fetched until the location callback fires.
        getLocation();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_course_list;
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the base class tears down, so the listener does not fire
        // on a destroyed activity.
        mLocationHelper.stopLocation();
        super.onDestroy();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);

        setStatusBarMargin(ivBack);
    }

    /**
     * Applies a city picked from the picker or matched automatically. position indexes its
     * children, where index 0 is the "-1" entry after the first load. For example,
     * setLocationInfo(city, 0) passes "-1", which getStoreList turns into "" to request every
     * store in the city.
     */
    private void setLocationInfo(LocationInfo info, int position) {
        String cityId = info.getId();
        String cityName = info.getName();
        List<LocationInfo> list = info.getChildren();

        tvCity.setText(cityName);

        String districtId = "";
        // A null or empty child list, or a position past its end, leaves districtId as "", which
        // also requests the whole city.
        if (list != null && !list.isEmpty() && position < list.size()) {
            districtId = list.get(position).getId();
        }
        // Clearing the selected store lets setStoreInfo treat the next store as new even if its id
        // equals the old one, so the courses are reloaded.
        mStoreInfo = null;

        mStoreList.clear();
        ivCover.setImageResource(R.drawable.img_placeholder);
        tvStore.setText("");

        mCourseList.clear();
        mCourseAdapter.notifyDataSetChanged();
        // Passes false so the first store returned, or a better match, is selected without showing
        // a picker.
        getStoreList(cityId, districtId, false);
    }

    private void setStoreInfo(StoreInfo info) {
        String storeId = info.getId();
        String storeName = info.getLimitName();
        String icon = info.getIcon();

        // Skips the image load and the course request when the same store is picked again.
        if (mStoreInfo == null || !storeId.equals(mStoreInfo.getId())) {
            mStoreInfo = info;
            ImageLoaderFactory.getLoader().loadImage(this, ivCover, icon);
            tvStore.setText(storeName);

            getCourseList();
        }
    }

    private void showLocationPopupWindow() {
        if (mLocationPopupWindow == null) {
            // The popup and its listener are created once and reused. onConfirm reads
            // mLocationList at confirm time, so it always sees the latest data.
            mLocationPopupWindow = new SelectLocationPopupWindow(this);
            mLocationPopupWindow.setLocationSelected(new SelectLocationPopupWindow.OnLocationSelected() {

                @Override
                public void onConfirm(int position1, int position2) {
                    if (position1 < mLocationList.size()) {
                        LocationInfo info = mLocationList.get(position1);
                        setLocationInfo(info, position2);
                    }
                }

            });
        }
        // Data is reset on every show because mLocationList is refilled by getCityList.
        mLocationPopupWindow.setData(mLocationList);
        // Avoids showing a window on an activity that is finishing or already destroyed, which the
        // window manager rejects.
        if (!isFinishing() && !isDestroyed()) {
            mLocationPopupWindow.showAtLocation(rvCourseList, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showStorePopupWindow() {
        if (mStorePopupWindow == null) {
            mStorePopupWindow = new LoopSelectPopupWindow(this);
            mStorePopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {

                @Override
                public void onConfirm(int position, String value) {
                    // Indexes mStoreList directly. The picker names below are built from the same
                    // list in the same order, so position lines up with the store.
                    StoreInfo info = mStoreList.get(position);
                    setStoreInfo(info);
                }

            });
        }
        // The picker shows getName(), while the label for the selected store uses getLimitName()
        // in setStoreInfo.
        List<String> names = new ArrayList<>();
        for (StoreInfo info : mStoreList) {
            names.add(info.getName());
        }
        mStorePopupWindow.setData(names);
        if (!isFinishing() && !isDestroyed()) {
            mStorePopupWindow.showAtLocation(rvCourseList, Gravity.BOTTOM, 0, 0);
        }
    }

    private void getLocation() {
        // The progress shown here is not hidden in the location callbacks; the later requests show
        // and hide their own progress.
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    private void getCityList() {
        String parentId = "440000";
        String level = "1";
        showProgress("加载中...");
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // views and shared lists are only touched on the main thread.
        ServiceClient.getService().getCityList(parentId, level)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<LocationInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<LocationInfo>> result) {
                        List<LocationInfo> list = result.getResult();
                        mLocationList.clear();
                        // The old list is already cleared, so an empty result leaves mLocationList
                        // empty. The next tap on the city label then calls this method again
                        // instead of opening an empty picker.
                        if (list == null || list.isEmpty()) {
                            onError("暂无城市数据");
                            hideProgress();
                            return;
                        }
                        mLocationList.addAll(list);
                        // Only the first successful load adds the "all districts" entries and
                        // picks a city on its own, unless default stores are already shown.
                        // Later loads just open the picker.
                        if (mIsFirstLoad) {
                            mIsFirstLoad = false;

                            // A city matches if its own id or any of its district ids equals
                            // mLocationId. If more than one city matches, the last one in the list
                            // wins.
                            LocationInfo matchInfo = null;
                            for (LocationInfo info : list) {
                                List<LocationInfo> children = info.getChildren();
                                if (children != null) {
                                    // "-1" is the "all districts" entry
                                    LocationInfo infoAll = new LocationInfo();
                                    infoAll.setId("-1");
                                    infoAll.setName("全部");
                                    children.add(0, infoAll);
                                    info.setChildren(children);

                                    for (LocationInfo sub : children) {
                                        if (sub.getId().equalsIgnoreCase(mLocationId)) {
                                            matchInfo = info;
                                        }
                                    }
                                }
                                // Checked even when children is null, so cities without districts
                                // can still match.
                                if (info.getId().equalsIgnoreCase(mLocationId)) {
                                    matchInfo = info;
                                }
                            }
                            // A match calls setLocationInfo with position 0, which is the inserted
                            // "-1" entry, so every store in the matched city is loaded.
                            if (matchInfo != null) {
                                setLocationInfo(matchInfo, 0);
                            } else if (mDefaultStoresLoaded) {
                                showLocationPopupWindow();
                            } else {
                                // Fixed fallback city and district ids, used when no city matches
                                // the located area code.
                                String defaultCityId = "440600";
                                String defaultDistrictId = "440605";
                                getStoreList(defaultCityId, defaultDistrictId, false);
                            }
                        } else {
                            showLocationPopupWindow();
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
     * Coordinates arrive as strings; for example, 113.12 + "" gives "113.12". Success and failure
     * both continue to getCityList, so a failed shop lookup only loses the nearby-shop preference.
     */
    private void getNearShop(String longitude, String latitude) {
        String accessToken = getAccessToken();
        ServiceClient.getService().getNearlyShop(accessToken, longitude, latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<NearlyShopInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<NearlyShopInfo> result) {
                        NearlyShopInfo info = result.getResult();
                        if (info != null) {
                            mNearShopId = info.getShopId();
                            tvCity.setText(info.getCity());
                            tvStore.setText(info.getLimitShopName());
                        }
                        // The city and shop labels set above are provisional; setLocationInfo and
                        // setStoreInfo overwrite them once the lists load.
                        getCityList();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        getCityList();
                    }

                });
    }

    private void getStoreList(String cityId, String districtId, final boolean showPopupWindow) {
        showProgress("加载中...");
        // The "-1" "all districts" id becomes an empty district, so the whole city is queried.
        districtId = districtId.equalsIgnoreCase("-1") ? "" : districtId;
        ServiceClient.getService().getStoreList(cityId, districtId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                        List<StoreInfo> list = result.getResult();
                        mStoreList.clear();
                        if (list != null && !list.isEmpty()) {
                            mStoreList.addAll(list);
                        }
                        // Covers both a null result and an empty one. The label is set before
                        // onError so the user sees the no-store state as well as the toast.
                        if (mStoreList.isEmpty()) {
                            tvStore.setText("暂无门店");

                            onError("当前地区暂无门店");
                        } else {
                            if (!showPopupWindow) {
                                // Picks the store in three steps, where each later rule overrides
                                // the earlier one: the first store, then the first store whose
                                // region id equals the located area code, then the store whose id
                                // equals the nearby shop id.
                                StoreInfo matchInfo = mStoreList.get(0);
                                for (StoreInfo info : mStoreList) {
                                    if (mLocationId.equalsIgnoreCase(info.getRegionId())) {
                                        matchInfo = info;
                                        break;
                                    }
                                }
                                if (mNearShopId != null && !mNearShopId.equalsIgnoreCase("")) {
                                    for (StoreInfo info : mStoreList) {
                                        if (mNearShopId.equalsIgnoreCase(info.getId())) {
                                            matchInfo = info;
                                            break;
                                        }
                                    }
                                }
                                // setStoreInfo starts the course request when the store changed.
                                // The return skips the hideProgress call below.
                                setStoreInfo(matchInfo);
                                return;
                            } else {
                                showStorePopupWindow();
                            }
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

    private void getCourseList() {
        // Returns early when no store is selected. A day tap before any store has loaded therefore
        // only changes mDate.
        if (mStoreInfo == null) {
            return;
        }
        showProgress("加载中...");
        String storeId = mStoreInfo.getId();
        ServiceClient.getService().getCourseList(storeId, mDate, "", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> result) {
                        List<CoursePlanInfo> list = result.getResult();
                        // Clears and refills the same list the adapter holds, then calls
                        // notifyDataSetChanged so the list view stays in step with the data.
                        mCourseList.clear();
                        if (list != null && !list.isEmpty()) {
                            mCourseList.addAll(list);
                        }
                        mCourseAdapter.notifyDataSetChanged();
                        // Only one of the empty hint and the list is visible at a time.
                        boolean isEmpty = mCourseList.isEmpty();
                        tvTips.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        rvCourseList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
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

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the back button and the three header labels, told apart by view
            // id.
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.tv_city:
                    // Loads the cities on demand if the earlier load failed or returned nothing.
                    // getCityList opens the picker itself on every load after the first.
                    if (mLocationList.isEmpty()) {
                        getCityList();
                    } else {
                        showLocationPopupWindow();
                    }
                    break;

                case R.id.tv_store:
                    showStorePopupWindow();
                    break;

                case R.id.tv_store_detail:
                    // Store details need a selected store; the tap does nothing until one is
                    // chosen.
                    if (mStoreInfo != null) {
                        String id = mStoreInfo.getId();
                        StoreIntroductionActivity.show(CourseListActivity.this, id);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private IOnListClickListener mDayClick = new OnListClickListener() {

        @Override
        public void onItemClick(int position) {
            // Changes only the date. The store stays the same and its courses are fetched again
            // for that day.
            DatetimeInfo info = mDayList.get(position);
            mDate = info.getEnLongDateTime();
            getCourseList();
        }

    };

    private IOnListClickListener mCourseClick = new OnListClickListener() {

        @Override
        public void onItemClick(int position) {
            // Opens the detail screen using the plan id of the tapped row.
            String planId = mCourseList.get(position).getId();
            CourseDetailActivity.show(CourseListActivity.this, planId);
        }

        @Override
        public void onTagClick(int position, int tag) {
            // Indexes the course list by the tag value supplied by the adapter, not by position.
            CoursePlanInfo info = mCourseList.get(tag);
            CourseOrderConfirmationActivity.show(CourseListActivity.this, info);
        }

    };

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {

        @Override
        public void onSuccess(AMapLocation amapLocation) {
            // Stops after the first fix, because one location is enough to start the chain.
            mLocationHelper.stopLocation();

            String adCode = amapLocation.getAdCode();
            String city = amapLocation.getCity();
            double longitude = amapLocation.getLongitude();
            double latitude = amapLocation.getLatitude();

            PrefUtils.setLongitude(longitude);
            PrefUtils.setLatitude(latitude);

            // The area code is kept for matching against cities and stores later on, while the
            // coordinates go to preferences and the nearby-shop request.
            mLocationId = adCode;
            tvCity.setText(city);

            // Both doubles are turned into strings by concatenation before being sent.
            getNearShop(longitude + "", latitude + "");
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();

            // Shows a fixed city name in place of the located one.
            tvCity.setText("佛山市");

            // Records that the defaults were loaded, so a later first city load opens the picker
            // rather than loading them again.
            mDefaultStoresLoaded = true;
            String defaultCityId = "440600";
            String defaultDistrictId = "440605";
            getStoreList(defaultCityId, defaultDistrictId, false);
        }

    };

}
