/*
 * Shows one tab of a paged community news feed, chosen by the type name passed to newInstance as
 * "同城", "热门" or "关注". initData reads the arguments and builds the adapter over the shared
 * mNewsList, and initView wires the SmartRefreshLayout and starts the first automatic refresh.
 * Pull-down resets mPage to 1 and pull-up keeps it; both go through refreshDate, which picks one
 * of three paged requests whose main-thread result is merged by setNewsList. Row callbacks open
 * detail screens, menus, reports or follow toggles, and delete, hide and some follow results
 * reload from page 1. Tab instances coordinate through RefreshCommunityEvent on EventBus,
 * registered in initData and unregistered in onDestroy.
 */
package com.elbevan.app.ui.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.RefreshCommunityEvent;
import com.elbevan.app.model.CommunityNewsInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CommunityNewsListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.widget.popupwindow.CommunityNewsMenuPopupWindow;
import com.elbevan.app.widget.popupwindow.DataListSelectPopupWindow;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社区 -- 同城/热门/关注 列表界面
 */
public class CommunityListFragment extends BaseFragment {

    /**
     * Argument bundle keys, written in newInstance and read back in initData.
     */
    private static final String KEY_TYPE_NAME = "key_type_name";
    private static final String KEY_LONGITUDE = "key_longitude";
    private static final String KEY_LATITUDE = "key_latitude";

    /**
     * Sent to the server as the page size and also used as the end-of-data threshold: a page
     * holding fewer items than this is treated as the last one.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Next 1-based page to request; refreshes set it to 1, and setNewsList advances it only after
     * a full page arrives.
     */
    private int mPage = 1;
    /**
     * Selects the endpoint in refreshDate and the follow rules in doAttentionOrCancel; a value
     * other than the three literals loads nothing.
     */
    private String mTypeName;
    private double mLongitude;
    private double mLatitude;
    /**
     * Same list instance the adapter renders, so positions reported by adapter callbacks index
     * directly into it.
     */
    private List<CommunityNewsInfo> mNewsList;
    private CommunityNewsListAdapter mNewsAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvNewsList;

    /**
     * Created on first use and reused for every row; each showing installs a fresh click listener.
     */
    private CommunityNewsMenuPopupWindow mMenuPopupWindow;

