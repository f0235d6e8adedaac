/*
 * Shows the detail screen for one scheduled course and lets the user jump to booking it. The
 * course id comes either from a view intent's "id" query parameter or from the extra that show()
 * puts in the intent. initView binds the layout and starts one network load; the load's success
 * callback fills every view and only then attaches the click handlers, so the handlers can rely on
 * mStoreId, mTrainerId and mCoursePlanInfo being set. Four tab buttons and the scroll position
 * stay in sync both ways, with mIsCancalMove stopping the scroll listener from overriding a tab
 * the user just tapped. The header video's playback state controls how far the collapsing toolbar
 * may shrink.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.model.CourseMemberInfo;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TagInfo;
import com.elbevan.app.model.TrainerInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.TagListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.HTMLUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.dialog.UserInfoDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;
import com.zzhoujay.richtext.RichText;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程介绍
 */
public class CourseDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which show() stores the course id and initData reads it back.
     */
    private static final String KEY_COURSE_ID = "key_course_id";
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mToolbarLayout;
    private MyVideoPlayerView mVideoView;
    private ConstraintLayout rlCourseDetail;
    private ConstraintLayout rlRule;
    private Button btnCourseInfo;
    private Button btnCourseDescription;
    private Button btnComment;
    private Button btnRule;
    private TextView tvCourseName;
    private TextView tvStore;
    private RecyclerView rvTagList;
    private TextView tvAddress;
    private TextView tvDatetime;
    private TextView tvCourseNumber;
    private LinearLayout llMemberList;
    private TextView tvDeadline;
    private TextView tvRemainder;
    private TextView tvMoreTrainer;
    private CircleImageView ivTrainerAvatar;
    private TextView tvTrainerName;
    private TextView tvTrainerDescription;
    private TextView tvCourseDescriptionTips;
    private TextView tvCourseDescription;
    private TextView tvCourseDescriptionStatus;
    private TextView tvCommentTips;
    private TextView tvMoreComment;
    private TextView tvRuleTips;
    private TextView tvRuleDescription;
    private TextView tvRuleDescriptionStatus;
    private TextView tvPrice;
    private TextView tvBottomDeadline;
    private TextView tvBottomRemainder;
    private TextView tvBook;

    private NestedScrollView mScrollView;
    private View mCommentView1;
    private View mCommentLine;
    private View mCommentView2;

    /**
     * Stays "" when the screen is opened by a view intent that carries no data URI; it becomes
     * null when a normal launch lacks the extra.
     */
    private String mCourseId = "";
    private String mTrainerId;
    private String mStoreId;
    /**
     * Height in pixels of the status bar plus 44dp, used as the collapsing toolbar's minimum
     * height whenever the video is not playing.
     */
    private int mToolbarHeight;
    /**
     * True while a tab button has started a programmatic scroll, so onScrollChange leaves the
     * selected tab alone; only a new finger-down on the scroll view clears it.
     */
    private boolean mIsCancalMove = false;
    /**
     * Set by configCourseDetail when the description is image-bearing HTML, which switches the
     * expand toggle from line counting to pixel height.
     */
    private boolean isCourseDesHasImage = false;
    /**
     * Collapsed height for image-bearing descriptions and rules, in dp; each use converts it with
     * dip2px, so the toggle comparisons are made in pixels.
     */
    private int maxHeight = 50;
    private boolean isRuleHasImage = false;

    private CoursePlanInfo mCoursePlanInfo;
    private List<TagInfo> mTagList;
    private TagListAdapter mTagAdapter;
    private List<CourseMemberInfo> mMemberList;
    private List<CommentInfo> mCommentList;
    private TipsAlertDialog mTipsDialog;

    /**
     * Starts this screen for the given course id; with FLAG_ACTIVITY_CLEAR_TOP, an instance
     * already in the task is brought forward and the activities above it are closed.
     */
    public static void show(Activity act, final String courseId) {
        Intent intent = new Intent();
        intent.setClass(act, CourseDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_COURSE_ID, courseId);
        act.startActivity(intent);
    }

    /**
     * Reads the course id and creates the empty lists and tag adapter before initView runs, since
     * initView hands the adapter to the RecyclerView and then starts the load.
     */
    @Override
    protected void initData() {
        super.initData();
        // A view intent takes the id from its URI's "id" query parameter; any other launch reads
        // the extra written by show().
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (null != uri) {
                mCourseId = uri.getQueryParameter("id");
            }
        } else {
            mCourseId = getIntent().getStringExtra(KEY_COURSE_ID);
        }

        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44);

        // The adapter holds this same list, so later clear/addAll calls plus notifyDataSetChanged
        // are enough to refresh the tags.
        mTagList = new ArrayList<>();
        mTagAdapter = new TagListAdapter(this, mTagList);

        mMemberList = new ArrayList<>();
        mCommentList = new ArrayList<>();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_course_detail;
    }

    /**
     * Binds every view, wires the scroll, touch and video listeners, selects the first tab and
     * starts the course request; the click listeners are attached later, once data has arrived.
     */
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
        tvCourseName = findViewById(R.id.tv_course_name);
        tvStore = findViewById(R.id.tv_store);
        rvTagList = findViewById(R.id.rv_tag_list);
        tvAddress = findViewById(R.id.tv_address);
        tvDatetime = findViewById(R.id.tv_datetime);
        tvCourseNumber = findViewById(R.id.tv_course_number);
        llMemberList = findViewById(R.id.ll_member_list);
        tvDeadline = findViewById(R.id.tv_deadline);
        tvRemainder = findViewById(R.id.tv_remainder);
        tvMoreTrainer = findViewById(R.id.tv_more_trainer);
        ivTrainerAvatar = findViewById(R.id.iv_trainer_avatar);
        tvTrainerName = findViewById(R.id.tv_trainer_name);
        tvTrainerDescription = findViewById(R.id.tv_trainer_description);
        tvCourseDescriptionTips = findViewById(R.id.tv_course_description_tips);
        rlCourseDetail = findViewById(R.id.rl_course_detail);
        tvCourseDescription = findViewById(R.id.tv_course_description);
        tvCourseDescriptionStatus = findViewById(R.id.tv_course_description_status);
        tvCommentTips = findViewById(R.id.tv_comment_tips);
        mCommentView1 = findViewById(R.id.include_comment1);
        mCommentLine = findViewById(R.id.view_comment_line);
        mCommentView2 = findViewById(R.id.include_comment2);
        tvMoreComment = findViewById(R.id.tv_more_comment);
        tvRuleTips = findViewById(R.id.tv_rule_tips);
        rlRule = findViewById(R.id.rl_rule);
        tvRuleDescription = findViewById(R.id.tv_rule_description);
        tvRuleDescriptionStatus = findViewById(R.id.tv_rule_description_status);
        tvPrice = findViewById(R.id.tv_price);
        tvBottomDeadline = findViewById(R.id.tv_bottom_deadline);
        tvBottomRemainder = findViewById(R.id.tv_bottom_remainder);
        tvBook = findViewById(R.id.tv_book);

        // The collapsed app bar keeps at least the status bar plus a 44dp toolbar on screen.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);

        mVideoView.setPlayListener(mPlayListener);
        rvTagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Keeps the horizontal tag list from taking focus, which could otherwise make the
        // enclosing scroll view jump to it.
        rvTagList.setFocusable(false);
        rvTagList.setAdapter(mTagAdapter);
        mScrollView.setOnScrollChangeListener(mScrollChange);
        // Returning false lets the scroll view still handle the touch. Clearing the flag on
        // finger-down means a manual drag hands tab selection back to the scroll listener.
        mScrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsCancalMove = false;
            }
            return false;
        });

        // Preselects the first tab before any data arrives; the matching scroll listener only
        // moves it once the user scrolls.
        setButtonStatus(btnCourseInfo);
        getCourseDetail();
    }

    /**
     * Creates the dialog once and reuses it on later calls. Confirm opens the course list and
     * finishes this screen, and any button click dismisses the dialog.
     */
    private void showTipsDialog() {
        if (null == mTipsDialog) {
            mTipsDialog = new TipsAlertDialog(this);
            // Only the confirm id navigates; every other id just falls through to the dismiss
            // below.
            View.OnClickListener btnListener = v -> {
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        CourseListActivity.show(CourseDetailActivity.this);
                        finish();
                        break;
                    default:
                        break;
                }
                mTipsDialog.dismiss();
            };
            mTipsDialog.setTitle("注意");
            mTipsDialog.setMessage("课程已失效，请重新选择");
            mTipsDialog.setConfirmButton("确定", btnListener);
            mTipsDialog.setCanceledOnTouchOutside(true);
        }
        mTipsDialog.show();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        // Pushes the back arrow down by the status bar height, since the layout draws under the
        // status bar.
        setStatusBarMargin(ivBack);
    }

    /**
     * One click handler shared by the back arrow and all views wired in onSuccess, told apart by
     * view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_store: {
                    StoreIntroductionActivity.show(CourseDetailActivity.this, mStoreId);
                }
                break;
                case R.id.btn_course_info: {
                    // Each tab first sets the flag and selects itself, so the scroll events from
                    // the animated scroll cannot flip the selection through the sections it
                    // passes.
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseInfo);
                    mScrollView.smoothScrollTo(0, 0);
                }
                break;
                case R.id.btn_course_description: {
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseDescription);
                    // The section header's top inside the scroll content is the scroll target;
                    // this reads the laid-out position at the time of the click, so it includes
                    // any expanded description above.
                    int y = tvCourseDescriptionTips.getTop();
                    smoothScrollTo(y);
                }
                break;
                case R.id.btn_comment: {
                    mIsCancalMove = true;
                    setButtonStatus(btnComment);
                    int y = tvCommentTips.getTop();
                    smoothScrollTo(y);
                }
                break;
                case R.id.btn_rule: {
                    mIsCancalMove = true;
                    setButtonStatus(btnRule);
                    int y = tvRuleTips.getTop();
                    smoothScrollTo(y);
                }
                break;
                case R.id.tv_more_trainer: {
                    CourseTrainerDetailActivity.show(CourseDetailActivity.this, mTrainerId);
                }
                break;
                case R.id.tv_more_comment: {
                    // The comment list is opened by course id, so a missing plan simply ignores
                    // the tap.
                    if (null != mCoursePlanInfo) {
                        String courseId = mCoursePlanInfo.getCourseId();
                        CourseCommentListActivity.show(CourseDetailActivity.this, courseId, false);
                    }
                }
                break;
                case R.id.tv_book: {
                    // The whole plan object is passed on; the button's enabled state from canBook
                    // decides whether this tap can happen at all.
                    CourseOrderConfirmationActivity.show(CourseDetailActivity.this, mCoursePlanInfo);
                }
                break;
                default: {
                }
            }
        }
    };

    /**
     * Radio-style selection over the four tab buttons. Returning early when the button is already
     * selected skips the work on the many scroll events that stay inside one section.
     */
    private void setButtonStatus(Button btn) {
        if (btn.isSelected()) {
            return;
        }

        btnCourseInfo.setSelected(false);
        btnCourseDescription.setSelected(false);
        btnComment.setSelected(false);
        btnRule.setSelected(false);

        btn.setSelected(true);
    }

    /**
     * Maps the current scroll offset to a tab by comparing it with the tops of the three section
     * headers, checked in screen order.
     */
    private NestedScrollView.OnScrollChangeListener mScrollChange = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (mIsCancalMove) {
                return;
            }
            int tips1Y = tvCourseDescriptionTips.getTop();
            int tips2Y = tvCommentTips.getTop();
            int tips3Y = tvRuleTips.getTop();

            // Example: with header tops at 800, 1400 and 2000 and scrollY 1500, the first two
            // checks fail and 1500 < 2000 selects the comment tab; scrollY 2000 or more selects
            // the rules tab.
            if (scrollY < tips1Y) {
                setButtonStatus(btnCourseInfo);
            } else if (scrollY < tips2Y) {
                setButtonStatus(btnCourseDescription);
            } else if (scrollY < tips3Y) {
                setButtonStatus(btnComment);
            } else {
                setButtonStatus(btnRule);
            }
        }
    };

    /**
     * Collapses the app bar before scrolling, so the section header ends up under the shrunken
     * toolbar rather than below the full header.
     */
    private void smoothScrollTo(int y) {
        // keep the app bar expanded while the video is in state 3
        if (mVideoView.currentState != 3) {
            mAppBarLayout.setExpanded(false);
        }
        mScrollView.smoothScrollTo(0, y);
    }

    /**
     * Ties the collapsing toolbar's minimum height to playback, so the app bar cannot collapse
     * over a playing video.
     */
    private MyVideoPlayerView.OnPlayListener mPlayListener = new MyVideoPlayerView.OnPlayListener() {
        @Override
        public void onPlaying() {
            // While playing, the minimum height equals the video view's height, which keeps the
            // player fully visible when the content is scrolled.
            mToolbarLayout.setMinimumHeight(mVideoView.getHeight());
        }

        @Override
        public void onStop() {
            // Stopping and finishing both restore the status-bar-plus-toolbar minimum, which lets
            // the header collapse again.
            mToolbarLayout.setMinimumHeight(mToolbarHeight);
        }

        @Override
        public void onAutoComplete() {
            mToolbarLayout.setMinimumHeight(mToolbarHeight);
        }
    };

    /**
     * Rebuilds the signed-up member row from mMemberList; tapping an avatar opens a dialog with
     * that member's avatar and nickname.
     */
    private void setMember() {
        llMemberList.removeAllViews();
        // At most six avatars are shown: nine members give six views, and four members give four.
        int num = mMemberList.size() > 6 ? 6 : mMemberList.size();
        int size = DisplayUtils.dip2px(32);
        int margin = DisplayUtils.dip2px(8);
        // Each avatar is 32dp square with an 8dp end margin, both converted to pixels once before
        // the loop.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(size, size);
        lp.setMarginEnd(margin);
        for (int i = 0; i < num; i++) {
            final CourseMemberInfo memberInfo = mMemberList.get(i);
            final String avatar = memberInfo.getAvatar();
            final String nickname = memberInfo.getMemberNickname();

            CircleImageView ivAvatar = new CircleImageView(this);
            ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivAvatar.setLayoutParams(lp);
            ivAvatar.setOnClickListener(v -> {
                UserInfoDialog dialog = new UserInfoDialog(CourseDetailActivity.this);
                dialog.setUserInfo(avatar, nickname);
                dialog.show();
            });
            ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, avatar);
            llMemberList.addView(ivAvatar);
        }
    }

    /**
     * Fills one included comment layout and makes it visible; getCourseDetail only calls this for
     * comments that exist, so an unused slot keeps whatever visibility the layout gives it.
     */
    private void setComment(final CommentInfo commentInfo, View rootView) {
        rootView.setVisibility(View.VISIBLE);
        ImageView ivAvatar = rootView.findViewById(R.id.iv_avatar);
        TextView tvName = rootView.findViewById(R.id.tv_name);
        ImageView ivVip = rootView.findViewById(R.id.iv_vip);
        TextView tvDatetime = rootView.findViewById(R.id.tv_datetime);
        TextView tvAge = rootView.findViewById(R.id.tv_age);
        TextView tvComment = rootView.findViewById(R.id.tv_comment);

        String avatar = commentInfo.getMemberAvatarUrl();
        String name = commentInfo.getMemberNickname();
        int vip = commentInfo.getMemberVipsResourceId();
        String datetime = commentInfo.getFriendlyDatetime();
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set to
        // its minimum size first or the icon would not appear.
        Drawable drawable = ContextCompat.getDrawable(this, commentInfo.getMemberSexResourceId());
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        String age = String.valueOf(commentInfo.getMemberAge());
        String comment = commentInfo.getContent();

        ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, avatar);
        tvName.setText(name);
        ivVip.setImageResource(vip);
        // A resource id of 0 means no VIP badge, so the image view is removed from the layout.
        ivVip.setVisibility(vip == 0 ? View.GONE : View.VISIBLE);
        tvDatetime.setText(datetime);
        tvDatetime.setVisibility(View.VISIBLE);
        tvAge.setVisibility(View.VISIBLE);
        tvAge.setText(age);
        tvAge.setCompoundDrawables(drawable, null, null, null);
        tvComment.setText(comment);
    }

    /**
     * Shows a progress message, runs the request on the IO scheduler and handles the result on the
     * main thread. Both the success and the error path hide the progress again.
     */
    private void getCourseDetail() {
        showProgress("加载中...");
        ServiceClient.getService().getCourseDetail(mCourseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<CoursePlanInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<CoursePlanInfo> info) {
                        CoursePlanInfo coursePlanInfo = info.getResult();
                        // A null result leaves every view empty and attaches no click handlers, so
                        // the tabs, the store link and the book button stay inert.
                        if (null != coursePlanInfo) {
                            mCoursePlanInfo = coursePlanInfo;
                            // The store and trainer ids are kept in fields because the click
                            // handler reads them later, not through the plan.
                            mStoreId = mCoursePlanInfo.getShopId();

                            final String video = mCoursePlanInfo.getMedia();
                            final String videoCover = mCoursePlanInfo.getVideosImgUrl();
                            final String name = mCoursePlanInfo.getCourseName();
                            final String store =  mCoursePlanInfo.getLimitShopName();
                            final String address = mCoursePlanInfo.getAddress();
                            final String datetime = mCoursePlanInfo.getDateAndTimeInterval();
                            final String deadline = mCoursePlanInfo.getDeadlineDateText();
                            final String remainder = mCoursePlanInfo.getRemainCountText();
                            final String price = mCoursePlanInfo.getPriceWithUnitText();
                            final String courseDescription = mCoursePlanInfo.getDescriptionHtmlWithHead();
                            final String ruleDescription = mCoursePlanInfo.getRuleDescriptionHtmlWithHead();
                            final String courseNumber = mCoursePlanInfo.getTotalNumber();
                            final String trainnerAvatar = mCoursePlanInfo.getTrainerAvatarUrl();
                            final String trainnerName = mCoursePlanInfo.getTrainerName();
                            final String trainnerDescription = mCoursePlanInfo.getTrainerDescription();
                            final List<TagInfo> tagList = mCoursePlanInfo.getTagList();
                            final List<CourseMemberInfo> memberList = mCoursePlanInfo.getSignupList();
                            final List<CommentInfo> commentList = mCoursePlanInfo.getComments();
                            final boolean bookable = mCoursePlanInfo.canBook();
                            final String bookText = mCoursePlanInfo.getDetailBookButtonText();

                            // The trainer id stays null when the plan has no trainer, and that
                            // null is what the "more trainer" link would pass on.
                            TrainerInfo trainerInfo = mCoursePlanInfo.getTrainer();
                            if (null != trainerInfo) {
                                mTrainerId = trainerInfo.getId();
                            }

                            mVideoView.setVideoUrl(video);
                            mVideoView.setCover(videoCover);
                            tvCourseName.setText(name);
                            tvStore.setText(store);
                            tvAddress.setText(address);
                            tvDatetime.setText(datetime);
                            tvCourseNumber.setText(courseNumber);
                            tvDeadline.setText(deadline);
                            tvRemainder.setText(remainder);
                            ImageLoaderFactory.getLoader().loadImage(CourseDetailActivity.this, ivTrainerAvatar, trainnerAvatar);
                            tvTrainerName.setText(trainnerName);
                            tvTrainerDescription.setText(trainnerDescription);
                            configCourseDetail(courseDescription);
                            configCourseRule(ruleDescription);
                            tvPrice.setText(price);
                            tvBottomDeadline.setText(deadline);
                            tvBottomRemainder.setText(remainder);

                            // Unlike the member and comment lists below, the tag list is copied
                            // without a null or empty check.
                            mTagList.clear();
                            mTagList.addAll(tagList);
                            mTagAdapter.notifyDataSetChanged();

                            // The member list is cleared first so a reload never appends to old
                            // data; setMember then draws at most six of these members.
                            mMemberList.clear();
                            if (null != memberList && !memberList.isEmpty()) {
                                mMemberList.addAll(memberList);
                            }
                            setMember();

                            // Comments fill up to two fixed slots: one comment shows the first
                            // slot and hides the divider, and two or more show both slots plus the
                            // divider.
                            mCommentList.clear();
                            if (null != commentList && !commentList.isEmpty()) {
                                mCommentList.addAll(commentList);
                                final CommentInfo commentInfo1 = mCommentList.get(0);
                                setComment(commentInfo1, mCommentView1);
                                if (mCommentList.size() > 1) {
                                    mCommentLine.setVisibility(View.VISIBLE);
                                    final CommentInfo commentInfo2 = mCommentList.get(1);
                                    setComment(commentInfo2, mCommentView2);
                                } else {
                                    mCommentLine.setVisibility(View.GONE);
                                }
                            } else {
                                mCommentLine.setVisibility(View.GONE);
                            }
                            // The button text and enabled state both come from the plan, so a plan
                            // that cannot be booked shows its own text on a disabled button.
                            tvBook.setText(bookText);
                            tvBook.setEnabled(bookable);
                            // Handlers are attached only here, after the ids and mCoursePlanInfo
                            // have been set, so no tap can reach the click handler with them
                            // unset.
                            tvStore.setOnClickListener(mClick);
                            btnCourseInfo.setOnClickListener(mClick);
                            btnCourseDescription.setOnClickListener(mClick);
                            btnComment.setOnClickListener(mClick);
                            btnRule.setOnClickListener(mClick);
                            tvMoreTrainer.setOnClickListener(mClick);
                            tvMoreComment.setOnClickListener(mClick);
                            tvBook.setOnClickListener(mClick);
                        }
                        hideProgress();

                        if (null != mCoursePlanInfo) {
                            final String startTime = mCoursePlanInfo.getStartTime();
                            String longDateTime = DateTimeUtils.getEnLongDateTime();
                            startTime.compareTo(longDateTime);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Renders the course description as rich text and decides whether to offer an expand/collapse
     * toggle. Empty text gets no toggle, HTML with images is clamped by pixel height, and anything
     * else is clamped to three lines.
     */
    private void configCourseDetail(final String description) {
        String desc = HTMLUtils.ignoreTitleTag(description);
        RichText.from(desc).into(tvCourseDescription);
        if (TextUtils.isEmpty(desc)) {
            tvCourseDescriptionStatus.setVisibility(View.GONE);
        } else if (desc.contains("<img") && desc.contains("<html>") && desc.contains("<body>")) {
            isCourseDesHasImage = true;
            // Images load asynchronously, so the final height is unknown here; the view is capped
            // first and measured after a 200ms delay.
            tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
            // If the measured height reaches the cap, the content is taller than 50dp and was cut
            // off, so the toggle is shown in its expand state.
            getHandler().postDelayed(() -> {
                boolean visible = tvCourseDescription.getHeight() >= DisplayUtils.dip2px(maxHeight);
                tvCourseDescriptionStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            }, 200);
        } else {
            // Clears any earlier height cap so that getLineCount reflects the full text.
            tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
            // post runs after layout, when getLineCount is valid; more than three lines clamps the
            // view to three and shows the toggle.
            tvCourseDescription.post(() -> {
                boolean visible = tvCourseDescription.getLineCount() > 3;
                tvCourseDescriptionStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    tvCourseDescription.setMaxLines(3);
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            });
        }

        // The toggle works out its current state from the view itself, comparing the max height
        // with the cap in image mode or the max lines with 3 in text mode, so no separate expanded
        // flag is kept.
        tvCourseDescriptionStatus.setOnClickListener(v -> {
            if (isCourseDesHasImage) {
                if (tvCourseDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)) {
                    tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");
                    // After expanding, the header is scrolled to 50ms later, once the taller view
                    // has had a chance to lay out, so the reader starts at the top of the section.
                    getHandler().postDelayed(() -> {
                        int y = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);
                } else {
                    tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            } else {
                // A max of 3 lines means collapsed; any other value, including the unlimited one
                // set on expand, means expanded.
                if (tvCourseDescription.getMaxLines() == 3) {
                    tvCourseDescription.setMaxLines(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");
                    getHandler().postDelayed(() -> {
                        int y = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);
                } else {
                    tvCourseDescription.setMaxLines(3);
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            }
        });

        // Tapping the text itself acts like tapping the toggle, but only when the toggle is
        // showing, so short text never changes height.
        tvCourseDescription.setOnClickListener(v -> {
            if (tvCourseDescriptionStatus.getVisibility() == View.VISIBLE) {
                tvCourseDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * Same three-way logic as configCourseDetail, applied to the rule text, its toggle and the
     * rules header, with isRuleHasImage as the image-mode flag.
     */
    private void configCourseRule(final String ruleDescription) {
        String desc = HTMLUtils.ignoreTitleTag(ruleDescription);
        RichText.from(desc).into(tvRuleDescription);
        if (TextUtils.isEmpty(desc)) {
            tvRuleDescriptionStatus.setVisibility(View.GONE);
        } else if (desc.contains("<img") && desc.contains("<html>") && desc.contains("<body>")) {
            isRuleHasImage = true;
            tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
            getHandler().postDelayed(() -> {
                boolean visible = tvRuleDescription.getHeight() >= DisplayUtils.dip2px(maxHeight);
                tvRuleDescriptionStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            }, 200);
        } else {
            tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
            tvRuleDescription.post(() -> {
                boolean visible = tvRuleDescription.getLineCount() > 3;
                tvRuleDescriptionStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    tvRuleDescription.setMaxLines(3);
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            });
        }

        // The state checks read the rule view's current max height or max lines, so they match
        // whichever mode configCourseRule chose above.
        tvRuleDescriptionStatus.setOnClickListener(v -> {
            if (isRuleHasImage) {
                if (tvRuleDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)) {
                    tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");
                    getHandler().postDelayed(() -> {
                        int y = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);
                } else {
                    tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            } else {
                if (tvRuleDescription.getMaxLines() == 3) {
                    tvRuleDescription.setMaxLines(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");
                    getHandler().postDelayed(() -> {
                        int y = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);
                } else {
                    tvRuleDescription.setMaxLines(3);
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            }
        });

        // Forwards taps on the rule text to its toggle, but only while the toggle is visible.
        tvRuleDescription.setOnClickListener(v -> {
            if (tvRuleDescriptionStatus.getVisibility() == View.VISIBLE) {
                tvRuleDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * The video library gets the back press first; when it consumes it, the activity stays open.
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
        // Releases every player when the screen leaves the foreground, so playback does not
        // continue in the background.
        super.onPause();
        Jzvd.releaseAllVideos();
    } 

    /**
     * Frees the RichText library's resources that were used to render the description and rule
     * HTML.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RichText.recycle();
    }
}
