/*
 * Shows the detail page for a personal-trainer course: a collapsing header with a video player, a
 * scroll view with four sections (course info, description, comments, rules), and a bottom bar
 * with price and booking. initView wires the views and starts two requests: course detail, then
 * the period list for the chosen day, plus the first comments. Picking a period copies its fields
 * into the shared mCoursePlanInfo and enables booking, which passes that object to the order
 * screen. Four tab buttons and the scroll position drive each other, and the mIsCancalMove flag
 * stops scrolling from changing the tab while a tab tap scrolls the page.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshCourseDetailEvent;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.model.CoursePeriodInfo;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TagInfo;
import com.elbevan.app.model.TranerCourseInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CourseDayListAdapter;
import com.elbevan.app.ui.adapter.CoursePeriodAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TagListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.HTMLUtils;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;
import com.zzhoujay.richtext.RichText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base class drives the lifecycle: getContentView supplies the layout, initData runs before
 * initView, and showProgress, hideProgress, getHandler and getAccessToken come from it.
 */
public class NewPersonalTrainerCourseDetailActivity extends BaseActivity{

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mToolbarLayout;
    private MyVideoPlayerView mVideoView;
    /**
     * Tab buttons for the four sections; exactly one is selected at a time, kept so by
     * setButtonStatus.
     */
    private Button btnCourseInfo, btnCourseDescription, btnComment, btnRule;
    private NestedScrollView mScrollView;
    //课程tab下
    private TextView tvCourseName;
    private TextView tvStore;
    private RecyclerView rvTagList;
    private TagListAdapter mTagAdapter;
    private List<TagInfo> mTagList;
    private TextView tvAddress, tvCourseNumber;
    private RecyclerView rvDayList, rvCourseList;
    private List<DatetimeInfo> mDayList;
    private CourseDayListAdapter mDayAdapter;
    private List<CoursePeriodInfo> mPeriodList;
    private CoursePeriodAdapter mPeriodAdapter;
    private TextView tvEmptyCourse;
    //课程描述tab下
    private TextView tvCourseDescriptionTips;
    private ConstraintLayout rlCourseDetail;
    private TextView tvCourseDescription;
    private TextView tvCourseDescriptionStatus;
    //评论tab下
    private TextView tvCommentTips;
    private View mCommentLine;
    private View mCommentView1, mCommentView2;
    private TextView tvMoreComment;
    private List<CommentInfo> mCommentList;
    //规则tab下
    private TextView tvRuleTips;
    private ConstraintLayout rlRule;
    private TextView tvRuleDescription;
    private TextView tvRuleDescriptionStatus;
    //底部
    private TextView tvPrice, tvBook;

    private static final String KEY_COURSE_ID = "key_course_id";
    private static final String KEY_STORE_ID = "key_store_id";
    private static final String KEY_TRAINER_USER_ID = "key_trainer_user_id";

    /**
     * Collapsed header height in pixels: status bar height plus 44dp. Used as the collapsing
     * layout's minimum height whenever the video is not playing.
     */
    private int mToolbarHeight;


    /**
     * mDate holds the selected day as produced by DateTimeUtils or DatetimeInfo; it starts empty,
     * and getCoursePeriodList does nothing while it is empty.
     */
    private String mCourseId, mStoreId, mDate = "", mTrainerUserId;
    /**
     * Booking payload shared by the period listener, the detail response (address and name) and
     * the book button.
     */
    private CoursePlanInfo mCoursePlanInfo;

    //点击按钮滑动的时候 不触发监听
    private boolean mIsCancalMove = false;

    //课程描述文本是否有图片
    private boolean isCourseDesHasImage = false;
    //收起状态时的最大高度 单位dip
    private int maxHeight = 50;
    //规则文本是否有图片
    private boolean isRuleHasImage = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_new_personal_trainer_course_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDestroy, so RefreshCourseDetailEvent reaches
        // onEvent only while the activity exists.
        EventBus.getDefault().register(this);

        // Created before any request so the period listener and the detail response always have an
        // object to fill.
        mCoursePlanInfo = new CoursePlanInfo();
        mCoursePlanInfo.setType(2);

