/*
 * Shows a paged, pull-to-refresh list of trainer users loaded from the service. From a row the
 * user can open that trainer's home page or follow and unfollow them. Pulling down calls
 * getTrainerList(true) and pulling up calls getTrainerList(false). Both share mPage, which a
 * refresh resets to 1 and which a response advances only when it holds a full page. The adapter
 * reads the same mTrainerList instance that the response handlers edit, so every change is shown
 * by clearing or appending that list and then calling notifyDataSetChanged. A successful follow
 * toggle sets RESULT_OK for the caller, and a RESULT_OK from the home page reloads the list.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TrainerListAdapter;
import com.elbevan.app.ui.community.PersonalHomePageActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人列表
 */

public class TrainerListActivity extends BaseActivity {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvTrainerList;

    /**
     * Number of items requested per page, and also the threshold for the last page: a response
     * with fewer than 10 items ends paging.
     */
    private static final int PAGE_SIZE = 10;
    /** 列表页码 */
    private int mPage = 1;
    /** 列表数据 */
    private List<SimpleTrainerInfo> mTrainerList;
    /** 列表适配器 */
    private TrainerListAdapter mTrainerAdapter;

    /**
     * Request code for the trainer home page; onActivityResult matches it to decide whether to
     * reload.
     */
    private static final int REQUEST_CODE_USER_DETAIL = 100;

    /**
     * Launches through the fragment, so the result goes to that fragment's onActivityResult; the
     * activity argument only supplies the Context for the Intent.
     */
    public static void show(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, TrainerListActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_trainer_list;
    }

    @Override
    protected void initData() {
        super.initData();
        mTrainerList = new ArrayList<>();
        // The adapter keeps this same list instance, so later clear and addAll calls on
        // mTrainerList are what change the rows.
        mTrainerAdapter = new TrainerListAdapter(this, mTrainerList);
        mTrainerAdapter.setListClick(mTrainerClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvTrainerList = findViewById(R.id.rv_trainer_list);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getTrainerList(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getTrainerList(false));
        // With auto load-more off, the next page is fetched only on an explicit pull-up, not when
        // the list is scrolled to the end.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Touches on the list are blocked while a request runs, so rows cannot be clicked while
        // mTrainerList is being cleared or appended.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvTrainerList.setLayoutManager(new LinearLayoutManager(this));
        rvTrainerList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .color(Color.parseColor("#33939599")));
        rvTrainerList.setAdapter(mTrainerAdapter);
        // Triggers the refresh listener, so the first load runs as getTrainerList(true) with page
        // 1.
        mRefreshLayout.autoRefresh();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("达人");
    }

    /**
     * A load-more reuses mPage unchanged, because the previous successful response already moved
     * it to the next page.
     */
    private void getTrainerList(boolean isRefreshing) {
        if (isRefreshing) {
            mPage = 1;
        }
        String token = getAccessToken();
        String userId = getLocalUserId();
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);
        ServiceClient.getService().getTrainerList(token, userId, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SimpleTrainerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SimpleTrainerInfo>> result) {
                        // mPage is still 1 here because it is only incremented further down.
                        // Example: a refresh returns 10 items, so the list is cleared, 10 are
                        // added and mPage becomes 2. A pull-up then asks for page 2; if it returns
                        // 4, they are appended, paging ends and mPage stays 2.
                        if (1 == mPage) {
                            mTrainerList.clear();
                            // A refresh re-enables load-more, which an earlier short or empty page
                            // may have turned off.
                            mRefreshLayout.setNoMoreData(false);
                        }
                        List<SimpleTrainerInfo> tempList = result.getResult();
                        // A null or empty page ends paging and leaves mPage unchanged.
                        if (tempList == null || tempList.isEmpty()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mTrainerList.addAll(tempList);
                            if (tempList.size() >= PAGE_SIZE) {
                                mPage++;
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        mTrainerAdapter.notifyDataSetChanged();
                        // Both finish calls run because the callback does not know which gesture
                        // started the request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        // mPage is untouched on failure, so retrying requests the same page again.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    private View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    };

    private IOnListClickListener mTrainerClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes mTrainerList directly, because it is the list the adapter draws.
            String userId  = mTrainerList.get(position).getId();
            PersonalHomePageActivity.show(TrainerListActivity.this, null, REQUEST_CODE_USER_DETAIL, userId);
        }

        @Override
        public void onTagClick(int tagIndex, int position) {
            SimpleTrainerInfo trainerInfo = mTrainerList.get(position);
            doAttentionOrCancel(trainerInfo);
        }
    };

    /**
     * 关注或取消关注
     */
    private void doAttentionOrCancel(final SimpleTrainerInfo trainerInfo) {
        // The direction of the request is chosen from the follow flag read before the call.
        showProgress("请求中...");
        // Captured as final, so the success handler flips the state the request was based on, even
        // if the item changes meanwhile.
        final boolean isFollow = trainerInfo.isFollow();
        String token = getAccessToken();
        String myId = getLocalUserId();
        String buddyId = trainerInfo.getId();
        Observable<ServiceResult> observable;
        if (isFollow) {
            observable = ServiceClient.getService().doCancelAttention(token, myId, buddyId);
        } else {
            observable = ServiceClient.getService().doAttention(token, myId, buddyId);
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // Tells the launching fragment that a follow state changed.
                        setResult(RESULT_OK);
                        // Only this item's flag is flipped locally ("0" after an unfollow, "1"
                        // after a follow) instead of reloading the whole list.
                        trainerInfo.setFollow(isFollow ? "0" : "1");
                        mTrainerAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the home page returned RESULT_OK for this request code.
        if ((Activity.RESULT_OK == resultCode) && (REQUEST_CODE_USER_DETAIL == requestCode)) {  // 刷新列表页
            mRefreshLayout.autoRefresh();
        }
    }

}
