/*
 * Shows one training course's details: it takes the course id from a VIEW deep link's "id" query
 * parameter or from an intent extra, fetches the course plan on an IO thread and binds it to the
 * screen on the main thread. Four tab buttons track the scroll position through a scroll listener,
 * and a tab tap scrolls to its section. A tab tap also sets mIsCancalMove, which pauses that
 * tracking until the next finger-down. The description and rule sections start collapsed, to three
 * lines or to a fixed height for image HTML, and each has an expand/collapse toggle. Video
 * playback changes the collapsing toolbar's minimum height, and the player is released on pause.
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

// 培训相关 课程详情
public class TrainingCourseDetailActivity extends BaseActivity {
    /**
     * Launches the screen with the course id under KEY_COURSE_ID. The intent has no action, so
     * initData takes the extra branch rather than the deep-link branch.
     */
    public static void show(Activity activity, String courseId) {
        Intent intent = new Intent();
        intent.setClass(activity, TrainingCourseDetailActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        activity.startActivity(intent);
    }

    /**
     * Shared by show and initData; both must use this same key for the id to arrive.
     */
    private static final String KEY_COURSE_ID = "key_course_id";

    /**
     * Stays null when a VIEW intent carries no data or no "id" parameter, and is then passed
     * unchanged to getCourseDetail.
     */
    private String mCourseId;
    /**
     * Set from the loaded plan's shop id and read by the store-name click handler.
     */
    private String mStoreId;
    /**
     * Set only when the loaded plan has a trainer; otherwise it stays null and is passed as is to
     * the trainer screen.
     */
    private String mTrainerId;
    /**
     * Collapsed toolbar height in px: status bar height plus 44dp. For example, at density 3 with
     * a 72px status bar it is 72 + 132 = 204px.
     */
    private int mToolbarHeight;

    /**
     * Same list instance the tag adapter holds, so clear/addAll followed by notifyDataSetChanged
     * refreshes the row.
     */
    private List<TagInfo> mTagList;
    /**
     * Holds the loaded sign-up list; setMember shows at most its first six entries.
     */
    private List<CourseMemberInfo> mMemberList;
    /**
     * Holds the loaded comments; only the first two are bound on this screen.
     */
    private List<CommentInfo> mCommentList;

    /**
     * Null until a successful load; the booking and more-comments handlers read it.
     */
    private CoursePlanInfo mCoursePlanInfo;

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mToolbarLayout;
    private MyVideoPlayerView mVideoView;
    private Button btnCourseInfo, btnCourseDescription, btnComment, btnRule;
    private NestedScrollView mScrollView;
    private TextView tvCourseName, tvStore;
    private RecyclerView rvTagList;
    private TextView tvAddress, tvDatetime, tvCourseNumber;
    private LinearLayout llMemberList;
    private TextView tvDeadline, tvRemainder;
    private TextView tvMoreTrainer;
    private CircleImageView ivTrainerAvatar;
    private TextView tvTrainerName, tvTrainerDescription;
    private TextView tvCourseDescriptionTips;
    private ConstraintLayout rlCourseDetail;
    private TextView tvCourseDescription, tvCourseDescriptionStatus;
    private TextView tvCommentTips;
    private View mCommentView1, mCommentLine, mCommentView2;
    private TextView tvMoreComment;
    private TextView tvRuleTips;
    private ConstraintLayout rlRule;
    private TextView tvRuleDescription, tvRuleDescriptionStatus;
    private TextView tvPrice, tvBottomDeadline, tvBottomRemainder, tvBook;

    private TagListAdapter mTagAdapter;
    private TipsAlertDialog mTipsDialog;

    private void showTipsDialog(){
        if (mTipsDialog==null){
            mTipsDialog = new TipsAlertDialog(this);
            View.OnClickListener listener = view -> {
                if (view.getId()==R.id.tv_confirm){
                    TrainingListActivity.show(this);
                    finish();
                }
                mTipsDialog.dismiss();
            };
            mTipsDialog.setTitle("注意");
            mTipsDialog.setMessage("课程已失效，请重新选择");
            mTipsDialog.setConfirmButton("确定", listener);
            mTipsDialog.setCanceledOnTouchOutside(true);
        }
        mTipsDialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_training_course_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        String action = intent.getAction();
        // A VIEW intent is a deep link and carries the id in its URI query; any other intent
        // carries it as an extra.
        if (Intent.ACTION_VIEW.equals(action)){
            Uri uri = getIntent().getData();
            if (uri != null){
                mCourseId = uri.getQueryParameter("id");
            }
        }else {
            mCourseId = getIntent().getStringExtra(KEY_COURSE_ID);
        }
        // Computed before initView runs, which applies it as the collapsing layout's minimum
        // height.
        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44);

        mTagList = new ArrayList<>();
        // The adapter is built over the still-empty list; later loads mutate this same list
        // instead of replacing it.
        mTagAdapter = new TagListAdapter(this, mTagList);

        mMemberList = new ArrayList<>();
        mCommentList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Status bar setup happens before toolbar setup, because initToolbar then offsets the back
        // button by the status bar.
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

        // This is the height the collapsing layout keeps when no video plays; the play listener
        // swaps it for the video height during playback.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);
        mVideoView.setPlayListener(mPlayListener);
        // Tags scroll horizontally in a single row.
        rvTagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTagList.setFocusable(false);
        rvTagList.setAdapter(mTagAdapter);

        // Keeps the selected tab in step with whichever section is scrolled into view.
        mScrollView.setOnScrollChangeListener(mScrollChange);

        // A finger-down clears mIsCancalMove, so tab tracking pauses only for the programmatic
        // scroll a tab tap starts. Returning false leaves normal scroll handling untouched.
        mScrollView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                mIsCancalMove = false;
            }
            return false;
        });

        // Selects the first tab before any data arrives; the tab click listeners are attached only
        // after a successful load.
        setButtonStatus(btnCourseInfo);
        getCourseDetail();
    }

    private void initToolbar(){
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);

        // The back arrow goes through mClick into onBackPressed, so the player can take the press
        // first.
        ivBack.setOnClickListener(mClick);

        setStatusBarMargin(ivBack);
    }

    /**
     * Works as a single-choice group over the four tabs. The early return keeps frequent scroll
     * callbacks from clearing and reselecting the tab that is already active.
     */
    private void setButtonStatus(Button button){
        if (button.isSelected()){
            return;
        }

        btnCourseInfo.setSelected(false);
        btnCourseDescription.setSelected(false);
        btnComment.setSelected(false);
        btnRule.setSelected(false);

        button.setSelected(true);
    }

    /**
     * Collapses the app bar before scrolling unless the player's currentState equals 3; in that
     * case the app bar is left as it is. Used for every tab except the first.
     */
    private void smoothScrollTo(int y){
        if (mVideoView.currentState != 3){
            mAppBarLayout.setExpanded(false);
        }
        mScrollView.smoothScrollTo(0, y);
    }

    /**
     * Rebuilds the avatar row from scratch each time, so a repeat load never duplicates views. For
     * example, 9 members give 6 avatars, and an empty list leaves the row empty.
     */
    private void setMember(){
        llMemberList.removeAllViews();

        final int number = mMemberList.size()<=6?mMemberList.size():6;
        final int width = DisplayUtils.dip2px(32);
        final int height = DisplayUtils.dip2px(32);
        final int margin = DisplayUtils.dip2px(8);
        // One 32dp-square params object with an 8dp end margin is shared by every avatar in the
        // row.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
        layoutParams.setMarginEnd(margin);
        for (int i = 0; i < number;i++){
            CourseMemberInfo memberInfo = mMemberList.get(i);
            // Captured per iteration, so each avatar's dialog shows its own member's avatar and
            // nickname.
            final String avatar = memberInfo.getAvatar();
            final String nickname = memberInfo.getMemberNickname();
            CircleImageView imageView = new CircleImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener((_v)->{
                UserInfoDialog dialog = new UserInfoDialog(this);
                dialog.setUserInfo(avatar, nickname);
                dialog.show();
            });
            ImageLoaderFactory.getLoader().loadImage(this, imageView, avatar);
            llMemberList.addView(imageView);
        }
    }

    /**
     * Fills one included comment layout and makes it visible. The caller picks the layout: the
     * first comment goes to the first include, the second to the second.
     */
    private void setComment(CommentInfo comment, View commentView){
        commentView.setVisibility(View.VISIBLE);

        ImageView ivAvatar = commentView.findViewById(R.id.iv_avatar);
        TextView tvName = commentView.findViewById(R.id.tv_name);
        ImageView ivVip = commentView.findViewById(R.id.iv_vip);
        TextView tvDatetime = commentView.findViewById(R.id.tv_datetime);
        TextView tvAge = commentView.findViewById(R.id.tv_age);
        TextView tvComment = commentView.findViewById(R.id.tv_comment);

        final String avaterUrl = comment.getMemberAvatarUrl();
        final String name = comment.getMemberNickname();
        final int vipResId = comment.getMemberVipsResourceId();
        final String datetime = comment.getFriendlyDatetime();
        // setCompoundDrawables draws only with explicit bounds, so the sex icon gets bounds from
        // its minimum size. If the lookup returns null, the age shows with no left icon.
        final Drawable drawable = ContextCompat.getDrawable(this, comment.getMemberSexResourceId());
        if (drawable!=null){
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        final String age = String.valueOf(comment.getMemberAge());
        final String commentStr = comment.getContent();

        ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, avaterUrl);
        tvName.setText(name);
        ivVip.setImageResource(vipResId);
        // A vip resource id of 0 hides the badge instead of leaving an empty image.
        ivVip.setVisibility(vipResId==0?View.GONE:View.VISIBLE);
        tvDatetime.setText(datetime);
        tvDatetime.setVisibility(View.VISIBLE);
        tvAge.setVisibility(View.VISIBLE);
        tvAge.setText(age);
        tvAge.setCompoundDrawables(drawable, null, null, null);
        tvComment.setText(commentStr);
    }
    // 课程详情
    private void getCourseDetail(){
        showProgress("加载中...");
        ServiceClient.getService()
                .getCourseDetail(mCourseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<CoursePlanInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<CoursePlanInfo> result) {
                        final CoursePlanInfo courseInfo = result.getResult();
                        // A success whose result is null leaves every view as it was and attaches
                        // no click listeners. The tabs, store link and book button then do
                        // nothing.
                        if (courseInfo != null){
                            mCoursePlanInfo = courseInfo;
                            mStoreId = mCoursePlanInfo.getShopId();
                            final String media = mCoursePlanInfo.getMedia();
                            final String cover = mCoursePlanInfo.getVideosImgUrl();
                            final String name = mCoursePlanInfo.getCourseName();
                            final String store = mCoursePlanInfo.getLimitShopName();
                            final String address = mCoursePlanInfo.getAddress();

                            final String datetime = mCoursePlanInfo.getTrainingAndCollegeDate();
                            final String deadline = mCoursePlanInfo.getTrainingDeadlineText();
                            final String remaind = mCoursePlanInfo.getRemainCountText();

                            final String priceStr = mCoursePlanInfo.getPriceWithUnitText();
                            final String courseDetail = mCoursePlanInfo.getDescriptionHtmlWithHead();
                            final String courseRule = mCoursePlanInfo.getRuleDescriptionHtmlWithHead();

                            final String courseNumber = mCoursePlanInfo.getTotalNumber();

                            final String trainerAvatar = mCoursePlanInfo.getTrainerAvatarUrl();
                            final String trainerName = mCoursePlanInfo.getTrainerName();
                            final String trainerDescription = mCoursePlanInfo.getTrainerDescription();

                            final List<TagInfo> tagList = mCoursePlanInfo.getTagList();

                            final List<CourseMemberInfo> memberList = mCoursePlanInfo.getSignupList();

                            final List<CommentInfo> commentList = mCoursePlanInfo.getComments();

                            final boolean enabled = mCoursePlanInfo.canBook();
                            final String buttonTitle = mCoursePlanInfo.getDetailBookButtonText();

                            TrainerInfo trainerInfo = mCoursePlanInfo.getTrainer();
                            if (trainerInfo != null){
                                mTrainerId = trainerInfo.getId();
                            }

                            mVideoView.setVideoUrl(media);
                            mVideoView.setCover(cover);

                            tvCourseName.setText(name);
                            tvStore.setText(store);

                            tvAddress.setText(address);
                            tvDatetime.setText(datetime);
                            tvCourseNumber.setText(courseNumber);

                            tvDeadline.setText(deadline);
                            tvRemainder.setText(remaind);

                            ImageLoaderFactory.getLoader().loadImage(TrainingCourseDetailActivity.this, ivTrainerAvatar, trainerAvatar);
                            tvTrainerName.setText(trainerName);
                            tvTrainerDescription.setText(trainerDescription);

                            // Both HTML sections are measured after layout, so these calls only
                            // schedule their collapse checks.
                            configCourseDetail(courseDetail);
                            configCourseRule(courseRule);

                            tvPrice.setText(priceStr);
                            // The deadline and remaining-count text appear twice, in the body and
                            // in the bottom bar.
                            tvBottomDeadline.setText(deadline);
                            tvBottomRemainder.setText(remaind);

                            mTagList.clear();
                            mTagList.addAll(tagList);
                            mTagAdapter.notifyDataSetChanged();

                            mMemberList.clear();
                            // A null or empty sign-up list still reaches setMember, which then
                            // clears the row.
                            if (memberList!=null&&!memberList.isEmpty()){
                                mMemberList.addAll(memberList);
                            }
                            setMember();

                            mCommentList.clear();
                            // One comment shows the first view without the divider. Two or more
                            // fill both views with the divider, and any beyond two reach the
                            // screen only through the more-comments link.
                            if (commentList!=null&&!commentList.isEmpty()){
                                mCommentList.addAll(commentList);
                                CommentInfo comment = mCommentList.get(0);
                                setComment(comment, mCommentView1);
                                if (mCommentList.size()>1){
                                    mCommentLine.setVisibility(View.VISIBLE);
                                    CommentInfo comment1 = mCommentList.get(1);
                                    setComment(comment1, mCommentView2);
                                }else {
                                    mCommentLine.setVisibility(View.GONE);
                                }
                            }else {
                                mCommentLine.setVisibility(View.GONE);
                            }

                            tvBook.setText(buttonTitle);
                            // The book button takes its label and enabled state from the plan, so
                            // a course that cannot be booked shows a disabled button.
                            tvBook.setEnabled(enabled);

                            // Listeners are attached only here, after data exists, so the store,
                            // trainer and booking handlers always have a loaded plan to work with.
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
                        mCoursePlanInfo.getStartTime().compareTo(DateTimeUtils.getEnLongDateTime());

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
     * Set once when the description is image HTML and never cleared; it picks height mode over
     * line mode for the toggle.
     */
    private boolean isCourseDesHasImage = false;
    /**
     * Collapsed height in dp for image HTML, shared by both sections. At density 3 it is 150px.
     */
    private int maxHeight = 50;
    /**
     * Strips the title tag, renders the HTML with RichText, then picks a collapse mode. Image HTML
     * (containing "<img", "<html>" and "<body>") is capped at maxHeight, and after 200ms the
     * toggle shows only if the measured height reached the cap. For example, a 150px cap with a
     * 150px height shows the toggle. Any other content is checked after layout by line count:
     * three lines or fewer hides the toggle, and more clamps the view to three lines. Empty
     * content hides the toggle.
     */
    private void configCourseDetail(String desc){
        String content = HTMLUtils.ignoreTitleTag(desc);
        RichText.from(content).into(tvCourseDescription);
        if (TextUtils.isEmpty(content)){
            tvCourseDescriptionStatus.setVisibility(View.GONE);
        }else {
            if (content.contains("<img")&&content.contains("<html>")&&content.contains("<body>")){
                isCourseDesHasImage = true;
                tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));

                getHandler().postDelayed(()->{
                    boolean visible = tvCourseDescription.getHeight()<DisplayUtils.dip2px(maxHeight);
                    tvCourseDescriptionStatus.setVisibility(visible?View.GONE:View.VISIBLE);
                    if (!visible){
                        tvCourseDescriptionStatus.setText("展开全文");
                    }
                }, 200);
            }else {
                tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                tvCourseDescription.post(()->{
                    boolean visible = tvCourseDescription.getLineCount()<=3;
                    tvCourseDescriptionStatus.setVisibility(visible?View.GONE:View.VISIBLE);
                    if (!visible){
                        tvCourseDescription.setMaxLines(3);
                        tvCourseDescriptionStatus.setText("展开全文");
                    }
                });
            }
        }

        // Expands or collapses by comparing the current cap with the collapsed value, max height
        // in image mode and max lines in text mode. On expand it waits 50ms for the new layout,
        // then scrolls the section header to the top. Collapsing does not scroll.
        tvCourseDescriptionStatus.setOnClickListener((_v)->{
            if (isCourseDesHasImage){
                if (tvCourseDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)){
                    tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");

                    getHandler().postDelayed(()->{
                        int y = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);

                }else {
                    tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            }else{
                if (tvCourseDescription.getMaxLines()==3){
                    tvCourseDescription.setMaxLines(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");

                    getHandler().postDelayed(()->{
                        int y = tvCourseDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);

                }else {
                    tvCourseDescription.setMaxLines(3);
                    tvCourseDescriptionStatus.setText("展开全文");
                }
            }
        });
        // A tap on the text acts as a tap on the toggle, but only while the toggle is shown.
        tvCourseDescription.setOnClickListener((_v)->{
            if(tvCourseDescriptionStatus.getVisibility()==View.VISIBLE){
                tvCourseDescriptionStatus.callOnClick();
            }
        });
    }

    private boolean isRuleHasImage = false;
    /**
     * Same collapse logic as the description, with its own image flag. After expanding it scrolls
     * to the rule header.
     */
    private void configCourseRule(String rule){
        String content = HTMLUtils.ignoreTitleTag(rule);
        RichText.from(content).into(tvRuleDescription);
        if (TextUtils.isEmpty(content)){
            tvRuleDescriptionStatus.setVisibility(View.GONE);
        }else {
            if (content.contains("<img")&&content.contains("<html>")&&content.contains("<body>")){
                isRuleHasImage = true;
                tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));

                getHandler().postDelayed(()->{
                    boolean visible = tvRuleDescription.getHeight()<DisplayUtils.dip2px(maxHeight);
                    tvRuleDescriptionStatus.setVisibility(visible?View.GONE:View.VISIBLE);
                    if (!visible){
                        tvRuleDescriptionStatus.setText("展开全文");
                    }
                }, 200);
            }else {
                tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
                tvRuleDescription.post(()->{
                    boolean visible = tvRuleDescription.getLineCount()<=3;
                    tvRuleDescriptionStatus.setVisibility(visible?View.GONE:View.VISIBLE);
                    if (!visible){
                        tvRuleDescription.setMaxLines(3);
                        tvRuleDescriptionStatus.setText("展开全文");
                    }
                });
            }
        }
        // Shows the same expand/collapse toggle as the description section, acting on the rule
        // views.
        tvRuleDescriptionStatus.setOnClickListener((_v)->{
            if (isRuleHasImage){
                if (tvRuleDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)){
                    tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");

                    getHandler().postDelayed(()->{
                        int y = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);

                }else {
                    tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            }else{
                if (tvRuleDescription.getMaxLines()==3){
                    tvRuleDescription.setMaxLines(Integer.MAX_VALUE);
                    tvRuleDescriptionStatus.setText("收起全文");

                    getHandler().postDelayed(()->{
                        int y = tvRuleTips.getTop();
                        mScrollView.smoothScrollTo(0, y);
                    }, 50);

                }else {
                    tvRuleDescription.setMaxLines(3);
                    tvRuleDescriptionStatus.setText("展开全文");
                }
            }
        });
        // Tapping the rule text forwards to the toggle only while the toggle is visible.
        tvRuleDescription.setOnClickListener((_v)->{
            if(tvRuleDescriptionStatus.getVisibility()==View.VISIBLE){
                tvRuleDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * True from a tab tap until the next finger-down. It stops the scroll listener from
     * reselecting tabs while the programmatic scroll passes through other sections.
     */
    private boolean mIsCancalMove = false;

    /**
     * Maps scrollY to a tab by comparing it with the section header tops in order. For example,
     * with tops 800, 1500 and 2100, a scrollY of 1000 selects the description tab, and 2100
     * selects the rule tab because it is not below the third top.
     */
    private NestedScrollView.OnScrollChangeListener mScrollChange = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (mIsCancalMove){
                return;
            }
            int top1 = tvCourseDescriptionTips.getTop();
            int top2 = tvCommentTips.getTop();
            int top3 = tvRuleTips.getTop();

            if (scrollY<top1){
                setButtonStatus(btnCourseInfo);
            }else if (scrollY<top2){
                setButtonStatus(btnCourseDescription);
            }else if (scrollY<top3){
                setButtonStatus(btnComment);
            }else {
                setButtonStatus(btnRule);
            }
        }
    };

    /**
     * Dispatches every clickable view by id. Each tab tap first sets mIsCancalMove and the tab
     * itself, so the scroll it starts cannot change the selection.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_store:
                    StoreIntroductionActivity.show(TrainingCourseDetailActivity.this, mStoreId);
                    break;
                case R.id.btn_course_info:
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseInfo);
                    // Scrolls to the top directly, without the helper, so the app bar is not
                    // collapsed for the first tab.
                    mScrollView.smoothScrollTo(0, 0);
                    break;
                case R.id.btn_course_description:
                    mIsCancalMove = true;
                    setButtonStatus(btnCourseDescription);
                    smoothScrollTo(tvCourseDescriptionTips.getTop());
                    break;
                case R.id.btn_comment:
                    mIsCancalMove = true;
                    setButtonStatus(btnComment);
                    smoothScrollTo(tvCommentTips.getTop());
                    break;
                case R.id.btn_rule:
                    mIsCancalMove = true;
                    setButtonStatus(btnRule);
                    smoothScrollTo(tvRuleTips.getTop());
                    break;
                case R.id.tv_more_trainer:
                    TrainingTrainerDetailActivity.show(TrainingCourseDetailActivity.this, mTrainerId);
                    break;
                case R.id.tv_more_comment:
                    // Opens the comment list for the plan's course id; the null check guards the
                    // case where no plan has loaded.
                    if (mCoursePlanInfo != null){
                        String courseId = mCoursePlanInfo.getCourseId();
                        CourseCommentListActivity.show(TrainingCourseDetailActivity.this, courseId, false);
                    }
                    break;
                case R.id.tv_book:
                    // Passes the whole loaded plan to order confirmation. The button is clickable
                    // only when the plan reported it can be booked.
                    TrainingOrderConfirmationActivity.show(TrainingCourseDetailActivity.this, mCoursePlanInfo);
                    break;
            }
        }
    };

    /**
     * While a video plays, the collapsing layout's minimum height becomes the player's height, so
     * the video cannot be scrolled away. Stop and completion restore the toolbar height.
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
    public void onBackPressed() {
        // The video player gets the back press first and returns true when it handles it; only
        // otherwise does the activity go back.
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
        // Releases every player when the screen leaves the foreground, so playback does not
        // continue in the background.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees what RichText holds from rendering the description and rule sections.
        RichText.recycle();
    }
}
