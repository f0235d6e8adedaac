/*
 * Shows the user's own promotion commission for one month, with a month switcher, a horizontal row
 * of type tabs and a two-page pager. The selected month lives in a single Calendar. The previous
 * and next arrows move it by one month, redraw the label and post a
 * CommissionSearchDataChangeEvent on EventBus, so the pager's fragments reload for the new month.
 * The tab row and the pager stay in step both ways: tapping a tab turns the pager, and swiping the
 * pager moves and highlights the tab. initView reads the calendar, so initData must run before it.
 */
package com.elbevan.app.ui.me.commission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.CommissionSearchDataChangeEvent;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.PromissionCommissionTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyPromissionCommissionActivity extends BaseActivity {
    /**
     * Starts this screen from the given activity with no extras, so it always opens on the current
     * month.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyPromissionCommissionActivity.class);
        activity.startActivity(intent);
    }

    private MyPageAdapter myPageAdapter;
    ViewPager mViewPager;
    ImageView ivPrevious;
    ImageView ivNext;
    TextView tvDate;
    RecyclerView rvTyleList;
    /**
     * Holds the selected month. The day is pinned to 1. The label, the event and the adapter are
     * all formatted from this one instance.
     */
    private Calendar calendar;
    private PromissionCommissionTypeAdapter typeAdapter;
    /**
     * Formats the on-screen label as a four-digit year and two-digit month followed by unit
     * characters. The event and the adapter use a separate "yyyy-MM" format instead.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
    @Override
    protected void initData() {
        super.initData();
        calendar = Calendar.getInstance();
        // Keeping the day at 1 means the day is valid in every month, so add(MONTH) never has to
        // clamp it, for example when stepping from a 31-day month into a 30-day month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }
    /**
     * Moves the calendar by value months; the arrows pass +1 or -1. Calendar carries the year, so
     * -1 from month 01 gives month 12 of the year before. The label is redrawn before the event is
     * posted.
     */
    void monthChange(int value) {
        calendar.add(Calendar.MONTH, value);
        tvDate.setText(format.format(calendar.getTime()));
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM");
        // Posts the month as "yyyy-MM" with a null second argument. The subscribing fragments take
        // their new month from this event and refresh themselves.
        EventBus.getDefault().post(new CommissionSearchDataChangeEvent(format1.format(calendar.getTime()),null));
        // Only stores the month on the adapter. The two fragments already exist, so they get the
        // new month from the event above, not from here.
        myPageAdapter.setSelectMonth(format1.format(calendar.getTime()));

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        ivPrevious = (ImageView) findViewById(R.id.iv_previous);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        tvDate = (TextView) findViewById(R.id.tv_date);

        ivPrevious.setOnClickListener(mClick);
        ivNext.setOnClickListener(mClick);
        // Reads calendar, which initData set, so the label shows the current month as soon as the
        // view is built.
        tvDate.setText(format.format(calendar.getTime()));


        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(mPageChange);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM");
         // Both pages are built once here with the starting month, which goes into each fragment's
         // arguments.
         myPageAdapter = new MyPageAdapter(getSupportFragmentManager(),format1.format(calendar.getTime()));
        myPageAdapter.setSelectMonth(format1.format(calendar.getTime()));
        mViewPager.setAdapter(myPageAdapter);
        rvTyleList = (RecyclerView) findViewById(R.id.rv_type_list);
        typeAdapter = new PromissionCommissionTypeAdapter(this);
        rvTyleList.setAdapter(typeAdapter);
        rvTyleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Tapping tab n scrolls the tab row to it and turns the pager to page n. The pager
        // listener then marks the tab as selected.
        typeAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                rvTyleList.smoothScrollToPosition(position);
                mViewPager.setCurrentItem(position);
            }
        });
    }

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for both swipes and tab taps. It scrolls the tab row, highlights the matching
            // tab and redraws the tab list.
            rvTyleList.smoothScrollToPosition(position);
            typeAdapter.setSelectedPosition(position);
            typeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Holds a fixed list of two pages: position 0 shows the monthly totals and position 1 the
     * paged details.
     */
    public static class MyPageAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList;
        private String selectMonth;

        public void setSelectMonth(String month) {
            this.selectMonth = month;
        }

        public MyPageAdapter(FragmentManager fm, String date) {
            super(fm);
            selectMonth = date;
            // Both fragments are created eagerly, and getItem returns the same instances every
            // time it is called.
            mFragmentList = new ArrayList<Fragment>() {{
                add(MyPromissionCommissionTotalFragment.newInstance(date));
                add(MyPromissionCommissionDetailFragment.newInstance(date));
            }};
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Hard-coded to 2, matching the two entries added to mFragmentList.
            return 2;
        }


    }

    @Override
    protected void initStatusBar(boolean isDarkColor) {
        super.initStatusBar(isDarkColor);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("我的推广提成");

    }
    /**
     * One listener shared by the two month arrows and the toolbar back arrow, told apart by view
     * id.
     */
    View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_next:
                monthChange(1);
                break;
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_previous:
                monthChange(-1);
                break;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the page listener so the pager no longer calls back into this activity's tab
        // views after it is destroyed.
        mViewPager.removeOnPageChangeListener(mPageChange);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_promission_commission;
    }
}
