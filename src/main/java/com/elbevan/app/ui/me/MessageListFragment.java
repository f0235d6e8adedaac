/*
 * Shows one type of the user's messages as a paged list, with the type id passed in through the
 * fragment arguments by newInstance. Pull-to-refresh and pull-up load-more both go to
 * getMessageList, which asks ServiceClient for page mPage, appends the rows to the list the
 * adapter shares, and moves mPage forward only when a full page comes back. Each reply also writes
 * the unread counts into the host MyMessageActivity's type list and redraws its type adapter. A
 * tag click on a row asks for confirmation, deletes the message on the server, drops the row and
 * reloads from page 1.
 */
package com.elbevan.app.ui.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.MessageInfo;
import com.elbevan.app.model.MessageTypeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.MessageListAdapter;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.sport.DateSportInviteActivity;
import com.elbevan.app.ui.sport.TeamSportInviteActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.TipsAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment {

    private static final String KEY_TYPE_ID = "key_type_id";
    /**
     * Used both as the page size sent to the server and as the row count that marks a full page,
     * so a shorter reply means no more data.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView rvMessageList;
    private SmartRefreshLayout mRefreshLayout;

    private List<MessageInfo> mMessageList;
    private MessageListAdapter mMessageAdapter;
    /**
     * One-based number of the next page to request: set back to 1 on refresh and raised only after
     * a full page arrives.
     */
    private int mPage = 1;
    /**
     * Stays null when the fragment was created without arguments.
     */
    private String mTypeId;

    /**
     * Row taps do nothing; any tag click, whatever its type, opens the delete confirmation for
     * that position.
     */
    private IOnListClickListener mMessageClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
        }

        @Override
        public void onTagClick(int type, final int position) {
            final TipsAlertDialog dialog = new TipsAlertDialog(getActivity());
            dialog.setMessage("确定删除该消息？");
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
                    // The row is looked up only when the user confirms, using the position
                    // captured at click time.
                    deleteMessage(position, mMessageAdapter.getItemByPosition(position));
                }
            });
            dialog.show();
        }
    };

    public static MessageListFragment newInstance(String typeId) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE_ID, typeId);
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            mTypeId = args.getString(KEY_TYPE_ID);
        }
        mMessageList = new ArrayList<>();
        mMessageAdapter = new MessageListAdapter(mActivity, mMessageList);
        mMessageAdapter.setListClick(mMessageClick);
        // Invite rows open the matching invite screen with the id the adapter passes back.
        mMessageAdapter.setmListener(new MessageListAdapter.Listener() {
            @Override
            public void gotoTeamSportInvitePage(String id) {
                TeamSportInviteActivity.show(mActivity, id);
            }

            @Override
            public void gotoDateSportInvitePage(String id) {
                DateSportInviteActivity.show(mActivity, id);
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        rvMessageList = mFragmentView.findViewById(R.id.rv_message_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        // A refresh restarts at page 1, while load-more asks for the current mPage, which already
        // points past the last full page.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getMessageList(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getMessageList(false));
        // Load-more fires only when the user pulls the footer, not when the list is scrolled to
        // the end.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Blocking the content during a request stops row taps, such as deletes, from acting on a
        // list that is about to be cleared or appended.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvMessageList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvMessageList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .paddingLeft(64)
                .color(Color.parseColor("#33939599")));
        rvMessageList.setAdapter(mMessageAdapter);
    }

    /**
     * 获取消息列表
     */
    private void getMessageList(final boolean refresh) {
        if (refresh) {
            mPage = 1;
        }
        String accessToken = getAccessToken();
        String userId = getUserId();
        String page = String.valueOf(mPage);
        String size = String.valueOf(PAGE_SIZE);
        // The host must be MyMessageActivity, since its type list and type adapter are used in the
        // reply; the cast is made before the request is sent.
        final MyMessageActivity parentActivity = (MyMessageActivity) getActivity();
        ServiceClient.getService().getMessageList(accessToken, userId, mTypeId, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<MessageInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<MessageInfo>> result) {
                        // mPage is still 1 only for a first-page reply, so the old rows are
                        // cleared and the footer's no-more-data state is reset for the new load.
                        if (mPage == 1) {
                            mMessageList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }

                        ListData<MessageInfo> listData = result.getResult();
                        if (listData != null) {
                            // 消息未读取数量
                            MessageTypeInfo.setUnreadNum(listData.getSystemUnread(),
                                    listData.getCourseUnread(), parentActivity.getmTypeList());
                            parentActivity.getmTypeAdapter().notifyDataSetChanged();

                        }
                        // With a page size of 10, a first reply with 10 rows moves mPage to 2; a
                        // load-more that returns 4 rows appends them, keeps mPage at 2 and shows
                        // no more data.
                        if (listData != null) {
                            List<MessageInfo> requestList = listData.getList();
                            if (requestList == null || requestList.isEmpty()) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mMessageList.addAll(requestList);

                                if (requestList.size() >= PAGE_SIZE) {
                                    mPage++;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        mMessageAdapter.notifyDataSetChanged();
                        // Refresh and load-more share this callback, so both indicators are
                        // finished whichever one started the request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    // mPage is left unchanged on failure, so the next pull asks for the same page
                    // again.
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
     * Deletes by send id alone and reloads the list from the first page on success.
     */
    private void deleteMessage(String sendId) {
        String accessToken = getAccessToken();
        ServiceClient.getService().deleteMessage(accessToken, sendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("删除成功");
                        refresh();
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
     * Reloads from page 1 by calling the loader directly rather than through the refresh layout's
     * header animation.
     */
    public void refresh() {
        getMessageList(true);
    }

    /**
     * Loads only when nothing is shown yet, so coming back to the screen keeps the pages already
     * loaded.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mMessageList.isEmpty()) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The view check skips the reload when the fragment is shown before its layout has been
        // built.
        if (!hidden && mFragmentView != null) {
            if (mMessageList.isEmpty()) {
                mRefreshLayout.autoRefresh();
            }
        }
    }

    /**
     * 删除消息
     */
    private void deleteMessage(final int position, final MessageInfo info) {
        // Shows a progress dialog until the request ends; the success and error paths both hide
        // it.
        hideKeyboard();
        showProgress("删除中...");
        String accessToken = getAccessToken();
        ServiceClient.getService().deleteMessage(accessToken, info.getSendId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("删除成功");
                        // The row is removed at once so it disappears before the reload from page
                        // 1 replaces the list.
                        mMessageAdapter.removeItemByPosition(position);
                        refresh();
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
}
