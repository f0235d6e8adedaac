/*
 * Lists paged commission details for one shop and month, 15 per page, with pull-to-refresh and
 * load-more. Unlike the user's own detail list, it does not load when its view is created. It
 * first shows the empty state and waits for a CommissionSearchDataChangeEvent, which supplies both
 * the month and the shop id and then calls autoRefresh. Paging works the same way: refresh resets
 * to page 1 and replaces the rows, load-more appends the next page, an empty page ends paging, and
 * a failed load-more rolls the counter back.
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
import com.elbevan.app.ui.adapter.ShopPromissionCommissionDetailAdapter;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopPromissionCommissionDetailFragment extends BaseFragment {
    private LinearLayout llEmpty;
    public final static String MONTH_KEY = "MONTH_KEY";
    private String selectMonth;
    private RecyclerView rvList;
    private SmartRefreshLayout mRefreshLayout;
    private ShopPromissionCommissionDetailAdapter mAdapter;
    public static ShopPromissionCommissionDetailFragment newInstance(String date) {
        ShopPromissionCommissionDetailFragment f = new ShopPromissionCommissionDetailFragment();
        Bundle b = new Bundle();
        b.putString(MONTH_KEY, date);
        f.setArguments(b);
        return f;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDataChangeEvent(CommissionSearchDataChangeEvent event) {
        // Takes both the month and the shop id from the event. Both are sent with every request
        // until the next event arrives.
        selectMonth = event.getMonth();
        mShopId = event.getShopId();
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void initData() {
        super.initData();
        // Only the month comes from the arguments. mShopId stays null until an event arrives.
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
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);
        // No autoRefresh is called here, so the list starts in the empty state until an event asks
        // for data.
        checkEmpty();

        // The view is ready at this point, so an event handled later can safely call autoRefresh.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyleView() {
        mAdapter = new ShopPromissionCommissionDetailAdapter(mActivity);
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvList.setAdapter(mAdapter);
    }

    private void checkEmpty() {

        if (mAdapter.getItemCount() == 0) {
            rvList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }

    }
    private int page = 0;
    private int pageSize = 15;
    private OnRefreshListener mRefresh = refreshLayout -> {
        refreshDate(true);
    };
    private OnLoadMoreListener mLoadMoreListener = refreshLayout -> {
        refreshDate(false);
    };
    /**
     * The shop whose commissions are requested. It is null until the first event.
     */
    private String mShopId;
    /**
     * true reloads page 1 and clears the no-more-data flag; false asks for page + 1. For example,
     * two load-mores after a refresh request page 3.
     */
    private void refreshDate(boolean isReflesh) {
        if (isReflesh) {
            page = 1;
            mRefreshLayout.setNoMoreData(false);
        } else {
            page += 1;
        }
        String token = getAccessToken();

        // The shop id is sent along with the token, month and page parameters.
        ServiceClient.getService().getMyShopComissionDetail(token,mShopId,selectMonth,page,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MPPage<StaffCommissionDetail>>>() {
                    @Override
                    public void onSuccess(ServiceResult<MPPage<StaffCommissionDetail>> result) {
                        if (isReflesh) {
                            mAdapter.setData(result.getResult().getRecords());
                        } else {
                            mAdapter.appendData(result.getResult().getRecords());
                            // An empty load-more page stops further paging until the next refresh
                            // clears the flag.
                            if (result.getResult().getRecords().size() == 0) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mRefreshLayout.finishLoadMore();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        mRefreshLayout.finishRefresh(true);
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore();
                        if (!isReflesh) {
                            // Restores the page number so retrying load-more requests the same
                            // page that failed.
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
