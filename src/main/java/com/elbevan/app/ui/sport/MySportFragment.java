/*
 * Shows the user's own sport entries for a city, sport type and search key, loaded 10 at a time
 * with pull-to-refresh and pull-up load more. A refresh resets to page 1 and bumps mRequestId, so
 * a late reply to an older refresh is ignored. Each reply either replaces the list (server page 1)
 * or appends to it, and it turns "no more data" on or off by whether the page was full.
 * RefreshSportListEvent can swap the filters and reload while the fragment is visible. Tapping an
 * entry opens the team or date detail screen.
 */
package com.elbevan.app.ui.sport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.RefreshSportListEvent;
import com.elbevan.app.model.MySportInfo;
import com.elbevan.app.model.MySportListInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.MySportListAdapter;
import com.elbevan.app.utils.CityNameUtils;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MySportFragment extends BaseFragment {

    private static final String KEY_CITY = "KEY_CITY";
    private static final String KEY_SPORT_TYPE = "KEY_SPORT_TYPE";

    /**
     * One-shot flag: initData sets it and initView clears it on the first load; if initView runs
     * again later, only the empty view is updated from the kept list.
     */
    private boolean mIsAutoRefresh = false;

    private String mCity;
    private String mSportType;
    /**
     * Empty until refreshData(String, String, String) replaces it.
     */
    private String searchKey = "";

    /**
     * Next page to request, starting at 1; refreshData resets it and it moves on only after a full
     * page.
     */
    private int mPage;

    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView rvList;

    private LinearLayout llEmpty;

    private List<MySportInfo> mList;

    private MySportListAdapter mAdapter;

    /**
     * Bumped by each refresh; a success whose copy no longer matches is dropped, so an older reply
     * can't overwrite the newer list.
     */
    private int mRequestId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_list;
    }

    /**
     * City and type go into the arguments, and initData reads them back.
     */
    public static MySportFragment newInstance(String cityName, String sportType) {
        MySportFragment fragment = new MySportFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CITY, cityName);
        args.putString(KEY_SPORT_TYPE, sportType);
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportListEvent refreshEvent) {
        //我的列表刷新
        if (refreshEvent.getRefreshType() == 0
                || refreshEvent.getRefreshType() == 3) {

            if (!isHidden()) {
                refreshData(refreshEvent.getCity(),
                        refreshEvent.getSportType(),
                        refreshEvent.getSearchKey());
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        mIsAutoRefresh = true;

        //订阅事件
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCity = bundle.getString(KEY_CITY);
            mSportType = bundle.getString(KEY_SPORT_TYPE);
        }

        mList = new ArrayList<>();
        mAdapter = new MySportListAdapter(mActivity, mList);
        mAdapter.setmListener(new MySportListAdapter.Listener() {

            @Override
            public void gotoTeamSportDetail(String teamId) {
                TeamSportDetailActivity.show(mActivity, teamId);
            }

            @Override
            public void gotoDateSportDetail(String dateId) {
                DateSportDetailActivity.show(mActivity, dateId);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //解除订阅
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        rvList = mFragmentView.findViewById(R.id.rv_list);
        llEmpty = mFragmentView.findViewById(R.id.ll_empty);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setOnLoadMoreListener(mLoadMore);

        // Load more starts only when the user pulls up, not on reaching the end of the list.
        mRefreshLayout.setEnableAutoLoadMore(false);
        //刷新和加载时禁止操作内容
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        initRecyleView();

        if (mIsAutoRefresh) {
            mIsAutoRefresh = false;
            refreshData();
        } else {
            checkEmpty();
        }
    }

    private void initRecyleView() {
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvList.setAdapter(mAdapter);
    }

    private void checkEmpty() {
        if (mList.size() == 0) {
            rvList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
    }

    //1.刷新
    //刷新--开始下拉
    private OnRefreshListener mRefresh = refreshLayout -> refreshData();

    //2.加载更多
    private OnLoadMoreListener mLoadMore = refreshLayout -> getMySportList(false);

    private void getMySportList(boolean isShowLoading) {

        // With no city, both indicators are stopped and no request is made; the list stays as it
        // is.
        if (TextUtils.isEmpty(mCity)) {
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.finishRefresh();
            return;
        }

        // Copied so the reply can tell whether a newer refresh started meanwhile; load more
        // doesn't bump it.
        final int requestId = mRequestId;
        if (isShowLoading) {
            showProgress("加载中...");
        }

        String token = getAccessToken();

        ServiceClient.getService().getMySportList(token, CityNameUtils.getCityNameTrim(mCity),
                mSportType, searchKey, mPage, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MySportListInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<MySportListInfo> baseResult) {
                        // A stale reply returns before touching the dialog or indicators, leaving
                        // them to the newer request.
                        if (requestId != mRequestId) {
                            return;
                        }

                        hideProgress();

                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();

                        MySportListInfo pageInfo = baseResult.getResult();
                        List<MySportInfo> list = pageInfo.getList();
                        int page = pageInfo.getPageNumber();
                        int pageSize = pageInfo.getPageSize();

                        // The page number the server reports decides: page 1 replaces the list,
                        // later pages append.
                        if (page == 1) {
                            mList.clear();
                        }

                        int size = 0;
                        if (list != null && !list.isEmpty()) {
                            mList.addAll(list);
                            size = list.size();
                        }

                        // A short page ends paging: with pageSize 10, 7 items (or none) sets no
                        // more data, while 10 items moves mPage from 2 to 3.
                        if (size < pageSize) {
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
                        // A failure keeps the current list, stops both indicators and updates the
                        // empty view.
                        super.onError(msg);

                        hideProgress();
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();

                        ToastMaster.show(msg);
                        checkEmpty();
                    }
                });
    }

    private void refreshData() {
        // The id is bumped first, so any reply still pending from an earlier request is discarded.
        mRequestId++;
        mPage = 1;
        getMySportList(false);
    }

    /**
     * Replaces all three filters, then reloads from page 1.
     */
    public void refreshData(String cityName, String sportType, String searchKey) {
        mCity = cityName;
        mSportType = sportType;
        this.searchKey = searchKey;

        refreshData();
    }
}
