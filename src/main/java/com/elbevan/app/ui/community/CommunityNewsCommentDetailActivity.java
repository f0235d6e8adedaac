/*
 * Shows one comment on a news item with its replies listed below, and lets the user post a reply
 * or delete one. The caller passes a news id and the parent comment through the intent. initData
 * reads them and builds the adapter over mCommentList, then initView fills the header and, when a
 * parent comment was passed, wires the send button and starts the first load. Pull-to-refresh and
 * load-more both go through getCommentList, which uses the shared mPage counter and PAGE_SIZE to
 * page through replies. Posting and deleting both end with autoRefresh, which reloads from page 1,
 * and a successful post sets RESULT_OK for the caller.
 */
package com.elbevan.app.ui.community;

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
import com.elbevan.app.model.CommunityNewsCommentInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CommunityNewsCommentListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CommunityNewsCommentDetailActivity extends BaseActivity {
    /**
     * Intent extra keys written by show and read back in initData; the comment info is read with
     * getParcelableExtra.
     */
    private static final String KEY_NEWS_ID = "key_news_id";
    private static final String KEY_COMMENT_INFO = "key_comment_info";

    /**
     * Page size sent to the server and also the end-of-data test: any page shorter than this is
     * treated as the last one.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Started for a result so the caller can learn, through RESULT_OK, that a reply was posted on
     * this screen.
     */
    public static void show(Activity activity, int requestCode, String newsId,
                            CommunityNewsCommentInfo commentInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, CommunityNewsCommentDetailActivity.class);
        intent.putExtra(KEY_NEWS_ID, newsId);
        intent.putExtra(KEY_COMMENT_INFO, commentInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvDatetime;
    private TextView tvContent;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvCommentList;
    private EditText etContent;
    private TextView tvSend;

    private CommunityNewsCommentListAdapter mCommentAdapter;

    private String mNewsId;
    private CommunityNewsCommentInfo mCommentInfo;
    private List<CommunityNewsCommentInfo> mCommentList;
    /**
     * Next page to request: reset to 1 on refresh and advanced only after a full page arrives.
     */
    private int mPage = 1;

    @Override
    protected void initData() {
        super.initData();
        mNewsId = getIntent().getStringExtra(KEY_NEWS_ID);
        mCommentInfo = getIntent().getParcelableExtra(KEY_COMMENT_INFO);

        mCommentList = new ArrayList<>();
        // The adapter is given the same list instance, so filling mCommentList and calling
        // notifyDataSetChanged is how the rows change.
        mCommentAdapter = new CommunityNewsCommentListAdapter(this, getLocalUserId(), mCommentList);
        mCommentAdapter.setListClick(listClick);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_community_news_comment_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvDatetime = findViewById(R.id.tv_datetime);
        tvContent = findViewById(R.id.tv_content);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvCommentList = findViewById(R.id.rv_comment_list);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Refresh restarts at page 1, while load-more continues from whatever page mPage points
        // at.
        mRefreshLayout.setOnRefreshListener((refreshLayout) -> getCommentList(true));
        mRefreshLayout.setOnLoadMoreListener((refreshLayout) -> getCommentList(false));
        // With auto load-more off, the next page is fetched only when the user pulls the footer.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Content input is blocked while a request runs, so the list cannot be tapped while it is
        // being cleared and refilled.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvCommentList.setLayoutManager(new LinearLayoutManager(this));
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .paddingLeft(8)
                .paddingRight(8)
                .color(Color.parseColor("#33939599")));
        rvCommentList.setAdapter(mCommentAdapter);
        rvCommentList.setOnTouchListener(mListTouch);

        // The header, the send listener and the first load are set up only when a parent comment
        // was passed; without one the header stays blank and tapping send does nothing.
        if (mCommentInfo != null) {
            String commentUserAvatar = mCommentInfo.getCommentUserAvatar();
            String commentUserNickname = mCommentInfo.getCommentUserNickname();
            String commentDatetime = mCommentInfo.getFriendlyDatetime();
            String content = mCommentInfo.getContent();

            ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, commentUserAvatar);
            tvName.setText(commentUserNickname);
            tvDatetime.setText(commentDatetime);
            tvContent.setText(content);
            tvSend.setOnClickListener(mClick);
            mRefreshLayout.autoRefresh();
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("留言详情");
    }

    /**
     * Fetches one page of replies to mCommentInfo's id and merges it into mCommentList; isRefresh
     * true starts over at page 1. lastId is always sent empty, so paging relies on the page number
     * alone.
     */
    private void getCommentList(boolean isRefresh) {
        if (isRefresh) {
            mPage = 1;
        }

        String accessToken = getAccessToken();
        String uid = getLocalUserId();
        String newsId = mNewsId;
        String commentId = mCommentInfo.getId();
        String lastId = "";
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);
        ServiceClient.getService()
                .getCommunityNewsCommentList(accessToken, uid, newsId, commentId, lastId, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<CommunityNewsCommentInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<CommunityNewsCommentInfo>> result) {
                        // A page-1 result replaces the old rows and re-enables load-more, which an
                        // earlier short page may have switched off.
                        if (mPage == 1) {
                            mCommentList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        ListData<CommunityNewsCommentInfo> listData = result.getResult();
                        if (listData != null) {
                            List<CommunityNewsCommentInfo> list = listData.getList();
                            if (list != null && !list.isEmpty()) {
                                mCommentList.addAll(list);
                                // Example with PAGE_SIZE 10: page 1 returns 10 rows, so mPage
                                // becomes 2; page 2 returns 4, which are appended, load-more is
                                // closed and mPage stays 2.
                                if (list.size() < PAGE_SIZE) {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    mPage++;
                                }
                            } else {
                                // An empty list and a missing result both count as the end of the
                                // data.
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        mCommentAdapter.notifyDataSetChanged();
                        // Both finish calls are made because the same callback serves a refresh
                        // and a load-more, and only one of them is running.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        // On failure the list and mPage are left as they were, so pulling again
                        // asks for the same page.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Posts etContent as a reply to the parent comment. TextUtils.isEmpty rejects only an empty
     * string, so text made only of spaces is still sent.
     */
    private void doSendComment() {
        final String contentStr = etContent.getText().toString();
        if (TextUtils.isEmpty(contentStr)) {
            ToastMaster.show("请输入留言");
            return;
        }

        hideKeyboard();
        showProgress("提交中...");
        String accessToken = getAccessToken();
        String uid = getLocalUserId();
        String newsId = mNewsId;
        // The parent comment's id is what makes this a reply in its thread rather than a top-level
        // comment on the news item.
        String commentId = mCommentInfo.getId();
        final String content = contentStr;
        ServiceClient.getService()
                .doCommunityNewsComment(accessToken, uid, newsId, commentId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        etContent.setText("");
                        // RESULT_OK tells the caller that a reply was posted; autoRefresh then
                        // reloads from page 1 so the new reply appears.
                        setResult(RESULT_OK);
                        ToastMaster.show("提交成功");
                        mRefreshLayout.autoRefresh();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * The server deletes by id, then the row is removed locally by its position and the list is
     * reloaded from page 1 so later pages stay aligned with the server.
     */
    private void deleteComment(final int position, CommunityNewsCommentInfo commentInfo) {
        hideKeyboard();
        showProgress("删除中...");
        String accessToken = getAccessToken();
        String uid = getLocalUserId();
        String commentId = commentInfo.getId();
        ServiceClient.getService()
                .deleteCommunityComment(accessToken, uid, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<String>>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("删除成功");
                        // The row at the tapped position is removed at once, before the reload
                        // replaces the whole list.
                        mCommentAdapter.removeItemByPosition(position);
                        mRefreshLayout.autoRefresh();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Shared by the toolbar back button and the send button, told apart by view id.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back: {
                    onBackPressed();
                    break;
                }
                case R.id.tv_send: {
                    doSendComment();
                    break;
                }
            }
        }
    };

    private final View.OnTouchListener mListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // hide keyboard
            hideKeyboard();
            // Any touch that reaches the list closes the keyboard, and the event is passed on to
            // the list.
            return false;
        }
    };

    /**
     * The adapter reports a tag and a row position; tag 0 asks for confirmation before deleting
     * that row, and any other tag is ignored.
     */
    private final IOnListClickListener listClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tag, int position) {
            switch (tag) {
                case 0: {
                    final TipsAlertDialog dialog = new TipsAlertDialog(CommunityNewsCommentDetailActivity.this);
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
                            // The comment is looked up by position only when the user confirms,
                            // and that same position is used later to remove the row.
                            deleteComment(position, mCommentAdapter.getItemByPosition(position));
                        }
                    });
                    dialog.show();
                    break;
                }
            }
        }
    };
}
