/*
 * Shows a trainer's private-lesson schedule and lets them change it for a chosen course, shop and
 * day. Startup loads the course list, then the shop list, and then picks the first of each. That
 * chain triggers getPersonalPeriod, which loads the bookable periods and the sign-in records for
 * the selected day. Changing the day, course or shop reloads both lists. The period adapter
 * reports which periods to add and delete, and saving sends those two lists as JSON and closes the
 * screen on success.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CoachCourseInfo;
import com.elbevan.app.model.CoursePeriodInfo;
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SignInRecordInfo;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CourseDayListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TrainerCoursePeriodAdapter;
import com.elbevan.app.ui.adapter.TrainerSignInRecordAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CoachArrangeActivity extends BaseActivity {


    private TextView tv_course;
    private TextView tv_shop_adr;
    private TextView tvAllConfirm;
    private TextView tvAllCancel;
    private View diver;
    private RecyclerView rvDayList;
    private RecyclerView rvPeriodList;
    private RecyclerView rvSignList;
    private TextView tvSave;
    /**
     * Backing list of the period adapter; it is cleared and refilled in place so the adapter keeps
     * the same list reference.
     */
    private List<CoursePeriodInfo> mPeriodList;
    private List<DatetimeInfo> mDayList;
    private TrainerCoursePeriodAdapter mPeriodAdapter;
    private CourseDayListAdapter mDayAdapter;
    /**
     * Selected day as returned by DatetimeInfo/DateTimeUtils; only the text before the first space
     * is sent to the server, and an empty value blocks both loads.
     */
    private String mDate = "";
    private TrainerSignInRecordAdapter mSignInRecordAdapter;
    private List<SignInRecordInfo> mSignRecordList;
    private LoopSelectPopupWindow mShopPopupWindow;
    private LoopSelectPopupWindow mCoursePopupWindow;
    private List<CoachCourseInfo> courses;
    private List<StoreInfo> shops;
    /**
     * Selection state read by every request; null until the course list (or shop list, for
     * currentShop) returns at least one named entry.
     */
    CoachCourseInfo currentCourse;
    StoreInfo currentShop;
    /**
     * Latest add/delete sets reported by the period adapter, replaced wholesale on each click and
     * consumed by updatePersonalPlan.
     */
    private List<CoursePeriodInfo> mAddPeriodList = new ArrayList<>();
    private List<CoursePeriodInfo> mDelPeriodList = new ArrayList<>();
    private View rootView;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void show(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, CoachArrangeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_coach_arrange;
    }

    @Override
    protected void initData() {
        super.initData();
        // Created here so the network callbacks and popup checks never see null lists.
        courses = new ArrayList<>();
        shops = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        initStatusBar(true);
        initToolbar();

        rootView = findViewById(R.id.rootView);
        tv_course = (TextView) findViewById(R.id.tv_course);
        tv_shop_adr = (TextView) findViewById(R.id.tv_shop_adr);
        tvAllConfirm = (TextView) findViewById(R.id.tv_all_confirm);
        tvAllCancel = (TextView) findViewById(R.id.tv_all_cancel);
        diver = findViewById(R.id.diver);
        rvDayList = (RecyclerView) findViewById(R.id.rv_day_list);
        rvPeriodList = (RecyclerView) findViewById(R.id.rv_period_list);
        rvSignList = (RecyclerView) findViewById(R.id.rv_sign_list);
        tvSave = (TextView) findViewById(R.id.tv_save);

        tv_course.setOnClickListener(mClick);
        tv_shop_adr.setOnClickListener(mClick);
        tvSave.setOnClickListener(mClick);
        tvAllCancel.setOnClickListener(mClick);
        tvAllConfirm.setOnClickListener(mClick);

        // The adapters and lists must exist before getCourseList, because its callback chain ends
        // in getPersonalPeriod, which writes into mPeriodList and mSignRecordList.
        initDateList();
        initCoursePeriodList();
        initSignInRecordList();
        getCourseList();

    }

    private void initToolbar() {
        ImageView backView = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        backView.setOnClickListener(mClick);
        title.setText("私教安排");
    }


    private void initDateList() {
        // Seeds mDate with the current date-time in the same assignment, so the first load after
        // course and shop arrive uses today.
        List<DatetimeInfo> dateList = DatetimeInfo.create(mDate = DateTimeUtils.getEnLongDateTime());
        mDayList = new ArrayList<>();
        mDayList.clear();
        mDayList.addAll(dateList);
        mDayAdapter = new CourseDayListAdapter(this, mDayList);
        mDayAdapter.setListClick(mDayClick);
        // Seven columns per row for the day strip.
        GridLayoutManager flexboxLayoutManager = new GridLayoutManager(this, 7);
        rvDayList.setLayoutManager(flexboxLayoutManager);
        rvDayList.setNestedScrollingEnabled(false);
        rvDayList.setHasFixedSize(true);
        rvDayList.setFocusable(false);
        rvDayList.setAdapter(mDayAdapter);
    }

    private void initCoursePeriodList() {
        mPeriodList = new ArrayList<>();
        mPeriodAdapter = new TrainerCoursePeriodAdapter(CoachArrangeActivity.this, mPeriodList);
        mPeriodAdapter.setmListener(mPeriodClick);
        GridLayoutManager flexboxLayoutManager = new GridLayoutManager(this, 5);
        rvPeriodList.setLayoutManager(flexboxLayoutManager);
        rvPeriodList.setNestedScrollingEnabled(false);
        rvPeriodList.setHasFixedSize(true);
        rvPeriodList.setFocusable(false);
        rvPeriodList.setAdapter(mPeriodAdapter);
        rvPeriodList.addItemDecoration(new DividerLinearItemDecoration().size(10));
    }

    private void initSignInRecordList() {
        mSignRecordList = new ArrayList<>();
        mSignInRecordAdapter = new TrainerSignInRecordAdapter(this, mSignRecordList);
        LinearLayoutManager flexboxLayoutManager = new LinearLayoutManager(this);
        rvSignList.setLayoutManager(flexboxLayoutManager);
        rvSignList.setNestedScrollingEnabled(false);
        rvSignList.setHasFixedSize(true);
        rvSignList.setFocusable(false);
        rvSignList.setAdapter(mSignInRecordAdapter);
        rvSignList.addItemDecoration(new DividerLinearItemDecoration().size(10));
    }

    /**
     * Switching the day stores the tapped item's date-time and reloads periods and sign-ins for
     * it.
     */
    private IOnListClickListener mDayClick = new OnListClickListener() {
        @Override
        public void onItemClick(int i) {
            DatetimeInfo dateTimeInfo = mDayList.get(i);
            mDate = dateTimeInfo.getEnLongDateTime();
            getPersonalPeriod();
        }
    };


    /**
     * First step of the startup chain. It shows the progress dialog, which getShopList hides on
     * its success path; on failure here the chain stops and the progress is hidden.
     */
    private void getCourseList() {
        showProgress("加载中...");
        final String accessToken = getAccessToken();

        ServiceClient.getService()
                .getCourseArrangeCourseList(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoachCourseInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoachCourseInfo>> baseResult) {
                        // Entries with an empty name are dropped, so they never appear in the
                        // popup and never become the default course.
                        courses.clear();
                        if (baseResult.getResult() != null) {
                            for (CoachCourseInfo item : baseResult.getResult()) {
                                if (TextUtils.isEmpty(item.getName())) {
                                    continue;
                                }
                                courses.add(item);
                                // After each kept item the default is reset to the first kept
                                // course, so once the loop ends the first named course is selected
                                // and shown.
                                currentCourse = courses.get(0);
                                tv_course.setText(currentCourse.getName());
                            }
                        }
                        // The shop list is requested even when no course came back;
                        // getPersonalPeriod will then return early on the null course.
                        getShopList();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });

    }


    private void getShopList() {
        final String accessToken = getAccessToken();
        ServiceClient.getService()
                .getCourseArrangeShopList(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> baseResult) {
                        shops.clear();
                        if (baseResult.getResult() != null) {
                            for (StoreInfo item : baseResult.getResult()) {
                                if (TextUtils.isEmpty(item.getName())) {
                                    continue;
                                }
                                shops.add(item);
                            }
                            // Only a non-empty filtered list sets a default shop; otherwise
                            // currentShop keeps its previous value.
                            if (shops.size() > 0) {
                                currentShop = shops.get(0);
                                tv_shop_adr.setText(currentShop.getName());
                            }
                        }
                        hideProgress();
                        // Completes the startup chain by loading data for the default course, shop
                        // and today.
                        getPersonalPeriod();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });

    }

    /**
     * Loads the periods for the current shop, course and day, and refreshes the adapter. It also
     * starts the sign-in request right away, so the two requests run in parallel rather than one
     * after the other.
     */
    private void getPersonalPeriod() {
        // Does nothing until a course, a shop and a day are all known, which covers the calls made
        // before startup finishes.
        if (null==currentCourse||null==currentShop||TextUtils.isEmpty(mDate)){
            return;
        }
        showProgress("加载中...");
        final String accessToken = getAccessToken();
        // split never returns an empty array for non-empty text, so element 0 is safe; without a
        // space it is the whole mDate.
        String[] mItemSize = mDate.split(" ");
        String date = mItemSize[0];
        ServiceClient.getService()
                .getPersonalPeriod(accessToken, currentShop.getId(), currentCourse.getId(), date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePeriodInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePeriodInfo>> result) {
                        hideProgress();
                        mPeriodList.clear();
                        if (result.getResult() != null) {
                            mPeriodList.addAll(result.getResult());
                        }
                        mPeriodAdapter.refresh();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
        // Called after subscribing, not from onSuccess, so sign-in records load even if the period
        // request fails.
        getSignalRecordList();
    }

    /**
     * Replaces the sign-in records for the same shop, course and day. Errors are only passed to
     * the base observer, with no toast.
     */
    private void getSignalRecordList() {
        if (null==currentCourse||null==currentShop||TextUtils.isEmpty(mDate)){
            return;
        }

        final String accessToken = getAccessToken();
        String[] itemSize = mDate.split(" ");
        String date = itemSize[0];
        ServiceClient.getService()
                .getSignInRecordList(accessToken, currentShop.getId(),currentCourse.getId(), date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SignInRecordInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SignInRecordInfo>> result) {
                        mSignRecordList.clear();
                        if (result.getResult() != null) {
                            mSignRecordList.addAll(result.getResult());
                        }
                        mSignInRecordAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                    }
                });


    }

    /**
     * Saves the pending changes: the ids of deleted periods and the full added-period objects,
     * tagged with the current course and shop.
     */
    private void updatePersonalPlan() {
        // With no periods loaded for the day there is nothing to edit, so nothing is sent.
        if (mPeriodList.size() == 0) {
            ToastMaster.show("没有可选时间段");
            return;
        }
        List<String> periods = new ArrayList<>();
        // Deleted periods without a server id are skipped, so only stored periods are sent for
        // deletion.
        for (CoursePeriodInfo item : mDelPeriodList) {
            if (!TextUtils.isEmpty(item.getId())) {
                periods.add(item.getId());
            }
        }
        // Added periods are stamped here rather than in the adapter, so they carry the course and
        // shop selected at save time.
        for (CoursePeriodInfo info : mAddPeriodList) {
            info.setCourseId(currentCourse.getId());
            info.setShopId(currentShop.getId());
        }
        showProgress("正在保存...");
        final String accessToken = getAccessToken();
        // Both arguments go through toJson, so only @Expose fields of CoursePeriodInfo are
        // serialized.
        ServiceClient.getService()
                .updatePersonalPlan(accessToken, toJson(mAddPeriodList), toJson(periods))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        ToastMaster.show("保存成功");
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });

    }

    /**
     * The adapter passes its complete current add/delete sets on each click, so the copies are
     * replaced rather than appended to.
     */
    private TrainerCoursePeriodAdapter.Listener mPeriodClick = new TrainerCoursePeriodAdapter.Listener() {
        @Override
        public void clickItem(List<CoursePeriodInfo> delList, List<CoursePeriodInfo> addList) {
            mAddPeriodList.clear();
            mDelPeriodList.clear();
            mAddPeriodList.addAll(addList);
            mDelPeriodList.addAll(delList);

        }
    };

    public String toJson(Object src) {
        String json = "";
        if (src != null) {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            json = gson.toJson(src);
        }

        return json;
    }


    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_all_confirm:
                    mPeriodAdapter.chooseAll();
                    break;
                case R.id.tv_all_cancel:
                    mPeriodAdapter.cancelAll();
                    break;
                case R.id.tv_course:
                    showCoursePopupWindow();
                    break;
                case R.id.tv_shop_adr:
                    showShopPopupWindow();
                    break;
                case R.id.tv_save:
                    updatePersonalPlan();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets the user pick a shop from a bottom popup; confirming updates currentShop and reloads
     * the day's data.
     */
    private void showShopPopupWindow() {
        if (shops == null || shops.isEmpty()) {
            ToastMaster.show("暂无店铺信息");
            return;
        }
        // The popup and its confirm listener are created once. Later calls only replace the item
        // names, so the index passed to onConfirm must line up with the current shops list.
        if (mShopPopupWindow == null) {
            mShopPopupWindow = new LoopSelectPopupWindow(this);
            mShopPopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {
                @Override
                public void onConfirm(int index, String item) {
                    currentShop = shops.get(index);
                    tv_shop_adr.setText(currentShop.getName());
                    getPersonalPeriod();
                }
            });
        }
        // Names are listed in the same order as shops, so index i in the popup maps to
        // shops.get(i).
        List<String> items = new ArrayList<>();
        for (StoreInfo storeInfo : shops) {
            items.add(storeInfo.getName());
        }
        mShopPopupWindow.setData(items);
        // Showing a popup on a finishing or destroyed activity would fail, so the popup is skipped
        // in that case.
        if (!isFinishing() && !isDestroyed()) {
            mShopPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Course counterpart of showShopPopupWindow; it is built once, refilled with course names in
     * list order, and confirming reloads the periods and sign-ins.
     */
    private void showCoursePopupWindow() {
        if (courses == null || courses.isEmpty()) {
            ToastMaster.show("暂无课程信息");
            return;
        }
        if (mCoursePopupWindow == null) {
            mCoursePopupWindow = new LoopSelectPopupWindow(this);
            mCoursePopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {
                @Override
                public void onConfirm(int index, String item) {
                    currentCourse = courses.get(index);
                    tv_course.setText(currentCourse.getName());
                    getPersonalPeriod();
                }
            });
        }
        List<String> items = new ArrayList<>();
        for (CoachCourseInfo storeInfo : courses) {
            items.add(storeInfo.getName());
        }
        mCoursePopupWindow.setData(items);
        if (!isFinishing() && !isDestroyed()) {
            mCoursePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }

    }

}
