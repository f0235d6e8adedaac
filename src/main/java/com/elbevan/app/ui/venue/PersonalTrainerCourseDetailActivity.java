/*
 * Shows the detail screen for one course plan. It reads a course id from either a deep-link URI or
 * an intent extra, and fetches the plan through ServiceClient on an IO thread. On the main thread
 * it then fills the video header, info section, tag row, member avatars, up to two comments,
 * description, rules and bottom booking bar. The four section buttons and the NestedScrollView
 * stay in sync both ways: tapping a button scrolls to its section header, and user scrolling
 * reselects the button whose section holds the scroll position. mIsCancalMove is the shared flag
 * that stops scroll events from overriding a tapped button until the next finger-down, and the
 * video player's state sets how far the collapsing toolbar may shrink.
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
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.TagListAdapter;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.HTMLUtils;
import com.elbevan.app.utils.ToastMaster;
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
 * The lists created in initData live as long as the activity and are refilled in place, so
 * mTagAdapter keeps pointing at the same mTagList instance.
 */
public class PersonalTrainerCourseDetailActivity extends BaseActivity {
    /**
     * 课程id
     */
    private static final String KEY_COURSE_ID = "key_course_id";
    /**
     * Its minimum height decides how far the app bar can collapse; mPlayListener switches it
     * between the toolbar height and the video height.
     */
    private CollapsingToolbarLayout mToolbarLayout;
    private AppBarLayout mAppBarLayout;
    /**
     * 教练个人场馆课详情视频
     */
    private MyVideoPlayerView mVideoView;
    /**
     * 切换按钮
     */
    private Button btnCourseInfo;
    private Button btnCourseDescription;
    private Button btnComment;
    private Button btnRule;
    /**
     * 点击按钮是否取消滚动监听
     */
    private boolean mIsCancalMove = false;
    /**
     * 课程详情信息
     */
    private NestedScrollView mScrollView;
    private TextView tvCourseName;
    private TextView tvStore;
    private RecyclerView rvTagList;
    private TextView tvAddress;
    private TextView tvDatetime;
    private TextView tvCourseNumber;
    private LinearLayout llMemberList;
    private TextView tvDeadline;
    private TextView tvRemainder;
    /**
     * 课程描述
     */
    private TextView tvCourseDescriptionTips;
    private ConstraintLayout rlCourseDetail;
    private TextView tvCourseDescription;
    private TextView tvCourseDescriptionStatus;
    /**
     * When true, the description toggle works on max height instead of max lines; only
     * configCourseDetail sets it, on image HTML.
     */
    private boolean isCourseDesHasImage = false;
    /**
     * 评论
     */
    private TextView tvCommentTips;
    /**
     * Two included comment layouts filled by setComment with the first and second comments;
     * mCommentLine is the divider between them, shown only when a second comment exists.
     */
    private View mCommentView1;
    private View mCommentLine;
    private View mCommentView2;
    private TextView tvMoreComment;
    /**
     * 预约规则
     */
    private int maxHeight = 50;
    private TextView tvRuleTips;
    private ConstraintLayout rlRule;
    private TextView tvRuleDescription;
    private TextView tvRuleDescriptionStatus;
    /**
     * When true, the rule toggle works on max height instead of max lines; only configCourseRule
     * sets it.
     */
    private boolean isRuleHasImage = false;
    /**
     * 底部信息
     */
    private TextView tvPrice;
    private TextView tvBottomDeadline;
    private TextView tvBottomRemainder;
    private TextView tvBook;
    /**
     * 标签适配器
     */
    private TagListAdapter mTagAdapter;
    private List<TagInfo> mTagList;
    /**
     * 会员列表
     */
    private List<CourseMemberInfo> mMemberList;
    /**
     * 评论列表
     */
    private List<CommentInfo> mCommentList;
    /**
     * Last plan loaded successfully; it stays null until getCourseDetail succeeds, which is why
     * the more-comments click checks it before use.
     */
    private CoursePlanInfo mCoursePlanInfo;
    private String mCourseId;
    /**
     * Shop id taken from the loaded plan and passed to StoreIntroductionActivity when the store
     * name is tapped.
     */
    private String mStoreId;
    /**
     * Starts this screen for courseId. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
     * existing instance in the task instead of stacking another copy on top.
     */
    public static void show(Activity activity, String courseId) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalTrainerCourseDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_COURSE_ID, courseId);
        activity.startActivity(intent);
    }
    /**
     * initView relies on mToolbarHeight and mTagAdapter, which are prepared here, so this has to
     * run before initView.
     */
    @Override
    protected void initData() {
        super.initData();
        // A VIEW intent is a deep link whose URI carries the id in its id query parameter; with no
        // URI, mCourseId stays null.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                mCourseId = uri.getQueryParameter("id");
            }
        } else {
            mCourseId = getIntent().getStringExtra(KEY_COURSE_ID);
        }
        // Collapsed toolbar height is the status bar height plus a 44 dp bar; it is also restored
        // as the minimum height whenever the video stops or completes.
        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44.0F);
        mTagList = new ArrayList<>();
        mTagAdapter = new TagListAdapter(this, mTagList);
        mMemberList = new ArrayList<>();
        mCommentList = new ArrayList<>();
    }
    /**
     * Computed in initData and read by initView and mPlayListener.
     */
    private int mToolbarHeight;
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
        // The starting minimum height lets the app bar collapse down to just the toolbar.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);
        mVideoView.setPlayListener(mPlayListener);
        rvTagList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvTagList.setFocusable(false);
        rvTagList.setAdapter(mTagAdapter);
        // The scroll listener reselects section buttons during user scrolling; the touch listener
        // below re-enables it on each new touch.
        mScrollView.setOnScrollChangeListener(mScrollChange);
        // 手指按下时恢复滚动监听
        mScrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsCancalMove = false;
            }
            // Returning false leaves the event to NestedScrollView, so the listener only watches
            // for ACTION_DOWN and does not block scrolling.
            return false;
        });
        // The info button is preselected. Section button listeners are attached only after a
        // successful load, so the buttons do nothing before data arrives.
        setButtonStatus(btnCourseInfo);
        getCourseDetail();
    }
    private void initToolbar() {
        ImageView btnBack = findViewById(R.id.iv_toolbar_back);
        btnBack.setOnClickListener(mClick);
        setStatusBarMargin(btnBack);
    }
    /**
     * Keeps exactly one of the four section buttons selected. Returning early when btn is already
     * selected turns repeated scroll callbacks inside one section into no-ops.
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
     * Collapses the app bar unless the player's currentState is 3, then scrolls. The info button
     * bypasses this and scrolls to 0 directly, leaving the app bar as it is.
     */
    private void smoothScrollTo(int scrollY) {
        // 视频播放中不收起顶部栏
        if (mVideoView.currentState != 3) {
            mAppBarLayout.setExpanded(false);
        }
        mScrollView.smoothScrollTo(0, scrollY);
    }
    /**
     * 设置会员列表
     */
    private void setMember() {
        // Avatars are rebuilt on every load, so the old views are removed first.
        llMemberList.removeAllViews();
        // Shows at most six avatars: 9 members give count 6, 4 members give 4, and an empty list
        // adds nothing after the views are cleared.
        int count = 6;
        if (mMemberList.size() > 6) {
            count = 6;
        } else {
            count = mMemberList.size();
        }
        int width = DisplayUtils.dip2px(32);
        int height = DisplayUtils.dip2px(32);
        int marginEnd = DisplayUtils.dip2px(8);
        // One params object is shared by every avatar: 32 dp squares with an 8 dp end margin.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        params.setMarginEnd(marginEnd);
        for (int i = 0; i < count; i++) {
            CourseMemberInfo member = mMemberList.get(i);
            // Captured as finals so each avatar's click opens the dialog with its own member's
            // avatar and nickname.
            final String avatarUrl = member.getAvatar();
            final String nickname = member.getMemberNickname();
            CircleImageView imageView = new CircleImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(v -> {
                UserInfoDialog dialog = new UserInfoDialog(PersonalTrainerCourseDetailActivity.this);
                dialog.setUserInfo(avatarUrl, nickname);
                dialog.show();
            });
            ImageLoaderFactory.getLoader().loadImage(this, imageView, avatarUrl);
            llMemberList.addView(imageView);
        }
    }
    /**
     * 设置评论
     *
     * @param info 评论信息
     * @param view 评论视图
     */
    private void setComment(CommentInfo info, View view) {
        // Only this method makes a comment view visible; a view that receives no comment keeps
        // whatever visibility it already had.
        view.setVisibility(View.VISIBLE);
        ImageView avatarView = view.findViewById(R.id.iv_avatar);
        TextView nameView = view.findViewById(R.id.tv_name);
        ImageView vipView = view.findViewById(R.id.iv_vip);
        TextView datetimeView = view.findViewById(R.id.tv_datetime);
        TextView ageView = view.findViewById(R.id.tv_age);
        TextView commentView = view.findViewById(R.id.tv_comment);
        final String avatar = info.getMemberAvatarUrl();
        final String nickname = info.getMemberNickname();
        final int vipId = info.getMemberVipsResourceId();
        final String friendlyDatetime = info.getFriendlyDatetime();
        // setCompoundDrawables uses the drawable's bounds, so the drawable is sized to its minimum
        // size first. A null drawable leaves the age with no icon.
        final Drawable sexDrawable = ContextCompat.getDrawable(this, info.getMemberSexResourceId());
        if (sexDrawable != null) {
            sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
        }
        final String age = String.valueOf(info.getMemberAge());
        final String comment = info.getContent();
        ImageLoaderFactory.getLoader().loadImage(this, avatarView, avatar);
        nameView.setText(nickname);
        vipView.setImageResource(vipId);
        // A VIP resource id of 0 means no badge, so the view is hidden instead of showing an empty
        // image.
        vipView.setVisibility(vipId != 0 ? View.VISIBLE : View.GONE);
        datetimeView.setText(friendlyDatetime);
        datetimeView.setVisibility(View.VISIBLE);
        ageView.setVisibility(View.VISIBLE);
        ageView.setText(age);
        ageView.setCompoundDrawables(sexDrawable, null, null, null);
        commentView.setText(comment);
    }
    /**
     * 获取课程详情
     */
    private void getCourseDetail() {
        // The progress indicator is hidden again in both onSuccess and onError.
        showProgress("加载中...");
        // The request runs on the IO scheduler, and results are delivered on the main thread
        // because the callbacks touch views.
        ServiceClient.getService().getCourseDetail(mCourseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<CoursePlanInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<CoursePlanInfo> response) {
                        CoursePlanInfo info = response.getResult();
                        // With no result, nothing on screen changes and no click listeners are
                        // attached, but the progress indicator is still hidden.
                        if (info != null) {
                            mCoursePlanInfo = info;
                            mStoreId = mCoursePlanInfo.getShopId();
                            final String media = mCoursePlanInfo.getMedia();
                            final String cover = mCoursePlanInfo.getVideosImgUrl();
                            final String courseName = mCoursePlanInfo.getCourseName();
                            final String shopName = mCoursePlanInfo.getLimitShopName();
                            final String address = mCoursePlanInfo.getAddress();
                            final String datetime = mCoursePlanInfo.getDateAndTimeInterval();
                            final String deadline = mCoursePlanInfo.getDeadlineDateText();
                            final String remainder = mCoursePlanInfo.getRemainCountText();
                            final String price = mCoursePlanInfo.getPriceWithUnitText();
                            final String courseDescription = mCoursePlanInfo.getDescriptionHtmlWithHead();
                            final String rule = mCoursePlanInfo.getRuleDescriptionHtmlWithHead();
                            final String number = mCoursePlanInfo.getTotalNumber();
                            final List<TagInfo> tagList = mCoursePlanInfo.getTagList();
                            final List<CourseMemberInfo> memberList = mCoursePlanInfo.getSignupList();
                            final List<CommentInfo> commentList = mCoursePlanInfo.getComments();
                            final boolean canBook = mCoursePlanInfo.canBook();
                            final String bookButtonText = mCoursePlanInfo.getDetailBookButtonText();
                            mVideoView.setVideoUrl(media);
                            mVideoView.setCover(cover);
                            tvCourseName.setText(courseName);
                            tvStore.setText(shopName);
                            tvAddress.setText(address);
                            tvDatetime.setText(datetime);
                            tvCourseNumber.setText(number);
                            tvDeadline.setText(deadline);
                            tvRemainder.setText(remainder);
                            // Description and rules are rendered as HTML; each call also sets up
                            // its own expand toggle.
                            configCourseDetail(courseDescription);
                            configCourseRule(rule);
                            tvPrice.setText(price);
                            // Deadline and remaining count appear both in the info section and in
                            // the bottom bar.
                            tvBottomDeadline.setText(deadline);
                            tvBottomRemainder.setText(remainder);
                            // The list is refilled in place because mTagAdapter holds a reference
                            // to mTagList, then the adapter is notified.
                            mTagList.clear();
                            mTagList.addAll(tagList);
                            mTagAdapter.notifyDataSetChanged();
                            mMemberList.clear();
                            // A null or empty member list leaves mMemberList empty, so setMember
                            // just removes the old avatars.
                            if (memberList != null && !memberList.isEmpty()) {
                                mMemberList.addAll(memberList);
                            }
                            setMember();
                            mCommentList.clear();
                            // Only the first two comments are shown: with three comments, the
                            // first fills mCommentView1, the second fills mCommentView2 and the
                            // divider appears; tvMoreComment opens the full list.
                            if (commentList != null && !commentList.isEmpty()) {
                                mCommentList.addAll(commentList);
                                CommentInfo comment1 = mCommentList.get(0);
                                setComment(comment1, mCommentView1);
                                if (mCommentList.size() > 1) {
                                    mCommentLine.setVisibility(View.VISIBLE);
                                    CommentInfo comment2 = mCommentList.get(1);
                                    setComment(comment2, mCommentView2);
                                } else {
                                    mCommentLine.setVisibility(View.GONE);
                                }
                            } else {
                                mCommentLine.setVisibility(View.GONE);
                            }
                            tvBook.setText(bookButtonText);
                            // Text and enabled state both come from the plan; a disabled view does
                            // not deliver clicks, so the booking listener below never fires for a
                            // plan that cannot be booked.
                            tvBook.setEnabled(canBook);
                            // Attaching listeners only here means mStoreId and mCoursePlanInfo
                            // have been set before any store, section or booking click can run.
                            tvStore.setOnClickListener(mClick);
                            btnCourseInfo.setOnClickListener(mClick);
                            btnCourseDescription.setOnClickListener(mClick);
                            btnComment.setOnClickListener(mClick);
                            btnRule.setOnClickListener(mClick);
                            tvMoreComment.setOnClickListener(mClick);
                            tvBook.setOnClickListener(mClick);
                        }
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
     * 设置课程描述
     */
    private void configCourseDetail(String content) {
        // Runs the content through HTMLUtils.ignoreTitleTag, renders it, then picks a collapse
        // mode. Content counts as image HTML only when it contains all three of <img, <html> and
        // <body>; an image tag alone falls to the line-count mode.
        content = HTMLUtils.ignoreTitleTag(content);
        // Rendering happens before the empty check, so empty content still replaces any previous
        // text.
        RichText.from(content).into(tvCourseDescription);
        if (TextUtils.isEmpty(content)) {
            tvCourseDescriptionStatus.setVisibility(View.GONE);
        } else {
            if (content.contains("<img") && content.contains("<html>") && content.contains("<body>")) {
                isCourseDesHasImage = true;
                tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                // The height is read 200 ms later, after the rendered content has had time to lay
                // out; a height below the 50 dp cap means everything fits, so the toggle is
                // hidden.
                getHandler().postDelayed(() -> {
                    boolean gone = tvCourseDescription.getHeight() < DisplayUtils.dip2px(maxHeight);
                    tvCourseDescriptionStatus.setVisibility(gone ? View.GONE : View.VISIBLE);
                    if (!gone) {
                        tvCourseDescriptionStatus.setText("展开全文");
                    }
                }, 200L);
            } else {
                // Line-count mode removes any height cap; post runs after layout so getLineCount
                // is valid. For example, 5 lines are clamped to 3 with the toggle shown, while 3
                // lines are left as they are.
                tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                tvCourseDescription.post(() -> {
                    boolean gone = tvCourseDescription.getLineCount() <= 3;
                    tvCourseDescriptionStatus.setVisibility(gone ? View.GONE : View.VISIBLE);
                    if (!gone) {
                        tvCourseDescription.setMaxLines(3);
                        tvCourseDescriptionStatus.setText("展开全文");
                    }
                });
            }
        }
        // The toggle reads the current state from the view itself: max height equal to the cap, or
        // max lines equal to 3, means collapsed, so the next tap expands.
        tvCourseDescriptionStatus.setOnClickListener(v -> {
            if (isCourseDesHasImage) {
                if (tvCourseDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)) {
                    tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");
                    // After expanding, the section header is scrolled to the top 50 ms later, once
                    // the taller content has had time to lay out.
                    getHandler().postDelayed(() -> {
                        int top = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, top);
                    }, 50L);
                } else {
                    tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            } else {
                if (tvCourseDescription.getMaxLines() == 3) {
                    tvCourseDescription.setMaxLines(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");
                    getHandler().postDelayed(() -> {
                        int top = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, top);
                    }, 50L);
                } else {
                    tvCourseDescription.setMaxLines(3);
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            }
        });
        // Tapping the content acts like tapping the toggle, but only while the toggle is visible.
        tvCourseDescription.setOnClickListener(v -> {
            if (tvCourseDescriptionStatus.getVisibility() == View.VISIBLE) {
                tvCourseDescriptionStatus.callOnClick();
            }
        });
    }
    /**
     * 设置预约规则
     */
    private void configCourseRule(String content) {
        // Same logic as configCourseDetail, applied to the rule views, with isRuleHasImage as the
        // mode flag and tvRuleTips as the scroll target after expanding.
        content = HTMLUtils.ignoreTitleTag(content);
        RichText.from(content).into(tvRuleDescription);
        if (TextUtils.isEmpty(content)) {
            tvRuleDescriptionStatus.setVisibility(View.GONE);
        } else {
            if (content.contains("<img") && content.contains("<html>") && content.contains("<body>")) {
                isRuleHasImage = true;
                tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                getHandler().postDelayed(() -> {
                    boolean gone = tvRuleDescription.getHeight() < DisplayUtils.dip2px(maxHeight);
                    tvRuleDescriptionStatus.setVisibility(gone ? View.GONE : View.VISIBLE);
                    if (!gone) {
                        tvRuleDescriptionStatus.setText("展开全文");
                    }
                }, 200L);
            } else {
                tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
                tvRuleDescription.post(() -> {
                    boolean gone = tvRuleDescription.getLineCount() <= 3;
                    tvRuleDescriptionStatus.setVisibility(gone ? View.GONE : View.VISIBLE);
                    if (!gone) {
                        tvRuleDescription.setMaxLines(3);
                        tvRuleDescriptionStatus.setText("展开全文");
                    }
                });
            }
        }
        tvRuleDescriptionStatus.setOnClickListener(v -> {
            if (isRuleHasImage) {
                if (tvRuleDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)) {
                    tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");
                    getHandler().postDelayed(() -> {
                        int top = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, top);
                    }, 50L);
                } else {
                    tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            } else {
                if (tvRuleDescription.getMaxLines() == 3) {
                    tvRuleDescription.setMaxLines(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");
                    getHandler().postDelayed(() -> {
                        int top = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, top);
                    }, 50L);
                } else {
                    tvRuleDescription.setMaxLines(3);
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            }
        });
        tvRuleDescription.setOnClickListener(v -> {
            if (tvRuleDescriptionStatus.getVisibility() == View.VISIBLE) {
                tvRuleDescriptionStatus.callOnClick();
            }
        });
    }
    /**
     * Shared by the back button, the four section buttons, the store name, the more-comments link
     * and the booking button. Each section button sets mIsCancalMove first, so the scroll it
     * starts cannot move the selection back through mScrollChange.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back: {
                    onBackPressed();
                    break;
                }
                case R.id.btn_course_info: {
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseInfo);
                    // The info button scrolls straight to the top without collapsing the app bar.
                    mScrollView.smoothScrollTo(0, 0);
                    break;
                }
                case R.id.btn_course_description: {
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseDescription);
                    // The header's getTop, measured within its parent view, is used as the scroll
                    // target.
                    int scrollY = tvCourseDescriptionTips.getTop();
                    smoothScrollTo(scrollY);
                    break;
                }
                case R.id.btn_comment: {
                    mIsCancalMove = true;
                    setButtonStatus(btnComment);
                    int scrollY = tvCommentTips.getTop();
                    smoothScrollTo(scrollY);
                    break;
                }
                case R.id.btn_rule: {
                    mIsCancalMove = true;
                    setButtonStatus(btnRule);
                    int scrollY = tvRuleTips.getTop();
                    smoothScrollTo(scrollY);
                    break;
                }
                case R.id.tv_store: {
                    StoreIntroductionActivity.show(PersonalTrainerCourseDetailActivity.this, mStoreId);
                    break;
                }
                case R.id.tv_more_comment: {
                    if (mCoursePlanInfo != null) {
                        String courseId = mCoursePlanInfo.getCourseId();
                        CourseCommentListActivity.show(PersonalTrainerCourseDetailActivity.this, courseId, false);
                    }
                    break;
                }
                case R.id.tv_book: {
                    // mCoursePlanInfo is already set here, because this listener is attached only
                    // after a plan has loaded.
                    CourseOrderConfirmationActivity.show(PersonalTrainerCourseDetailActivity.this, mCoursePlanInfo);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Maps the scroll position to a section by comparing it with the section headers' tops. The
     * tops are read fresh on each call because expanding text moves them. Example: with tops 600,
     * 1200 and 1800, scrollY 900 selects the description button, and 1800 or more selects rules.
     */
    private NestedScrollView.OnScrollChangeListener mScrollChange = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Scroll events are ignored while a button-triggered scroll is in effect; the next
            // ACTION_DOWN clears the flag.
            if (mIsCancalMove) {
                return;
            }
            int descriptionTop =  tvCourseDescriptionTips.getTop();
            int commentTop =  tvCommentTips.getTop();
            int ruleTop =  tvRuleTips.getTop();
            if (scrollY < descriptionTop) {
                setButtonStatus(btnCourseInfo);
            } else if (scrollY < commentTop){
                setButtonStatus(btnCourseDescription);
            }  else if (scrollY < ruleTop){
                setButtonStatus(btnComment);
            } else {
                setButtonStatus(btnRule);
            }
        }
    };
    @Override
    public void onBackPressed() {
        // When the player consumes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    /**
     * 视频播放状态改变监听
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
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releases every Jzvd player whenever the screen is paused, so playback does not continue
        // while the screen is in the background.
        Jzvd.releaseAllVideos();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the RichText.from calls in configCourseDetail and configCourseRule, letting
        // RichText release what it holds once the screen is gone.
        RichText.recycle();
    }
    @Override
    protected int getContentView() {
        // Layout resource supplying every view id looked up in initView and initToolbar.
        return R.layout.activity_personal_trainer_course_detail;
    }
}
