/*
 * Lists the user's commission detail records for one month, 15 per page, with pull-to-refresh and
 * load-more. The month first comes from the arguments and later from
 * CommissionSearchDataChangeEvent. Each event stores the new month and calls autoRefresh, which
 * goes through mRefresh to reload page 1. Load-more asks for the next page and appends it. An
 * empty page ends paging. A failed load-more rolls the page counter back. The EventBus
 * subscription lasts only as long as the view.
 */
package com.elbevan.app.ui.me.commission;

import android.os.Bundle;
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
import com.elbevan.app.event.CommissionSearchDataChangeEvent;
import com.elbevan.app.model.MPPage;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StaffCommissionDetail;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.MyPromissionCommissionDetailAdapter;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPromissionCommissionDetailFragment extends BaseFragment {
    private LinearLayout llEmpty;
    public final static String MONTH_KEY = "MONTH_KEY";
    /**
     * The "yyyy-MM" month sent with every request. It is set from the arguments and then
     * overwritten by each event.
     */
    private String selectMonth;
    private RecyclerView rvList;
    private SmartRefreshLayout mRefreshLayout;
    private MyPromissionCommissionDetailAdapter mAdapter;

    public static MyPromissionCommissionDetailFragment newInstance(String date) {
        MyPromissionCommissionDetailFragment f = new MyPromissionCommissionDetailFragment();
        Bundle b = new Bundle();
        b.putString(MONTH_KEY, date);
        f.setArguments(b);
        return f;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDataChangeEvent(CommissionSearchDataChangeEvent event) {
        selectMonth = event.getMonth();
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void initData() {
        super.initData();
        // Arguments are always set by newInstance, which stores the month under MONTH_KEY.
        selectMonth = getArguments().getString(MONTH_KEY);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mRefreshLayout = (SmartRefreshLayout) mFragmentView.findViewById(R.id.refreshLayout);
        rvList = (RecyclerView) mFragmentView.findViewById(R.id.rv_list);
        llEmpty = (LinearLayout)mFragmentView.findViewById(R.id.ll_empty);
        initRecyleView();
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setOnLoadMoreListener(mLoadMoreListener);
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Blocks touches on the list while a refresh or load-more is running. Auto load-more is
        // off, so the next page loads only when the user pulls up.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);
        // Starts the first load through mRefresh using the month taken from the arguments.
        mRefreshLayout.autoRefresh();


        // Registration comes after the refresh layout is assigned, so an incoming event never
        // finds mRefreshLayout null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view means events arriving between onDestroyView and a
        // new initView are dropped.
        EventBus.getDefault().unregister(this);
    }

    private void initRecyleView() {
        mAdapter = new MyPromissionCommissionDetailAdapter(mActivity);
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvList.setAdapter(mAdapter);

    }
    /**
     * Swaps the list for the empty-state layout when the adapter holds no rows. It runs after
     * every successful load.
     */
    private void checkEmpty() {
        if (mAdapter.getItemCount() == 0) {
            rvList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }

    }
    /**
     * The last page requested. A refresh always resets it to 1, so the starting 0 is never sent.
     */
    private int page = 0;
    private int pageSize = 15;
    private OnRefreshListener mRefresh = refreshLayout -> {
        refreshDate(true);
    };
    private OnLoadMoreListener mLoadMoreListener = refreshLayout -> {
        refreshDate(false);
    };
    /**
     * true reloads page 1 and replaces the rows; false asks for page + 1 and appends. Example:
     * after a refresh and two load-mores, page is 3 and up to 45 rows are shown.
     */
    private void refreshDate(boolean isReflesh) {
        if (isReflesh) {
            page = 1;
            // Re-enables load-more, which an earlier empty page may have switched off with
            // finishLoadMoreWithNoMoreData.
            mRefreshLayout.setNoMoreData(false);
        } else {
            page += 1;
        }
        String token = getAccessToken();

        ServiceClient.getService().getMyComissionDetail(token, selectMonth, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MPPage<StaffCommissionDetail>>>() {
                    @Override
                    public void onSuccess(ServiceResult<MPPage<StaffCommissionDetail>> result) {
                        if (isReflesh) {
                            mAdapter.setData(result.getResult().getRecords());
                        } else {
                            mAdapter.appendData(result.getResult().getRecords());
                            // Any load-more that returns zero records ends paging. A short but
                            // non-empty page still leaves load-more enabled.
                            if (result.getResult().getRecords().size() == 0) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mRefreshLayout.finishLoadMore();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        // Called on both paths. On the load-more path it simply closes a header
                        // that is not showing.
                        mRefreshLayout.finishRefresh(true);

                    }
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore();
                        if (!isReflesh) {
                            // Undoes the increment so the next pull asks for the same page again.
                            // For example, a failed request for page 3 leaves page at 2.
                            page -= 1;
                        }
                    }
                });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_promossion_commission;
    }
}
