/*
 * Shows a paged, pull-to-refresh list of activity entries loaded from the service, and opens each
 * entry's detail screen on tap. initView connects the refresh layout's header, footer and
 * listeners to the RecyclerView, then starts an automatic refresh; refreshData resets mPage to 1
 * and calls getActivityList. Each successful response clears mList only for page 1, appends the
 * returned items, moves mPage forward only when a full page arrived, and switches between the list
 * and the empty view. The adapter built in initData is attached in initView, so it must exist by
 * then.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ActivityListInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.ActivityListAdapter;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表页
 */
public class DictionaryActivityListActivity extends BaseActivity{

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvList;
    private LinearLayout llEmpty;
    private ActivityListAdapter mAdapter;
    /**
     * Backing list shared by reference with mAdapter; it is changed in place and followed by
     * notifyDataSetChanged so the adapter renders the new rows.
     */
    private List<ActivityListInfo> mList;
    /**
     * Page number sent with the next request, starting at 1; reset to 1 on refresh and increased
     * only after a full page arrives, so it always names the next page to fetch.
     */
    private int mPage = 1;
    /**
     * Sent as the request size and also used as the threshold that decides whether more pages
     * exist.
     */
    private int mPageSize = 10;

    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_list;
    }

    /**
     * Starts this screen with an explicit intent that carries no extras.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryActivityListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mList = new ArrayList<>();
        mAdapter = new ActivityListAdapter(this, mList);
        mAdapter.setmListener(new ActivityListAdapter.Listener() {
            @Override
            public void gotoDetail(ActivityListInfo info) {
                // Drops repeated taps so one entry does not open its detail screen twice.
                if (FastClick.isFastClick()) {
                    return;
                }
                String id = info.getId();
                // An entry without an id cannot address a detail page, so the tap is ignored.
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                // Web entries open a page whose path has the id inserted into its detail segment;
                // all other entries open the native EventDetailActivity with the same id.
                if (info.isH5Activity()) {
                    String url = String.format("http://elbevan.example:8888/platform/marathon" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "/detail/%s", id);
                    WebActivity.showWithMarathon(DictionaryActivityListActivity.this, "", url);
                } else {
                    EventDetailActivity.show(DictionaryActivityListActivity.this, id);
                }
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvList = findViewById(R.id.rv_list);
        llEmpty = findViewById(R.id.ll_empty);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setOnLoadMoreListener(mLoadMore);
        // Load-more does not start on its own when the list end is reached, so the next page loads
        // only when the user drags the footer.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Blocking content during refresh and load keeps taps off rows while mList may be
        // replaced.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(mAdapter);
        rvList.addItemDecoration(new DividerLinearItemDecoration().size(10));

        // Fires mRefresh, which reaches refreshData and loads the first page on entry.
        mRefreshLayout.autoRefresh();
    }

    /**
     * 显示标题栏
     */
    private void initToolbar() {
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarBack.setOnClickListener(mClick);

        tvToolbarTitle.setText("活动");
    }

    /**
     * 刷新
     */
    private OnRefreshListener mRefresh = refreshLayout -> {
        refreshData();
    };

    /**
     * 加载更多
     */
    private OnLoadMoreListener mLoadMore = refreshLayout -> {
        // Uses mPage as the last success left it, which already points to the next page; no
        // dialog, since the footer shows progress.
        getActivityList(false);
    };

    private void refreshData() {
        // Resetting to 1 makes the success handler clear the old rows instead of appending.
        mPage = 1;
        getActivityList(false);
    }

    private View.OnClickListener mClick = v -> {
        if (FastClick.isFastClick()) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.iv_toolbar_back) {
            onBackPressed();

        }
    };

    /**
     * 获取活动列表
     */
    private void getActivityList(boolean showLoadingDialog) {
        // Both callers in this class pass false, so the refresh header and footer are the only
        // progress shown.
        if (showLoadingDialog) {
            showProgress("加载中...");
        }
        String accessToken = getAccessToken();
        // The request runs on the IO scheduler, and results arrive on the main thread because the
        // callbacks touch views.
        ServiceClient.getService().getActivityList(accessToken, mPage, mPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<ActivityListInfo>>>(){
                    @Override
                    public void onSuccess(ServiceResult<List<ActivityListInfo>> result) {
                        hideProgress();
                        // Both are finished because this callback cannot tell whether a refresh or
                        // a load-more started the request.
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();

                        List<ActivityListInfo> subjectList = result.getResult();
                        // Page 1 means a refresh, so existing rows are replaced; later pages are
                        // appended.
                        if (mPage == 1) {
                            mList.clear();
                        }

                        int count = 0;
                        if (subjectList != null) {
                            count = subjectList.size();
                            mList.addAll(subjectList);
                        }
                        //判断数据是否都加载完毕
                        if (count < mPageSize) {
                            // With mPageSize 10, a reply of 7 items marks the end and leaves mPage
                            // unchanged; a reply of 10 items keeps loading enabled and moves mPage
                            // from 1 to 2. A null result counts as 0 items.
                            mRefreshLayout.setNoMoreData(true);
                        } else {
                            mRefreshLayout.setNoMoreData(false);
                            mPage++;
                        }

                        mAdapter.notifyDataSetChanged();

                        checkEmpty();
                    }

                    @Override
                    public void onError(String msg) {
                        // mPage is not changed here, so the next attempt asks for the same page,
                        // and a failed refresh keeps the old rows because clearing only happens on
                        // success.
                        super.onError(msg);
                        hideProgress();
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                        ToastMaster.show(msg);

                        checkEmpty();
                    }
                });
    }

    /**
     * 检查列表是否为空
     */
    private void checkEmpty() {
        // Shows the empty layout in place of the list whenever mList has no rows, after both
        // success and failure.
        if (mList.size() == 0) {
            rvList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
    }
}
