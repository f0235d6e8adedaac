/*
 * Lists the users that a given user follows, loading them page by page from the service into a
 * pull-to-refresh list. Pull-down refresh and pull-up load both call getAttentionList, which
 * shares mPage with its success callback: refresh resets it to 1, and each full page advances it.
 * The screen starts a refresh itself at the end of initView, so the first page loads without user
 * action.
 */
package com.elbevan.app.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.AttentionListAdapter;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AttentionListActivity extends BaseActivity {

    private static final String KEY_USER_ID = "key_user_id";
    /**
     * Items requested per page; a page that returns fewer than this is treated as the last one.
     */
    private static final int PAGE_SIZE = 10;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvAttentionList;

    private AttentionListAdapter mAttentionAdapter;
    private List<UserInfo> mAttentionList;
    /**
     * One-based page number of the next request, advanced only after a full page arrives.
     */
    private int mPage = 1;
    private String mUserId;

    public static void show(Activity activity, String id) {
        Intent intent = new Intent();
        intent.setClass(activity, AttentionListActivity.class);
        intent.putExtra(KEY_USER_ID, id);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_attention_list;
    }

    @Override
    protected void initData() {
        super.initData();
        mUserId = getIntent().getStringExtra(KEY_USER_ID);
        mAttentionList = new ArrayList<>();
        mAttentionAdapter = new AttentionListAdapter(this, mAttentionList);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvAttentionList = findViewById(R.id.rv_attention_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getAttentionList(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getAttentionList(false));
        // Load more runs only when the user pulls up, not on reaching the end of the list.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Content cannot be touched while a refresh or load runs, so the user cannot start a
        // second request in the meantime.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvAttentionList.setLayoutManager(new LinearLayoutManager(this));
        rvAttentionList.addItemDecoration(new DividerLinearItemDecoration().size(1).color(Color.parseColor("#33939599")));
        rvAttentionList.setAdapter(mAttentionAdapter);

        // Fires the refresh listener, so the first request goes out with page 1.
        mRefreshLayout.autoRefresh();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("关注");
    }

    private void getAttentionList(boolean isRefresh) {
        // Load more keeps mPage, which already points past the last full page.
        if (isRefresh) {
            mPage = 1;
        }
        String accessToken = getAccessToken();
        String pageStr = String.valueOf(mPage);
        String sizeStr = String.valueOf(PAGE_SIZE);
        ServiceClient.getService().getAttentionList(accessToken, mUserId, pageStr, sizeStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<UserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<UserInfo>> result) {
                        // mPage still equals the requested page here, so page 1 means a refresh or
                        // first load: old rows are dropped and any earlier no-more-data state is
                        // cleared.
                        if (mPage == 1) {
                            mAttentionList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        List<UserInfo> attentionList = result.getResult();
                        if (attentionList == null || attentionList.isEmpty()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mAttentionList.addAll(attentionList);
                            // With a size of 10: page 1 returns 10 rows, so mPage becomes 2; page
                            // 2 returns 4, those rows are added and loading is marked finished
                            // with mPage left at 2.
                            if (attentionList.size() >= PAGE_SIZE) {
                                mPage++;
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        mAttentionAdapter.notifyDataSetChanged();
                        // Both finish calls run, so the spinner stops whichever action started the
                        // request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String error) {
                        // On failure mPage is unchanged, so pulling up again retries the same
                        // page.
                        super.onError(error);
                        ToastMaster.show(error);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    };
}
