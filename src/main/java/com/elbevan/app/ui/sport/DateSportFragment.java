/*
 * Shows a paged list of "date sport" entries filtered by city, sport type and search key, with
 * pull-to-refresh and pull-up load-more. initData reads the arguments, registers for EventBus
 * events and builds the adapter over mList. initView wires up SmartRefreshLayout and starts the
 * first refresh. Every refresh increments mRequestId and resets mPage to 1 before calling
 * getDateSportList. That method captures the current id and ignores any successful response whose
 * id no longer matches, so a stale response cannot overwrite newer data. RefreshSportListEvent
 * lets other screens change the filters and reload the list while this fragment is visible.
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
import com.elbevan.app.model.DateSportInfo;
import com.elbevan.app.model.DateSportListInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DateSportListAdapter;
import com.elbevan.app.utils.CityNameUtils;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DateSportFragment extends BaseFragment {


    private static final String KEY_CITY = "KEY_CITY";
    private static final String KEY_SPORT_TYPE = "KEY_SPORT_TYPE";

    private RecyclerView           rvList;
    private SmartRefreshLayout mRefreshLayout;
    private LinearLayout llEmpty;
    private List<DateSportInfo> mList;
    private DateSportListAdapter mAdapter;
    /**
     * Next page to request. refreshDate resets it to 1, and it advances only after a full page has
     * arrived.
     */
    private int     mPage;
    //城市
    private String  mCity;
    //运动类型
    private String  mSportType;
    //搜索关键词
    private String searchKey = "";
    /**
     * Set in initData and cleared in initView, so autoRefresh fires once; a later view recreation
     * only re-checks the empty state and keeps the loaded list.
     */
    private boolean mIsAutoRefresh = false;
    /**
     * Generation counter for refreshes; a response started under an older value is dropped in
     * onSuccess.
     */
    private int mRequestId;
    /**
     * City and sport type travel in the arguments Bundle, so they are read back in initData after
     * the fragment is recreated.
     */
    public static DateSportFragment newInstance(String mCity, String mSportType) {
        DateSportFragment fragment = new DateSportFragment();
        Bundle            args     = new Bundle();
        args.putString(KEY_CITY, mCity);
        args.putString(KEY_SPORT_TYPE, mSportType);
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportListEvent mEvent) {
        // Reacts only to refresh types 0 and 1. A hidden fragment ignores the event and keeps its
        // old filters and list.
        if (mEvent.getRefreshType() == 0
                || mEvent.getRefreshType() == 1) {

            if (!this.isHidden()) {
                refreshData(mEvent.getCity(), mEvent.getSportType(),mEvent.getSearchKey());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_list;
    }


    @Override
    protected void initData() {
        super.initData();

        mIsAutoRefresh = true;
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down and rebuilt.
        EventBus.getDefault().register(this);
        Bundle mBundle = getArguments();
        if(mBundle != null){
            mCity = mBundle.getString(KEY_CITY);
            mSportType = mBundle.getString(KEY_SPORT_TYPE);
        }
        mList = new ArrayList<>();
        mAdapter = new DateSportListAdapter(mActivity,mList);
        mAdapter.setmListener(new DateSportListAdapter.Listener() {
            @Override
            public void clickItem(DateSportInfo mInfo) {
                DateSportDetailActivity.show(mActivity,mInfo.getId());
            }

            @Override
            public void joinSport(DateSportInfo mInfo) {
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
        mRefreshLayout = (SmartRefreshLayout) mFragmentView.findViewById(R.id.refreshLayout);
        rvList = (RecyclerView) mFragmentView.findViewById(R.id.rv_list);
        llEmpty = (LinearLayout) mFragmentView.findViewById(R.id.ll_empty);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setOnLoadMoreListener(mLoadMore);
        // Load-more needs an explicit pull-up, and the content is locked during refresh or loading
        // so the user cannot scroll a list that is being replaced.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        initRecyleView();

        if (mIsAutoRefresh) {
            mIsAutoRefresh = false;
            mRefreshLayout.autoRefresh();
        } else {
            checkEmpty();
        }
    }

    private void initRecyleView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);

        rvList.setLayoutManager(mLayoutManager);
        rvList.setAdapter(mAdapter);

    }

    private void checkEmpty() {

        // The empty view is shown whenever mList has no items, including after a failed first
        // load.
        if (mList.size() == 0) {
            rvList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
    }

    private void getDateSportList(boolean isShowPro) {

        // With no city no request is made. The refresh and load-more animations are stopped so
        // they do not spin forever, and the list is left unchanged.
        if(TextUtils.isEmpty(mCity)){
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.finishRefresh();
            return;
        }

        final int requestId = mRequestId;
        if (isShowPro) {
            showProgress("加载中...");
        }

        String token = getAccessToken();
        // Sends the current page with a fixed page size of 10. The city goes through
        // CityNameUtils.getCityNameTrim first.
        ServiceClient.getService().getDateSportList(token, CityNameUtils.getCityNameTrim(mCity),
                mSportType,searchKey,mPage,10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<DateSportListInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<DateSportListInfo> result) {
                        // A refresh started after this request has moved mRequestId on, so this
                        // response is discarded without touching the list or the spinners.
                        if (requestId != mRequestId) {
                            return;
                        }
                        hideProgress();
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();

                        DateSportListInfo dataListInfo = result.getResult();
                        List<DateSportInfo> list = dataListInfo.getList();
                        int pageNumber = dataListInfo.getPageNumber();
                        int pageSize = dataListInfo.getPageSize();
                        int size = 0;

                        // The clear is chosen by the page number the server echoes, not by mPage,
                        // so a page-1 response always replaces the list.
                        if (pageNumber == 1) {
                            mList.clear();
                        }

                        if (list != null  && !list.isEmpty()) {
                            mList.addAll(list);
                            size = list.size();
                        }
                        // A short page ends paging. For example, with pageSize 10, a response of 7
                        // items sets noMoreData and leaves mPage as is, while 10 items advance
                        // mPage from 1 to 2.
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
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                        ToastMaster.show(error);

                        checkEmpty();

                    }
                });
    }

    private OnRefreshListener mRefresh = refreshlayout -> refreshDate();

    /**
     * Load-more reuses the current mRequestId and mPage, so its result is appended unless a
     * refresh starts in the meantime.
     */
    private OnLoadMoreListener mLoadMore = refreshlayout -> getDateSportList(false);

    private void refreshDate() {
        mRequestId++;
        mPage = 1;
        getDateSportList(false);
    }

    /**
     * Stores the new filters before the reload, so later load-more calls use them too.
     */
    public  void refreshData(String city, String sportType, String searchKey) {
        mCity = city;
        mSportType = sportType;
        this.searchKey = searchKey;
        refreshDate();
    }
}
