/*
 * Shows the dictionary home screen: a horizontal strip of categories kept in step with a ViewPager
 * of per-category pages, plus a weather panel. Categories are fetched from the server and saved to
 * the local database. They are then always shown from that database, and each load rebuilds the
 * pager. The strip and pager update each other through currentPosition and the adapter's selected
 * position. A one-thread timer refreshes the weather every 30 seconds; it starts when the fragment
 * starts or is shown and stops when it stops or is hidden. Start-up ads from the server are also
 * synced into their own table.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.google.zxing.client.android.CaptureActivity;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.db.AdDBHelper;
import com.elbevan.app.db.DictionaryTypeDBHelper;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.WeatherInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryPagerAdapter;
import com.elbevan.app.ui.adapter.DictionaryTypeListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ThreadPoolUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

public class DictionaryFragment extends BaseFragment {
    private ImageView ivAdd;
    private ImageView ivWeather;
    private GifImageView ivWeahterBg;

    private LinearLayout rvScan;
    private RelativeLayout rlWeahter;
    private RecyclerView rvTypeList;
    private TextView tvSearch, tvCity, tvTemp, tvAirQuality, tvOutDoor, tvHumidity, tvWind;

    private DictionaryTypeListAdapter mTypeAdapter;
    private DictionaryTypeDBHelper mDBHelper;
    private List<DictionaryTypeInfo> mTypeList;
    /**
     * Holds only the most recent category-load subscription; each new load overwrites it, so
     * onDestroy can cancel only that one.
     */
    private Disposable mDisposable;

    private ViewPager mViewPager;
    private DictionaryPagerAdapter mFragmentAdapter;

    private LocationHelper mLocationHelper;
    private ScheduledExecutorService mWeatherScheduled;
    private String mLocationId = "";
    /**
     * Zero in either coordinate means no position yet; both getCurrentWeather and refreshWeather
     * treat it that way.
     */
    private double mLongitude = 0, mLatitude = 0;

    /**
     * Request code for the sort screen; a RESULT_OK reply carrying it reloads the categories from
     * the database.
     */
    private static final int REQUEST_CODE_SORT = 100;
    /**
     * Index of the page last selected, kept by tab clicks and page swipes so showPageFragment can
     * skip a request for the page already shown.
     */
    private int currentPosition = 0;
    /**
     * Set when positioning fails and fallback coordinates are used, so each timer tick tries to
     * locate again instead of settling on them.
     */
    private boolean mIsLocationFail = false;

    public static DictionaryFragment newInstance() {
        return new DictionaryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dictionary;
    }

    @Override
    protected void initData() {
        super.initData();
        mDBHelper = new DictionaryTypeDBHelper();
        mTypeList = new ArrayList<>();
        mTypeAdapter = new DictionaryTypeListAdapter(mActivity, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);

        // The listener is attached here, but positioning starts only when refreshWeather runs from
        // the timer.
        mLocationHelper = new LocationHelper(mActivity).setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvSearch = mFragmentView.findViewById(R.id.tv_search);
        rvTypeList = mFragmentView.findViewById(R.id.rv_type_list);
        ivAdd = mFragmentView.findViewById(R.id.iv_add);
        mViewPager = mFragmentView.findViewById(R.id.viewPager);

        tvCity = mFragmentView.findViewById(R.id.tv_city);
        rlWeahter = mFragmentView.findViewById(R.id.rl_weahter);
        ivWeahterBg = mFragmentView.findViewById(R.id.iv_weather_bg);
        tvTemp = mFragmentView.findViewById(R.id.tv_temp);
        tvAirQuality = mFragmentView.findViewById(R.id.tv_air_quality);
        ivWeather = mFragmentView.findViewById(R.id.iv_weather);
        tvOutDoor = mFragmentView.findViewById(R.id.tv_out_door);
        tvHumidity = mFragmentView.findViewById(R.id.tv_humidity);
        tvWind = mFragmentView.findViewById(R.id.tv_wind);
        rvScan = mFragmentView.findViewById(R.id.rv_scan);

        rvTypeList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        rvTypeList.setAdapter(mTypeAdapter);

        mViewPager.addOnPageChangeListener(mPageChange);
        // The scan button works at once; search and add get mClick only later, in
        // getDictionaryTypeList and getLocalDictionaryTypeList, once those loads succeed.
        rvScan.setOnClickListener(mClick);

        // The network load always ends by reading the database, so saved categories still appear
        // when the server request fails.
        getDictionaryTypeList();
        getStartAd();
    }

    /**
     * Reads the saved categories on the IO thread and, on the main thread, swaps them into the
     * strip and rebuilds the pager; a null or empty table becomes an error that only toasts and
     * hides the progress.
     */
    private void getLocalDictionaryTypeList() {
        showProgress("加载中...");
        // Selection is reset to the first tab because the pager is recreated and starts at page 0.
        mTypeAdapter.setSelectedPosition(0);

        Observable.create((ObservableOnSubscribe<List<DictionaryTypeInfo>>) emitter -> {
            List<DictionaryTypeInfo> data = mDBHelper.quaryShow();
            if (data != null && !data.isEmpty()) {
                emitter.onNext(data);
                emitter.onComplete();
            } else {
                emitter.onError(new Throwable("DictionaryTypeInfo list is null or is empty"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DictionaryTypeInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onNext(List<DictionaryTypeInfo> list) {
                mTypeList.clear();
                mTypeList.addAll(list);
                mTypeAdapter.notifyDataSetChanged();
                ivAdd.setOnClickListener(mClick);

                FragmentManager fragmentManager = getChildFragmentManager();
                if (mFragmentAdapter != null) {
                    // The old adapter's fragments are torn down through the child fragment manager
                    // before a new adapter takes the same ViewPager, so pages for replaced
                    // categories do not linger.
                    mFragmentAdapter.destroy(fragmentManager);
                }
                mFragmentAdapter = new DictionaryPagerAdapter(fragmentManager, mTypeList);
                // Keeps every page but the current one alive off screen, e.g. 5 categories give a
                // limit of 4, so swiping back does not recreate a page.
                mViewPager.setOffscreenPageLimit(mFragmentAdapter.getCount() - 1);
                mViewPager.setAdapter(mFragmentAdapter);

                rvTypeList.scrollToPosition(0);
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                String msg = e.getMessage();
                ToastMaster.show(TextUtils.isEmpty(msg) ? "加载分类失败" : msg);

                hideProgress();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Fetches categories from the server and saves a non-empty result. On both success and error
     * it then calls getLocalDictionaryTypeList, which hides the progress shown here.
     */
    private void getDictionaryTypeList() {
        showProgress("加载中...");
        ServiceClient.getService().getDictionaryTypeList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DictionaryTypeInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onSuccess(ServiceResult<List<DictionaryTypeInfo>> result) {
                        List<DictionaryTypeInfo> data = result.getResult();
                        if (data != null && !data.isEmpty()) {
                            mDBHelper.saveAll(data);
                        }

                        // Search is enabled only after the server has answered, since it needs the
                        // first category's id.
                        tvSearch.setOnClickListener(mClick);

                        getLocalDictionaryTypeList();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        getLocalDictionaryTypeList();
                    }
                });
    }

    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.tv_search: {
                if (!mTypeList.isEmpty()) {
                    String typeId = mTypeList.get(0).getId();
                    DictionarySearchActivity.show(mActivity, typeId);
                }
                break;
            }

            case R.id.iv_add: {
                DictionaryTypeSortActivity.show(mActivity, this, REQUEST_CODE_SORT);
                break;
            }

            case R.id.rv_scan: {
                CaptureActivity.show(mActivity, REQUEST_CODE_SORT);
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The type load still on its way is dropped before the DB helper it reads is closed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDBHelper.closeDB();
        mViewPager.removeOnPageChangeListener(mPageChange);
        mLocationHelper.stopLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a cancelled sort leaves the current pager untouched.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SORT == requestCode) {
            getLocalDictionaryTypeList();
        }
    }

    private IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // setCurrentItem fires onPageSelected, which updates the adapter highlight, so this
            // handler only moves the strip and the pager.
            currentPosition = position;
            rvTypeList.smoothScrollToPosition(position);
            mViewPager.setCurrentItem(position);
        }
    };

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            rvTypeList.smoothScrollToPosition(position);
            mTypeAdapter.setSelectedPosition(position);
            mTypeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Syncs start-up ads. The stored ads are replaced when the counts differ or any server id is
     * missing from storage, and they are cleared when the server returns none. For example, stored
     * ids a and b against server ids b and c give equal counts, but c is missing, so the table is
     * rewritten. A new AdDBHelper is opened and closed for each response.
     */
    private void getStartAd() {
        ServiceClient.getService().getStartAd(getAccessToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<BannerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<BannerInfo>> result) {
                        List<BannerInfo> data = result.getResult();
                        AdDBHelper adDBHelper = new AdDBHelper();
                        if (data != null && data.size() > 0) {
                            boolean isContinue = false;
                            List<BannerInfo> adDB = adDBHelper.queryAll();
                            if (data.size() != adDB.size()) {
                                isContinue = true;
                            }
                            if (!isContinue) {
                                List<String> idDB = new ArrayList<>();
                                List<String> idNet = new ArrayList<>();
                                for (BannerInfo bannerInfo : adDB) {
                                    idDB.add(bannerInfo.getId());
                                }
                                for (BannerInfo bannerInfo : data) {
                                    idNet.add(bannerInfo.getId());
                                }
                                if (!idDB.containsAll(idNet)) {
                                    isContinue = true;
                                }
                            }
                            if (isContinue) {
                                // Only the first ad of a rewritten set is flagged as the start ad.
                                data.get(0).setStartAd(true);
                                adDBHelper.deleteAll();
                                adDBHelper.saveAll(data);
                            }
                        } else {
                            adDBHelper.deleteAll();
                        }
                        adDBHelper.closeDB();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                    }
                });
    }

    /**
     * Skips the request while either coordinate is exactly 0, that is before any fix or fallback
     * has set them.
     */
    private void getCurrentWeather() {
        if (mLatitude == 0 || mLongitude == 0) return;

        String key = getAccessToken();
        ServiceClient.getService().getCurrentWeather(key, "" + mLongitude, "" + mLatitude).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<WeatherInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<WeatherInfo> result) {
                        WeatherInfo data = result.getResult();

                        if (data != null) {
                            rlWeahter.setVisibility(View.VISIBLE);

                            tvTemp.setText(data.getTemperature());
                            // Missing air quality or outdoor advice falls back to fixed
                            // placeholder text rather than leaving the view empty.
                            tvAirQuality.setText(null == data.getAirQuality() ? "优-37" : data.getAirQuality());

                            if (data.getWeatherIcon() != null) {
                                String url = data.getWeatherIcon();
                                // An icon path not starting with http is treated as relative and
                                // prefixed with the fixed media host; the background image below
                                // is handled the same way.
                                if (!url.startsWith("http")) {
                                    url = "http://media.example:8888/" + url;
                                }

                                ImageLoaderFactory.getLoader().loadImage(mActivity, ivWeather, url);
                            }

                            if (data.getBackgroundImage() != null) {
                                String imgUrl = data.getBackgroundImage();
                                if (!imgUrl.startsWith("http")) {
                                    imgUrl = "http://media.example:8888/" + imgUrl;
                                }

                                // The drawable is the placeholder and error image for the GIF
                                // background.
                                ImageLoaderFactory.getLoader().loadGif(mActivity, ivWeahterBg, imgUrl, R.drawable.img_bg_weather);
                            }


                            tvOutDoor.setText(null == data.getOutdoorActivities() ? "-宜户外跑步-" : data.getOutdoorActivities());
                            // Humidity and wind are placed into fixed labels around the raw
                            // values, e.g. a humidity of 60 gives a label ending in 60%.
                            tvHumidity.setText("相对湿度 - " + data.getHumidity() + "%");
                            tvWind.setText(data.getWinddirection() + "风 - " + data.getWindpower() + "级");
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer runs only while the fragment is started and, through onHiddenChanged, visible.
        startWeather();
    }

    @Override
    public void onStop() {
        super.onStop();
        endWeather();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) startWeather();
        else endWeather();
    }

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation aMapLocation) {
            // Positioning is one-shot: it stops on the first fix, and refreshWeather asks again
            // only after a failure or while no coordinates exist.
            mLocationHelper.stopLocation();
            mIsLocationFail = false;
            String cityCode = aMapLocation.getAdCode();
            String city = aMapLocation.getCity();
            mLongitude = aMapLocation.getLongitude();
            mLatitude = aMapLocation.getLatitude();

            // Coordinates are persisted in preferences as well as kept in the fields.
            PrefUtils.setLongitude(mLongitude);
            PrefUtils.setLatitude(mLatitude);

            mLocationId = cityCode;
            tvCity.setText(city);

            getCurrentWeather();
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();

            // Marked as failed so the next tick calls getLocation again, while the weather is
            // shown for the fallback coordinates meanwhile.
            mIsLocationFail = true;

            // fall back to a default city when positioning fails
            mLongitude = 113.24927;
            mLatitude = 23.033766;
            tvCity.setText("佛山市");

            getCurrentWeather();
        }
    };

    /**
     * Lets callers switch the category page from outside. It does nothing before initView sets the
     * pager, once the fragment is detached, or when the index is already current. It updates the
     * strip directly, and currentPosition follows through onPageSelected.
     */
    public void showPageFragment(int index) {
        if (mViewPager != null && !isDetached() && currentPosition != index) {
            mViewPager.setCurrentItem(index);
            rvTypeList.smoothScrollToPosition(index);
            mTypeAdapter.setSelectedPosition(index);
            mTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on each timer tick on the UI thread: it locates when no usable fix exists, otherwise it
     * only refetches weather for the known position.
     */
    private void refreshWeather() {
        if (mLongitude == 0 || mLatitude == 0 || mIsLocationFail) {
            getLocation();
        } else {
            getCurrentWeather();
        }
    }

    private void startWeather() {
        // Stopping first keeps at most one timer alive across repeated onStart and onHiddenChanged
        // calls.
        endWeather();
        mWeatherScheduled = Executors.newScheduledThreadPool(1);
        // Fires immediately and then every 30 seconds; the work is posted to the UI thread because
        // it touches views and the location helper.
        mWeatherScheduled.scheduleAtFixedRate(() -> mActivity.runOnUiThread(this::refreshWeather), 0, 30, TimeUnit.SECONDS);
    }

    private void endWeather() {
        // The field keeps the old executor after shutdown until startWeather replaces it.
        ThreadPoolUtils.getInstache().setShutDown(mWeatherScheduled, 0);
    }

    private void getLocation() {
        mLocationHelper.startLocation();
    }
}
