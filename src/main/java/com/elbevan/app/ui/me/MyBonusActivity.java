/*
 * Shows the signed-in user's bonus records as a paged list, with a rank line built from the
 * locally stored user info. The show method starts the screen; initData creates the shared list
 * and its adapter, and initView attaches the adapter and starts the first load through
 * autoRefresh. getBonusList pages the same way as the message list: a refresh resets mPage to 1,
 * the server reply fills the list, and mPage moves on only after a full page.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.elbevan.app.model.BonusInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.BonusListAdapter;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyBonusActivity extends BaseActivity {

    /**
     * Used both as the request size and as the row count that counts as a full page.
     */
    private static final int PAGE_SIZE = 10;

    private TextView tvRank;
    private RecyclerView rvBonusList;
    private SmartRefreshLayout mRefreshLayout;

    private BonusListAdapter mBonusAdapter;
    private List<BonusInfo> mBonusList;

    /**
     * One-based number of the next page to request.
     */
    private int mPage = 1;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyBonusActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_bonus;
    }

    @Override
    protected void initData() {
        super.initData();
        mBonusList = new ArrayList<>();
        mBonusAdapter = new BonusListAdapter(this, mBonusList);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        tvRank = findViewById(R.id.tv_rank);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvBonusList = findViewById(R.id.rv_bonus_list);


        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getBonusList(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getBonusList(false));
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvBonusList.setLayoutManager(new LinearLayoutManager(this));
        rvBonusList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1).color(Color.parseColor("#EBEBEB")));
        rvBonusList.setAdapter(mBonusAdapter);

        // The first load runs through the refresh listener, so it shows the header animation and
        // resets mPage to 1.
        mRefreshLayout.autoRefresh();

        UserInfo userInfo = getLocalUserInfo();
        if (userInfo != null) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#eb4746"));
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(32, true);
            // A rank of zero or less is shown as a dash instead of a number.
            int rank = userInfo.getRecommendRank();
            String num = rank <= 0 ? "-" : String.valueOf(rank);
            SpannableString contentRank = new SpannableString("第" + num + "名");
            // Both spans cover only the number between the two fixed characters: for rank 12 the
            // text has the number at indexes 1 and 2, and the span runs from 1 to 3, exclusive at
            // the end.
            contentRank.setSpan(foregroundSpan, 1, num.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The size is given in density-independent pixels because the second argument is true.
            contentRank.setSpan(absoluteSizeSpan, 1, num.length()+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvRank.setText(contentRank);
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("我的奖励金");
    }

    /**
     * The back icon is the only view this code gives the listener, and a click on it goes back.
     */
    private final View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_toolbar_action:
                ToastMaster.show("邀请排名");
                break;
        }
    };

    /**
     * 获取奖励金列表
     */
    private void getBonusList(final boolean refresh) {
        if (refresh) {
            mPage = 1;
        }
        String accessToken = this.getAccessToken();
        String userId = getLocalUserId();
        String page = String.valueOf(mPage);
        String size = String.valueOf(PAGE_SIZE);
        ServiceClient.getService().getBonusList(accessToken, userId, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<BonusInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<BonusInfo>> result) {
                        if (mPage == 1) {
                            mBonusList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }

                        ListData<BonusInfo> listData = result.getResult();
                        if (listData != null) {
                            List<BonusInfo> requestList = listData.getList();
                            if (requestList == null || requestList.isEmpty()) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mBonusList.addAll(requestList);

                                // With a page size of 10, a reply with 10 rows moves to the next
                                // page, while one with 7 rows is appended and marks the end of the
                                // data.
                                if (requestList.size() >= PAGE_SIZE) {
                                    mPage++;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        mBonusAdapter.notifyDataSetChanged();
                        // Refresh and load-more share this callback, so both indicators are
                        // finished whichever one started the request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    // mPage is not changed on failure, so pulling again asks for the same page.
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });

    }
}
