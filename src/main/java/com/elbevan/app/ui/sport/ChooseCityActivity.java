/*
 * Lets the user pick a city from the server's open-city list, with live text filtering. initView
 * binds the views, builds the adapter over mList and calls getCityRegion, which fills mAllList
 * with every city and mList with what the adapter shows, and marks the city passed in by show as
 * chosen. The search TextWatcher rebuilds mList from mAllList on each edit. Picking a city posts
 * RefreshCityEvent, plus RefreshSportHomeEvent when the caller asked for it, and closes the
 * screen.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshCityEvent;
import com.elbevan.app.event.RefreshSportHomeEvent;
import com.elbevan.app.model.CityInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CityListAdapter;
import com.elbevan.app.utils.CityNameUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseCityActivity extends BaseActivity {

    private RecyclerView        rvCityList;
    private EditText            etSearch;

    /**
     * Full unfiltered list from the last successful load; the search watcher reads it, and only
     * getCityRegion writes it.
     */
    private List<CityInfo>      mAllList        = new ArrayList<>();
    /**
     * The same list object that is handed to the adapter; it is changed in place with clear and
     * add, never reassigned, so the adapter keeps seeing it.
     */
    private List<CityInfo>      mList;

    private CityListAdapter     mAdapter;

    private static final String KEY_CITY_ID         = "KEY_CITY";
    private static final String KEY_CITY_NAME       = "KEY_CITY_NAME";
    private static final String KEY_HOME_REFRESH    = "KEY_HOME_REFRESH";

    /**
     * Both defaults are overwritten in initData; getStringExtra returns null when the caller
     * passed null, and TextUtils.isEmpty later treats that as no selection.
     */
    private String              mSelectedCityId     = "-1";
    private String              mSelectedCity       = "";

    /**
     * getBooleanExtra fills this with false when the extra is absent.
     */
    private Boolean             mIsRefreshHome      = false;

    private String              mSearchKey          = "";

    private TextWatcher mSearchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Rebuilds mList on every edit: empty text restores all cities, otherwise it keeps the
        // names that contain the key. contains is case-sensitive, so the key "Xi" keeps "Xiamen"
        // but drops "xining".
        @Override
        public void afterTextChanged(Editable s) {
            mSearchKey = etSearch.getText().toString();

            mList.clear();

            if (TextUtils.isEmpty(mSearchKey)) {
                mList.addAll(mAllList);
            } else {
                for (CityInfo item: mAllList) {
                    if (item.getName().contains(mSearchKey)) {
                        mList.add(item);
                    }
                }
            }

            // Full refresh, because the filtered list may shrink or grow by any amount.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Clicks flagged by FastClick.isFastClick are dropped before the id switch.
     */
    private View.OnClickListener mClick = view -> {
        if (FastClick.isFastClick()) { return; }

        int      id = view.getId();

        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;

            default:
                break;
        }
    };

    /**
     * cityId and cityName preselect a row; isRefresh decides whether a selection also posts
     * RefreshSportHomeEvent.
     */
    public static void show(Activity activity, String cityName, String cityId, Boolean isRefresh) {
        Intent  intent = new Intent();
        intent.setClass(activity, ChooseCityActivity.class);
        intent.putExtra(KEY_CITY_ID, cityId);
        intent.putExtra(KEY_CITY_NAME, cityName);
        intent.putExtra(KEY_HOME_REFRESH, isRefresh);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() { return R.layout.activity_choose_city; }

    @Override
    protected void initData() {
        super.initData();
        mSelectedCityId    = getIntent().getStringExtra(KEY_CITY_ID);
        mSelectedCity      = getIntent().getStringExtra(KEY_CITY_NAME);
        mIsRefreshHome     = getIntent().getBooleanExtra(KEY_HOME_REFRESH, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);

        initToolbar();

        etSearch           = findViewById(R.id.et_search);
        rvCityList         = findViewById(R.id.rv_city_list);

        etSearch.addTextChangedListener(mSearchWatcher);

        initRecyleView();

        getCityRegion(true);
    }

    private void initToolbar() {
        ImageView   backView    = findViewById(R.id.iv_toolbar_back);
        TextView    titleView   = findViewById(R.id.tv_toolbar_title);

        backView.setOnClickListener(mClick);

        titleView.setText("选择城市");
    }

    private void initRecyleView() {
        mList          = new ArrayList<>();
        // The raw cast hands mList itself to the adapter, so later in-place changes show up after
        // notifyDataSetChanged.
        mAdapter       = new CityListAdapter(this, (ArrayList) mList);

        mAdapter.setmListener(new CityListAdapter.Listener() {
            @Override
            public void selectedProvice(CityInfo city) {
            }

            @Override
            public void selectedCity(CityInfo city) {
                // The name goes through CityNameUtils.getCityNameTrim first, and the same name and
                // id pair goes into both events.
                String  name = CityNameUtils.getCityNameTrim(city.getName());

                //  刷新首页
                if (mIsRefreshHome) {
                    EventBus.getDefault().post(new RefreshSportHomeEvent(name, city.getId()));
                }

                // Posted on every selection whatever mIsRefreshHome says; onBackPressed then
                // closes this screen.
                EventBus.getDefault().post(new RefreshCityEvent(name, city.getId()));

                onBackPressed();
            }
        });

        rvCityList.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by a divider of size 1 in #efefef.
        rvCityList.addItemDecoration(new DividerLinearItemDecoration().size(1).color(Color.parseColor("#efefef")));
        rvCityList.setFocusable(false);
        rvCityList.setAdapter(mAdapter);
    }

    /*
    =============================
    =======     网络请求     ======
    =============================
     */

    private void getCityRegion(boolean isShowLoading) {
        hideKeyboard();

        if (isShowLoading) {
            showProgress("加载中...");
        }

        String      accessToken      = getAccessToken();

        // Requests the open cities with the access token and an empty second argument; results are
        // delivered on the main thread.
        ServiceClient.getService()
                .getOpenCity(accessToken, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CityInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<CityInfo>> result) {
                        hideProgress();

                        // Both lists are cleared even when the result is null, so a null result
                        // leaves an empty list; a typed search key is not reapplied, so mList
                        // shows every city after a load.
                        mList.clear();
                        mAllList.clear();

                        List<CityInfo>  list = result.getResult();

                        if (list != null) {
                            mList.addAll(list);
                            mAllList.addAll(list);
                        }

                        // Marks at most one item: the first whose id equals mSelectedCityId or
                        // whose name equals mSelectedCity, both ignoring case. If id "-1" is
                        // absent but the name "Hangzhou" matches, that row is chosen by name; a
                        // null mSelectedCity simply makes the name test false.
                        if (!TextUtils.isEmpty(mSelectedCityId)) {
                            for (CityInfo item: mList) {
                                String  itemId = item.getId();
                                String  itemName = item.getName();

                                if (itemId.equalsIgnoreCase(mSelectedCityId) || itemName.equalsIgnoreCase(mSelectedCity)) {
                                    item.setChoose(true);
                                    break;
                                }
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                    // Only hides the progress and toasts the message; both lists keep whatever
                    // they held before.
                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        hideProgress();
                        ToastMaster.show(message);
                    }
                });
    }
}
