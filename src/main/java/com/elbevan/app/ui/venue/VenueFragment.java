/*
 * Builds the venue home screen: a title bar that cross-fades on scroll, a pull-to-refresh
 * container, a grid of sport tabs, an image banner, an auto-scrolling message list, a horizontal
 * grid of recommended courses and a horizontal strip of recommended stores. initData creates the
 * backing lists and adapters, and initView binds them to the layout's views and then triggers a
 * refresh. The refresh listener fires four independent network requests, and their main-thread
 * callbacks clear and refill those same list instances in place. One periodic task scrolls the
 * message list; it is stopped before each message reload, restarted after messages arrive, and
 * stopped when the view is destroyed. Opening the store or course list screens first checks that
 * location services are on, and otherwise shows a dialog leading to the system location settings.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.listener.MyBannerListener;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportMessageInfo;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.TabInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.StorePhotoListAdapter;
import com.elbevan.app.ui.adapter.TabAdatper;
import com.elbevan.app.ui.adapter.VenueCourseListAdapter;
import com.elbevan.app.ui.adapter.VenueMessageListAdapter;
import com.elbevan.app.ui.main.BindingPhoneActivity;
import com.elbevan.app.utils.LocationUtils;
import com.elbevan.app.utils.ThreadPoolUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.DefaultAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 用途：场馆Fragment
 */
public class VenueFragment extends BaseFragment {
    /**
     * The title image and title text are cross-faded by the scroll listener, so that as one
     * appears the other disappears.
     */
    private ImageView ivTitle;

    private TextView tvTitle;
    /** 底部刷新、加载控件 */
    private SmartRefreshLayout mRefreshLayout;

    /** 滚动布局 */
    private NestedScrollView mScrollView;

    /** 功能模块列表 */
    private RecyclerView rvTabList;
    /**
     * Tab items come from TabInfo.createSportTab(); the tab click handler uses only the clicked
     * position, not the item's content, to choose a store type.
     */
    private List<TabInfo> mTabList;
    private TabAdatper mTabAdapter;

    /** Banner轮播图 */
    private Banner mBanner;
    /**
     * The banner click listener reads items from this list by position, so it must hold the same
     * items, in the same order, as those given to the banner.
     */
    private List<BannerInfo> mBannerList;

    /** 消息列表 */
    private RecyclerView rvMessageList;
    /**
     * The adapter is given this list instance, so reloads clear and refill it in place and then
     * call notifyDataSetChanged instead of replacing it.
     */
    private List<SportMessageInfo> mMessageList;
    private VenueMessageListAdapter mMessageAdapter;
    /**
     * Kept as a field because the auto-scroll task calls scrollToPositionWithOffset on it
     * directly.
     */
    private LinearLayoutManager mLayoutManager;

    /** 推荐课程列表 */
    private TextView tvAllCourse;
    private RecyclerView rvCourseList;
    /**
     * Like the other section lists, this instance is shared with its adapter and with the click
     * listener that reads items by position.
     */
    private List<CoursePlanInfo> mCourseList;
    private VenueCourseListAdapter mCourseAdapter;

    /** 门店列表 */
    private TextView tvAllStore;
    private RecyclerView rvStoreList;
    private List<StoreInfo> mStoreList;
    private StorePhotoListAdapter mStoreAdapter;

    /**
     * Number of message rows treated as one screen; the list auto-scrolls only when it holds more
     * than this many.
     */
    private static final int MESSAGE_MAX_SIZE = 3;
    /**
     * Index of the message shown at the top during auto-scroll, kept between 0 and size minus
     * MESSAGE_MAX_SIZE by the wrap check; a reload does not reset it, but if a shorter list leaves
     * it out of range, the next tick wraps it back to 0.
     */
    private int mMessagePosition = 0;

    /**
     * Keeps onStart and the refresh listener from running two course requests at once; it is set
     * before the request and cleared on both success and error.
     */
    private boolean mIsLoading = false;

    public static VenueFragment newInstance() {
        return new VenueFragment();
    }

