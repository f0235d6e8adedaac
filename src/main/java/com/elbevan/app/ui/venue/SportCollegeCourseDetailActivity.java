/*
 * Shows one sport college course plan, fetched by the id passed to show(). It fills a header
 * video, course facts, the trainer, collapsible rich-text description and rule sections, up to six
 * member avatars, up to two comments and a bottom booking bar. Four tab buttons act as section
 * anchors. Clicking one selects it, scrolls to that section's heading and sets mIsCancalMove so
 * the scroll listener leaves the selection alone until the next touch-down. Otherwise the scroll
 * position picks the tab. The play listener changes the collapsing toolbar's minimum height so a
 * playing video is not collapsed away. initView uses the lists and adapter built in initData, so
 * initData must run first.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.elbevan.app.ui.sport.BaseIntroductionActivity;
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

public class SportCollegeCourseDetailActivity extends BaseActivity {

    /**
     * Intent extra key written by show() and read back in initData; both sides must use this same
     * constant.
     */
    private static final String KEY_COURSE_ID = "key_course_id";

    /**
     * Status bar height plus a 44 dp bar, in pixels. It is the collapsing toolbar's minimum height
     * whenever the video is not playing, and it is restored from the play listener on stop and on
     * completion.
     */
    private int mToolbarHeight;

    private CollapsingToolbarLayout mToolbarLayout;
    private MyVideoPlayerView mVideoView;

    private Button btnCourseInfo;
    private Button btnCourseDescription;
    private Button btnComment;
    private Button btnRule;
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
    private TextView tvMoreTrainer;

    private CircleImageView ivTrainerAvatar;
    private TextView tvTrainerName;
    private TextView tvTrainerDescription;

    private TextView tvCourseDescriptionTips;
    private TextView tvCommentTips;
    private TextView tvMoreComment;
    private TextView tvRuleTips;

    private ConstraintLayout rlCourseDetail;
    private TextView tvCourseDescription;
    private TextView tvCourseDescriptionStatus;

    private View mCommentView1;
    private View mCommentLine;
    private View mCommentView2;

    private ConstraintLayout rlRule;
    private TextView tvRuleDescription;
    private TextView tvRuleDescriptionStatus;

    private TextView tvPrice;
    private TextView tvBook;
    private TextView tvBottomDeadline;
    private TextView tvBottomRemainder;

    private AppBarLayout mAppBarLayout;

    /**
     * The tag, member and comment lists are created once and kept. The tag adapter holds the tag
     * list instance, so a response clears and refills these lists rather than replacing them.
     */
    private List<TagInfo> mTagList;
    private TagListAdapter mTagAdapter;
    private List<CourseMemberInfo> mMemberList;
    private List<CommentInfo> mCommentList;
    /**
     * mBaseId, mTrainerId and mCoursePlanInfo stay null until a successful response. The store,
     * trainer and book click handlers pass them on as they are at click time.
     */
    private String mBaseId;
    private String mTrainerId;
    private String mCourseId;
    private CoursePlanInfo mCoursePlanInfo;

    /**
     * True after a tab click, so the smooth scroll it starts does not re-select tabs as it passes
     * other sections. The scroll view's ACTION_DOWN handler resets it, so the user's own drags
     * drive the tabs again.
     */
    private boolean mIsCancalMove = false;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above an existing instance of
     * this screen in the task rather than stacking another instance on top of them.
     */
    public static void show(Activity activity, String courseId) {
        Intent intent = new Intent();
        intent.setClass(activity, SportCollegeCourseDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_COURSE_ID, courseId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_college_course_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // The course id is sent unchanged in the detail request; a missing extra leaves it null.
        mCourseId = intent.getStringExtra(KEY_COURSE_ID);
        int statusBarHeight = DisplayUtils.getStatusBarHeight();
        int navbarHeight = DisplayUtils.dip2px(44.0f);
        // For example, a 72 px status bar plus a 44 dp bar converted to 132 px gives a 204 px
        // minimum toolbar height.
        mToolbarHeight = statusBarHeight + navbarHeight;

        mTagList = new ArrayList<>();
        // The adapter receives the same list instance that the success callback later clears and
        // refills.
        mTagAdapter = new TagListAdapter(this, mTagList);
        mMemberList = new ArrayList<>();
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

        // Keeps the collapsed toolbar tall enough to cover the status bar and the back button row
        // until playback raises this value.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);
        mVideoView.setPlayListener(mPlayListener);

        rvTagList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Stops the horizontal tag list from taking focus inside the scroll view.
        rvTagList.setFocusable(false);
        rvTagList.setAdapter(mTagAdapter);

        btnCourseInfo.setOnClickListener(mClick);
        btnCourseDescription.setOnClickListener(mClick);
        btnComment.setOnClickListener(mClick);
        btnRule.setOnClickListener(mClick);
        tvMoreTrainer.setOnClickListener(mClick);
        tvMoreComment.setOnClickListener(mClick);
        tvBook.setOnClickListener(mClick);
        mScrollView.setOnScrollChangeListener(mScrollChange);
        // Returns false so the scroll view still handles every touch. Only ACTION_DOWN clears the
        // tab-click flag, which puts the scroll listener back in charge from the start of a new
        // gesture.
        mScrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsCancalMove = false;
            }
            return false;
        });

        // Selects the first tab before any data arrives. The request is started last because its
        // callback writes into every view bound above.
        setButtonStatus(btnCourseInfo);
        getCourseDetail();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        setStatusBarMargin(ivBack);
    }

    /**
     * Leaves exactly the given button selected. The early return makes repeat calls cheap, which
     * matters because the scroll listener calls this on every scroll change.
     */
    private void setButtonStatus(Button button) {
        if (button.isSelected()) {
            return;
        }
        btnCourseInfo.setSelected(false);
        btnCourseDescription.setSelected(false);
        btnComment.setSelected(false);
        btnRule.setSelected(false);
        button.setSelected(true);
    }

    /**
     * Scrolls to a section heading, where top is the heading's offset inside the scroll content.
     * The course info tab does not use this method: it scrolls to 0 directly and leaves the app
     * bar as it is.
     */
    private void smoothScrollTo(int top) {
        // collapse the app bar unless the video player is in state 3
        if (mVideoView.currentState != 3) {
            mAppBarLayout.setExpanded(false);
        }
        mScrollView.smoothScrollTo(0, top);
    }

    private void setMember() {
        // Rebuilds the avatar row from scratch on each call, so a second response does not append
        // duplicates.
        llMemberList.removeAllViews();

        // Caps the row at six avatars. With nine members six are shown; with none, the row is left
        // empty.
        int count = mMemberList.size() <= 6 ? mMemberList.size() : 6;

        int width = DisplayUtils.dip2px(32.0f);
        int height = DisplayUtils.dip2px(32.0f);
        int marginEnd = DisplayUtils.dip2px(8f);
        // One params object is shared by every avatar, so all of them get the same 32 dp square
        // and 8 dp end margin.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        params.setMarginEnd(marginEnd);

        for (int i = 0; i < count; i++) {
            CourseMemberInfo info = mMemberList.get(i);
            // url and name are local per iteration, so each avatar's click lambda opens the dialog
            // with its own member's avatar and nickname.
            String url = info.getAvatar();
            String name = info.getMemberNickname();
            CircleImageView imageView = new CircleImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(v -> {
                UserInfoDialog dialog = new UserInfoDialog(this);
                dialog.setUserInfo(url, name);
                dialog.show();
            });
            ImageLoaderFactory.getLoader().loadImage(this, imageView, url);
            llMemberList.addView(imageView);
        }
    }

    /**
     * Fills one included comment layout from a CommentInfo and makes it visible. The two comment
     * slots are separate layouts, so they share these child ids without clashing.
     */
    private void setComment(CommentInfo info, View view) {
        view.setVisibility(View.VISIBLE);

        ImageView ivAvatar = view.findViewById(R.id.iv_avatar);
        TextView tvName = view.findViewById(R.id.tv_name);
        ImageView ivVip = view.findViewById(R.id.iv_vip);
        TextView tvDatetime = view.findViewById(R.id.tv_datetime);
        TextView tvAge = view.findViewById(R.id.tv_age);
        TextView tvComment = view.findViewById(R.id.tv_comment);

        String avatar = info.getMemberAvatarUrl();
        String name = info.getMemberNickname();
        int vipResId = info.getMemberVipsResourceId();
        String datetime = info.getFriendlyDatetime();
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first. When the sex resource resolves to null, the age
        // text gets no icon.
        Drawable drawable = ContextCompat.getDrawable(this, info.getMemberSexResourceId());
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        String age = String.valueOf(info.getMemberAge());
        String comment = info.getContent();

        ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, avatar);
        tvName.setText(name);
        ivVip.setImageResource(vipResId);
        // A VIP resource id of 0 hides the badge instead of showing an empty image.
        ivVip.setVisibility(vipResId != 0 ? View.VISIBLE : View.GONE);
        tvDatetime.setText(datetime);
        tvDatetime.setVisibility(View.VISIBLE);
        tvAge.setVisibility(View.VISIBLE);
        tvAge.setText(age);
        tvAge.setCompoundDrawables(drawable, null, null, null);
        tvComment.setText(comment);
    }

    /**
     * Shows a progress indicator, runs the request on the io scheduler and delivers the result on
     * the main thread so the callback can touch views. Both the success and the error path hide
     * the progress indicator.
     */
    private void getCourseDetail() {
        showProgress("加载中...");
        String accessKey = getAccessToken();
        ServiceClient.getService().getSoprtCollegeCourseDetail(accessKey, mCourseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<CoursePlanInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<CoursePlanInfo> serviceResult) {
                        CoursePlanInfo result = serviceResult.getResult();
                        // A null result leaves every view and field as it was, but the progress
                        // indicator is still hidden below.
                        if (result != null) {
                            mCoursePlanInfo = result;
                            mBaseId = mCoursePlanInfo.getBaseId();
                            String videoUrl = mCoursePlanInfo.getMedia();
                            String videoCover = mCoursePlanInfo.getVideosImgUrl();
                            String courseName = mCoursePlanInfo.getCourseName();
                            String store = mCoursePlanInfo.getBaseName();
                            String address = mCoursePlanInfo.getAddress();
                            String datetime = mCoursePlanInfo.getTrainingAndCollegeDate();
                            String deadline = mCoursePlanInfo.getDeadlineDateText();
                            String remainder = mCoursePlanInfo.getRemainCountText();
                            String price = mCoursePlanInfo.getPriceWithUnitText();
                            String descriptionWithHTML = mCoursePlanInfo.getDescriptionHtmlWithHead();
                            String ruleDescriptionWithHTML = mCoursePlanInfo.getRuleDescriptionHtmlWithHead();
                            String totalNumber = mCoursePlanInfo.getTotalNumber();
                            String trainerAvatar = mCoursePlanInfo.getTrainerAvatarUrl();
                            String trainerName = mCoursePlanInfo.getTrainerName();
                            String trainerDesc = mCoursePlanInfo.getTrainerDescription();
                            List<TagInfo> tagList = mCoursePlanInfo.getTagList();
                            List<CourseMemberInfo> memberList = mCoursePlanInfo.getSignupList();
                            List<CommentInfo> commentList = mCoursePlanInfo.getComments();
                            boolean canBook = mCoursePlanInfo.canBook();
                            String bookText = mCoursePlanInfo.getDetailBookButtonText();
                            TrainerInfo trainerInfo = mCoursePlanInfo.getTrainer();
                            // Without a trainer, mTrainerId keeps its previous value, which is
                            // null on first load, and the more-trainer link passes that value on.
                            if (trainerInfo != null) {
                                mTrainerId = trainerInfo.getId();
                            }

                            mVideoView.setVideoUrl(videoUrl);
                            mVideoView.setCover(videoCover);
                            tvCourseName.setText(courseName);
                            tvStore.setText(store);
                            tvAddress.setText(address);
                            tvDatetime.setText(datetime);
                            tvCourseNumber.setText(totalNumber);
                            tvDeadline.setText(deadline);
                            tvRemainder.setText(remainder);
                            ImageLoaderFactory.getLoader().loadImage(SportCollegeCourseDetailActivity.this, ivTrainerAvatar, trainerAvatar);
                            tvTrainerName.setText(trainerName);
                            tvTrainerDescription.setText(trainerDesc);

                            // 课程详情
                            configCourseDetail(descriptionWithHTML);
                            // 上课规则
                            configCourseRule(ruleDescriptionWithHTML);

                            tvPrice.setText(price);
                            tvBottomDeadline.setText(deadline);
                            tvBottomRemainder.setText(remainder);
                            // Clear, refill and notify on the same list instance, so the tag
                            // adapter sees the new tags.
                            mTagList.clear();
                            mTagList.addAll(tagList);
                            mTagAdapter.notifyDataSetChanged();
                            mMemberList.clear();
                            // A null or empty sign-up list leaves mMemberList empty, and setMember
                            // then clears the avatar row.
                            if (memberList != null && !memberList.isEmpty()) {
                                mMemberList.addAll(memberList);
                            }
                            setMember();

                            mCommentList.clear();
                            // At most the first two comments are shown. The divider is visible
                            // only when a second comment exists. With zero or one comment, the
                            // second slot is not filled here.
                            if (commentList != null && !commentList.isEmpty()) {
                                mCommentList.addAll(commentList);
                                CommentInfo commentInfo = mCommentList.get(0);
                                setComment(commentInfo, mCommentView1);
                                if (mCommentList.size() > 1) {
                                    mCommentLine.setVisibility(View.VISIBLE);
                                    CommentInfo commentInfo2 = mCommentList.get(1);
                                    setComment(commentInfo2, mCommentView2);
                                } else {
                                    mCommentLine.setVisibility(View.GONE);
                                }
                            } else {
                                mCommentLine.setVisibility(View.GONE);
                            }

                            tvBook.setText(bookText);
                            // The label and the enabled state both come from the plan, so a
                            // disabled button can still show explanatory text.
                            tvBook.setEnabled(canBook);

                            // The store link is made clickable only after a successful load, when
                            // mBaseId has been read from the plan.
                            tvStore.setOnClickListener(mClick);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }

    /**
     * Strips the title tag and renders the HTML into the text view, then decides how to collapse
     * it. A full HTML document containing an image is capped by height, maxHeight dp; anything
     * else is capped at 3 lines. The expand/collapse label is shown only when the content exceeds
     * its cap.
     */
    private void configCourseDetail(String descriptionWithHTML) {
        String html = HTMLUtils.ignoreTitleTag(descriptionWithHTML);
        RichText.from(html).into(tvCourseDescription);
        if (TextUtils.isEmpty(html)) {
            tvCourseDescriptionStatus.setVisibility(View.GONE);
        } else {
            // Image mode caps the view at dip2px(maxHeight) and then reads its height after 200
            // ms. A height below the cap means the content fits and the label stays hidden. A
            // height at the cap shows the expand label.
            if (html.contains("<img") && html.contains("<html>") && html.contains("<body>")) {
                isCourseDesHasImage = true;
                tvCourseDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                getHandler().postDelayed(() -> {
                    int currentHeight = tvCourseDescription.getHeight();
                    int minHeight = DisplayUtils.dip2px(maxHeight);
                    boolean isShort = currentHeight < minHeight;
                    tvCourseDescriptionStatus.setVisibility(isShort ? View.GONE : View.VISIBLE);
                    if (!isShort) {
                        tvCourseDescriptionStatus.setText("展开全文");
                    }
                }, 200L);
            } else {
                // Text mode removes any height cap first. post() runs after layout, so
                // getLineCount is meaningful there. For example, 5 lines are clamped to 3 and show
                // the expand label, while 3 lines leave the label hidden.
                tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                tvCourseDescription.post(() -> {
                    int currentLines = tvCourseDescription.getLineCount();
                    boolean isShort = currentLines <= 3;
                    tvCourseDescriptionStatus.setVisibility(isShort ? View.GONE : View.VISIBLE);
                    if (!isShort) {
                        tvCourseDescription.setMaxLines(3);
                        tvCourseDescriptionStatus.setText("展开全文");
                    }
                });
            }
        }
        // The label toggles by comparing the current cap with the collapsed one, in height or in
        // lines depending on the image flag. On expanding, it waits 50 ms and then scrolls the
        // section heading to the top. That scroll does not set mIsCancalMove, so the tabs follow
        // it.
        tvCourseDescriptionStatus.setOnClickListener(v -> {
            if (isCourseDesHasImage) {
                if (tvCourseDescription.getMaxHeight() == DisplayUtils.dip2px(maxHeight)) {
                    tvCourseDescription.setMaxHeight(Integer.MAX_VALUE);
                    tvCourseDescriptionStatus.setText("收起全文");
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
        // Tapping the text body acts like tapping the label, but only while the label is visible,
        // so content that fits never toggles.
        tvCourseDescription.setOnClickListener(v -> {
            if (tvCourseDescriptionStatus.getVisibility() == View.VISIBLE) {
                tvCourseDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * Same collapse rules as configCourseDetail, applied to the rule section. It uses
     * isRuleHasImage as its own mode flag and the rule heading as the scroll target after
     * expanding.
     */
    private void configCourseRule(String ruleDescriptionWithHTML) {
        String html = HTMLUtils.ignoreTitleTag(ruleDescriptionWithHTML);
        RichText.from(html).into(tvRuleDescription);
        if (TextUtils.isEmpty(html)) {
            tvRuleDescriptionStatus.setVisibility(View.GONE);
        } else {
            if (html.contains("<img") && html.contains("<html>") && html.contains("<body>")) {
                isRuleHasImage = true;
                tvRuleDescription.setMaxHeight(DisplayUtils.dip2px(maxHeight));
                getHandler().postDelayed(() -> {
                    int currentHeight = tvRuleDescription.getHeight();
                    int minHeight = DisplayUtils.dip2px(maxHeight);
                    boolean isShort = currentHeight < minHeight;
                    tvRuleDescriptionStatus.setVisibility(isShort ? View.GONE : View.VISIBLE);
                    if (!isShort) {
                        tvRuleDescriptionStatus.setText("展开全文");
                    }
                }, 200L);
            } else {
                tvRuleDescription.setMaxHeight(Integer.MAX_VALUE);
                tvRuleDescription.post(() -> {
                    int currentLines = tvRuleDescription.getLineCount();
                    boolean isShort = currentLines <= 3;
                    tvRuleDescriptionStatus.setVisibility(isShort ? View.GONE : View.VISIBLE);
                    if (!isShort) {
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
     * Each image flag is set to true once a section is rendered in height-capped mode, and the
     * label's click handler reads it to choose height or line toggling.
     */
    private boolean isCourseDesHasImage = false;
    /**
     * Height cap in dp, shared by both sections. Every comparison converts it the same way, so
     * getMaxHeight equality reliably means collapsed.
     */
    private int maxHeight = 50;
    private boolean isRuleHasImage = false;

    /**
     * One handler for every clickable view, dispatched by view id. Each tab case sets
     * mIsCancalMove before scrolling, so the scroll listener cannot override the tab just chosen.
     */
    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.btn_course_info:
                mIsCancalMove = true;
                setButtonStatus(btnCourseInfo);
                // Course info scrolls to the top directly, without collapsing the app bar.
                mScrollView.smoothScrollTo(0, 0);
                break;
            case R.id.btn_course_description:
                mIsCancalMove = true;
                setButtonStatus(btnCourseDescription);
                int courseDescriptionTipsTop = tvCourseDescriptionTips.getTop();
                smoothScrollTo(courseDescriptionTipsTop);
                break;
            case R.id.btn_comment:
                mIsCancalMove = true;
                setButtonStatus(btnComment);
                int commentTipsTop = tvCommentTips.getTop();
                smoothScrollTo(commentTipsTop);
                break;
            case R.id.btn_rule:
                mIsCancalMove = true;
                setButtonStatus(btnRule);
                int ruleTipsTop = tvRuleTips.getTop();
                smoothScrollTo(ruleTipsTop);
                break;
            case R.id.tv_store:
                BaseIntroductionActivity.show(SportCollegeCourseDetailActivity.this, mBaseId);
                break;
            case R.id.tv_more_trainer:
                // Passes the trainer id as it stands, which is null until a response with a
                // trainer has arrived.
                SportCollegeCourseTrainerDetailActivity.show(this, mTrainerId);
                break;
            case R.id.tv_book:
                // Passes the loaded plan on to order confirmation; it is null if clicked before a
                // successful response.
                SportCollegeOrderConfirmationActivity.show(this, mCoursePlanInfo);
                break;
            case R.id.tv_more_comment:
                // Guards against a click before the plan has loaded, since the course id is read
                // from the plan.
                if (mCoursePlanInfo != null) {
                    CourseCommentListActivity.show(this, mCoursePlanInfo.getCourseId(), true);
                }
                break;
            default:
                break;
        }
    };

    /**
     * Maps scrollY to a tab by comparing it with the section heading tops from top to bottom. For
     * example, with headings at 800, 1500 and 2200 px, scrollY 1000 selects the description tab
     * and 2500 selects the rule tab. This relies on the headings being laid out in that order.
     */
    private final NestedScrollView.OnScrollChangeListener mScrollChange = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
        if (mIsCancalMove) {
            return;
        }
        int courseDescriptionTipsTop = tvCourseDescriptionTips.getTop();
        int commentTipsTop = tvCommentTips.getTop();
        int ruleTipsTop = tvRuleTips.getTop();
        if (scrollY < courseDescriptionTipsTop) {
            setButtonStatus(btnCourseInfo);
        } else if (scrollY < commentTipsTop) {
            setButtonStatus(btnCourseDescription);
        } else if (scrollY < ruleTipsTop) {
            setButtonStatus(btnComment);
        } else {
            setButtonStatus(btnRule);
        }
    };

    /**
     * While the video plays, the collapsing layout's minimum height is the video's own height, so
     * collapsing cannot hide the player. Stopping or finishing restores the toolbar height.
     */
    private final MyVideoPlayerView.OnPlayListener mPlayListener = new MyVideoPlayerView.OnPlayListener() {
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
        // Jzvd.backPress returns true when the player handles the back press itself, for example
        // when leaving full screen. In that case the activity stays open.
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
        // Releases every player instance when the screen leaves the foreground, so playback does
        // not continue in the background.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases RichText's shared resources, used by both rich-text sections, once this screen
        // is destroyed.
        RichText.recycle();
    }
}
