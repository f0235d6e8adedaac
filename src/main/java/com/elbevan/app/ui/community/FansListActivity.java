/*
 * Shows a paged list of the followers of the user whose id is passed in the intent. initData
 * builds the adapter over mFansList, and initView sets up the refresh layout and starts the first
 * load with autoRefresh. Pull-to-refresh and load-more both call getFansList, which requests page
 * mPage of PAGE_SIZE users and merges the result into the shared list. The server result here is a
 * plain list of users, with no wrapper object.
 */
package com.elbevan.app.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.FansListAdapter;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FansListActivity extends BaseActivity {
    /**
     * Intent extra key written by show and read in initData.
     */
    private static final String KEY_USER_ID = "key_user_id";

    /**
     * Rows requested per page; a shorter page marks the end of the list.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Started without a result, since nothing on this screen is reported back to the caller.
     */
    public static void show(Activity activity, String uid) {
        Intent intent = new Intent();
        intent.setClass(activity, FansListActivity.class);
        intent.putExtra(KEY_USER_ID, uid);
        activity.startActivity(intent);
    }

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvFansList;

    private FansListAdapter mFansAdapter;

    private List<UserInfo> mFansList;
    private String mUserId;
    /**
     * Next page to request: reset to 1 on refresh and advanced only after a full page.
     */
    private int mPage = 1;

    @Override
    protected void initData() {
        super.initData();
        mUserId = getIntent().getStringExtra(KEY_USER_ID);

        mFansList = new ArrayList<>();
        // The adapter shares mFansList, so changes to the list show after notifyDataSetChanged.
        mFansAdapter = new FansListAdapter(this, mFansList);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_fans_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvFansList = findViewById(R.id.rv_fans_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener((refreshLayout) -> getFansList(true));
        mRefreshLayout.setOnLoadMoreListener((refreshLayout) -> getFansList(false));
        // Load-more runs only when the footer is pulled, not on reaching the end of the list.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvFansList.setLayoutManager(new LinearLayoutManager(this));
        rvFansList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .color(Color.parseColor("#33939599")));
        rvFansList.setAdapter(mFansAdapter);

        // Opening the screen triggers the refresh listener, which loads page 1.
        mRefreshLayout.autoRefresh();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("粉丝");
    }

    /**
     * Loads one page of followers for mUserId; isRefresh true restarts at page 1 and clears the
     * old rows when the result arrives.
     */
    private void getFansList(boolean isRefresh) {
        if (isRefresh) {
            mPage = 1;
        }

        String accessToken = getAccessToken();
        String uid = mUserId;
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);
        ServiceClient.getService()
                .getFansList(accessToken, uid, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<UserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<UserInfo>> result) {
                        // A page-1 result replaces the previous rows and turns load-more back on
                        // after an earlier end-of-data.
                        if (mPage == 1) {
                            mFansList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        List<UserInfo> list = result.getResult();
                        if (list != null && !list.isEmpty()) {
                            mFansList.addAll(list);
                            // Example with PAGE_SIZE 10: 10 users move mPage from 1 to 2; a
                            // following page of 3 users is appended and closes load-more without
                            // changing mPage.
                            if (list.size() < PAGE_SIZE) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mPage++;
                            }
                        } else {
                            // An empty or null page is treated as the end of the data.
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        mFansAdapter.notifyDataSetChanged();
                        // Both are finished because this callback serves either a refresh or a
                        // load-more.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        // On error the list and mPage are kept, so the next pull retries the same
                        // page.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Only the toolbar back button uses this listener.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back: {
                    onBackPressed();
                    break;
                }
            }
        }
    };
}
