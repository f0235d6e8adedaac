/*
 * Shows the user's commission totals for one month as a single list that is not paged. The month
 * comes from the arguments and then from each CommissionSearchDataChangeEvent. Every change calls
 * autoRefresh, which runs mRefresh and replaces the whole list with one request's results. The
 * EventBus subscription lasts only as long as the view.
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.CommissionSearchDataChangeEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StaffCommission;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.MyPromissionCommissionTotalAdapter;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPromissionCommissionTotalFragment extends BaseFragment {
    private LinearLayout llEmpty;
    public final static String MONTH_KEY = "MONTH_KEY";
    private String selectMonth;
    private RecyclerView rvList;
    private SmartRefreshLayout mRefreshLayout;
    private MyPromissionCommissionTotalAdapter mAdapter;
    public static MyPromissionCommissionTotalFragment newInstance(String date) {
        MyPromissionCommissionTotalFragment f = new MyPromissionCommissionTotalFragment();
        Bundle b = new Bundle();
        b.putString(MONTH_KEY, date);
        f.setArguments(b);
        return f;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDataChangeEvent(CommissionSearchDataChangeEvent event) {
        // Keeps only the month from the event. autoRefresh then reloads it through mRefresh.
        selectMonth = event.getMonth();
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void initData() {
        super.initData();
        // newInstance always supplies MONTH_KEY, so the month is set before the first request.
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
        // No load-more listener is set here. Refresh is the only way this list loads.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);
        // Triggers the first request with the month from the arguments.
        mRefreshLayout.autoRefresh();

        // Registered once the refresh layout is assigned, so the event handler can call
        // autoRefresh on it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyleView() {
        mAdapter = new MyPromissionCommissionTotalAdapter(mActivity);
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvList.setAdapter(mAdapter);

    }

    /**
     * Shows the empty-state layout when the adapter has no rows, and the list otherwise. It runs
     * after each successful load.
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
    private OnRefreshListener mRefresh = refreshLayout -> {
        refreshDate();
    };
    /**
     * Sends the token and month with no page arguments and hands the result list to the adapter as
     * the full data set.
     */
    private void refreshDate(){
        String token = getAccessToken();

        ServiceClient.getService().getMyComission(token,selectMonth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StaffCommission>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StaffCommission>> result) {
                        // Replaces, rather than appends, so switching months never mixes rows from
                        // two months.
                        mAdapter.setData(result.getResult());
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        mRefreshLayout.finishRefresh(true);

                    }
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        // Closes the refresh header as failed. The previous rows stay on screen.
                        mRefreshLayout.finishRefresh(false);
                    }
                });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_promossion_commission;
    }
}
