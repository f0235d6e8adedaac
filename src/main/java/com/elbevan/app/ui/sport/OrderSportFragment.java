/*
 * Shows a pull-to-refresh list screen. initView finds the refresh layout and the RecyclerView in
 * the inflated fragment_sport_list layout and gives the refresh layout classic header and footer
 * indicators. Both gestures are wired to listeners that close the refresh and load-more states at
 * once, without loading any data.
 */
package com.elbevan.app.ui.sport;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;

public class OrderSportFragment extends BaseFragment {
    private RecyclerView    rvList;
    private SmartRefreshLayout mRefreshLayout;

    public static OrderSportFragment newInstance() {
        OrderSportFragment fragment = new OrderSportFragment();
        return fragment;
    }

    @Override
    protected void initView(Bundle save) {
        super.initView(save);
        // Both lookups go through mFragmentView, so this must run after that view has been
        // inflated.
        mRefreshLayout = (SmartRefreshLayout) mFragmentView.findViewById(R.id.refreshLayout);
        rvList = (RecyclerView) mFragmentView.findViewById(R.id.rv_list);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setOnLoadMoreListener(mLoadMore);
        // Load-more starts only when the user drags past the footer, not when the list reaches its
        // end. The next two lines block touches on the list while either gesture is running.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_list;
    }

    private OnRefreshListener mRefresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Calling both finish methods clears whichever state is active, so the indicator
            // closes right after it opens. The load-more listener below does the same.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }
    };
    private OnLoadMoreListener mLoadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }
    };
}
