/*
 * Shows one shop's commission totals for a month as a pull-to-refresh list, and switches to an
 * empty view when the list has no rows. The month first comes from the fragment arguments. Each
 * CommissionSearchDataChangeEvent received over EventBus then replaces both the month and the shop
 * id and starts a refresh. The refresh listener fetches the data on an IO thread and hands it to
 * the adapter on the main thread. Event registration follows the view: it begins at the end of
 * initView and ends in onDestroyView.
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
import com.elbevan.app.ui.adapter.ShopPromissionCommissionTotalAdapter;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopPromissionCommissionTotalFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the month and initData reads it back.
     */
    public static final String MONTH_KEY = "MONTH_KEY";
    private String selectMonth;
    private LinearLayout llEmpty;
    /**
     * Stays null until the first data-change event supplies a shop id, so a manual pull-to-refresh
     * before that sends a null shop id.
     */
    private String mShopId;
    private SmartRefreshLayout mRefreshLayout;
    private ShopPromissionCommissionTotalAdapter mAdapter;

    public static ShopPromissionCommissionTotalFragment newInstance(String selectMonth){
        ShopPromissionCommissionTotalFragment fragment = new ShopPromissionCommissionTotalFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MONTH_KEY,selectMonth);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDataChangeEvent(CommissionSearchDataChangeEvent event){
        selectMonth = event.getMonth();
        mShopId = event.getShopId();
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_promossion_commission;
    }

    @Override
    protected void initData() {
        super.initData();
        // Relies on the fragment having been created through newInstance, because getArguments()
        // is dereferenced without a null check.
        selectMonth = getArguments().getString(MONTH_KEY);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mRefreshLayout = (SmartRefreshLayout) mFragmentView.findViewById(R.id.refreshLayout);
        rvList = (RecyclerView) mFragmentView.findViewById(R.id.rv_list);
        llEmpty = (LinearLayout) mFragmentView.findViewById(R.id.ll_empty);
        // Must run before checkEmpty below, which reads mAdapter's item count.
        initRecyleView();
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setEnableAutoLoadMore(false);
        //本来数据加载时，不能刷新数据
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);
        checkEmpty();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private OnRefreshListener mRefresh = refreshLayout -> refreshDate();

    private RecyclerView rvList;

    private void initRecyleView(){
        mAdapter = new ShopPromissionCommissionTotalAdapter(mActivity);
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvList.setAdapter(mAdapter);
    }

    /**
     * Shows exactly one of the list and the empty view, based on the adapter's current item count.
     * It is called once at setup, while the new adapter has no rows, and after each successful
     * load.
     */
    private void checkEmpty(){
        if(mAdapter.getItemCount()==0){
            rvList.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
        }else{
            rvList.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }
    }

    private void refreshDate(){
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .getMyShopComission(accessToken,mShopId,selectMonth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StaffCommission>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StaffCommission>> result) {
                        // Replaces the adapter's rows with the response list, then notifies the
                        // adapter and re-checks emptiness, so the empty view matches the new count
                        // before the refresh animation ends as successful.
                        mAdapter.setData(result.getResult());
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                        mRefreshLayout.finishRefresh(true);
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure the previous rows stay in place; only the message is shown
                        // and the refresh finishes as failed.
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh(false);
                    }
                });
    }

}
