/*
 * Shows the signed-in coach's own QR code in a pager with dot indicators, above a paged list of
 * income records and totals for a day, week, month or year range that can be stepped backward and
 * forward. The range buttons and arrows change mDateField and mCalender, and setDate turns them
 * into start and end dates and calls getIncomeList. getIncomeList fetches records on an IO thread
 * and handles the reply on the main thread. The reply fills the totals and mAllRecordList, and
 * refreshData then moves records into the shown list 20 at a time as the user loads more. initView
 * relies on the lists, adapter and calendar that initData creates.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.QrCodeInfo;
import com.elbevan.app.model.ScanInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TrainerIncomeInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.QrCodeFragmentPagerAdapter;
import com.elbevan.app.ui.adapter.TrainerIncomeListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 教练二维码
 */
public class TrainerActivity  extends BaseActivity {

    private ViewPager vpQrcode;

    private LinearLayout llIndicator;
    private TextView tvIncome;
    private TextView tvCourseRank;
    private TextView tvStudentRank;
    private Button btnDay;
    private Button btnWeek;
    private Button btnMonth;
    private Button btnYear;
    private TextView tvDate;
    private ImageView ivPrevious;
    private ImageView ivNext;
    private RecyclerView rvRecordList;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * One indicator view per QR code entry, at the same index as its pager page.
     */
    private List<View> mIndicatorList;


    /**
     * Filled by showMyQrCode with a single entry for the user's own code.
     */
    private List<QrCodeInfo> mQrCodeList;
    /**
     * Index of the current pager page; setindicator also reads it to mark the matching indicator
     * when it rebuilds them.
     */
    private int mSelectedPosition = 0;

    /**
     * A Calendar field constant (DATE, WEEK_OF_MONTH, MONTH or YEAR). It is both the unit the
     * arrows step mCalender by and the range kind passed to DateTimeUtils.
     */
    private int mDateField;
    /**
     * Reference date for the shown range. Changing the range kind does not reset it, so after
     * stepping back two days and picking month, the month containing that earlier day is shown.
     */
    private Calendar mCalender;
    private TrainerIncomeListAdapter mRecordAdapter;

    /**
     * Bounds of the current range, derived in setDate and sent to the server as formatted strings.
     */
    private Date mStartDate;
    private Date mEndDate;

