/*
 * Shows a venue's course plans for a chosen date, with a horizontal strip of dates above a
 * vertical course list. initData fixes the store id and the starting date and builds both adapters
 * before any view exists; initView attaches them and either loads the list or redraws the kept
 * one. Tapping a date changes mDate and reloads; tapping a course opens its detail screen, and a
 * tag tap opens order confirmation. Loads replace mCourseList in place, and refreshData then
 * switches between the list and an empty-state tip.
 */
package com.elbevan.app.ui.venue;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.RefreshStoreEvent;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CollegeCourseListAdapter;
import com.elbevan.app.ui.adapter.CourseMonthListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.DateTimeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportCollegeCourseFragment extends BaseFragment {

    private RecyclerView rvMonthList;
    private RecyclerView rvCourseList;
    private TextView tvTips;

    private CourseMonthListAdapter mMonthAdapter;
    private CollegeCourseListAdapter mCourseAdapter;
    private List<DatetimeInfo> mMonthList;
    private List<CoursePlanInfo> mCourseList;

    private String mStoreId;
    /**
     * Date sent with each course query; it starts as the current date from DateTimeUtils and is
     * then changed by date taps.
     */
    private String mDate = "";

    /**
     * Makes the first initView fetch from the server; later rebuilds only redraw mCourseList.
     */
    private boolean mIsAutoRefresh = false;

    private static final String KEY_STORE_ID = "KEY_STORE_ID";
    public static SportCollegeCourseFragment newInstance(String storeId) {
        SportCollegeCourseFragment fragment = new SportCollegeCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STORE_ID, storeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tracks the last onHiddenChanged call so that event-driven reloads show a progress dialog
     * only while the fragment is visible; it starts false.
     */
    private boolean mIsShowLoading = false;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsShowLoading = !hidden;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStoreEvent event){
        // A non-empty store id that differs from mStoreId, ignoring case, reloads courses for the
        // unchanged mStoreId and mDate.
        if (!TextUtils.isEmpty(event.getStoreID()) && !event.getStoreID().equalsIgnoreCase(mStoreId)) {
            getCourseList(mIsShowLoading);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mIsAutoRefresh = true;
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            mStoreId = args.getString(KEY_STORE_ID);
        }
        mDate = DateTimeUtils.getEnLongDateTime();
        // The months come from the starting date and are copied into a new list owned by this
        // fragment, which mDayClick indexes by position.
        List<DatetimeInfo> mMonthList = DatetimeInfo.createMonthList(this.mDate);
        this.mMonthList = new ArrayList<>();
        this.mMonthList.addAll(mMonthList);
        mMonthAdapter = new CourseMonthListAdapter(mActivity,this.mMonthList);
        mMonthAdapter.setListClick(mDayClick);
        mCourseList = new ArrayList<>();
        // Both adapters share the fragment's lists, so changing the lists and then calling
        // notifyDataSetChanged updates what is shown.
        mCourseAdapter = new CollegeCourseListAdapter(mActivity,mCourseList);
        mCourseAdapter.setListClick(mCourseClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_college_course;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        rvMonthList = mFragmentView.findViewById(R.id.rv_month_list);
        rvCourseList = mFragmentView.findViewById(R.id.rv_course_list);
        tvTips = mFragmentView.findViewById(R.id.tv_tips);
        rvMonthList.setLayoutManager(new LinearLayoutManager(mActivity,RecyclerView.HORIZONTAL,false));
        rvMonthList.setFocusable(false);
        rvMonthList.setAdapter(mMonthAdapter);
        rvCourseList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvCourseList.setAdapter(mCourseAdapter);
        if (mIsAutoRefresh) {
            mIsAutoRefresh = false;
            getCourseList(true);
        } else {
            refreshData();
        }
    }

    private final IOnListClickListener mDayClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The tapped entry's date becomes the query date, and the list is reloaded with
            // progress shown.
            DatetimeInfo info = mMonthList.get(position);
            String key = info.getEnLongDateTime();
            mDate = key;
            getCourseList(true);
        }
    };

    private final IOnListClickListener mCourseClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            CoursePlanInfo info = mCourseList.get(position);
            String planId = info.getId();
            SportCollegeCourseDetailActivity.show(mActivity,planId);
        }

        @Override
        public void onTagClick(int position, int tagIndex) {
            // The course is taken from mCourseList at tagIndex, not at the row position, and
            // passed whole to the confirmation screen.
            CoursePlanInfo info = mCourseList.get(tagIndex);
            SportCollegeOrderConfirmationActivity.show(mActivity,info);
        }
    };

    private void refreshData() {
        mCourseAdapter.notifyDataSetChanged();
        // An empty list shows the tip and hides the RecyclerView; otherwise the reverse.
        boolean isHidden = mCourseList.isEmpty();
        tvTips.setVisibility(isHidden ? View.VISIBLE : View.GONE);
        rvCourseList.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    private void getCourseList(boolean isShowProgress) {
        // No store id means no request, so the list keeps what it holds.
        if (TextUtils.isEmpty(mStoreId)) return;
        if (isShowProgress) {
            showProgress("加载中...");
        }
        String token = getAccessToken();
        // The last argument is always an empty string here.
        ServiceClient.getService().getSportCollegeCourseList(token, mStoreId,mDate,"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> t) {
                        hideProgress();
                        List<CoursePlanInfo> lists = t.getResult();
                        // Cleared before adding, so a null or empty result leaves an empty list
                        // and refreshData shows the tip.
                        mCourseList.clear();
                        if (lists != null && !lists.isEmpty()) {
                            mCourseList.addAll(lists);
                        }
                        refreshData();
                    }
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // On failure the previous list and its visibility are left unchanged.
                        hideProgress();
                    }
                });
    }
}
