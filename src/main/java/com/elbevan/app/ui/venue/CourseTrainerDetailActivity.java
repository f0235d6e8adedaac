/*
 * Shows a trainer's profile page: launched with a trainer id, it fetches the trainer detail and
 * then the trainer's course schedule for a chosen day. initView attaches the adapters built in
 * initData and then calls getTrainerDetail. A successful detail response fills the header, photo
 * banner, comments and certificate strip, stores the shop id and trainer user id, and then calls
 * getCourseList. Tapping a day changes mDate and reloads the courses; tapping a course opens its
 * detail, its tag opens order confirmation, and tapping a certificate opens a full-screen preview.
 * Both requests run on the io scheduler and deliver results on the main thread, where the shared
 * lists are cleared and refilled before their adapters are notified.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TrainerInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CertificatePhotoListAdapter;
import com.elbevan.app.ui.adapter.CommentListAdapter;
import com.elbevan.app.ui.adapter.CourseDayListAdapter;
import com.elbevan.app.ui.adapter.CourseListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.GlideEngine;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CourseTrainerDetailActivity extends BaseActivity {

    /**
     * Intent extra key: show() writes the trainer id under it and initData reads it back.
     */
    private static final String KEY_TRAINER_ID = "key_trainer_id";
    private CollapsingToolbarLayout mToolbarLayout;
    private Banner mBanner;
    private List<String> mPhotoList;
    private CircleImageView ivAvatar;
    private TextView tvTrainerName;
    private TextView tvTag;
    private TextView tvHour;
    private TextView tvRank;
    private TextView tvTrainerDescription;
    private TextView tvTips;
    private RecyclerView rvDayList;
    private RecyclerView rvCourseList;
    private int mToolbarHeight;
    /**
     * Date string that seeds the day grid and is sent as the course query date; a day tap replaces
     * it.
     */
    private String mDate = "";
    private List<DatetimeInfo> mDayList;
    private CourseDayListAdapter mDayAdapter;
    private List<CoursePlanInfo> mCourseList;
    private CourseListAdapter mCourseAdapter;
    private String mTrainerId;
    /**
     * Shop id taken from the trainer detail; getCourseList refuses to run while it is empty, so
     * courses can only load after the detail succeeds.
     */
    private String mStoreId;
    private List<CommentInfo> mCommentList;
    private RecyclerView rvCommentList;
    private CommentListAdapter mCommentAdapter;
    private Group certificateGroup;
    private RecyclerView certificateView;
    /**
     * Starts null and is replaced by the list from the detail response; the certificate click
     * builds its preview list from it.
     */
    private List<String> certufucateImages;
    private CertificatePhotoListAdapter certificatePhotoListAdapter;

    /**
     * CLEAR_TOP means that if this activity is already in the task, the activities above it are
     * cleared rather than stacking a second copy on top.
     */
    public static void show(Activity activity, String trainerId) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseTrainerDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_TRAINER_ID, trainerId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_course_trainer_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        mTrainerId = getIntent().getStringExtra(KEY_TRAINER_ID);

        mPhotoList = new ArrayList<>();
        mDate = DateTimeUtils.getEnLongDateTime();
        // The day list is built from today's date string and copied into mDayList, which the day
        // adapter keeps a reference to.
        List<DatetimeInfo> dayList = DatetimeInfo.create(mDate);
        mDayList = new ArrayList<>();
        mDayList.clear();
        mDayList.addAll(dayList);

        // Built with the current value of certufucateImages; the detail callback later hands the
        // real list over through setDatas.
        certificatePhotoListAdapter = new CertificatePhotoListAdapter(this, certufucateImages);

        mDayAdapter = new CourseDayListAdapter(this, mDayList);
        mDayAdapter.setListClick(mDayClick);

        mCourseList = new ArrayList<>();
        mCourseAdapter = new CourseListAdapter(this, mCourseList);
        mCourseAdapter.setListClick(mCourseClick);

        mCommentList = new ArrayList<>();
        mCommentAdapter = new CommentListAdapter(this, mCommentList);

        // The collapsed toolbar height is the status bar plus 44dp: if the status bar is 72 px and
        // dip2px(44f) returns 132, the result is 204 px.
        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44f);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        mToolbarLayout = findViewById(R.id.toolbarLayout);
        mBanner = findViewById(R.id.banner);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvTrainerName = findViewById(R.id.tv_trainer_name);
        tvTag = findViewById(R.id.tv_tag);
        tvHour = findViewById(R.id.tv_hour);
        tvRank = findViewById(R.id.tv_rank);
        tvTrainerDescription = findViewById(R.id.tv_trainer_description);
        rvDayList = findViewById(R.id.rv_day_list);
        tvTips = findViewById(R.id.tv_tips);
        rvCourseList = findViewById(R.id.rv_course_list);
        rvCommentList = findViewById(R.id.rv_comment_list);
        certificateView = findViewById(R.id.certificateView);
        certificateGroup = findViewById(R.id.certificateGroup);

        // Stops the collapsing layout from shrinking below the status bar plus the toolbar row.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        mBanner.setImageLoader(mImageLoader);
        // Autoplay is off, so the photos change only when the user swipes.
        mBanner.isAutoPlay(false);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setFocusable(false);

        // Seven columns lay the day list out as rows of one week each.
        rvDayList.setLayoutManager(new GridLayoutManager(this, 7));
        rvDayList.setNestedScrollingEnabled(false);
        rvDayList.setHasFixedSize(true);
        rvDayList.setFocusable(false);
        rvDayList.setAdapter(mDayAdapter);

        rvCourseList.setLayoutManager(new LinearLayoutManager(this));
        rvCourseList.setNestedScrollingEnabled(false);
        rvCourseList.setHasFixedSize(true);
        rvCourseList.setFocusable(false);
        rvCourseList.setAdapter(mCourseAdapter);

        rvCommentList.setLayoutManager(new LinearLayoutManager(this));
        rvCommentList.setNestedScrollingEnabled(false);
        rvCommentList.setHasFixedSize(true);
        rvCommentList.setFocusable(false);
        // The first decoration draws an #EBEBEB line inset 64 from the left and is configured with
        // igonreLast; the second adds a divider of size 16.
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration().paddingLeft(64).color(Color.parseColor("#EBEBEB")).igonreLast());
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration().size(16));
        rvCommentList.setAdapter(mCommentAdapter);

        // The certificate photos scroll horizontally in a single row.
        certificateView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        certificateView.setFocusable(false);
        certificateView.setNestedScrollingEnabled(false);
        certificatePhotoListAdapter.setListClick(mCertificateClick);
        certificateView.setAdapter(certificatePhotoListAdapter);

        // The request starts only after every view is bound, because its callback writes straight
        // into them.
        getTrainerDetail();
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        ivToolbarBack.setOnClickListener(mClick);

        setStatusBarMargin(ivToolbarBack);
    }

    /**
     * One listener serves both the back arrow and the description text, telling them apart by view
     * id.
     */
    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;

            case R.id.tv_trainer_description:
                // The selected state records whether the text is expanded: a first tap finds it
                // false, lifts the limit to Integer.MAX_VALUE and marks it selected, and the next
                // tap returns it to 2 lines.
                boolean isOpen = tvTrainerDescription.isSelected();
                tvTrainerDescription.setMaxLines(isOpen ? 2 : Integer.MAX_VALUE);
                tvTrainerDescription.setSelected(!isOpen);
                break;
        }
    };

    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Only String paths are loaded; a path of any other type leaves the ImageView
            // untouched.
            if (path instanceof String) {
                ImageLoaderFactory.getLoader().loadImage(context, imageView, path);
            }
        }
    };

    private OnBannerListener mBannerClick = position -> {

    };

    private IOnListClickListener mDayClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // A tap moves the query date to the tapped day and reloads that day's courses with the
            // same shop and trainer.
            DatetimeInfo datetimeInfo = mDayList.get(position);
            mDate = datetimeInfo.getEnLongDateTime();
            getCourseList();
        }
    };

    private IOnListClickListener mCourseClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            CoursePlanInfo coursePlanInfo = mCourseList.get(position);
            String courseId = coursePlanInfo.getId();
            CourseDetailActivity.show(CourseTrainerDetailActivity.this, courseId);
        }

        @Override
        public void onTagClick(int parentPosition, int position) {
            // Here the course is looked up by the second argument, position, and passed whole to
            // the order confirmation screen.
            CoursePlanInfo coursePlanInfo = mCourseList.get(position);
            CourseOrderConfirmationActivity.show(CourseTrainerDetailActivity.this, coursePlanInfo);
        }
    };

    private IOnListClickListener mCertificateClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Each certificate URL is wrapped in a LocalMedia with only its path set, and the
            // preview opens at the tapped index.
            List<LocalMedia> localList = new ArrayList<>();
            for (String image : certufucateImages) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(image);
                localList.add(localMedia);
            }
            PictureSelector.create(CourseTrainerDetailActivity.this)
                    .themeStyle(R.style.picture_default_style)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, localList);
        }
    };

    private void getTrainerDetail() {
        showProgress("加载中...");
        ServiceClient.getService()
                .getTrainerDetail(mTrainerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TrainerInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TrainerInfo> trainerInfoServiceResult) {
                        // A null result skips all view updates and goes straight to hideProgress.
                        TrainerInfo trainerInfo = trainerInfoServiceResult.getResult();
                        if (trainerInfo != null) {
                            // The shop id and trainer user id stored here are the inputs that
                            // getCourseList sends with the query.
                            mStoreId = trainerInfo.getShopId();

                            String avatar = trainerInfo.getAvatar();
                            String name = trainerInfo.getNickname();
                            String tag = trainerInfo.getLevelName();
                            SpannableString hour = trainerInfo.getHourSpan();
                            SpannableString rank = trainerInfo.getRankSpan();
                            String description = trainerInfo.getDescription();
                            List<String> photoList = trainerInfo.getPhotoList();
                            List<CommentInfo> commentList = trainerInfo.getComments();
                            mTrainerUserId = trainerInfo.getTrainerUserId();
                            certufucateImages = trainerInfo.getCertificatePhotoList();

                            ImageLoaderFactory.getLoader().loadImage(CourseTrainerDetailActivity.this, ivAvatar, avatar);
                            tvTrainerName.setText(name);
                            tvTag.setText(tag);
                            tvHour.setText(hour);
                            tvRank.setText(rank);
                            tvTrainerDescription.setText(description);
                            // Each load starts collapsed at two lines; the click listener is
                            // attached only after text is present.
                            tvTrainerDescription.setMaxLines(2);
                            tvTrainerDescription.setSelected(false);
                            tvTrainerDescription.setOnClickListener(mClick);

                            // The banner keeps its own mPhotoList, which is cleared and refilled,
                            // so a null or empty photoList leaves the banner with no images.
                            mPhotoList.clear();
                            if (photoList != null && !photoList.isEmpty()) {
                                mPhotoList.addAll(photoList);
                            }
                            mBanner.setImages(mPhotoList).start();

                            mCommentList.clear();
                            if (commentList != null && !commentList.isEmpty()) {
                                mCommentList.addAll(commentList);
                            }
                            mCommentAdapter.notifyDataSetChanged();

                            // The whole certificate group is hidden when the trainer has no
                            // certificate photos, so the empty strip never shows.
                            if (certufucateImages == null || certufucateImages.isEmpty()) {
                                certificateGroup.setVisibility(View.GONE);
                            } else {
                                certificateGroup.setVisibility(View.VISIBLE);
                                certificatePhotoListAdapter.setDatas(certufucateImages);
                            }

                            // The method returns before hideProgress, leaving the indicator up
                            // while getCourseList shows its own and dismisses it in its callbacks.
                            getCourseList();
                            return;
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    /**
     * Null until a successful detail load; it is passed to the course request alongside the shop
     * id.
     */
    private String mTrainerUserId;

    private void getCourseList() {
        // Day taps that arrive before the detail has loaded, or a detail without a shop id, end
        // here with a toast and no request.
        if (TextUtils.isEmpty(mStoreId)) {
            ToastMaster.show("教练信息获取失败，请返回重试");
            return;
        }
        showProgress("加载中...");
        // The status argument is fixed at "0" for every course query made from this screen.
        String status = "0";
        ServiceClient.getService()
                .getCourseList(mStoreId, mDate, mTrainerUserId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> listServiceResult) {
                        // The list is cleared before refilling, so a null or empty result shows no
                        // courses rather than the previous day's.
                        List<CoursePlanInfo> courseList = listServiceResult.getResult();
                        mCourseList.clear();
                        if (courseList != null && !courseList.isEmpty()) {
                            mCourseList.addAll(courseList);
                        }
                        mCourseAdapter.notifyDataSetChanged();

                        // Exactly one of the tip text and the course list is visible: the tip when
                        // there are no courses, the list otherwise.
                        boolean isEmpty = mCourseList.isEmpty();
                        tvTips.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        rvCourseList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // A failed course request keeps the previous list on screen and only shows
                        // the error message.
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }
}
