/*
 * Shows the user's point total and a paged list of point records with pull-to-refresh and pull-up
 * loading. initView wires the refresh layout so a refresh calls getIntegralDetail(true) and a
 * load-more calls getIntegralDetail(false), then triggers autoRefresh for the first load. Each of
 * those calls also refetches the total through getUserIntegral. The list request uses mPage, which
 * the response handler advances after a full page; when page 1 comes back, the handler resets the
 * list first.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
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
import com.elbevan.app.model.IntegralInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IntegralListAdapter;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralActivity extends BaseActivity {

    private TextView tvIntegral;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvIntegralList;

    /**
     * Next page to request, starting at 1; it advances only after a response that fills a whole
     * page.
     */
    private int mPage = 1;
    /**
     * A response with fewer items than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 10;

    private List<IntegralInfo> mIntegralList;
    private IntegralListAdapter mIntegralAdapter;


    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyIntegralActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mIntegralList = new ArrayList<>();
        mIntegralAdapter = new IntegralListAdapter(this, mIntegralList);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        tvIntegral = findViewById(R.id.tv_integral);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvIntegralList = findViewById(R.id.rv_integral_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(layout -> getIntegralDetail(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getIntegralDetail(false));
        // Loading more happens only on an explicit pull, and the content is blocked from touch
        // while a refresh or load runs.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvIntegralList.setLayoutManager(new LinearLayoutManager(this));
        rvIntegralList.addItemDecoration(new DividerLinearItemDecoration().size(24));
        rvIntegralList.setAdapter(mIntegralAdapter);

        // Fires the refresh listener, so the first page loads through the same path as a manual
        // pull.
        mRefreshLayout.autoRefresh();
    }


    /**
     * Dispatches by view id; initToolbar attaches it to the back button.
     */
    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        } else if (id == R.id.tv_toolbar_action) {
            ToastMaster.show("积分");
        }
    };

    private void initToolbar() {
        ImageView ivToolbarLeft = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarLeft.setOnClickListener(mClick);
        tvToolbarTitle.setText("积分");
    }

    private void getUserIntegral() {
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().getUserIntegral(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserIntegralInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserIntegralInfo> serviceResult) {
                        UserIntegralInfo result = serviceResult.getResult();
                        // A null result leaves the previous total on screen; the Float is
                        // formatted by StringUtils.getIntText before display.
                        if (result != null) {
                            Float integral = result.getIntegral();
                            String intText = StringUtils.getIntText(integral);
                            tvIntegral.setText(intText);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                    }
                });
    }

    private void getIntegralDetail(boolean first) {
        // A refresh restarts at page 1, while load-more keeps the current mPage.
        if (first) {
            mPage = 1;
        }
        // The total is refetched with every page request in a separate call, whose errors are
        // shown on their own.
        getUserIntegral();

        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);

        ServiceClient.getService().getIntegralList(accessToken, userId, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<IntegralInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<IntegralInfo>> serviceResult) {
                        // Checked on the response: when the page just loaded is 1, the old rows
                        // are dropped and any no-more-data flag set by an earlier short page is
                        // cleared.
                        if (mPage == 1) {
                            mIntegralList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        ListData<IntegralInfo> listData = serviceResult.getResult();
                        if (listData != null) {
                            List<IntegralInfo> list = listData.getList();
                            if (list != null && !list.isEmpty()) {
                                mIntegralList.addAll(list);
                                // Example: page 1 returns 10 items, so mPage becomes 2; if page 2
                                // then returns 4, they are appended, mPage stays 2 and further
                                // loading is closed off. An empty or missing list also ends
                                // loading.
                                if (list.size() >= PAGE_SIZE) {
                                    mPage++;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }

                        mIntegralAdapter.notifyDataSetChanged();
                        // Both finish calls run because one handler serves refresh and load-more
                        // alike.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String msg) {
                        // mPage is left unchanged on error, so the next pull requests the same
                        // page again.
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }
}