        mCourseId = getIntent().getStringExtra(KEY_COURSE_ID);
        mStoreId = getIntent().getStringExtra(KEY_STORE_ID);
        mTrainerUserId = getIntent().getStringExtra(KEY_TRAINER_USER_ID);
        // Example: a 24px status bar and a 44dp bar at 3x density give 24 + 132 = 156px.
        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44);
        mTagList = new ArrayList<>();
        mTagAdapter = new TagListAdapter(this, mTagList);
        mCommentList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);
        initToolbar();

        mAppBarLayout = findViewById(R.id.appBarLayout);
        mToolbarLayout = findViewById(R.id.toolbarLayout);
        mVideoView = findViewById(R.id.videoView);
        btnCourseInfo = findViewById(R.id.btn_course_info);
        btnCourseDescription = findViewById(R.id.btn_course_description);
        btnComment = findViewById(R.id.btn_comment);
        btnRule = findViewById(R.id.btn_rule);

        mScrollView = findViewById(R.id.scrollView);
        //课程
        tvCourseName = findViewById(R.id.tv_course_name);
        tvStore = findViewById(R.id.tv_store);
        rvTagList = findViewById(R.id.rv_tag_list);
        tvAddress = findViewById(R.id.tv_address);
        tvCourseNumber = findViewById(R.id.tv_course_number);
        rvDayList = findViewById(R.id.rv_day_list);
        rvCourseList = findViewById(R.id.rv_course_list);
        tvEmptyCourse = findViewById(R.id.tv_empty_course);
        //课程描述
        tvCourseDescriptionTips = findViewById(R.id.tv_course_description_tips);
        rlCourseDetail = findViewById(R.id.rl_course_detail);
        tvCourseDescription = findViewById(R.id.tv_course_description);
        tvCourseDescriptionStatus = findViewById(R.id.tv_course_description_status);
        //评论
        tvCommentTips = findViewById(R.id.tv_comment_tips);
        mCommentView1 = findViewById(R.id.include_comment1);
        mCommentLine = findViewById(R.id.view_comment_line);
        mCommentView2 = findViewById(R.id.include_comment2);
        tvMoreComment = findViewById(R.id.tv_more_comment);
        //规则
        tvRuleTips = findViewById(R.id.tv_rule_tips);
        rlRule = findViewById(R.id.rl_rule);
        tvRuleDescription = findViewById(R.id.tv_rule_description);
        tvRuleDescriptionStatus = findViewById(R.id.tv_rule_description_status);

        tvPrice = findViewById(R.id.tv_price);
        tvBook = findViewById(R.id.tv_book);

        // Keeps the toolbar area visible when the header collapses; mPlayListener changes this
        // while a video plays.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);
        mVideoView.setPlayListener(mPlayListener);

        rvTagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTagList.setFocusable(false);
        rvTagList.setAdapter(mTagAdapter);

        // The scroll listener highlights the tab for the section at the top. The touch listener
        // clears mIsCancalMove on finger down, so after a tab tap the highlight follows the scroll
        // again once the user drags. It returns false so the scroll view still handles the touch.
        mScrollView.setOnScrollChangeListener(mScrollChange);
        mScrollView.setOnTouchListener((v, event) -> {
            // 手指按下时恢复滚动联动
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                mIsCancalMove = false;
            }
            return false;
        });

        // Course info is the first section, so its tab starts selected.
        setButtonStatus(btnCourseInfo);



        // The day list must come first, because it sets mDate, which the period request in
        // getCourseDetail needs.
        initDateList();
        //初始化班期
        initCoursePeriodList();
        // Starts with no period chosen: empty price, disabled book button.
        configPrice(false);
        //加载课程详情
        getCourseDetail();
        //加载课程评论
        getCourseCommentList();

    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        setStatusBarMargin(ivBack);
    }

    /**
     * Returns early when the button is already selected, so repeated scroll callbacks inside one
     * section do no work. Otherwise it clears all four buttons and selects only the given one.
     */
    private void setButtonStatus(Button selectBtn){
        if (selectBtn.isSelected()){
            return;
        }
        btnCourseInfo.setSelected(false);
        btnCourseDescription.setSelected(false);
        btnComment.setSelected(false);
        btnRule.setSelected(false);
        selectBtn.setSelected(true);
    }

    /**
     * Scrolls the content to a section's top. If the video is not playing, the app bar collapses
     * first so the section sits under the toolbar. While it plays, the bar stays expanded because
     * its minimum height equals the video height.
     */
    private void smoothScrollTo(int targetTop){
        // 3: 视频播放中
        if (mVideoView.currentState != 3) {
            mAppBarLayout.setExpanded(false);
        }
        mScrollView.smoothScrollTo(0, targetTop);
    }

    /**
     * Builds the day strip from the current time and uses that time as the initial mDate. A
     * 7-column grid lays the days out as one week per row.
     */
    private void initDateList() {
        mDate = DateTimeUtils.getEnLongDateTime();
        List<DatetimeInfo> list = DatetimeInfo.create(mDate);
        mDayList = new ArrayList<>();
        mDayList.clear();
        mDayList.addAll(list);
        mDayAdapter = new CourseDayListAdapter(this, mDayList);
        mDayAdapter.setListClick(mDayClick);
        rvDayList.setLayoutManager(new GridLayoutManager(this, 7));
        // Nested scrolling is off because the list sits inside the NestedScrollView, which does
        // the scrolling.
        rvDayList.setNestedScrollingEnabled(false);
        rvDayList.setHasFixedSize(true);
        rvDayList.setFocusable(false);
        rvDayList.setAdapter(mDayAdapter);
    }

    /**
     * The period grid starts empty and is filled by getCoursePeriodList; checkCourseEmpty then
     * shows the empty-state text until data arrives.
     */
    private void initCoursePeriodList() {
        mPeriodList = new ArrayList<>();
        mPeriodAdapter = new CoursePeriodAdapter(this, mPeriodList);
        mPeriodAdapter.setmListener(mPeriodClick);
        rvCourseList.setLayoutManager(new GridLayoutManager(this, 5));
        rvCourseList.setNestedScrollingEnabled(false);
        rvCourseList.setHasFixedSize(true);
        rvCourseList.setFocusable(false);
        rvCourseList.setAdapter(mPeriodAdapter);
        rvCourseList.addItemDecoration(new DividerLinearItemDecoration().size(10));


        checkCourseEmpty();
    }

    /**
     * Swaps between the period grid and the empty-state text. It must run after each change to
     * mPeriodList.
     */
    private void checkCourseEmpty(){
        if (mPeriodList.size() <= 0) {
            rvCourseList.setVisibility(View.GONE);
            tvEmptyCourse.setVisibility(View.VISIBLE);
        } else {
            rvCourseList.setVisibility(View.VISIBLE);
            tvEmptyCourse.setVisibility(View.GONE);
        }
    }

    /**
     * With a chosen period, shows the unit price after the decoded currency entity and enables
     * booking ("立即预约"). Otherwise it clears the price, disables the button and shows "未选择".
     */
    private void configPrice(boolean choosePrice){
        if (choosePrice && mCoursePlanInfo != null){
            String price = Html.fromHtml("&yen") + NumberFormatUtil.zeroFormat(String.valueOf(mCoursePlanInfo.getUnitPrice()), 0);
            tvPrice.setText(price);
            tvBook.setEnabled(true);
            tvBook.setText("立即预约");
        } else {
            tvPrice.setText("");
            tvBook.setEnabled(false);
            tvBook.setText("未选择");
        }
    }

    /**
     * Fills at most two comment slots from mCommentList. The divider shows only when there is a
     * second comment. With zero or one comment the divider is hidden, and the slots are not
     * touched.
     */
    private void configCommentModule(){
        if (mCommentList.size() > 0){
            setComment(mCommentList.get(0), mCommentView1);
            if (mCommentList.size() > 1){
                mCommentLine.setVisibility(View.VISIBLE);
                setComment(mCommentList.get(1), mCommentView2);
            } else {
                mCommentLine.setVisibility(View.GONE);
            }
        } else {
            mCommentLine.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one comment into an included layout, looking up its child views by id inside that
     * layout, so both slots can share one item layout.
     */
    private void setComment(CommentInfo info, View commentView){
        commentView.setVisibility(View.VISIBLE);
        ImageView ivAvatar = commentView.findViewById(R.id.iv_avatar);
        TextView tvName = commentView.findViewById(R.id.tv_name);
        ImageView ivVip = commentView.findViewById(R.id.iv_vip);
        TextView tvDateTime = commentView.findViewById(R.id.tv_datetime);
        TextView tvAge = commentView.findViewById(R.id.tv_age);
        TextView tvComment = commentView.findViewById(R.id.tv_comment);

        String avatar = info.getUserAvatarUrl();
        String name = info.getUserNickname();
        int vip = info.getMemberVipsResourceId();
        String time = info.getFriendlyDatetime();
        // The sex icon is drawn beside the age text. setCompoundDrawables needs explicit bounds,
        // so the drawable is sized to its minimum width and height when it is found.
        Drawable sex = ContextCompat.getDrawable(this, info.getMemberSexResourceId());
        if (sex != null) {
            sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
        }
        String age = String.valueOf(info.getMemberAge());
        String comment = info.getContent();

        ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, avatar);
        tvName.setText(name);
        ivVip.setImageResource(vip);
        // A vip resource id of 0 means no badge, so the view is hidden.
        ivVip.setVisibility(vip == 0 ? View.GONE : View.VISIBLE);
        tvDateTime.setText(time);
        tvDateTime.setVisibility(View.VISIBLE);
        tvAge.setVisibility(View.VISIBLE);
        tvAge.setText(age);
        tvAge.setCompoundDrawables(sex, null, null, null);
        tvComment.setText(comment);

    }


    /**
     * One click handler for back, the four tabs, more comments, booking and the store link,
     * dispatched by view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.btn_course_info:
                    // Each tab tap sets mIsCancalMove before scrolling, so the programmatic scroll
                    // does not re-select tabs as it passes other sections.
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseInfo);
                    // The first section is at the top, so this scrolls straight to 0 and does not
                    // collapse the app bar the way smoothScrollTo(int) does.
                    mScrollView.smoothScrollTo(0, 0);
                    break;

                case R.id.btn_course_description:
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseDescription);
                    // getTop of each section title is its offset inside the scroll view's content,
                    // which is the scroll position that puts the title at the top.
                    int top2 = tvCourseDescriptionTips.getTop();
                    smoothScrollTo(top2);
                    break;

                case R.id.btn_comment:
                    mIsCancalMove = true;
                    setButtonStatus(btnComment);
                    int top3 = tvCommentTips.getTop();
                    smoothScrollTo(top3);
                    break;

                case R.id.btn_rule:
                    mIsCancalMove = true;
                    setButtonStatus(btnRule);
                    int top4 = tvRuleTips.getTop();
                    smoothScrollTo(top4);
                    break;

                case R.id.tv_more_comment:
                    CourseCommentListActivity.show(NewPersonalTrainerCourseDetailActivity.this,
                            mCourseId,
                            false);
                    break;

                // The booking screen receives mCoursePlanInfo as last filled by the period
                // listener.
                case R.id.tv_book:
                    CourseOrderConfirmationActivity.show(NewPersonalTrainerCourseDetailActivity.this, mCoursePlanInfo);
                    break;
                case R.id.tv_store:
                    StoreIntroductionActivity.show(NewPersonalTrainerCourseDetailActivity.this, mStoreId);
                    break;
            }
        }
    };

    /**
     * Picks the tab from where scrollY falls among the three section-title tops. Example with tops
     * 800, 1500 and 2100: scrollY 300 selects info, 1000 selects description, 1800 selects
     * comments, and 2500 selects rules.
     */
    private NestedScrollView.OnScrollChangeListener mScrollChange = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Skipped while a tab tap is scrolling; the next ACTION_DOWN turns it back on.
            if (mIsCancalMove){
                return;
            }

            // The tops are read on every call, so sections that grow or shrink, such as an
            // expanded description, shift the ranges.
            int top1 = tvCourseDescriptionTips.getTop();
            int top2 = tvCommentTips.getTop();
            int top3 = tvRuleTips.getTop();

            if (scrollY < top1){
                setButtonStatus(btnCourseInfo);
            } else if (scrollY >= top1 && scrollY < top2){
                setButtonStatus(btnCourseDescription);
            } else if (scrollY >= top2 && scrollY < top3){
                setButtonStatus(btnComment);
            } else {
                setButtonStatus(btnRule);
            }
        }
    };

    /**
     * While a video plays, the collapsing layout's minimum height becomes the player height, so
     * the header cannot collapse over it. Stop and completion restore the normal toolbar height.
     */
    private MyVideoPlayerView.OnPlayListener mPlayListener = new MyVideoPlayerView.OnPlayListener() {
        @Override
        public void onPlaying() {
            mToolbarLayout.setMinimumHeight(mVideoView.getHeight());
        }

        @Override
        public void onStop() {
            mToolbarLayout.setMinimumHeight(mToolbarHeight);
        }

        @Override
        public void onAutoComplete() {
            mToolbarLayout.setMinimumHeight(mToolbarHeight);
        }
    };

    /**
     * Tapping a day stores its date in mDate and reloads the course detail. That request ends by
     * loading the periods for the new date.
     */
    private IOnListClickListener mDayClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            DatetimeInfo info = mDayList.get(position);
            mDate = info.getEnLongDateTime();
            getCourseDetail();
        }
    };

    /**
     * clickItem fills the booking payload from the chosen period and enables booking. unChoose
     * clears those fields and disables it again, so the payload always matches the button state.
     */
    private CoursePeriodAdapter.Listener mPeriodClick = new CoursePeriodAdapter.Listener() {
        @Override
        public void clickItem(CoursePeriodInfo info) {
            // The period id is written to both the course id and the plan id of the payload.
            mCoursePlanInfo.setCourseId(info.getId());
            mCoursePlanInfo.setId(info.getId());
            mCoursePlanInfo.setEndDate(info.getEndTime());
            mCoursePlanInfo.setStartDate(info.getStartTime());
            mCoursePlanInfo.setUnitPrice(info.getUnitPrice());
            // Each booking reserves one slot; unChoose resets this to 0.
            mCoursePlanInfo.setRemainCount(1);
            mCoursePlanInfo.setCourseTimeInterval(info.getCourseTimeInterval());
            configPrice(true);
        }
        // Clears every field clickItem set, but keeps the address and course name set by the
        // detail response.
        @Override
        public void unChoose() {
            mCoursePlanInfo.setCourseId("");
            mCoursePlanInfo.setId("");
            mCoursePlanInfo.setEndDate("");
            mCoursePlanInfo.setStartDate("");
            mCoursePlanInfo.setUnitPrice(0);
            mCoursePlanInfo.setRemainCount(0);
            mCoursePlanInfo.setCourseTimeInterval("");
            configPrice(false);
        }
    };

    /**
     * Runs on the main thread because it touches the adapter. It reloads periods for the current
     * mDate without a progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCourseDetailEvent event) {
        getCoursePeriodList(false);
    }

    /**
     * Entry point: the course, store and trainer ids go into the intent extras that initData
     * reads. CLEAR_TOP makes an existing instance of this activity in the task come back to the
     * front, and the activities above it close.
     */
    public static void show(Activity from, String courseId, String storeId, String trainerUserId){
        Intent intent = new Intent();
        intent.setClass(from, NewPersonalTrainerCourseDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_STORE_ID, storeId);
        intent.putExtra(KEY_TRAINER_USER_ID, trainerUserId);
        from.startActivity(intent);
    }

    /**
     * Loads the course detail on an IO thread and handles the result on the main thread. The
     * progress shown here is hidden by the period request that onSuccess starts, or by onError.
     */
    private void getCourseDetail(){
        showProgress("加载中...");
        ServiceClient.getService().getTeachingCourse(getAccessToken(), mStoreId, mCourseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TranerCourseInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TranerCourseInfo> result) {
                        TranerCourseInfo data = result.getResult();
                        // The views and payload are filled only when the response has data. The
                        // period list loads either way.
                        if (data != null){
                            String videoUrl = data.getMedia();
                            String videosImgUrl = data.getVideosImgUrl();
                            String title = data.getName();
                            String store = data.getLimitShopName();
                            List<TagInfo> tagList = data.getTagList();
                            String address = data.getAddress();
                            String courseNumber = data.getTotalNumber();
                            String courseDescription = data.getDescription();
                            // Description and rule HTML pass through HTMLUtils before
                            // configCourseDetail and configCourseRule render them.
                            String courseDescriptionFix = HTMLUtils.fixPhoneForHTML(courseDescription);
                            String courseRule = data.getRuleDescription();
                            String courseRuleFix = HTMLUtils.fixPhoneForHTML(courseRule);

                            mVideoView.setVideoUrl(videoUrl);
                            mVideoView.setCover(videosImgUrl);
                            tvCourseName.setText(title);
                            tvStore.setText(store);
                            tvAddress.setText(address);
                            tvCourseNumber.setText(courseNumber);
                            configCourseDetail(courseDescriptionFix);
                            configCourseRule(courseRuleFix);

                            // Replaces the tag list in place, because the adapter holds this same
                            // list instance.
                            mTagList.clear();
                            mTagList.addAll(tagList);
                            mTagAdapter.notifyDataSetChanged();

                            // Click listeners are attached only after a successful detail load, so
                            // until then taps on the tabs, booking, store and more-comments do
                            // nothing.
                            btnCourseInfo.setOnClickListener(mClick);
                            btnCourseDescription.setOnClickListener(mClick);
                            btnComment.setOnClickListener(mClick);
                            btnRule.setOnClickListener(mClick);
                            tvMoreComment.setOnClickListener(mClick);

                            tvBook.setOnClickListener(mClick);
                            tvStore.setOnClickListener(mClick);

                            // Address and name come from the detail, because the period only
                            // supplies times, price and id.
                            mCoursePlanInfo.setAddress(address);
                            mCoursePlanInfo.setCourseName(title);
                        }

                        // Chains the period request after the detail. It also hides the progress
                        // shown at the start of getCourseDetail.
                        getCoursePeriodList(false);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

    /**
     * configCommentModule runs before the request so the divider starts hidden. It runs again on
     * success, after the list is replaced with the result, or emptied when the result is null.
     */
    private void getCourseCommentList(){
        configCommentModule();
        ServiceClient.getService().getCourseCommentList(getAccessToken(), mCourseId, "1", "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CommentInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CommentInfo>> result) {
                        mCommentList.clear();
                        if (result.getResult() != null){
                            mCommentList.addAll(result.getResult());
                        }
                        configCommentModule();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }
                });
    }

    /**
     * Needs mDate; without it the call returns before any request. The server receives only the
     * part of mDate before the first space, or all of it when there is no space.
     */
    private void getCoursePeriodList(boolean showProgress){
        if (TextUtils.isEmpty(mDate)){
            return;
        }
        if (showProgress){
            showProgress("加载中...");
        }
        String[] dateSplit = mDate.split(" ");
        String date = dateSplit[0];
        ServiceClient.getService().getCoursePlanPeriod(getAccessToken(), mStoreId, mTrainerUserId, mCourseId, date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePeriodInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePeriodInfo>> result) {
                        // Progress is hidden on both paths, which also closes the dialog left open
                        // by getCourseDetail.
                        hideProgress();
                        mPeriodList.clear();
                        if (result.getResult() != null){
                            mPeriodList.addAll(result.getResult());
                        }
                        // The empty-state check must follow the list update, and the adapter
                        // refresh shows the new items.
                        checkCourseEmpty();
                        mPeriodAdapter.refresh();
                    }


                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

    /**
     * Renders the description with RichText and picks how to collapse it. Empty content hides the
     * toggle. HTML with an img tag, an html tag and a body tag is capped at maxHeight dip. Any
     * other content is measured by line count and cut to 3 lines when longer.
     */
    private void configCourseDetail(String data){
        String content = HTMLUtils.ignoreTitleTag(data);
        RichText.from(content).into(tvCourseDescription);
        if (TextUtils.isEmpty(content)){
            tvCourseDescriptionStatus.setVisibility(View.GONE);
        } else if (content.contains("<img") && content.contains("<html>") && content.contains("<body>")){
            isCourseDesHasImage = true;
            /**
             * 图文模式
             */
            tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));

            // The 200ms delay lets the rich text load and lay out before its height is read.
            getHandler().postDelayed(()->{

                // With the cap applied, a measured height below the cap means the content fits, so
                // no toggle is needed. Example at 3x density: the cap is 150px; 120px hides the
                // toggle, and 150px shows it.
                boolean isShort = (tvCourseDescription.getHeight() < DisplayUtils.dip2px(maxHeight));

                tvCourseDescriptionStatus.setVisibility(isShort ? View.GONE : View.VISIBLE);
                if (!isShort){
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            }, 200);
        }
        else {
            /**
             * 纯文本模式
             */
            tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
            // post waits for layout so getLineCount is valid. Example: 5 lines shows the toggle
            // and cuts to 3, and exactly 3 lines leaves the text whole.
            tvCourseDescription.post(()->{
                int lineCount = tvCourseDescription.getLineCount();
                boolean show = (lineCount <= 3);
                tvCourseDescriptionStatus.setVisibility(show ? View.GONE : View.VISIBLE);
                if (!show){
                    tvCourseDescription.setMaxLines(3);
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            });
        }

        // The toggle reads the current cap to decide direction: the height cap in image mode, or 3
        // max lines in text mode. Expanding sets the limit to Integer.MAX_VALUE, then scrolls to
        // the section title after 50ms so the longer text starts at the top.
        tvCourseDescriptionStatus.setOnClickListener((view) -> {
            if (isCourseDesHasImage){
                if (tvCourseDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)){
                    tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");

                    getHandler().postDelayed(()->{
                        int headTitle1 = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, headTitle1);
                    }, 50);

                } else {
                    tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            } else {
                if (tvCourseDescription.getMaxLines() == 3){
                    tvCourseDescription.setMaxLines(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");

                    getHandler().postDelayed(()->{
                        int headTitle1 = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, headTitle1);
                    }, 50);

                } else {
                    tvCourseDescription.setMaxLines(3);
                    tvCourseDescriptionStatus.setText("展开全文");
                }

            }
        });

        // Tapping the text acts like the toggle, but only while the toggle is visible, so text
        // that fits does not react.
        tvCourseDescription.setOnClickListener((view) -> {
            if (tvCourseDescriptionStatus.getVisibility() == View.VISIBLE){
                tvCourseDescriptionStatus.callOnClick();
            }
        });

    }

    /**
     * Same three-way handling as configCourseDetail, applied to the rule text, its toggle and the
     * rule section title.
     */
    private void configCourseRule(String data){
        String content = HTMLUtils.ignoreTitleTag(data);
        RichText.from(content).into(tvRuleDescription);
        if (TextUtils.isEmpty(content)){
            tvRuleDescriptionStatus.setVisibility(View.GONE);
        } else if (content.contains("<img") && content.contains("<html>") && content.contains("<body>")){
            // Sets the flag that the toggle listener checks to choose height-based over line-based
            // collapsing.
            isRuleHasImage = true;
            /**
             * 图文模式
             */
            tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));

            // Waits 200ms for the rich content before comparing its height with the maxHeight cap.
            getHandler().postDelayed(()->{
                boolean isShort = (tvRuleDescription.getHeight() < DisplayUtils.dip2px(maxHeight));
                tvRuleDescriptionStatus.setVisibility(isShort ? View.GONE : View.VISIBLE);
                if (!isShort){
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            }, 200);
        }
        else {
            /**
             * 纯文本模式
             */
            tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
            // Measures lines after layout; more than 3 lines cuts the rule text to 3 and shows the
            // toggle.
            tvRuleDescription.post(()->{
                int lineCount = tvRuleDescription.getLineCount();
                boolean show = (lineCount <= 3);
                tvRuleDescriptionStatus.setVisibility(show ? View.GONE : View.VISIBLE);
                if (!show){
                    tvRuleDescription.setMaxLines(3);
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            });
        }

        // Toggles between capped and unlimited size. On expand it scrolls to the rule title after
        // 50ms.
        tvRuleDescriptionStatus.setOnClickListener((view) -> {
            if (isRuleHasImage){
                if (tvRuleDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)){
                    tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");

                    /**
                     * 等待渲染完毕后滑动
                     */
                    getHandler().postDelayed(()-> {
                        int targetTop = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, targetTop);
                    }, 50);
                } else {
                    tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            } else {
                if (tvRuleDescription.getMaxLines() == 3){
                    tvRuleDescription.setMaxLines(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");
                    getHandler().postDelayed(()-> {
                        int targetTop = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, targetTop);
                    }, 50);
                } else {
                    tvRuleDescription.setMaxLines(3);
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            }
        });

        // Forwards taps on the rule text to its toggle only when the toggle is shown.
        tvRuleDescription.setOnClickListener((view) -> {
            if (tvRuleDescriptionStatus.getVisibility() == View.VISIBLE){
                tvRuleDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * Lets the player library handle back first. When it does, the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player when the activity leaves the foreground, so no video keeps playing in
        // the background.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData. RichText.recycle releases what the library
        // holds after rendering the description and rules.
        EventBus.getDefault().unregister(this);
        RichText.recycle();
    }
}
