/*
 * Shows the sport home tab: a city label, a sport type selector, buttons that open other sport
 * screens, and a pager holding one track recorder fragment. On first view it takes the city saved
 * in preferences and builds the pager at once. If no city is saved, it starts a location request
 * and builds the pager only when the location listener reports success or failure, falling back to
 * a fixed default city. City and sport type changes are kept in fields and broadcast through
 * EventBus as a RefreshSportListEvent. RefreshSportHomeEvent messages, received on the main
 * thread, feed a chosen city back in, and registration with EventBus runs from initData until
 * onDestroy.
 */
package com.elbevan.app.ui.sport;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.RefreshSportHomeEvent;
import com.elbevan.app.event.RefreshSportListEvent;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.utils.CityNameUtils;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.widget.basepopup.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportFragment extends BaseFragment {

    private TextView tvCity;
    private TextView tvCreateActivity;

    private LinearLayout llSportTrack;

    private RecyclerView rvTypeList;
    private TextView     tvSelectedType;

    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport;
    }

    public static SportFragment newInstance() {
        return new SportFragment();
    }

    private LocationHelper mLocationHelper;

    /**
     * Both callbacks stop location first, so only one result is used. They reset the chosen city
     * id to "-1" because the city now comes from location rather than from a choice, apply the
     * city without posting a refresh, hide the progress indicator and build the pager. On error
     * the empty name makes changeCity use its default city.
     */
    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation amapLocation) {
            mLocationHelper.stopLocation();
            mChooseCityId = "-1";
            changeCity(amapLocation.getCity(), false);
            hideProgress();
            setPager();
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();
            mChooseCityId = "-1";
            changeCity("", false);
            hideProgress();
            setPager();
        }
    };

    private SportPagerAdapter mPagerAdapter;

    /**
     * Current city name, shown in tvCity and saved through PrefUtils; changeCity compares against
     * it ignoring case, so repeating the same name changes nothing.
     */
    private String mCity;

    /**
     * Id of the city taken from the last RefreshSportHomeEvent that carried both a name and an id,
     * or "-1" after start-up and after each location result; passed to ChooseCityActivity together
     * with mCity.
     */
    private String mChooseCityId;

    /**
     * Selected sport type, "" meaning all; initData sets it to "" so changeSportType can call
     * equalsIgnoreCase on it directly.
     */
    private String mSportType;

    @Override
    protected void initData() {
        super.initData();
        // Registered here so onEvent receives RefreshSportHomeEvent; onDestroy removes this
        // registration.
        EventBus.getDefault().register(this);
        mSportType = "";
        mChooseCityId = "-1";

        mLocationHelper = new LocationHelper(mActivity).setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvCity = mFragmentView.findViewById(R.id.tv_city);
        tvCreateActivity = mFragmentView.findViewById(R.id.tv_create_activity);

        llSportTrack = mFragmentView.findViewById(R.id.ll_sport_track);

        rvTypeList = mFragmentView.findViewById(R.id.rv_type_list);
        tvSelectedType = mFragmentView.findViewById(R.id.tv_selected_type);

        mViewPager = mFragmentView.findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(mPageChange);

        llSportTrack.setOnClickListener(mClick);
        tvCreateActivity.setOnClickListener(mClick);
        tvSelectedType.setOnClickListener(mClick);
        tvCity.setOnClickListener(mClick);

        // With a saved city the pager is built immediately; without one the pager stays unset
        // until a location callback calls setPager.
        mCity = PrefUtils.getCurrentCity();
        if (TextUtils.isEmpty(mCity)) {
            getLocation();
        } else {
            tvCity.setText(mCity);
            setPager();
        }
    }

    /**
     * An unchanged non-empty name (case ignored) returns before anything is saved or refreshed. An
     * empty name always goes through and is replaced by the hard-coded default city. The result
     * passes through CityNameUtils before being saved and shown, and a RefreshSportListEvent is
     * posted only when refresh is true. For example, a location result equal to the saved name
     * keeps everything as it is, while onError's empty name always stores and shows the default.
     */
    private void changeCity(final String city, final Boolean refresh) {
        if (!TextUtils.isEmpty(city)
            && city.equalsIgnoreCase(mCity)) {
            return;
        }
        mCity = CityNameUtils.getCityNameTrim(TextUtils.isEmpty(city) ? "佛山市" : city);
        PrefUtils.setCurrentCity(mCity);
        tvCity.setText(mCity);
        if (refresh) {
            refreshData();
        }
    }

    /**
     * The label is updated on every call, showing "全部" for the empty type, but a refresh is posted
     * only when the type differs from mSportType ignoring case, so picking the current type again
     * posts nothing.
     */
    private void changeSportType(final String type) {
        if (TextUtils.isEmpty(type)) {
            tvSelectedType.setText("全部");
        } else {
            tvSelectedType.setText(SportTypeBean.getSportTypeName(type));
        }
        if (mSportType.equalsIgnoreCase(type)) {
            return;
        }
        mSportType = type;
        refreshData();
    }

    /**
     * A fresh adapter is created and attached on each call, using the child fragment manager so
     * the page fragment is nested under this fragment.
     */
    private void setPager() {
        mPagerAdapter = new SportPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * The progress indicator shown here is hidden by whichever location callback in mLocation
     * runs.
     */
    private void getLocation() {
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    /**
     * Pager adapter over fragments created once in its constructor; the list holds exactly one
     * track recorder fragment, so getCount returns 1.
     */
    class SportPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();

        public SportPagerAdapter(FragmentManager fm) {
            super(fm);

            mFragmentList.add(TrackRecorderViewEmbberFragment.newInstance());
        }

        /**
         * Returns the instance made in the constructor instead of creating a new one per call.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public Fragment getFragment(int position) {
            return mFragmentList.get(position);
        }
    }

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private MyPopupWindow mSportTypePopupWindow;

    /**
     * Nothing is reloaded here directly; subscribers to RefreshSportListEvent act on the posted
     * city and sport type.
     */
    private void refreshData() {
        EventBus.getDefault().post(new RefreshSportListEvent(0, mCity, mSportType, ""));
    }

    /**
     * Shared by the four options in the sport type popup. The all option matches no case, so type
     * stays "" and the selection resets to all; the others pass the name SportTypeBean gives for
     * 1, 2 or 3. The popup is dismissed after the change either way.
     */
    private final View.OnClickListener mChangeSportType = v -> {
        if (FastClick.isFastClick()) {
            return;
        }

        String type = "";
        switch (v.getId()) {
            case R.id.tv_runing:
                type = SportTypeBean.getSportTypeName(1);
                break;
            case R.id.tv_walking:
                type = SportTypeBean.getSportTypeName(2);
                break;
            case R.id.tv_cycling:
                type = SportTypeBean.getSportTypeName(3);
                break;
        }
        changeSportType(type);
        mSportTypePopupWindow.dismiss();
    };

    /**
     * 展示选择类型
     */
    private void showSportPopWindow() {
        // The popup is built and wired only on first use and then kept in mSportTypePopupWindow;
        // later calls show it again only if it is not already on screen. It is anchored below
        // tvSelectedType and raised by the pixel value DisplayUtils.dip2px returns for 15.
        if (mSportTypePopupWindow == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_sport_type, null);
            TextView tvAll = layout.findViewById(R.id.tv_all);
            TextView tvRuning = layout.findViewById(R.id.tv_runing);
            TextView tvWalking = layout.findViewById(R.id.tv_walking);
            TextView tvCycling = layout.findViewById(R.id.tv_cycling);

            mSportTypePopupWindow = new MyPopupWindow(layout);
            mSportTypePopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // It fills the screen, so taps on the layout around the options reach the root
            // listener below and dismiss the popup.
            mSportTypePopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            mSportTypePopupWindow.setFocusable(true);
            mSportTypePopupWindow.setOutsideTouchable(true);
            // A background drawable is set together with outside touch so the popup can be
            // dismissed from outside; 0xFFFFFF has a zero alpha byte, so it draws nothing.
            mSportTypePopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

            layout.setOnClickListener(v -> mSportTypePopupWindow.dismiss());
            tvAll.setOnClickListener(mChangeSportType);
            tvRuning.setOnClickListener(mChangeSportType);
            tvWalking.setOnClickListener(mChangeSportType);
            tvCycling.setOnClickListener(mChangeSportType);

            mSportTypePopupWindow.showAsDropDown(tvSelectedType, 0, -DisplayUtils.dip2px(15.0F));
        } else if (!mSportTypePopupWindow.isShowing()) {
            mSportTypePopupWindow.showAsDropDown(tvSelectedType, 0, -DisplayUtils.dip2px(15.0F));
        }
    }

    /**
     * Clicks that FastClick reports as rapid repeats are dropped before any screen is opened.
     */
    private final View.OnClickListener mClick = v -> {
        if (FastClick.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_city:
                ChooseCityActivity.show(mActivity, mCity, mChooseCityId, true);
                break;
            case R.id.tv_create_activity: {
                SportDateingListActivity.show(mActivity);
            }
            break;
            case R.id.ll_sport_track: {
                TrackRecorderActivity.show(mActivity);
            }
            break;
            case R.id.tv_selected_type:
                showSportPopWindow();
                break;
        }
    };

    /**
     * When the event lacks a city name or id, it only re-posts the current filter. Otherwise the
     * id is stored first and the city is applied with refresh. If the name equals the current
     * city, changeCity returns early, so the id changes but no refresh is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportHomeEvent event) {
        String cityName = event.getCityName();
        String cityId = event.getCityId();

        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityId)) {
            refreshData();
        } else {
            mChooseCityId = cityId;
            changeCity(cityName, true);
        }
    }

    /**
     * Undoes the EventBus registration from initData and stops any location request still running
     * from getLocation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mLocationHelper.stopLocation();
    }
}