    @Override
    protected void initData() {
        // initView attaches the adapters and listeners created here, so this must run before it.
        super.initData();

        // 未绑定手机号时先去绑定
        if (TextUtils.isEmpty(getMobile())){
            // The rest of the screen still builds after the binding screen is launched.
            BindingPhoneActivity.show(mActivity);
        }

        mTabList = TabInfo.createSportTab();
        mTabAdapter = new TabAdatper(mActivity, mTabList);
        mTabAdapter.setListClick(mTabClick);

        mBannerList = new ArrayList<>();

        mMessageList = new ArrayList<>();
        mMessageAdapter = new VenueMessageListAdapter(mActivity, mMessageList);
        mMessageAdapter.setListClick(mMessageClick);
        mLayoutManager = new LinearLayoutManager(mActivity);

        mCourseList = new ArrayList<>();
        mCourseAdapter = new VenueCourseListAdapter(mActivity, mCourseList);
        mCourseAdapter.setListClick(mCourseClick);

        mStoreList = new ArrayList<>();
        mStoreAdapter = new StorePhotoListAdapter(mActivity, mStoreList);
        mStoreAdapter.setListClick(mStoreClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ivTitle = mFragmentView.findViewById(R.id.iv_title);
        tvTitle = mFragmentView.findViewById(R.id.tv_title);
        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        mScrollView = mFragmentView.findViewById(R.id.scrollView);
        rvTabList = mFragmentView.findViewById(R.id.rv_tab_list);
        mBanner = mFragmentView.findViewById(R.id.banner);
        rvMessageList = mFragmentView.findViewById(R.id.rv_message_list);
        tvAllCourse = mFragmentView.findViewById(R.id.tv_all_course);
        rvCourseList = mFragmentView.findViewById(R.id.rv_course_list);
        tvAllStore = mFragmentView.findViewById(R.id.tv_all_store);
        rvStoreList = mFragmentView.findViewById(R.id.rv_store_list);


        // Only pull-to-refresh is used: load-more is turned off, and the content ignores touches
        // while a refresh or load is running.
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        mScrollView.setOnScrollChangeListener(mScrollChange);

        // Vertical nested scrolling is turned off on the embedded lists so that the outer
        // NestedScrollView alone scrolls the page.
        rvTabList.setLayoutManager(new GridLayoutManager(mActivity, 4));
        rvTabList.setNestedScrollingEnabled(false);
        rvTabList.setHasFixedSize(true);
        rvTabList.setFocusable(false);
        rvTabList.setAdapter(mTabAdapter);

        // Slides change every 4000 ms, and each image is drawn through mImageLoader.
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(mImageLoader);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setFocusable(false);
        mBanner.setDelayTime(4000);

        rvMessageList.setLayoutManager(mLayoutManager);
        rvMessageList.addItemDecoration(new DividerLinearItemDecoration().size(11));
        rvMessageList.setNestedScrollingEnabled(false);
        rvMessageList.setHasFixedSize(true);
        rvMessageList.setFocusable(false);
        rvMessageList.setAdapter(mMessageAdapter);

        // Three rows laid out horizontally, so courses fill columns of three and scroll sideways;
        // the LinearSnapHelper settles the item nearest the center after a fling.
        rvCourseList.setLayoutManager(new GridLayoutManager(mActivity, 3, LinearLayoutManager.HORIZONTAL, false));
        rvCourseList.setFocusable(false);
        rvCourseList.setAdapter(mCourseAdapter);
        rvCourseList.addItemDecoration(new DividerLinearItemDecoration().size(7));
        LinearSnapHelper pagerSnapHelper = new LinearSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rvCourseList);

        // Stores scroll sideways in a single row.
        rvStoreList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvStoreList.setFocusable(false);
        rvStoreList.setAdapter(mStoreAdapter);

        tvAllCourse.setOnClickListener(mClick);
        tvAllStore.setOnClickListener(mClick);

        // autoRefresh invokes mRefresh, which issues all four section requests, so the first load
        // goes through the same path as a user pull.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Both "all" links require location services; when these are off the dialog is shown and the
     * list screen is not opened.
     */
    private View.OnClickListener mClick = (view) -> {

        switch (view.getId()){
            case R.id.tv_all_course:{

                if (!LocationUtils.isLocationServiceEnable(mActivity)){
                    showLocationTipDialog();
                }else {
                    CourseListActivity.show(mActivity);
                }

                break;
            }
            case R.id.tv_all_store:{
                // 全部门店：不按运动类型筛选
                StoreListActivity.typeId = "";
                // typeId is static on StoreListActivity, so it is cleared above; otherwise a type
                // chosen by an earlier tab click would still filter this list.
                if (!LocationUtils.isLocationServiceEnable(mActivity)){
                    showLocationTipDialog();
                }else {
                    StoreListActivity.show(mActivity);
                }

                break;
            }
            default:
                break;
        }

    };

    /**
     * Called after each message reload; the shutdown call comes first so that a previous scroll
     * task is not left running beside the new one.
     */
    private void startScrollMessage(){
        //先暂停任务
        ThreadPoolUtils.getInstache().scheduledShutDown(0);

        if ( mMessageList.size() > MESSAGE_MAX_SIZE ){ // 大于一屏的数据才滚动
            //循环时间5000毫秒
            ThreadPoolUtils.getInstache().scheduledRate(new Runnable() {
                @Override
                public void run() {
                    //在UI线程中执行事件
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ( mActivity == null ||
                                    mActivity.isFinishing() ||
                                    mActivity.isDestroyed()){
                                // Activity已经被销毁了
                                return;
                            }

                            // With 5 messages and MESSAGE_MAX_SIZE 3 the position goes 1, then 2,
                            // then 3, which exceeds 5 - 3 = 2 and wraps to 0, so the top row
                            // cycles 0, 1, 2 and the window never runs past the last message.
                            mMessagePosition++;

                            if ( mMessagePosition > mMessageList.size() - MESSAGE_MAX_SIZE ){
                                mMessagePosition = 0;
                            }

                            Log.d("mMessageList.size()", String.valueOf(mMessageList.size()));
                            Log.d("mMessagePosition", String.valueOf(mMessagePosition));

                            // An offset of 0 pins the chosen message to the top edge of the list.
                            mLayoutManager.scrollToPositionWithOffset(mMessagePosition,0);
                        }
                    });
                }
            },5000,5000, TimeUnit.MILLISECONDS);

        }
    }

    /** 模块点击事件 */
    private IOnListClickListener mTabClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {

            // 按模块位置设置门店类型
            switch (position){
                case 0:{
                    StoreListActivity.typeId = "10";
                    break;
                }
                case 1:{
                    StoreListActivity.typeId = "40";
                    break;
                }
                case 2:{
                    StoreListActivity.typeId = "20";
                    break;
                }
                case 3:{
                    StoreListActivity.typeId = "80";
                    break;
                }
                case 4:{
                    StoreListActivity.typeId = "60";
                    break;
                }
                case 5:{
                    StoreListActivity.typeId = "30";
                    break;
                }
                case 6:{
                    StoreListActivity.typeId = "70";
                    break;
                }
                case 7:{
                    StoreListActivity.typeId = "130";
                    break;
                }
                default:{
                    ToastMaster.show("功能模块开发中...");
                    break;
                }
            }

            // The store list opens only when location services are on.
            if (!LocationUtils.isLocationServiceEnable(mActivity)){
                showLocationTipDialog();
            }else {
                StoreListActivity.show(mActivity);
            }

        }
    };

    /** 消息点击事件 */
    private IOnListClickListener mMessageClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Navigation depends only on the item's type: types 0, 1, 2 and 5 each open their own
            // list screen, and any other type does nothing.
            SportMessageInfo item = mMessageList.get(position);

            switch (item.getItemType()){
                case 0:{
                    CourseListActivity.show(mActivity);
                    break;
                }
                case 1:{
                    TrainingListActivity.show(mActivity);
                    break;
                }
                case 2:{
                    PersonalTrainerListActivity.show(mActivity);
                    break;
                }
                case 5:{
                    SportCollectBaseListActivity.show(mActivity);
                    break;
                }
            }

        }
    };

    /** 推荐课程点击事件 */
    private IOnListClickListener mCourseClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The item's id is passed to the detail screen, which is opened by id rather than with
            // the whole object.
            CoursePlanInfo item = mCourseList.get(position);
            String courseId = item.getId();
            CourseDetailActivity.show(mActivity, courseId);
        }

        // The tag value is ignored; any tag click opens order confirmation with the whole course
        // item.
        @Override
        public void onTagClick(int tag, int position) {
            CoursePlanInfo item = mCourseList.get(position);
            CourseOrderConfirmationActivity.show(mActivity, item);
        }
    };

    /** 门店点击事件 */
    private IOnListClickListener mStoreClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            StoreInfo item = mStoreList.get(position);
            String shopId = item.getId();
            StoreDetailActivity.show(mActivity, shopId);
        }
    };

    /** 图片加载器 */
    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, Object item, ImageView imageView) {
            // The banner passes each element of mBannerList here; anything that is not a
            // BannerInfo leaves the ImageView unchanged.
            if (item instanceof BannerInfo){
                BannerInfo banner = (BannerInfo) item;
                String path = banner.getPicture();
                ImageLoaderFactory.getLoader().loadImage(context, imageView, path);
            }
        }
    };

    /** Banner点击事件 */
    private MyBannerListener mBannerClick = new MyBannerListener() {
        // The clicked position indexes mBannerList directly, which is valid because the banner was
        // given this same list in setImages.
        @Override
        protected BannerInfo getBannerInfo(int position) {
            return mBannerList.get(position);
        }
        @Override
        protected Activity getActivity() {
            return mActivity;
        }
    };

    /** 列表滚动 */
    private NestedScrollView.OnScrollChangeListener mScrollChange = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            // The fade spans the first 500 px of scroll: at scrollY 250 the text and the image are
            // both at alpha 0.5, and from 500 onward the percentage is clamped to 1, so the text
            // is fully shown and the image hidden.
            float percent = scrollY / 500f;
            if (percent > 1.0f){
                percent = 1.0f;
            }

            tvTitle.setAlpha(percent);
            ivTitle.setAlpha(1 - percent);
        }
    };

    /** 刷新事件 */
    private OnRefreshListener mRefresh = (layout) -> {

        // The header is closed at once rather than after the requests finish; each section updates
        // on its own whenever its response arrives.
        layout.finishRefresh();
        layout.finishLoadMore();

        getBannerList();
        getMessageList();
        getCourseList();
        getStoreList();
    };

    /** 获取轮播图数据 */
    private void getBannerList() {
        String userId = getUserId();

        // The banner is requested for the current user id, with a fixed position key.
        ServiceClient.getService().getBannerList(userId, "HOME")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<BannerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<BannerInfo>> result) {

                        List<BannerInfo> list = result.getResult();
                        mBannerList.clear();
                        if (list != null && !list.isEmpty()){
                            mBannerList.addAll(list);
                        }
                        // An empty or null result hides the banner; setImages(...).start() still
                        // runs so the banner always restarts with the current list.
                        if (mBannerList.size() > 0){
                            mBanner.setVisibility(View.VISIBLE);
                        }else {
                            mBanner.setVisibility(View.GONE);
                        }
                        mBanner.setImages(mBannerList).start();
                    }

                });
    }

    /** 获取消息数据 */
    private void getMessageList(){
        //先暂停任务
        ThreadPoolUtils.getInstache().scheduledShutDown(0);

        // The scroll task was stopped above so it cannot scroll a list that is about to be
        // replaced; only the success path calls startScrollMessage, so after a failed request
        // scrolling stays off.
        String access_token = getAccessToken();
        String userId = getUserId();

        ServiceClient.getService().getMessageList(access_token, userId, "1", "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportMessageInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SportMessageInfo>> result) {

                        List<SportMessageInfo> list = result.getResult();

                        mMessageList.clear();
                        if (list != null && !list.isEmpty()){
                            mMessageList.addAll(list);
                        }
                        // The adapter is notified before the visibility change so the list is
                        // already filled when it reappears.
                        mMessageAdapter.notifyDataSetChanged();

                        if (mMessageList.size() > 0){
                            rvMessageList.setVisibility(View.VISIBLE);
                        }else {
                            rvMessageList.setVisibility(View.GONE);
                        }

                        // Restarts scrolling for the new list, which starts only when the list
                        // holds more than MESSAGE_MAX_SIZE items.
                        startScrollMessage();

                    }
                });
    }

    /** 获取推荐课程数据 */
    private void getCourseList(){

        // This also makes the onStart call return at once while a refresh's course request is
        // still in flight.
        if ( mIsLoading ){ // 正在加载中不重复加载
            return;
        }

        mIsLoading = true;

        ServiceClient.getService().getRecommendCourse()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> result) {

                        List<CoursePlanInfo> list = result.getResult();

                        mCourseList.clear();
                        if (list != null && !list.isEmpty()){
                            mCourseList.addAll(list);
                        }
                        mCourseAdapter.notifyDataSetChanged();

                        // Cleared only after the list is refilled, so the next call can start a
                        // new request.
                        mIsLoading = false;
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);

                        // Cleared on failure too; without this one error would block every later
                        // course load.
                        mIsLoading = false;
                    }
                });
    }

    /** 查询推荐门店 */
    private void getStoreList(){

        ServiceClient.getService().getRecommendShop(getAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                        List<StoreInfo> list = result.getResult();

                        // Results replace the list; a null or empty result leaves the strip empty,
                        // and its visibility is not changed.
                        mStoreList.clear();
                        if ( list != null && !list.isEmpty() ) {
                            mStoreList.addAll(list);
                        }
                        mStoreAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads recommended courses each time the fragment starts, in addition to the refresh;
        // if a course request is already in flight, mIsLoading makes this call return at once.
        getCourseList();
    }

    @Override
    public void onDestroyView() {
        // Stopping the scroll task here keeps it from scrolling the message list after its view is
        // gone.
        super.onDestroyView();
        //先暂停任务
        ThreadPoolUtils.getInstache().scheduledShutDown(0);
    }

    /** 显示定位提示对话框 */
    private void showLocationTipDialog(){
        DefaultAlertDialog dialog = new DefaultAlertDialog(mActivity);

        dialog.setTitle("GPS定位不可用");
        dialog.setMessage("请先开启GPS定位服务");

        dialog.setCancelButton("取消");
        dialog.setConfirmButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The confirm button opens the system location source settings with request code
                // 0.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });

        dialog.showDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_venue;
    }
}
