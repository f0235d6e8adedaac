/*
 * Shows a paged, pull-to-refresh list of team sports for one city, sport type and search key,
 * fetched from the service ten items at a time. The fragment arguments give the starting city and
 * sport type. A pull gesture or an EventBus refresh event starts again from page 1, and the
 * load-more footer asks for the next page. Each restart bumps mRequestId so that replies to older
 * requests are dropped. Each accepted reply replaces or appends to mList, which the adapter
 * shares, then shows either the list or the empty view. initView relies on the adapter and the
 * auto-refresh flag that initData sets up.
 */
package com.elbevan.app.ui.sport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.RefreshSportListEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TeamSportInfo;
import com.elbevan.app.model.TeamSportListInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.TeamSportListAdapter;
import com.elbevan.app.utils.CityNameUtils;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamSportFragment extends BaseFragment {

    /**
     * Only refresh types 0 and 2 apply to this list. A hidden fragment ignores the event, so it
     * keeps its current filters and data until it is refreshed again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportListEvent event) {
        int refreshType = event.getRefreshType();
        if (refreshType == 0 || refreshType == 2) {
            if (!isHidden()) {
                refreshData(event.getCity(), event.getSportType(), event.getSearchKey());
            }
        }
    }

    /**
     * Argument keys written by newInstance and read back in initData.
     */
    private static final String KEY_CITY = "KEY_CITY";
    private static final String KEY_SPORT_TYPE = "KEY_SPORT_TYPE";

    private LinearLayout llEmpty;
    private RecyclerView rvList;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * The adapter holds the same mList instance, so replies change mList in place and then call
     * notifyDataSetChanged instead of handing over a new list.
     */
    private TeamSportListAdapter mAdapter;
    private List<TeamSportInfo> mList;

    /**
     * Next page number to request: reset to 1 on every refresh, and raised only after a full page
     * arrives.
     */
    private int mPage;
    private String mCity;
    private String mSportType;
    /**
     * Starts empty so that the first request sends an empty search key rather than null.
     */
    private String searchKey = "";
    /**
     * Set in initData and used once in initView, so only the first view creation triggers a load.
     * A later view creation shows the retained list and only re-checks whether it is empty.
     */
    private boolean mIsAutoRefresh = false;
    /**
     * Generation counter for list requests. A reply is applied only if this still equals the value
     * it captured when the request was sent.
     */
    private int mRequestId;

    public static TeamSportFragment newInstance(String city, String sportType) {
        TeamSportFragment teamSportFragment = new TeamSportFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CITY, city);
        bundle.putString(KEY_SPORT_TYPE, sportType);
        teamSportFragment.setArguments(bundle);
        return teamSportFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_list;
    }

    @Override
    protected void initData() {
        super.initData();

        // Registering here pairs with the unregister in onDestroy, so refresh events can arrive
        // while the view is gone; refreshData still needs mRefreshLayout to be set by then.
        mIsAutoRefresh = true;
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCity = bundle.getString(KEY_CITY);
            mSportType = bundle.getString(KEY_SPORT_TYPE);
        }
        mList = new ArrayList<>();
        mAdapter = new TeamSportListAdapter(mActivity, mList);
        mAdapter.setmListener(new TeamSportListAdapter.Listener() {
            @Override
            public void clickItem(TeamSportInfo info) {
                TeamSportDetailActivity.show(mActivity, info.getId());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        // With auto load-more off, the next page loads only when the user pulls the footer.
        // Blocking content during refresh and load stops taps on rows while mList is being
        // replaced.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        initRecyleView();

        // The flag is cleared before loading, so a rebuilt view does not request page 1 again.
        if (mIsAutoRefresh) {
            mIsAutoRefresh = false;
            refreshData();
        } else {
            checkEmpty();
        }
    }


    private OnRefreshListener mRefresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            refreshData();
        }
    };

    private OnLoadMoreListener mLoadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            // Load-more neither resets mPage nor bumps mRequestId, so it continues the current
            // query and its reply is still accepted.
            getTeamSportList(false);
        }
    };


    private void initRecyleView() {
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvList.setAdapter(mAdapter);
    }

    /**
     * Swaps the list and the empty placeholder based on mList, after either a success or an error.
     */
    private void checkEmpty() {
        if (mList.size() == 0) {
            rvList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
    }


    private void getTeamSportList(final boolean showProgress) {
        // With no city, no request is sent, but both indicators are still finished so a pull
        // gesture does not keep spinning.
        if (TextUtils.isEmpty(mCity)) {
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.finishRefresh();
            return;
        }
        // Captured before the async call so the callback can tell whether a newer refresh has
        // replaced this request.
        final int requestId = mRequestId;
        if (showProgress) {
            showProgress("加载中...");
        }
        String token = getAccessToken();
        ServiceClient.getService().getTeamSportList(
                token,
                CityNameUtils.getCityNameTrim(mCity),
                mSportType,
                searchKey,
                mPage,
                10
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TeamSportListInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TeamSportListInfo> serviceResult) {
                        // Example: page 1 is in flight under id 3 when a refresh event with a new
                        // city bumps the id to 4. The id-3 reply returns here untouched, and only
                        // the id-4 reply fills the list.
                        if (requestId != mRequestId) {
                            return;
                        }
                        hideProgress();
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();

                        TeamSportListInfo sportListInfo = serviceResult.getResult();
                        List<TeamSportInfo> teamSportInfoList = sportListInfo.getList();
                        int pageNumber = sportListInfo.getPageNumber();
                        int pageSize = sportListInfo.getPageSize();

                        int dataSize = 0;
                        // The server's page number decides whether to replace or append, so a
                        // page-1 reply clears the old rows even if mPage was higher.
                        if (pageNumber == 1) {
                            mList.clear();
                        }
                        if (teamSportInfoList != null && !teamSportInfoList.isEmpty()) {
                            mList.addAll(teamSportInfoList);
                            dataSize = teamSportInfoList.size();
                        }
                        // Example with pageSize 10: 7 items set no-more-data and leave mPage
                        // alone; 10 items re-enable loading and move mPage from 1 to 2. A null or
                        // empty list counts as 0 items and ends paging.
                        if (dataSize < pageSize) {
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
     * The counter is bumped before the page is reset, so any reply still in flight from a previous
     * query or page is discarded.
     */
    private void refreshData() {
        mRequestId++;
        mPage = 1;
        getTeamSportList(false);
    }

    /**
     * Stores the new filters and then restarts from page 1. A null searchKey replaces the empty
     * default.
     */
    public void refreshData(String city, String sportType, String searchKey) {
        mCity = city;
        mSportType = sportType;
        this.searchKey = searchKey;
        refreshData();
    }
}
