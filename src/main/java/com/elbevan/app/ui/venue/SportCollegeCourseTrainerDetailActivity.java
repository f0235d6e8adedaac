/*
 * Shows one trainer's profile screen: a photo banner, avatar, name, level, hour and rank text, a
 * collapsible description, certificate photos, comments, a seven-column grid of days and the
 * courses scheduled on the chosen day. initData builds the lists and adapters from the intent's
 * trainer id and today's date, and initView attaches them to views and then calls
 * getTrainerDetail. That request fills the profile and stores the shop id and trainer user id that
 * getCourseList needs, so the course request first runs only after the detail succeeds, and runs
 * again whenever a day is tapped. Tapping a course opens its detail, a tag opens order
 * confirmation, and a certificate opens a full-screen preview.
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
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SportCollegeCourseTrainerDetailActivity extends BaseActivity {

    /**
     * Intent extra key written by show() and read back in initData to get the trainer id.
     */
    private static final String KEY_TRAINER_ID = "key_trainer_id";

    private Group certificateGroup;
    private RecyclerView certificateView;
    private CertificatePhotoListAdapter certificatePhotoListAdapter;
    /**
     * Certificate photo URLs taken from the trainer detail response; the certificate click handler
     * reads this field to build its preview list.
     */
    private List<String> certufucateImages;

    private RecyclerView rvDayList;
    private RecyclerView rvCourseList;
    private RecyclerView rvCommentList;

    private TextView tvTips;
    private TextView tvTrainerName;
    private TextView tvTag;
    private TextView tvHour;
    private TextView tvRank;
    private TextView tvTrainerDescription;

    private CollapsingToolbarLayout mToolbarLayout;
    /**
     * Minimum collapsed height of the toolbar layout in pixels: the status bar height plus 44dp,
     * so the collapsed bar still has room below the status bar.
     */
    private int mToolbarHeight;
    private Banner mBanner;
    private CircleImageView ivAvatar;

    private List<DatetimeInfo> mDayList;
    private CourseDayListAdapter mDayAdapter;

    private List<CoursePlanInfo> mCourseList;
    private CourseListAdapter mCourseAdapter;

    private List<CommentInfo> mCommentList;
    private CommentListAdapter mCommentAdapter;

    private List<String> mPhotoList;
    /**
     * Set from the trainer's shop id in getTrainerDetail; getCourseList shows a toast and returns
     * without a request while this is empty.
     */
    private String mStoreId;
    private String mTrainerId;
    /**
     * Date string sent with the course request; it starts as today and is replaced by the date of
     * whichever day is tapped.
     */
    private String mDate = "";
    /**
     * Trainer user id from the detail response, passed to the course list request, while
     * mTrainerId is used only to request the detail itself.
     */
    private String mTrainerUserId;

    /**
     * Starts this screen for the given trainer id; with FLAG_ACTIVITY_CLEAR_TOP, if the task
     * already holds an instance of this screen, the activities above it are cleared instead of a
     * new copy being stacked on top.
     */
    public static void show(Activity activity, String trainerID) {
        Intent intent = new Intent();
        intent.setClass(activity, SportCollegeCourseTrainerDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_TRAINER_ID, trainerID);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_college_course_trainer_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        mTrainerId = getIntent().getStringExtra(KEY_TRAINER_ID);
        mPhotoList = new ArrayList<>();

        // Today's date string seeds both the day grid and the first course request, so the
        // initially listed courses match the current day.
        mDate = DateTimeUtils.getEnLongDateTime();
        List<DatetimeInfo> dayly = DatetimeInfo.create(mDate);
        mDayList = new ArrayList<>();
        mDayList.clear();
        mDayList.addAll(dayly);
        mDayAdapter = new CourseDayListAdapter(this, mDayList);
        mDayAdapter.setListClick(mDayClick);

        mCourseList = new ArrayList<>();
        mCourseAdapter = new CourseListAdapter(this, mCourseList);
        mCourseAdapter.setListClick(mCourseClick);

        mCommentList = new ArrayList<>();
        mCommentAdapter = new CommentListAdapter(this, mCommentList);

        // Collapsed toolbar height combines the status bar with a 44dp bar, converted to pixels
        // for setMinimumHeight in initView.
        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44F);

        // Built with the current value of certufucateImages; once the detail loads, setDatas gives
        // the adapter the certificate list from the response.
        certificatePhotoListAdapter = new CertificatePhotoListAdapter(this, certufucateImages);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        mToolbarLayout = this.findViewById(R.id.toolbarLayout);
        mBanner = this.findViewById(R.id.banner);
        ivAvatar = this.findViewById(R.id.iv_avatar);
        tvTrainerName = this.findViewById(R.id.tv_trainer_name);
        tvTag = this.findViewById(R.id.tv_tag);
        tvHour = this.findViewById(R.id.tv_hour);
        tvRank = this.findViewById(R.id.tv_rank);
        tvTrainerDescription = this.findViewById(R.id.tv_trainer_description);
        rvDayList = this.findViewById(R.id.rv_day_list);
        tvTips = this.findViewById(R.id.tv_tips);
        rvCourseList = this.findViewById(R.id.rv_course_list);
        rvCommentList = this.findViewById(R.id.rv_comment_list);
        certificateView = this.findViewById(R.id.certificateView);
        certificateGroup = this.findViewById(R.id.certificateGroup);

        mToolbarLayout.setMinimumHeight(mToolbarHeight);

        // Banner uses style 1 with autoplay off, so photos change only when swiped, and images are
        // loaded through mImageLoader.
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(mImageLoader);
        mBanner.isAutoPlay(false);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setFocusable(false);

        // Seven columns, so the day items wrap into rows of seven.
        rvDayList.setLayoutManager(new GridLayoutManager(this, 7));
        rvDayList.setFocusable(false);
        rvDayList.setAdapter(mDayAdapter);

        rvCourseList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off for the course, comment and certificate lists, so they do
        // not take part in nested scrolling themselves.
        rvCourseList.setNestedScrollingEnabled(false);
        rvCourseList.setHasFixedSize(true);
        rvCourseList.setFocusable(false);
        rvCourseList.setAdapter(mCourseAdapter);

        rvCommentList.setLayoutManager(new LinearLayoutManager(this));
        rvCommentList.setNestedScrollingEnabled(false);
        rvCommentList.setHasFixedSize(true);
        rvCommentList.setFocusable(false);
        // Two decorations: a #EBEBEB divider inset 64 on the left and left out after the last
        // item, plus a separate spacer decoration of size 16.
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration().paddingLeft(64)
                .color(Color.parseColor("#EBEBEB"))
                .igonreLast());
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration().size(16));
        rvCommentList.setAdapter(mCommentAdapter);

        certificateView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        certificateView.setFocusable(false);
        certificateView.setNestedScrollingEnabled(false);
        certificatePhotoListAdapter.setListClick(mCertificateClick);
        certificateView.setAdapter(certificatePhotoListAdapter);
        // The detail request is started only after every view it updates has been looked up and
        // given its adapter.
        getTrainerDetail();
    }

    private void initToolbar() {
        ImageView ivToolbarBacl = this.findViewById(R.id.iv_toolbar_back);
        ivToolbarBacl.setOnClickListener(mClick);
        setStatusBarMargin(ivToolbarBacl);
    }

    /**
     * Shows progress, then requests the trainer by mTrainerId on the io scheduler and handles the
     * reply on the main thread. With a trainer present it fills the views and chains into
     * getCourseList rather than hiding progress itself, since getCourseList hides it when its own
     * request finishes; with a null trainer it only hides progress.
     */
    private void getTrainerDetail() {
        showProgress("加载中...");
        Observable<ServiceResult<TrainerInfo>> observable = ServiceClient.getService().getTrainerDetail(mTrainerId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TrainerInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TrainerInfo> result) {
                        TrainerInfo trainer = result.getResult();
                        if (trainer != null) {
                            mStoreId = trainer.getShopId();
                            String avatar = trainer.getAvatar();
                            String name = trainer.getNickname();
                            String tag = trainer.getLevelName();
                            SpannableString hour = trainer.getHourSpan();
                            SpannableString rank = trainer.getRankSpan();
                            String description = trainer.getDescription();
                            List<String> photos = trainer.getPhotoList();
                            List<CommentInfo> comments = trainer.getComments();
                            mTrainerUserId = trainer.getTrainerUserId();
                            certufucateImages = trainer.getCertificatePhotoList();

                            ImageLoaderFactory.getLoader().loadImage(SportCollegeCourseTrainerDetailActivity.this, ivAvatar, avatar);
                            tvTrainerName.setText(name);
                            tvTag.setText(tag);
                            tvHour.setText(hour);
                            tvRank.setText(rank);

                            // The description starts collapsed to two lines with selected set to
                            // false; mClick reads that selected flag to decide whether the next
                            // tap expands or collapses it.
                            tvTrainerDescription.setText(description);
                            tvTrainerDescription.setMaxLines(2);
                            tvTrainerDescription.setSelected(false);
                            tvTrainerDescription.setOnClickListener(mClick);

                            // The banner list is replaced rather than appended to; a null or empty
                            // photo list starts the banner with no images.
                            mPhotoList.clear();
                            if (photos != null && !photos.isEmpty()) {
                                mPhotoList.addAll(photos);
                            }
                            mBanner.setImages(mPhotoList).start();

                            // The comment list is also replaced wholesale, and
                            // notifyDataSetChanged redraws it even when it ends up empty.
                            mCommentList.clear();
                            if (comments != null && !comments.isEmpty()) {
                                mCommentList.addAll(comments);
                            }
                            mCommentAdapter.notifyDataSetChanged();

                            // The certificate section is shown only when the response holds at
                            // least one certificate photo; otherwise the whole group is hidden.
                            if (certufucateImages != null && !certufucateImages.isEmpty()) {
                                certificateGroup.setVisibility(View.VISIBLE);
                                certificatePhotoListAdapter.setDatas(certufucateImages);
                            } else {
                                certificateGroup.setVisibility(View.GONE);
                            }
                            getCourseList();
                        } else {
                            hideProgress();
                        }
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
     * Sends the access token, shop id, mDate and trainer user id, then replaces the course list
     * with the result. For example, a day with no courses yields an empty list, so tvTips becomes
     * visible and the course list is hidden; a day with two courses shows the list and hides the
     * tips.
     */
    private void getCourseList() {
        if (TextUtils.isEmpty(mStoreId)) {
            ToastMaster.show("教练信息获取失败，请返回重试");
            return;
        }
        showProgress("加载中...");
        Observable<ServiceResult<List<CoursePlanInfo>>> observable = ServiceClient.getService().getSportCollegeCourseList(getAccessToken(), mStoreId, mDate, mTrainerUserId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> result) {
                        List<CoursePlanInfo> courses = result.getResult();
                        mCourseList.clear();
                        if (courses != null && !courses.isEmpty()) {
                            mCourseList.addAll(courses);
                        }
                        mCourseAdapter.notifyDataSetChanged();
                        boolean isEmpty = mCourseList.isEmpty();
                        tvTips.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        rvCourseList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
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
     * Shared click handler for the toolbar back button and the trainer description.
     */
    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_trainer_description:
                // Toggle between the collapsed two-line description and the full text
                boolean selected = tvTrainerDescription.isSelected();
                tvTrainerDescription.setMaxLines(selected ? 2 : Integer.MAX_VALUE);
                tvTrainerDescription.setSelected(!selected);
                break;
        }
    };

    /**
     * Banner image loader that handles only String paths; a path of any other type leaves the
     * ImageView untouched.
     */
    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (path instanceof String) {
                ImageLoaderFactory.getLoader().loadImage(context, imageView, path);
            }
        }
    };

    /**
     * Banner taps are accepted but do nothing.
     */
    private OnBannerListener mBannerClick = position -> {};

    /**
     * A day tap copies that day's date string into mDate and reloads the courses; the day grid
     * itself is not rebuilt.
     */
    private IOnListClickListener mDayClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            DatetimeInfo daily = mDayList.get(position);
            mDate = daily.getEnLongDateTime();
            getCourseList();
        }
    };

    private IOnListClickListener mCourseClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            String id = mCourseList.get(position).getId();
            SportCollegeCourseDetailActivity.show(SportCollegeCourseTrainerDetailActivity.this, id);
        }

        // Opens order confirmation for the course at index tagPosition in mCourseList.
        @Override
        public void onTagClick(int position, int tagPosition) {
            CoursePlanInfo mCourse = mCourseList.get(tagPosition);
            SportCollegeOrderConfirmationActivity.show(SportCollegeCourseTrainerDetailActivity.this, mCourse);
        }
    };

    /**
     * Wraps every certificate URL, in order, in a LocalMedia so the external preview opens at the
     * tapped position and can be swiped through all certificates.
     */
    private IOnListClickListener mCertificateClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            List<LocalMedia> selectList = new ArrayList<>();
            for (String r : certufucateImages) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(r);
                selectList.add(localMedia);
            }
            PictureSelector.create(SportCollegeCourseTrainerDetailActivity.this)
                    .themeStyle(R.style.picture_default_style)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, selectList);
        }
    };
}
