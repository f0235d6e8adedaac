/*
 * Shows the user's stores one at a time, with income totals and a paged list of income records for
 * a chosen day, week, month or year. getStoreList loads the stores and selects the first.
 * setStoreInfo stores its id in mStoreId and calls getIncomeList, which setDate also calls
 * whenever the period unit or date changes. getIncomeList fetches all records for the range into
 * mAllIncomeList. refreshData then moves them into the adapter's mIncomeList in pages of PAGE_SIZE
 * as the user loads more.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreIncomeInfo;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.StoreIncomeListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyStoreActivity extends BaseActivity {

    /**
     * All records for a range arrive in one response; this only sets how many are moved into the
     * visible list on each load.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Item positions in the store popup are positions in this list.
     */
    private List<StoreInfo> mStoreList;
    /**
     * Records fetched for the current range but not shown yet; refreshData drains this into
     * mIncomeList, which the adapter displays.
     */
    private List<StoreIncomeInfo> mAllIncomeList;
    private List<StoreIncomeInfo> mIncomeList;
    private StoreIncomeListAdapter mIncomeAdapter;
    private LoopSelectPopupWindow mStorePopupWindow;

    private ImageView ivCover;
    private TextView tvSubTitle;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvTrainerExpenditure;
    private TextView tvCourseIncome;
    private TextView tvIncome;

    private TextView tvTicketIncome;

    private TextView tvCamp;

    private TextView tvTotal;

    private TextView tvPersonalIncome;

    private TextView tvGroupIncome;

    private TextView tvTiyanIncome;

    private Button btnDay;
    private Button btnWeek;
    private Button btnMonth;
    private Button btnYear;
    private TextView tvDate;
    private ImageView ivPrevious;
    private ImageView ivNext;
    private RecyclerView rvIncomeList;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Anchor date moved by the previous and next arrows. It starts at the current time and is not
     * reset when the period unit changes, so switching from day to month keeps the same anchor.
     */
    private Calendar mCalender;

    /**
     * Bounds of the period containing the anchor, recomputed by setDate and sent as formatted
     * dates by getIncomeList.
     */
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Calendar field that names the period unit: DAY_OF_MONTH, WEEK_OF_MONTH, MONTH or YEAR.
     */
    private int mDateField;
    /**
     * Id of the selected store; while it is empty, getIncomeList returns without fetching.
     */
    private String mStoreId;

    public static void show(Activity context){
        Intent intent = new Intent();
        intent.setClass(context, MyStoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_store;
    }

    @Override
    protected void initData() {
        super.initData();
        mStoreList = new ArrayList<>();
        mAllIncomeList = new ArrayList<>();
        mIncomeList = new ArrayList<>();
        mIncomeAdapter = new StoreIncomeListAdapter(this, mIncomeList);
        mCalender = Calendar.getInstance();
        Date date = new Date();
        mCalender.setTime(date);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        ivCover = findViewById(R.id.iv_cover);
        tvName = findViewById(R.id.tv_name);
        tvAddress = findViewById(R.id.tv_address);
        tvTrainerExpenditure = findViewById(R.id.tv_trainer_expenditure);
        tvCourseIncome = findViewById(R.id.tv_course_income);
        tvIncome = findViewById(R.id.tv_income);
        tvTicketIncome = findViewById(R.id.tv_ticket_income);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        tvCamp = findViewById(R.id.tv_camp_income);
        tvTotal = findViewById(R.id.tv_total_people);
        tvPersonalIncome = findViewById(R.id.tv_personal_income);
        tvGroupIncome = findViewById(R.id.tv_group_income);
        tvTiyanIncome = findViewById(R.id.tv_tiyan);

        btnDay = findViewById(R.id.btn_day);
        btnWeek = findViewById(R.id.btn_week);
        btnMonth = findViewById(R.id.btn_month);
        btnYear = findViewById(R.id.btn_year);
        tvDate = findViewById(R.id.tv_date);
        ivPrevious = findViewById(R.id.iv_previous);
        ivNext = findViewById(R.id.iv_next);
        rvIncomeList = findViewById(R.id.rv_income_list);

        rvIncomeList.setLayoutManager(new LinearLayoutManager(this));
        rvIncomeList.setNestedScrollingEnabled(false);
        rvIncomeList.setHasFixedSize(true);
        rvIncomeList.setFocusable(false);
        rvIncomeList.setAdapter(mIncomeAdapter);

        // Only load-more is enabled. Pulling down does nothing, and load-more must be started by
        // the user rather than firing automatically at the end of the list.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener(mLoadMore);
        mRefreshLayout.setDisableContentWhenLoading(true);

        btnDay.setOnClickListener(mClick);
        btnWeek.setOnClickListener(mClick);
        btnMonth.setOnClickListener(mClick);
        btnYear.setOnClickListener(mClick);
        ivPrevious.setOnClickListener(mClick);
        ivNext.setOnClickListener(mClick);

        // Day is the starting period. setButtonStatus runs setDate(0) to compute the range and
        // label, but its fetch returns early because no store is chosen yet. The first fetch comes
        // when getStoreList selects a store.
        mDateField = Calendar.DAY_OF_MONTH;
        setButtonStatus(btnDay);

        getStoreList();
    }

    private void initToolbar(){
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        tvSubTitle = findViewById(R.id.tv_toolbar_subtitle);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("我的店铺");

        // The subtitle that opens the store picker gets its listener only in getStoreList, after
        // stores have loaded.
        tvAction.setOnClickListener(mClick);
    }

    private void showStorePopupWindow(){
        // The popup is created once; later calls reuse it and only replace its items.
        if (mStorePopupWindow ==null){
            mStorePopupWindow = new LoopSelectPopupWindow(this);
            mStorePopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {
                @Override
                public void onConfirm(int position, String item) {
                    // Indexing mStoreList by position works because the names below are built from
                    // mStoreList in the same order.
                    StoreInfo info = mStoreList.get(position);
                    setStoreInfo(info);
                }
            });
        }
        List<String> list = new ArrayList<>();
        for (StoreInfo info:
             mStoreList) {
            list.add(info.getName());
        }
        mStorePopupWindow.setData(list);
        // A popup cannot attach to the window of a finishing or destroyed activity, so it is not
        // shown then.
        if (!isFinishing()&&!isDestroyed()) {
            mStorePopupWindow.showAtLocation(rvIncomeList, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Makes info the current store, updates the header views and refetches income for the current
     * range.
     */
    private void setStoreInfo(StoreInfo info){
        mStoreId = info.getId();
        String icon = info.getIcon();
        String name = info.getName();
        String address = info.getAddress();
        ImageLoaderFactory.getLoader().loadImage(this, ivCover, icon);
        tvSubTitle.setText(name);
        tvName.setText(name);
        tvAddress.setText(address);
        getIncomeList();
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.iv_toolbar_back:{
                    onBackPressed();
                    break;
                }
                case R.id.tv_toolbar_subtitle:{
                    showStorePopupWindow();
                    break;
                }
                case R.id.tv_toolbar_action:{
                    MyStoreFeedbackActivity.show(MyStoreActivity.this, mStoreId);
                    break;
                }
                case R.id.btn_day:{
                    mDateField = Calendar.DAY_OF_MONTH;
                    setButtonStatus(btnDay);
                    break;
                }
                case R.id.btn_week:{
                    // Adding to WEEK_OF_MONTH moves the anchor by whole weeks. For example,
                    // previous from a Wednesday lands on the Wednesday before.
                    mDateField = Calendar.WEEK_OF_MONTH;
                    setButtonStatus(btnWeek);
                    break;
                }
                case R.id.btn_month:{
                    mDateField = Calendar.MONTH;
                    setButtonStatus(btnMonth);
                    break;
                }
                case R.id.btn_year:{
                    mDateField = Calendar.YEAR;
                    setButtonStatus(btnYear);
                    break;
                }
                case R.id.iv_previous:{
                    // Steps the anchor one period unit back; for example, with YEAR selected it
                    // moves one year back.
                    setDate(-1);
                    break;
                }
                case R.id.iv_next:{
                    setDate(1);
                    break;
                }
            }
        }
    };

    private OnLoadMoreListener mLoadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // The records are already in memory, so the footer is finished at once and the next
            // page is moved in synchronously.
            mRefreshLayout.finishLoadMore();
            refreshData();
        }
    };

    /**
     * Clicking the button that is already selected returns here, so it neither recomputes the
     * range nor refetches.
     */
    private void setButtonStatus(Button button){
        if (button.isSelected()){
            return;
        }
        btnDay.setSelected(false);
        btnWeek.setSelected(false);
        btnMonth.setSelected(false);
        btnYear.setSelected(false);
        button.setSelected(true);
        // With 0 the anchor stays put; only the range and label are recomputed for the new unit,
        // and income is refetched.
        setDate(0);
    }

    /**
     * Moves the anchor by increase units of mDateField (0, -1 or 1 from the callers). It then
     * derives the start, end and label of the period holding the anchor through DateTimeUtils, and
     * refetches. For example, with MONTH and -1, the anchor moves back one calendar month.
     */
    private void setDate(int increase){
        mCalender.add(mDateField, increase);
        Date date = mCalender.getTime();
        mStartDate = DateTimeUtils.getFirstDay(date, mDateField);
        mEndDate = DateTimeUtils.getLastDay(date, mDateField);
        String dateStr = DateTimeUtils.getDateText(mStartDate, mEndDate, mDateField);
        tvDate.setText(dateStr);
        getIncomeList();
    }

    private void getStoreList(){
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        Observable<ServiceResult<List<StoreInfo>>> observable = ServiceClient.getService().getMyStoreList(accessToken, userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {
            @Override
            public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                List<StoreInfo> list = result.getResult();
                mStoreList.clear();
                if (list!=null&&!list.isEmpty()) {
                    mStoreList.addAll(list);
                }
                // With no stores, mStoreId stays unset and the picker stays unwired, so nothing
                // further loads.
                if (mStoreList.isEmpty()){
                    ToastMaster.show("暂无我的店铺");
                    hideProgress();
                    return;
                }
                tvSubTitle.setOnClickListener(mClick);
                // The first store is the default; setStoreInfo starts the first income fetch.
                StoreInfo info = mStoreList.get(0);
                setStoreInfo(info);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastMaster.show(error);
                hideProgress();
            }
        });
    }

    private void getIncomeList(){
        if (TextUtils.isEmpty(mStoreId)){
            return;
        }
        // Clears the no-more-data state left by the previous range so that load-more works again
        // for the new one.
        mRefreshLayout.setNoMoreData(false);
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String startDate = DateTimeUtils.getEnDate(mStartDate);
        String endDate = DateTimeUtils.getEnDate(mEndDate);
        Observable<ServiceResult<ListData<StoreIncomeInfo>>> observable = ServiceClient.getService().
                getStoreIncomeList(accessToken, mStoreId, startDate, endDate);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult<ListData<StoreIncomeInfo>>>() {
            @Override
            public void onSuccess(ServiceResult<ListData<StoreIncomeInfo>> result) {
                ListData listData = result.getResult();
                // Both lists are emptied first, so records from a previous store or range never
                // mix with the new ones.
                mAllIncomeList.clear();
                mIncomeList.clear();
                if (listData != null) {
                    String trainerExpenditure = listData.getTrainerExpenditureText();
                    String courseIncome = listData.getCourseInComeText();
                    String income = listData.getTotalIncomeText();
                    String trackInCome = listData.getTracketInComeText();
                    List list = listData.getList();
                    if (list != null && !list.isEmpty()) {
                        mAllIncomeList.addAll(list);
                    }
                    tvTrainerExpenditure.setText(trainerExpenditure);
                    tvCourseIncome.setText(courseIncome);
                    tvIncome.setText(income);
                    tvTicketIncome.setText(trackInCome);
                    tvCamp.setText(listData.getCampIncome()+"");
                    tvTotal.setText(listData.getTotal()+"");
                    tvPersonalIncome.setText(listData.getPersonalIncome()+"");
                    tvGroupIncome.setText(listData.getGroupCourseIncome()+"");
                    tvTiyanIncome.setText(listData.getExperienceCards()+"");

                }

                // Moves the first page of the new records into the visible list.
                refreshData();
                mIncomeAdapter.notifyDataSetChanged();
                hideProgress();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastMaster.show(error);
                hideProgress();
            }
        });
    }

    /**
     * Moves the next page from mAllIncomeList into mIncomeList. For example, with 45 pending
     * records, the calls show 20, then 40, then 45, and the third call marks no more data. With
     * exactly 20, the first call shows all 20 without marking no more data; the next load-more
     * moves nothing and then marks it.
     */
    private void refreshData(){
        if (mAllIncomeList.size()>=PAGE_SIZE){
            List<StoreIncomeInfo> list = new ArrayList<>();
            for (int i=0; i<PAGE_SIZE; i++){
                list.add(mAllIncomeList.get(i));
            }
            mIncomeList.addAll(list);
            // Removing the moved entries from the pending list means the next page starts after
            // them.
            mAllIncomeList.removeAll(list);
        } else {
            mIncomeList.addAll(mAllIncomeList);
            mAllIncomeList.clear();
            mRefreshLayout.setNoMoreData(true);
        }
        mIncomeAdapter.notifyDataSetChanged();
    }
}