    /**
     * Records fetched for the current range but not yet shown; refreshData drains it.
     */
    private List<TrainerIncomeInfo> mAllRecordList;
    /**
     * The adapter holds this same list instance, so it is cleared and filled in place and never
     * replaced.
     */
    private List<TrainerIncomeInfo> mRecordList;
    /**
     * Records moved per load-more. For example, 45 fetched records are shown as 20, then 40, then
     * all 45, and the footer then reports no more data.
     */
    private static final int PAGE_SIZE = 20;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TrainerActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Ends the footer animation first, then appends the next page from memory; loading more makes
     * no network request.
     */
    private OnLoadMoreListener mLoadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            mRefreshLayout.finishLoadMore();
            refreshData();
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each range button sets mDateField before setButtonStatus, because setButtonStatus
            // calls setDate(0), which reads it.
            switch (v.getId()) {
                case R.id.btn_day:
                    mDateField= Calendar.DATE;
                    setButtonStatus(btnDay);
                    break;
                case R.id.btn_week:
                    mDateField= Calendar.WEEK_OF_MONTH;
                    setButtonStatus(btnWeek);
                    break;
                case R.id.btn_month:
                    mDateField= Calendar.MONTH;
                    setButtonStatus(btnMonth);
                    break;
                case R.id.btn_year:
                    mDateField= Calendar.YEAR;
                    setButtonStatus(btnYear);
                    break;
                // The arrows shift the reference date by one unit of the current range and
                // refetch.
                case R.id.iv_previous:
                    setDate(-1);
                    break;
                case R.id.iv_next:
                    setDate(1);
                    break;
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Marks only the indicator whose index equals the new page as selected; the selector
            // drawable shows the difference.
            mSelectedPosition = position;
            for (int i = 0; i < mIndicatorList.size(); i++) {
                mIndicatorList.get(i).setSelected(i == mSelectedPosition);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void initData() {
        super.initData();
        mIndicatorList = new ArrayList<>();
        mQrCodeList = new ArrayList<>();
        mAllRecordList = new ArrayList<>();
        mRecordList = new ArrayList<>();
        // The adapter is bound to mRecordList here, which is why that list is only mutated in
        // place later.
        mRecordAdapter = new TrainerIncomeListAdapter(this, mRecordList);

        // The range starts from the current date and time.
        mCalender=Calendar.getInstance();
        mCalender.setTime(new Date());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        vpQrcode = (ViewPager) findViewById(R.id.vp_qrcode);
        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        tvIncome = (TextView) findViewById(R.id.tv_income);
        tvCourseRank = (TextView) findViewById(R.id.tv_course_rank);
        tvStudentRank = (TextView) findViewById(R.id.tv_student_rank);
        btnDay = (Button) findViewById(R.id.btn_day);
        btnWeek = (Button) findViewById(R.id.btn_week);
        btnMonth = (Button) findViewById(R.id.btn_month);
        btnYear = (Button) findViewById(R.id.btn_year);
        tvDate = (TextView) findViewById(R.id.tv_date);

        ivPrevious = (ImageView) findViewById(R.id.iv_previous);
        ivNext = (ImageView) findViewById(R.id.iv_next);

        rvRecordList = (RecyclerView) findViewById(R.id.rv_record_list);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        rvRecordList.setLayoutManager(new LinearLayoutManager(this));
        rvRecordList.setNestedScrollingEnabled(false);
        rvRecordList.setHasFixedSize(true);
        rvRecordList.setFocusable(false);
        rvRecordList.setAdapter(mRecordAdapter);

        vpQrcode.addOnPageChangeListener(mPageChange);

        // Pull-to-refresh is off and automatic load-more is off, so new pages arrive only when the
        // user pulls the footer. Content is disabled while that load runs.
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
        // Day is the default range. btnDay is not yet selected, so setButtonStatus passes its
        // guard and sends the first request through setDate(0).
        mDateField= Calendar.DATE;
        setButtonStatus(btnDay);
        showMyQrCode();
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("教练");
    }

    /**
     * Rebuilds the indicator row from scratch for the current mQrCodeList. Every dot is 10dp wide
     * and 4dp tall with 4dp margins on both sides, and all the dots share one layout-params
     * object.
     */
    private void setindicator() {
        int width = DisplayUtils.dip2px(10f);
        int height = DisplayUtils.dip2px(4f);
        int margin = DisplayUtils.dip2px(4f);

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
        lp.setMarginStart(margin);
        lp.setMarginEnd(margin);

        llIndicator.removeAllViews();
        mIndicatorList.clear();
        // With no QR codes the row is left empty.
        if (!mQrCodeList.isEmpty()) {
            for (int i = 0; i < mQrCodeList.size(); i++) {
                View view = new View(this);
                view.setLayoutParams(lp);
                view.setSelected(i == mSelectedPosition);
                view.setBackgroundResource(R.drawable.selector_bg_indicator_selected);
                mIndicatorList.add(view);
                llIndicator.addView(view);
            }
        }
    }

    /**
     * Clicking the already selected button returns early, so it does not refetch the same range.
     */
    private void setButtonStatus(Button button) {
        if (button.isSelected()){
            return;
        }
        btnDay.setSelected(false);
        btnWeek.setSelected(false);
        btnMonth.setSelected(false);
        btnYear.setSelected(false);
        button.setSelected(true);

        // An amount of zero recomputes the range for the new field without moving the reference
        // date.
        setDate(0);
    }

    /**
     * The amount is -1, 0 or 1. Calendar.add carries into larger fields, so one DATE back from
     * January 1 gives December 31 of the previous year.
     */
    private void setDate(int amount) {
        mCalender.add(mDateField, amount);
        Date current=mCalender.getTime();
        // Both bounds come from the shifted date and the field, so any date inside a period yields
        // the same start and end.
        mStartDate= DateTimeUtils.getFirstDay(current,mDateField);
        mEndDate=DateTimeUtils.getLastDay(current,mDateField);

        String text=DateTimeUtils.getDateText(mStartDate,mEndDate,mDateField);
        tvDate.setText(text);

        // Every range change, including a zero step, triggers a new request.
        getIncomeList();
    }

    /**
     * Builds the single entry from the local user id wrapped as JSON by ScanInfo, with type -1. It
     * then gives the pager an adapter over mQrCodeList and builds the matching indicators.
     */
    private void showMyQrCode() {
        String userId = getLocalUserId();
        QrCodeInfo info = new QrCodeInfo();
        info.setText(ScanInfo.getUserIdJson(userId));
        info.setName("我的二维码");
        info.setType(-1);
        mQrCodeList.add(info);
        QrCodeFragmentPagerAdapter adapter=new QrCodeFragmentPagerAdapter(getSupportFragmentManager(),mQrCodeList);
        vpQrcode.setAdapter(adapter);

        setindicator();
    }


    private void getIncomeList(){
        // Clears the previous range's no-more-data state so the footer can load again for the new
        // range.
        mRefreshLayout.setNoMoreData(false);
        showProgress("加载中...");
        String auth = getAccessToken();
        String coachId = getLocalUserId();
        String startDate = DateTimeUtils.getEnDate(mStartDate);
        String endDate = DateTimeUtils.getEnDate(mEndDate);

        ServiceClient.getService().getTrainerIncomeList(auth, coachId, startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<TrainerIncomeInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<TrainerIncomeInfo>> serviceResult) {
                        ListData<TrainerIncomeInfo> data = serviceResult.getResult();

                        // Both lists are emptied so records from the previous range do not mix
                        // with the new ones. When data is null, the three total texts keep their
                        // previous values.
                        mAllRecordList.clear();
                        mRecordList.clear();
                        if (data != null) {
                            String totalIncome = data.getTotalIncomeText();
                            String courseRank = data.getCourseRankText();
                            String studentRank = data.getStudentRankText();
                            List<TrainerIncomeInfo> recordList = data.getList();
                            if (recordList != null && !recordList.isEmpty()) {
                                mAllRecordList.addAll(recordList);
                            }
                            tvIncome.setText(totalIncome);
                            tvCourseRank.setText(courseRank);
                            tvStudentRank.setText(studentRank);
                        }
                        // Shows the first page of the new records and sets the no-more-data state
                        // when they fit in one page.
                        refreshData();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On error, the previous range's records are cleared, since the label
                        // already shows the new range. The texts are left untouched.
                        super.onError(errorMessage);
                        mAllRecordList.clear();
                        mRecordList.clear();
                        refreshData();
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    // Moves the next page of loaded records into the displayed list
    private void refreshData() {
        // Exactly 20 records take this branch without setting no-more-data. The next load-more
        // then moves zero records and sets it.
        if (mAllRecordList.size() >= PAGE_SIZE) {
            List<TrainerIncomeInfo> list = new ArrayList<>();
            for (int i = 0; i < PAGE_SIZE; i++) {
                list.add(mAllRecordList.get(i));
            }
            mRecordList.addAll(list);
            mAllRecordList.removeAll(list);
        } else {
            mRecordList.addAll(mAllRecordList);
            mAllRecordList.clear();
            mRefreshLayout.setNoMoreData(true);
        }
        // The whole list is redrawn, because records were appended to the adapter's shared list.
        mRecordAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page listener that initView added to the pager.
        vpQrcode.removeOnPageChangeListener(mPageChange);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_trainer;
    }
}
