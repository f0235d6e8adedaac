/*
 * Shows the user's exercise records and totals for one day, week, month or year at a time.
 * mCalender holds a reference date and mDateField the active period's Calendar field; the period
 * buttons change the field and the arrow icons move the date by one period. Each change goes
 * through setDate, which derives mStartDate and mEndDate, updates the range label and calls
 * getSportData. The response refills mSportDataList, which the adapter shares, and sets the
 * calorie and day totals.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportDataInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.SportDataListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Des:运动数据页面
 */
public class SportDataActivity extends BaseActivity {

    private Button btnDay;
    private Button btnWeek;
    private Button btnMonth;
    private Button btnYear;
    private ImageView ivPrevious;
    private TextView tvDate;
    private ImageView ivNext;
    private TextView tvDay;
    private TextView tvCalories;
    private RecyclerView rvSportDataList;
    private SportDataListAdapter mSportDataAdapter;
    /**
     * 运动数据列表数据
     */
    private List<SportDataInfo> mSportDataList;

    private Calendar mCalender;

    /**
     * Holds one of Calendar.DAY_OF_MONTH, WEEK_OF_MONTH, MONTH or YEAR, used both as the field for
     * Calendar.add and as the period type for DateTimeUtils.
     */
    private int mDateField;

    /**
     * 时间范围起始时间
     */
    private Date mStartDate;

    /**
     * 时间范围截止时间
     */
    private Date mEndDate;

    /**
     * 点击跳转运动数据页面
     *
     * @param activity 上下文
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SportDataActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_data;
    }

    @Override
    protected void initData() {
        super.initData();
        mSportDataList = new ArrayList<>();
        // The adapter keeps this same list object, so getSportData clears and refills it in place
        // instead of replacing it.
        mSportDataAdapter = new SportDataListAdapter(this, mSportDataList);
        // The reference date starts at now and is kept across period switches, so a new period is
        // computed from the same date.
        mCalender = Calendar.getInstance();
        mCalender.setTime(new Date());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        tvDay = findViewById(R.id.tv_day);
        tvCalories = findViewById(R.id.tv_calories);
        btnDay = findViewById(R.id.btn_day);
        btnWeek = findViewById(R.id.btn_week);
        btnMonth = findViewById(R.id.btn_month);
        btnYear = findViewById(R.id.btn_year);
        ivPrevious = findViewById(R.id.iv_previous);
        tvDate = findViewById(R.id.tv_date);
        ivNext = findViewById(R.id.iv_next);
        rvSportDataList = findViewById(R.id.rv_sport_data_list);

        rvSportDataList.setLayoutManager(new LinearLayoutManager(this));
        rvSportDataList.setNestedScrollingEnabled(false);
        rvSportDataList.setHasFixedSize(true);
        rvSportDataList.setFocusable(false);
        rvSportDataList.setAdapter(mSportDataAdapter);

        btnDay.setOnClickListener(mClick);
        btnWeek.setOnClickListener(mClick);
        btnMonth.setOnClickListener(mClick);
        btnYear.setOnClickListener(mClick);
        ivPrevious.setOnClickListener(mClick);
        ivNext.setOnClickListener(mClick);

        //默认点击日按钮
        mDateField = Calendar.DAY_OF_MONTH;
        // The field is set before the button so the setDate(0) inside setButtonStatus uses the day
        // period, giving the first load; this needs mCalender and the adapter from initData to
        // exist already.
        setButtonStatus(btnDay);
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("运动数据");
    }

    /**
     * 设置按钮的选中状态
     *
     * @param btn 需要被选中的按钮
     */
    private void setButtonStatus(Button btn) {
        // Tapping the already selected button returns here, so it neither resets the other buttons
        // nor reloads the same period.
        if (btn.isSelected()) {
            return;
        }

        btnDay.setSelected(false);
        btnWeek.setSelected(false);
        btnMonth.setSelected(false);
        btnYear.setSelected(false);

        btn.setSelected(true);
        setDate(0);
    }

    /**
     * 根据不同的按钮类型设置日期
     * @param add 周期偏移量
     */
    private void setDate(int add) {
        // Moves the reference date by whole periods: with the week field, add 1 moves it seven
        // days ahead; with the day field, -1 on the first of a month lands on the last day of the
        // previous month.
        mCalender.add(mDateField, add);

        Date date = mCalender.getTime();
        mStartDate = DateTimeUtils.getFirstDay(date, mDateField);
        mEndDate = DateTimeUtils.getLastDay(date, mDateField);

        //当前日期显示
        String dateText = DateTimeUtils.getDateText(mStartDate, mEndDate, mDateField);
        tvDate.setText(dateText);

        //获取相应周期的运动数据
        getSportData();
    }

    private void getSportData() {
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        String startDate = DateTimeUtils.getEnDate(mStartDate);
        String endDate = DateTimeUtils.getEnDate(mEndDate);

        ServiceClient.getService()
                .getSportData(accessToken, userId, startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<SportDataInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<SportDataInfo>> result) {
                        ListData<SportDataInfo> data = result.getResult();
                        // The list is cleared even when the body is null, so an empty response
                        // empties the table while the calorie and day totals keep their previous
                        // text.
                        mSportDataList.clear();
                        if (data != null) {
                            String calorie = String.valueOf(data.getCalorie());
                            String day = String.valueOf(data.getDay());

                            List<SportDataInfo> list = data.getList();
                            if (list != null && !list.isEmpty()) {
                                mSportDataList.addAll(list);
                            }

                            tvCalories.setText(calorie);
                            tvDay.setText(day);
                        }

                        // Runs on every success so the table redraws after the in-place clear and
                        // refill.
                        mSportDataAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // On failure the previous rows and totals stay on screen, while the range
                        // label, already set in setDate, shows the new period.
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:  //返回
                onBackPressed();
                break;
            case R.id.btn_day: //日
                // Each period button sets the field first and then selects itself, because
                // setButtonStatus reloads using mDateField.
                mDateField = Calendar.DAY_OF_MONTH;
                setButtonStatus(btnDay);
                break;
            case R.id.btn_week: //周
                mDateField = Calendar.WEEK_OF_MONTH;
                setButtonStatus(btnWeek);
                break;
            case R.id.btn_month: //月
                mDateField = Calendar.MONTH;
                setButtonStatus(btnMonth);
                break;
            case R.id.btn_year: //年
                mDateField = Calendar.YEAR;
                setButtonStatus(btnYear);
                break;
            case R.id.iv_previous:  //上一个时间周期
                // The arrows keep the current field and move the reference date one period back or
                // forward.
                setDate(-1);
                break;
            case R.id.iv_next:  //下一个时间周期
                setDate(1);
                break;

            default:
                break;
        }
    };
}
