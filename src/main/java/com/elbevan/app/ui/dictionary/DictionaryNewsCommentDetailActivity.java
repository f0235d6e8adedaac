/*
 * Shows one comment as a header, then a paged list of the comments sent with that comment's id as
 * their target, and lets the user post a new one under it or delete a listed one. The
 * pull-to-refresh layout drives loading: its refresh and load-more gestures both call
 * getCommentList, which shares mPage and mCommentList with the adapter. Sending or deleting
 * reloads the list from page 1 by triggering a refresh. A successful send also sets RESULT_OK so
 * the screen that opened this one can reload.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

public class DictionaryNewsCommentDetailActivity extends BaseActivity {

    /**
     * Intent extra keys written by show and read back in initData.
     */
    private static final String KEY_NEWS_ID = "key_news_id";
    private static final String KEY_COMMENT_INFO = "key_comment_info";

    /**
     * A response with fewer items than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 10;

    private String mNewsId;
    /**
     * Next page to request, starting at 1. A refresh resets it, and it advances only after a full
     * page arrives.
     */
    private int mPage = 1;
    /**
     * The comment shown in the header. It stays null if the extra was missing, and then the
     * header, send button and first load are all skipped.
     */
    private DictionaryNewsCommentInfo mCommentInfo;

    private DictionaryNewsCommentListAdapter mCommentAdapter;
    /**
     * The adapter is built on this same list instance, so clearing or adding here and then calling
     * notifyDataSetChanged is how the rows change.
     */
    private List<DictionaryNewsCommentInfo> mCommentList;

    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvDatetime;
    private TextView tvContent;
    private EditText etContent;
    private TextView tvSend;

    private RecyclerView rvCommentList;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Started for a result, so the caller's onActivityResult sees the RESULT_OK that a successful
     * send sets.
     */
    public static void show(Activity activity, int requestCode, String newsId, DictionaryNewsCommentInfo info) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryNewsCommentDetailActivity.class);
        intent.putExtra(KEY_NEWS_ID, newsId);
        intent.putExtra(KEY_COMMENT_INFO, info);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        super.initData();

        mNewsId = this.getIntent().getStringExtra(KEY_NEWS_ID);
        mCommentInfo = getIntent().getParcelableExtra(KEY_COMMENT_INFO);

        mCommentList = new ArrayList<>();
        mCommentAdapter = new DictionaryNewsCommentListAdapter(this, getLocalUserId(), mCommentList);
        mCommentAdapter.setListClick(listClick);
        mCommentAdapter.setIsNewsComment(false);
    }

    /**
     * 初始化视图
     */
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
        // Both gestures share one loader; the flag only decides whether the page counter is reset
        // to 1.
        mRefreshLayout.setOnRefreshListener(layout -> getCommentList(true));
        mRefreshLayout.setOnLoadMoreListener(layout -> getCommentList(false));
        // The next page loads only on an explicit pull-up, not when the list is scrolled to its
        // end.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // The content is blocked while a request is in flight, so rows can't be clicked while
        // mCommentList is cleared and refilled.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvCommentList.setLayoutManager(new LinearLayoutManager(this));
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1).paddingLeft(8).paddingRight(8).color(Color.parseColor("#33939599")));
        rvCommentList.setAdapter(mCommentAdapter);
        rvCommentList.setOnTouchListener(mListTouch);

        if (null != mCommentInfo) {
            String avatar = mCommentInfo.getUserAvatar();
            String name = mCommentInfo.getUserNickName();
            String datetime = mCommentInfo.getFriendlyDatetime();
            String content = mCommentInfo.getContent();

            ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, avatar);
            tvName.setText(name);
            tvDatetime.setText(datetime);
            tvContent.setText(content);

            tvSend.setOnClickListener(mClick);

            // This runs the refresh listener, which calls getCommentList(true) for the first page.
            mRefreshLayout.autoRefresh();
        }
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("留言详情");
    }

    /**
     * One listener serves the toolbar back button and the send button and picks the action by view
     * id.
     */
    private final View.OnClickListener mClick = v -> {
        int id = v.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        } else if (id == R.id.tv_send) {
            doSendComment();
        }
    };

    /**
     * Any touch on the list hides the keyboard. Returning false leaves the event for the list's own
     * handling.
     */
    private final View.OnTouchListener mListTouch = (v, event) -> {
        hideKeyboard();
        return false;
    };

    /**
     * Requests page mPage of comments targeting the header comment, then merges them on the main
     * thread. A refresh forces page 1, and a load-more reuses whatever mPage the last full page
     * left.
     */
    private void getCommentList(boolean isRefresh) {
        if (isRefresh) {
            mPage = 1;
        }

        String token = getAccessToken();
        String userId = getLocalUserId();
        // The header comment's id is sent as the target, where the list screen sends an empty
        // string.
        String targetId = mCommentInfo.getId();
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);
        ServiceClient.getService().getDictionaryNewsCommentList(
                        token, userId, mNewsId, targetId, "", page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<DictionaryNewsCommentInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<DictionaryNewsCommentInfo>> result) {
                        // Page 1 means this is a refresh result. Old rows are dropped and the
                        // no-more-data state is cleared, so pull-up works again after an earlier
                        // last page.
                        if (mPage == 1) {
                            mCommentList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }

                        ListData<DictionaryNewsCommentInfo> listData = result.getResult();
                        if (listData != null) {
                            List<DictionaryNewsCommentInfo> list = listData.getList();
                            if (null != list && !list.isEmpty()) {
                                mCommentList.addAll(list);
                                // With PAGE_SIZE 10, a response of 10 items moves mPage from 1 to
                                // 2 for the next pull-up. A response of 4 items leaves mPage
                                // unchanged and marks the end of the list.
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
                        // One callback serves both gestures, so both the refresh and the load-more
                        // indicators are closed whichever one started the request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);

                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Posts the typed text as a comment targeting the header comment. On success it clears the
     * input and reloads from page 1.
     */
    private void doSendComment() {
        String content = etContent.getText().toString();
        // Only an empty field is rejected; text made only of spaces is sent as typed.
        if (TextUtils.isEmpty(content)) {
            ToastMaster.show("请输入留言");
            return;
        }

        hideKeyboard();

        showProgress("提交中...");

        String token = getAccessToken();
        String userId = getLocalUserId();
        String targetId = mCommentInfo.getId();
        ServiceClient.getService().doDictionaryNewsComment(
                        token, userId, mNewsId, targetId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        etContent.setText("");

                        // This lets the list screen refresh once this screen closes, because it
                        // reloads only on RESULT_OK for its detail request code.
                        setResult(RESULT_OK);

                        ToastMaster.show("提交成功");
                        // Reloads from page 1 so the new comment shows up in its server order.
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
     * Removes the row at position as soon as the server accepts, then refreshes from page 1 to
     * resync paging. position is the one captured when the delete tag was tapped.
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
     * Only the delete tag (type 0) is handled, and it acts only after the user confirms in a
     * dialog. Row clicks fall through to the base listener.
     */
    OnListClickListener listClick = new OnListClickListener() {
        @Override
        public void onTagClick(int type, final int position) {
            // type 0: delete button
            if (type == 0) {
                final TipsAlertDialog dialog = new TipsAlertDialog(DictionaryNewsCommentDetailActivity.this);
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

                        // The item is read from the adapter when the user confirms, not when the
                        // dialog opens.
                        deleteComment(position, mCommentAdapter.getItemByPosition(position));
                    }
                });

                dialog.show();
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_news_comment_detail;
    }

}
