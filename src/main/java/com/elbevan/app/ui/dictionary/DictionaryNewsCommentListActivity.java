/*
 * Lists a news item's comments page by page, posts new comments to it, and deletes a comment after
 * the user confirms. Tapping a row opens DictionaryNewsCommentDetailActivity with that comment,
 * and the list reloads when the detail screen returns RESULT_OK. Loading follows the same
 * shared-page scheme as the detail screen: the refresh and load-more gestures both call
 * getCommentList, which updates mPage and mCommentList, the list the adapter displays. finish
 * always reports RESULT_OK to the opener.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DictionaryNewsCommentInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryNewsCommentListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.TipsAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DictionaryNewsCommentListActivity extends BaseActivity {

    private static final String KEY_NEWS_ID = "key_news_id";

    /**
     * Request code for the detail screen, matched in onActivityResult to decide whether to reload.
     */
    private static final int REQUEST_CODE_COMMENT_DETAIL = 100;

    private static final int PAGE_SIZE = 10;

    private String mNewsId;
    /**
     * Next page to request, starting at 1. A refresh resets it, and only a full page advances it.
     */
    private int mPage = 1;

    private DictionaryNewsCommentListAdapter mCommentAdapter;
    /**
     * Shared with the adapter by reference, so changing it and then calling notifyDataSetChanged
     * updates the rows.
     */
    private List<DictionaryNewsCommentInfo> mCommentList;

    private EditText etContent;
    private TextView tvSend;

    private RecyclerView rvCommentList;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Started for a result; finish always sets RESULT_OK, so the caller gets it on every exit.
     */
    public static void show(Activity activity, int requestCode, String newsId) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryNewsCommentListActivity.class);
        intent.putExtra(KEY_NEWS_ID, newsId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        super.initData();
        mNewsId = this.getIntent().getStringExtra(KEY_NEWS_ID);

        mCommentList = new ArrayList<>();
        mCommentAdapter = new DictionaryNewsCommentListAdapter(this, getLocalUserId(), mCommentList);
        mCommentAdapter.setIsNewsComment(true);
        mCommentAdapter.setListClick(mCommentClick);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvCommentList = findViewById(R.id.rv_comment_list);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Both gestures use one loader; the flag decides only whether mPage is reset.
        mRefreshLayout.setOnRefreshListener(layout -> getCommentList(true));
        mRefreshLayout.setOnLoadMoreListener(layout -> getCommentList(false));
        // Later pages load only on an explicit pull-up. The content is blocked while loading, so
        // rows can't be tapped during a reload.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvCommentList.setLayoutManager(new LinearLayoutManager(this));
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1).paddingLeft(8).paddingRight(8).color(Color.parseColor("#33939599")));
        rvCommentList.setAdapter(mCommentAdapter);
        rvCommentList.setOnTouchListener(mListTouch);

        // Unlike the detail screen, sending is enabled and the first load starts unconditionally,
        // since only the news id is needed.
        tvSend.setOnClickListener(mClick);

        mRefreshLayout.autoRefresh();
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("留言");
    }

    private final View.OnClickListener mClick = v -> {
        int id = v.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        } else if (id == R.id.tv_send) {
            doSendComment();
        }
    };

    /**
     * Handles row taps, which open the detail screen, and delete-tag taps, which ask for
     * confirmation before deleting.
     */
    private final IOnListClickListener mCommentClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Reads the tapped comment straight from mCommentList, the same list the adapter
            // draws.
            DictionaryNewsCommentInfo info = mCommentList.get(position);
            DictionaryNewsCommentDetailActivity.show(DictionaryNewsCommentListActivity.this, REQUEST_CODE_COMMENT_DETAIL, mNewsId, info);
        }

        @Override
        public void onTagClick(int type, final int position) {
            // type 0: delete button
            if (type == 0) {
                final TipsAlertDialog dialog = new TipsAlertDialog(DictionaryNewsCommentListActivity.this);
                dialog.setMessage("确定删除该评论？");
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // The comment is looked up in the adapter at confirm time and deleted by
                        // its id.
                        deleteComment(position, mCommentAdapter.getItemByPosition(position));
                    }
                });

                dialog.show();
            }
        }
    };

    /**
     * Hides the keyboard only while the finger drags, so a plain tap leaves it open. Returning
     * false lets the list still scroll and handle clicks.
     */
    private final View.OnTouchListener mListTouch = (v, event) -> {
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            hideKeyboard();
        }
        return false;
    };

    /**
     * Requests page mPage with an empty target id, where the detail screen sends a comment id. The
     * response is merged on the main thread.
     */
    private void getCommentList(boolean isRefresh) {
        if (isRefresh) {
            mPage = 1;
        }

        String token = getAccessToken();
        String userId = getLocalUserId();
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);
        ServiceClient.getService().getDictionaryNewsCommentList(
                        token, userId, mNewsId, "", "", page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<DictionaryNewsCommentInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<DictionaryNewsCommentInfo>> result) {
                        // A page-1 result replaces all rows and clears the no-more-data state so
                        // pull-up works again.
                        if (mPage == 1) {
                            mCommentList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }

                        ListData<DictionaryNewsCommentInfo> listData = result.getResult();
                        if (listData != null) {
                            List<DictionaryNewsCommentInfo> list = listData.getList();
                            if (null != list && !list.isEmpty()) {
                                mCommentList.addAll(list);
                                // For example, 10 items advance mPage from 1 to 2, while 3 items
                                // keep mPage and stop further pull-ups.
                                if (list.size() >= PAGE_SIZE) {
                                    mPage += 1;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        mCommentAdapter.notifyDataSetChanged();
                        // Both indicators are closed because this callback serves refresh and
                        // load-more alike.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String msg) {
                        // mPage is unchanged on failure, so a retry asks for the same page.
                        super.onError(msg);
                        ToastMaster.show(msg);

                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Posts non-empty input as a comment on the news item with an empty target id. On success it
     * clears the field and reloads from page 1.
     */
    private void doSendComment() {
        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastMaster.show("请输入留言");
            return;
        }

        hideKeyboard();

        showProgress("提交中...");

        String token = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().doDictionaryNewsComment(
                        token, userId, mNewsId, "", content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        etContent.setText("");

                        setResult(RESULT_OK);

                        ToastMaster.show("提交成功");
                        // Reloads from page 1 so the new comment appears in the server's order.
                        mRefreshLayout.autoRefresh();

                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Removes the row at the tapped position once the server accepts the delete, then reloads from
     * page 1 to keep paging consistent.
     */
    private void deleteComment(final int position, final DictionaryNewsCommentInfo info) {
        hideKeyboard();

        showProgress("删除中...");

        String token = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().deleteComment(token, userId, info.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<String>>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("删除成功");
                        mCommentAdapter.removeItemByPosition(position);
                        mRefreshLayout.autoRefresh();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Reloads only when the detail screen sent RESULT_OK, which it sets after a successful send. A
     * delete alone on that screen leaves the result unset, so it causes no reload here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && REQUEST_CODE_COMMENT_DETAIL == requestCode) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * The opener gets RESULT_OK on every exit, whether or not anything was posted or deleted.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Layout with the toolbar, refresh layout, comment list and input row looked up in initView.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_news_comment_list;
    }

}