    /**
     * Positions 0 to 5 become report types "1" to "6" in showReportMenuPopupWindow; the last entry
     * only dismisses the popup.
     */
    private static final String[] REPORT_MENU = {"垃圾营销", "有害信息", "违法信息", "淫秽色情", "人身攻击", "其他", "取消"};
    /**
     * When either screen started with these codes returns RESULT_OK, onActivityResult triggers a
     * refresh.
     */
    private static final int REQUEST_CODE_DETAIL = 100;
    private static final int REQUEST_CODE_USER_DETAIL = 101;
    /**
     * Filled from REPORT_MENU in initData and handed to each report popup.
     */
    private List<String> mReportMenuList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_list;
    }

    /**
     * Row "more" button: the inverse of isAttention is passed as the isDel flag for the menu.
     */
    private CommunityNewsListAdapter.Listener mNewsListener = new CommunityNewsListAdapter.Listener() {
        @Override
        public void clickMore(int position, View view, boolean isAttention) {
            showMenuPopupWindow(view, position, !isAttention);
        }
    };


    /**
     * Row and tag clicks from the adapter; the position variants read mNewsList at the reported
     * index.
     */
    private IOnListClickListener mNewsClick = new OnListClickListener() {

        @Override
        public void onItemClick(int position) {
            String newsId = mNewsList.get(position).getId();
            CommunityNewsDetailActivity.show(mActivity, CommunityListFragment.this, REQUEST_CODE_DETAIL, newsId);
        }

        @Override
        public void onTagClick(int type, View anchor, int position) {
            // Tag type 0 opens the author's home page, 1 opens the menu with isDel true, 2 toggles
            // following the author; any other type is ignored.
            if (type == 0) {
                String userId = mNewsList.get(position).getUser().getId();
                PersonalHomePageActivity.show(mActivity, CommunityListFragment.this, REQUEST_CODE_USER_DETAIL, userId);
            } else if (1 == type) {
                showMenuPopupWindow(anchor, position, true);
            } else if (2 == type) {
                doAttentionOrCancel(position);
            }
        }

        // String payloads only show a placeholder toast, CommunityNewsInfo payloads open the
        // detail screen like a row click, and anything else is ignored.
        @Override
        public void onItemClick(Object data) {
            if (data instanceof String){
                ToastMaster.show("功能模块开发中...");
                return;
            }
            if (data instanceof CommunityNewsInfo) {
                CommunityNewsInfo info = (CommunityNewsInfo) data;
                String newsId = info.getId();
                CommunityNewsDetailActivity.show(mActivity, CommunityListFragment.this, REQUEST_CODE_DETAIL, newsId);

            }
        }
    };

    /**
     * Pull-down restarts at page 1 so setNewsList replaces the list instead of appending.
     */
    private OnRefreshListener mRefresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            mPage = 1;
            refreshDate();
        }

    };

    /**
     * Leaves mPage as setNewsList advanced it, so the next page is fetched and appended.
     */
    private OnLoadMoreListener mLoadMore = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            refreshDate();
        }
    };

    /**
     * Posted by another tab's instance naming the tab that must reload; the case-insensitive match
     * limits the reload to that tab. Delivered on the main thread because the reload ends up
     * touching views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCommunityEvent event) {
        if (event.getTypeName().equalsIgnoreCase(mTypeName)) {
            mPage = 1;
            refreshDate();
        }
    }


    /**
     * Values go into the argument bundle rather than fields, so Android restores them when it
     * recreates the fragment.
     */
    public static CommunityListFragment newInstance(String typeName, double longitude, double latitude) {

        CommunityListFragment fragment = new CommunityListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE_NAME, typeName);
        args.putDouble(KEY_LONGITUDE, longitude);
        args.putDouble(KEY_LATITUDE, latitude);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initData() {
        super.initData();
        // Paired with unregister in onDestroy; events posted before this registration are not
        // received.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // Without arguments mTypeName stays null and both coordinates stay 0.
        if (bundle != null) {
            mTypeName = bundle.getString(KEY_TYPE_NAME);
            mLongitude = bundle.getDouble(KEY_LONGITUDE, 0);
            mLatitude = bundle.getDouble(KEY_LATITUDE, 0);
        }
        //初始化列表
        mNewsList = new ArrayList<>();
        // Adapter is built here so initView can attach it; it receives the current user id and the
        // list by reference.
        mNewsAdapter = new CommunityNewsListAdapter(mActivity, mNewsList, getUserId());
        //是关注界面
        mNewsAdapter.setIsAttention("关注".equals(mTypeName));
        // The coordinates passed here are the ones also sent with the "同城" request.
        mNewsAdapter.setCoordinate(mLongitude, mLatitude);
        mNewsAdapter.setListClick(mNewsClick);
        mNewsAdapter.setmListener(mNewsListener);
        mReportMenuList = new ArrayList<>();
        mReportMenuList.addAll(Arrays.asList(REPORT_MENU));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        rvNewsList = mFragmentView.findViewById(R.id.rv_news_list);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setOnLoadMoreListener(mLoadMore);
        // The next page loads only when the user pulls up; content is disabled during both refresh
        // and load, blocking row taps while a request is in flight.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvNewsList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvNewsList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .color(Color.parseColor("#33939599")));
        rvNewsList.setAdapter(mNewsAdapter);

        // Starts the first load only when the list is empty, so a recreated view that still holds
        // items is not refetched.
        if (mNewsList.isEmpty()) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * The listener captures this row's position and replaces the previous one; every branch
     * dismisses the popup after acting.
     */
    private void showMenuPopupWindow(View view, int position, boolean isDel) {
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new CommunityNewsMenuPopupWindow(mActivity);
        }
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.tv_share:
                    //分享
                    showSharePopupWindow(position);
                    break;
                case R.id.tv_not_interest:
                    //不感兴趣
                    doHideNews(position);
                    break;
                case R.id.tv_report:
                    //举报
                    showReportMenuPopupWindow(position);
                    break;
                case R.id.tv_del:
                    //删除
                    doDelNews(position);
            }
            mMenuPopupWindow.dismiss();
        };
        // The isDel flag is applied before the popup is shown.
        mMenuPopupWindow.updatePopupWindow(isDel);
        mMenuPopupWindow.setClick(listener);
        mMenuPopupWindow.showAsDropDown(view);
    }

    /**
     * Shares the author's nickname as title and the post content as description, either to a
     * WeChat chat or to the timeline; other clicks only dismiss the dialog.
     */
    private void showSharePopupWindow(int position) {
        //微信分享
        CommunityNewsInfo info = mNewsList.get(position);
        String nickName = info.getNewsUserNickname();
        String url = "http://share.example:8888/app/share.html";
        String content = info.getContent();
        WechatShareDialog dialog = new WechatShareDialog(mActivity);
        dialog.setClick(v -> {
            switch (v.getId()) {
                case R.id.tv_wechat:
                    //微信好友
                    WXApiHelper.get().doShareUrlToWeChat(nickName, content, url, getActivity());
                    break;
                case R.id.tv_timeline:
                    //微信朋友圈
                    WXApiHelper.get().doShareUrlToTimeline(nickName, content, url, getActivity());
                    break;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The news item is captured before the popup opens, so the report targets the row that was
     * tapped.
     */
    private void showReportMenuPopupWindow(int position) {
        CommunityNewsInfo newsInfo = mNewsList.get(position);
        DataListSelectPopupWindow popupWindow = new DataListSelectPopupWindow(mActivity);
        popupWindow.setDataList(mReportMenuList);
        popupWindow.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Menu index plus one gives the report type, e.g. index 2 sends "3".
                        String reportType = String.valueOf(position + 1);
                        doReportNews(newsInfo, reportType);
                        break;
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(rvNewsList);
    }

    /**
     * For page 1 the list is cleared, scrolled to the top and the no-more-data state re-enabled
     * before the result is inspected, so an empty first page leaves an empty list. A full page
     * advances mPage; a short, empty or missing page marks the footer as finished. Example: page 1
     * returns 10 items and mPage becomes 2; page 2 returns 4 items, which are appended while mPage
     * stays 2.
     */
    private void setNewsList(ServiceResult<ListData<CommunityNewsInfo>> result) {
        if (mPage == 1) {
            rvNewsList.scrollToPosition(0);
            mNewsList.clear();
            //刷新重新开启无更多内容
            mRefreshLayout.setNoMoreData(false);
        }

        ListData<CommunityNewsInfo> data = result.getResult();
        if (data != null) {
            List<CommunityNewsInfo> list = data.getList();
            if (list != null && !list.isEmpty()) {

                mNewsList.addAll(list);
                if (list.size() >= PAGE_SIZE) {
                    mPage++;
                } else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }

        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        mNewsAdapter.notifyDataSetChanged();
    }

    //获取热门圈子内容
    private void getHotNewsList() {
        // Network work runs on the io scheduler and callbacks on the main thread, because
        // setNewsList updates views. Both outcomes stop both indicators, since the same call
        // serves refresh and load-more.
        String token = getAccessToken();
        String userId = getUserId();
        String pageSize = String.valueOf(PAGE_SIZE);
        String page = String.valueOf(mPage);
        ServiceClient.getService()
                .getCommunityHotNewsList(token, userId, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<CommunityNewsInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<CommunityNewsInfo>> result) {
                        setNewsList(result);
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

    //获取关注界面内容
    private void getAttentionNewsList() {
        // Same flow as the hot list with the followed-authors endpoint; doAttentionOrCancel also
        // calls it directly after setting page 1.
        String token = getAccessToken();
        String userId = getUserId();
        String pageSize = String.valueOf(PAGE_SIZE);
        String page = String.valueOf(mPage);
        ServiceClient.getService()
                .getCommunityAttentionNewsList(token, userId, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<CommunityNewsInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<CommunityNewsInfo>> result) {
                        setNewsList(result);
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

    //获取同城界面内容
    private void getCommunityNewsList() {
        // Adds the coordinates as strings; when no arguments were given they are sent as 0.
        String token = getAccessToken();
        String userId = getUserId();
        String pageSize = String.valueOf(PAGE_SIZE);
        String page = String.valueOf(mPage);
        ServiceClient.getService().getCommunityCityNewsList(token, userId, page, pageSize, String.valueOf(mLongitude), String.valueOf(mLatitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<CommunityNewsInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<CommunityNewsInfo>> result) {
                        setNewsList(result);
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

    //删除动态
    private void doDelNews(int position) {
        // On success the whole list reloads from page 1 instead of removing the row locally; the
        // progress dialog is hidden on both outcomes.
        showProgress("提交中...");
        String token = getAccessToken();
        String newsId = mNewsList.get(position).getId();
        ServiceClient.getService().delCommunityNews(token, newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        mPage = 1;
                        refreshDate();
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

    //不感兴趣
    private void doHideNews(int position) {
        // Same pattern as delete: the hidden post disappears through a full reload from page 1.
        showProgress("提交中...");
        String token = getAccessToken();
        String userId = getUserId();
        String newsId = mNewsList.get(position).getId();
        ServiceClient.getService().doHideCommunityNews(token, userId, newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        mPage = 1;
                        refreshDate();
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

    //举报
    private void doReportNews(CommunityNewsInfo info, String reportType) {
        // Sends the post id, its author id, the reporting user id and the report type; the list is
        // not reloaded.
        showProgress("提交中...");
        String token = getAccessToken();
        String userId = getUserId();
        String newsId = info.getId();
        String newsUserId = info.getNewsUserId();
        ServiceClient.getService().doCommunityNewsReport(token, newsId, newsUserId,
                userId, reportType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("举报成功");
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
     * For the host screen; needs initView to have run, because mRefreshLayout is assigned there.
     */
    public void doRefresh() {
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; other result codes leave the list untouched.
        if (-1 == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_DETAIL:
                    //刷新
                    mRefreshLayout.autoRefresh();
                    break;
                case REQUEST_CODE_USER_DETAIL:
                    //刷新
                    mRefreshLayout.autoRefresh();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Callers must set mPage first, to 1 for a refresh and unchanged for load-more.
     */
    private void refreshDate() {

        switch (mTypeName) {
            case "同城":
                getCommunityNewsList();
                break;
            case "热门":
                getHotNewsList();
                break;
            case "关注":
                getAttentionNewsList();
                break;
            default:
                break;
        }

    }

    //关注或者取消关注
    private void doAttentionOrCancel(int position) {
        // On the "关注" tab the request is always a cancel; elsewhere a followed author is
        // unfollowed and an unfollowed one followed.
        CommunityNewsInfo newsInfo = mNewsList.get(position);
        showProgress("请求中...");
        String token = getAccessToken();
        String userId = getUserId();
        String toUserId = newsInfo.getNewsUserId();
        Observable<ServiceResult> observable;
        //未关注且不是关注界面时关注,否则取消关注
        if (!newsInfo.isFollow() && !"关注".equals(mTypeName)) {
            observable = ServiceClient.getService().doAttention(token, userId, toUserId);
        } else {
            observable = ServiceClient.getService().doCancelAttention(token, userId, toUserId);
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        // "同城" only flips flags locally; "热门" also tells the "关注" tab to reload;
                        // "关注" reloads itself from page 1 and tells the "热门" tab to reload.
                        switch (mTypeName) {
                            case "同城":
                                notifyAttentionAdapter(newsInfo);
                                break;
                            case "热门":
                                //热门界面关注后通知关注界面刷新
                                notifyAttentionAdapter(newsInfo);
                                EventBus.getDefault().post(new RefreshCommunityEvent("关注"));
                                break;
                            case "关注":
                                mPage = 1;
                                getAttentionNewsList();
                                //关注界面取消关注后通知热门界面刷新
                                EventBus.getDefault().post(new RefreshCommunityEvent("热门"));
                                break;
                            default:
                                break;
                        }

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
     * The flag is read once from the tapped item before the loop, and every row by the same author
     * gets its inverse, including the tapped one. Example: three posts by one author all
     * unfollowed become followed. An empty author id changes nothing and skips the adapter notify.
     */
    private void notifyAttentionAdapter(CommunityNewsInfo newsInfo) {
        String userId = newsInfo.getNewsUserId();
        boolean isAttention = newsInfo.isFollow();
        if (!TextUtils.isEmpty(userId)) {
            for (CommunityNewsInfo info : mNewsList) {
                if (!TextUtils.isEmpty(info.getNewsUserId())) {
                    if (userId.equals(info.getNewsUserId())) {
                        info.setFollow(!isAttention);
                    }
                }
            }
            mNewsAdapter.notifyDataSetChanged();
        }
    }
}
