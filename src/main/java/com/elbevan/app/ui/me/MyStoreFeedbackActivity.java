/*
 * Shows a paged, pull-to-refresh list of feedback entries for one store, whose id arrives as an
 * intent extra set by show. initData creates the backing list and adapter first. initView then
 * wires the refresh layout, list and adapter together and starts the first load through
 * autoRefresh. Pull-down and load-more both call getFeedbackList, which shares mPage with its
 * response callback: a refresh resets it to 1, each full page advances it, and a short, empty or
 * missing page marks the end of the data. Tapping a row opens the detail screen with that row's
 * FeedbackInfo.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.FeedbackInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.FeedbackListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的店铺反馈列表
 */

public class MyStoreFeedbackActivity extends BaseActivity {
    /**
     * Intent extra key that show writes and initData reads, so both sides must use this same
     * constant.
     */
    private static final String KEY_STORE_ID = "key_store_id";

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvFeedbackList;

    /**
     * The adapter is built around this exact instance, so responses change it in place with clear
     * and addAll and then notify the adapter, rather than replacing the reference.
     */
    private List<FeedbackInfo> mFeedbackList;
    private FeedbackListAdapter mFeedbackAdapter;

    private String mStoreId;

    /**
     * Used both as the page size sent to the server and as the threshold for deciding whether
     * another page may exist.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * One-based number of the next page to request; reset to 1 on refresh and incremented only
     * after a full page arrives.
     */
    private int mPage = 1;

    public static void show(Activity context, String storeId) {
        Intent intent = new Intent();
        intent.setClass(context, MyStoreFeedbackActivity.class);
        intent.putExtra(KEY_STORE_ID, storeId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mStoreId = getIntent().getStringExtra(KEY_STORE_ID);

        mFeedbackList = new ArrayList<>();
        // The adapter receives the same list reference the callbacks later mutate, which is why
        // notifyDataSetChanged alone is enough to show new rows.
        mFeedbackAdapter = new FeedbackListAdapter(this, mFeedbackList);
        mFeedbackAdapter.setListClick(mFeedbackClick);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvFeedbackList = findViewById(R.id.rv_feedback_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // A pull-down passes true so paging restarts at page 1; the load-more listener below
        // passes false to continue from the current mPage.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFeedbackList(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getFeedbackList(false));
        // With auto load-more off, the next page is requested only when the user pulls up at the
        // end of the list.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Blocks interaction with the list while a refresh or load-more request is in flight, when
        // its rows may be cleared or extended.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvFeedbackList.setLayoutManager(new LinearLayoutManager(this));
        rvFeedbackList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .color(Color.parseColor("#EBEBEB")));
        rvFeedbackList.setAdapter(mFeedbackAdapter);

        // Fires the refresh listener, so the first page loads through the same
        // getFeedbackList(true) path as a manual pull-down.
        mRefreshLayout.autoRefresh();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("反馈");
    }

    private View.OnClickListener mClick = (view) -> {
        int id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    /**
     * Only a refresh resets the page; a load-more reuses mPage as the callback left it, so the
     * requested page always follows the last full page received.
     */
    private void getFeedbackList(final boolean isPullRefresh) {
        if (isPullRefresh) {
            mPage = 1;
        }
        String token = getAccessToken();
        String userId = getLocalUserId();
        String messageType = "0";
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);
        ServiceClient.getService()
                .getStoreFeedbackList(token, userId, mStoreId, messageType, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<FeedbackInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<FeedbackInfo>> result) {
                        // mPage still being 1 means this response is for the first page, so old
                        // rows are dropped and the no-more-data state left by an earlier short
                        // page is cleared.
                        if (mPage == 1) {
                            mFeedbackList.clear();
                            mRefreshLayout.setNoMoreData(false);//恢复上拉状态
                        }
                        ListData<FeedbackInfo> listData = result.getResult();
                        if (listData != null) {
                            List<FeedbackInfo> list = listData.getList();
                            if (list != null && !list.isEmpty()) {
                                mFeedbackList.addAll(list);
                                // With PAGE_SIZE 10, a page of 10 moves mPage from 1 to 2 so the
                                // next load-more asks for page 2; a page of 7 is treated as the
                                // last and load-more is closed.
                                if (list.size() >= PAGE_SIZE) {//有更多数据
                                    mPage++;
                                } else {//没有更多数据了
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {//没有更多数据了
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {//没有更多数据了
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Runs after every branch, so the list is redrawn even when nothing was
                        // added; both finish calls follow because the callback does not know which
                        // gesture started the request.
                        mFeedbackAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String message) {
                        // On failure both the refresh and load-more states are ended so the
                        // indicator does not hang, and the rows already shown stay as they were.
                        super.onError(message);
                        ToastMaster.show(message);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    private final IOnListClickListener mFeedbackClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The adapter position is used directly as an index into mFeedbackList, so it relies
            // on the adapter showing that list in the same order.
            FeedbackInfo feedbackInfo = mFeedbackList.get(position);
            MyStoreFeedbackDetailActivity.show(MyStoreFeedbackActivity.this, feedbackInfo);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_my_store_feedback;
    }
}
