/*
 * Shows one trainer's profile: the header, a photo banner, comments, certificates and the
 * trainer's courses. show() puts the trainer id in the intent. initData reads the id and creates
 * the lists and adapters. initView binds the views, wires those adapters to them and starts
 * loading. Loading is two chained requests. The detail request fills the header, banner, comments
 * and certificates, and records the shop id and trainer user id. The course list request then uses
 * those two ids. The progress indicator stays up until the second request ends or either request
 * fails.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TrainerInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CertificatePhotoListAdapter;
import com.elbevan.app.ui.adapter.CommentListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TrainingCourseListAdapter;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.GlideEngine;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrainingTrainerDetailActivity extends BaseActivity {

  /**
   * Intent extra key shared by show() and initData; its value is the id passed to the detail
   * request.
   */
  private static final String KEY_TRAINER_ID = "key_trainer_id";


  /**
   * The trainer id is not checked here, so a null id reaches getTrainerDetail unchanged.
   */
  public static void show(Activity activity, String trainerId) {
    Intent intent = new Intent();
    intent.setClass(activity, TrainingTrainerDetailActivity.class);
    intent.putExtra(KEY_TRAINER_ID, trainerId);
    activity.startActivity(intent);
  }

  private CollapsingToolbarLayout mToolbarLayout;
  private RecyclerView rvCommentList;
  private RecyclerView rvCourseList;

  private Banner mBanner;
  private CircleImageView ivAvatar;
  private TextView tvTrainerName;
  private TextView tvTag;
  private TextView tvHour;
  private TextView tvRank;
  private TextView tvTrainerDescription;
  private RecyclerView certificateView;
  private Group certificateGroup;

  /**
   * mPhotoList, mTrainingList and mCommentList are cleared and refilled in place and never
   * reassigned, so the banner and adapters keep pointing at the same list objects.
   */
  private List<String> mPhotoList;
  private String mTrainerId;
  /**
   * Filled by the detail response together with mStoreId; both are arguments of the course list
   * request, so getCourseList must run only after that response arrives.
   */
  private String mTrainerUserId;
  private TrainingCourseListAdapter mTrainingAdapter;
  private List<CoursePlanInfo> mTrainingList;
  private CommentListAdapter mCommentAdapter;
  private List<CommentInfo> mCommentList;
  /**
   * Replaced wholesale by the detail response rather than refilled in place; the adapter gets the
   * new list through setDatas, and the certificate preview reads it at click time.
   */
  private List<String> certufucateImages;
  private CertificatePhotoListAdapter certificatePhotoListAdapter;
  /**
   * Status bar height plus the 44dp toolbar, in pixels; the collapsing layout never shrinks below
   * it.
   */
  private int mToolbarHeight;
  private String mStoreId;

  @Override
  protected void initData() {
    super.initData();
    mTrainerId = getIntent().getStringExtra(KEY_TRAINER_ID);
    mPhotoList = new ArrayList<>();
    mTrainingList = new ArrayList<>();
    // initView attaches these adapters, so initData must have run before initView.
    mTrainingAdapter = new TrainingCourseListAdapter(this, mTrainingList);
    mTrainingAdapter.setListClick(mCourseClick);
    mCommentList = new ArrayList<>();
    mCommentAdapter = new CommentListAdapter(this, mCommentList);
    mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44.0F);
    certificatePhotoListAdapter = new CertificatePhotoListAdapter(this, certufucateImages);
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
    rvCourseList = findViewById(R.id.rv_course_list);
    rvCommentList = findViewById(R.id.rv_comment_list);
    certificateView = findViewById(R.id.certificateView);
    certificateGroup = findViewById(R.id.certificateGroup);

    mToolbarLayout.setMinimumHeight(mToolbarHeight);
    // circle indicator style
    mBanner.setBannerStyle(1);
    mBanner.setImageLoader(mImageLoader);
    // Auto-play is off, so banner photos change only when the user swipes.
    mBanner.isAutoPlay(false);
    mBanner.setOnBannerListener(mBannerClick);
    mBanner.setFocusable(false);
    rvCourseList.setLayoutManager(new LinearLayoutManager(this));
    // The lists sit inside a scrolling parent; with nested scrolling off, the parent handles drag
    // gestures.
    rvCourseList.setNestedScrollingEnabled(false);
    rvCourseList.setHasFixedSize(true);
    rvCourseList.setFocusable(false);
    rvCourseList.setAdapter(mTrainingAdapter);
    rvCommentList.setLayoutManager(new LinearLayoutManager(this));
    rvCommentList.setNestedScrollingEnabled(false);
    rvCommentList.setHasFixedSize(true);
    rvCommentList.setFocusable(false);
    // Two decorations: a light grey divider inset 64 from the left, and a separate 16-size
    // spacing.
    rvCommentList.addItemDecoration(new DividerLinearItemDecoration().paddingLeft(64).color(Color.parseColor("#EBEBEB")).igonreLast());
    rvCommentList.addItemDecoration(new DividerLinearItemDecoration().size(16));
    rvCommentList.setAdapter(mCommentAdapter);
    certificateView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    certificateView.setFocusable(false);
    certificateView.setNestedScrollingEnabled(false);
    certificatePhotoListAdapter.setListClick(mCertificateClick);
    certificateView.setAdapter(certificatePhotoListAdapter);

    // Loading starts only after every view and adapter is bound, because the response callbacks
    // write straight into them.
    getTrainerDetail();
  }


  private void initToolbar() {
    ImageView ivBack = findViewById(R.id.iv_toolbar_back);
    ivBack.setOnClickListener(mClick);
    setStatusBarMargin(ivBack);
  }


  @Override
  protected int getContentView() {
    return R.layout.activity_training_trainer_detail;
  }

  /**
   * Shared by the back button and the description text; the description only gets this listener
   * once a detail response has been shown.
   */
  private View.OnClickListener mClick = v -> {
    int id = v.getId();
    switch (id) {
      case R.id.tv_trainer_description:
        // toggle between collapsed (2 lines) and expanded description
        boolean selected = tvTrainerDescription.isSelected();
        tvTrainerDescription.setMaxLines(selected ? 2 : Integer.MAX_VALUE);
        tvTrainerDescription.setSelected(!selected);
        break;
      case R.id.iv_toolbar_back:
        onBackPressed();
        break;
    }
  };

  private ImageLoader mImageLoader = new ImageLoader() {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
      // Banner items are URL strings from mPhotoList; any other type is ignored and the ImageView
      // is left as is.
      if (path instanceof String) {
        ImageLoaderFactory.getLoader().loadImage(context, imageView, path);
      }
    }
  };

  private OnBannerListener mBannerClick = position -> {

  };

  private IOnListClickListener mCourseClick = new OnListClickListener() {
    @Override
    public void onItemClick(int position) {
      // position indexes mTrainingList, the same list the adapter displays, so it matches the
      // tapped row.
      CoursePlanInfo info = mTrainingList.get(position);
      String planId = info.getId();
      TrainingCourseDetailActivity.show(TrainingTrainerDetailActivity.this, planId);
    }

    @Override
    public void onTagClick(int tag, int position) {
      // A tag tap skips the detail page and passes the whole CoursePlanInfo to order confirmation.
      CoursePlanInfo info = mTrainingList.get(position);
      TrainingOrderConfirmationActivity.show(TrainingTrainerDetailActivity.this, info);
    }
  };

  /**
   * Runs the request on the IO scheduler and delivers the result on the main thread, so the
   * callbacks can update views directly.
   */
  private void getTrainerDetail() {
    showProgress("加载中...");
    ServiceClient.getService()
        .getTrainerDetail(mTrainerId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MyObserver<ServiceResult<TrainerInfo>>() {

          @Override
          public void onSuccess(ServiceResult<TrainerInfo> serviceResult) {
            TrainerInfo info = serviceResult.getResult();
            // With a null result nothing on screen changes; progress is hidden and no course list
            // is requested.
            if (info != null) {
              mStoreId = info.getShopId();
              String photo = info.getAvatar();
              String name = info.getNickname();
              String tag = info.getLevelName();
              SpannableString hour = info.getHourSpan();
              SpannableString rank = info.getRankSpan();
              String description = info.getDescription();
              List<String> photoList = info.getPhotoList();
              List<CommentInfo> commentList = info.getComments();
              mTrainerUserId = info.getTrainerUserId();
              certufucateImages = info.getCertificatePhotoList();
              ImageLoaderFactory.getLoader().loadImage(TrainingTrainerDetailActivity.this, ivAvatar, photo);
              tvTrainerName.setText(name);
              tvTag.setText(tag);
              tvHour.setText(hour);
              tvRank.setText(rank);
              tvTrainerDescription.setText(description);
              // Each load resets the description to collapsed, keeping the toggle's selected flag
              // in step with the line limit.
              tvTrainerDescription.setMaxLines(2);
              tvTrainerDescription.setSelected(false);
              tvTrainerDescription.setOnClickListener(mClick);

              // Clearing first means a reload replaces rather than appends; a null or empty photo
              // list leaves the banner empty.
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

              // The whole certificate section is hidden when the trainer has no certificate
              // photos.
              if (certufucateImages != null && !certufucateImages.isEmpty()) {
                certificateGroup.setVisibility(View.VISIBLE);
                certificatePhotoListAdapter.setDatas(certufucateImages);
              } else {
                certificateGroup.setVisibility(View.GONE);
              }
              // Progress stays visible here; getCourseList hides it when its own request finishes.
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


  private void getCourseList() {
    // Without a shop id the course request cannot be built, so it shows a toast, hides progress
    // and stops.
    if (TextUtils.isEmpty(mStoreId)) {
      ToastMaster.show("教练信息获取失败，请返回重试");
      hideProgress();
      return;
    }
    showProgress("加载中...");
    // Sends the shop id, an empty second argument, the trainer user id and "1".
    ServiceClient.getService().getCourseList(mStoreId, "", mTrainerUserId,"1")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {
          @Override
          public void onSuccess(ServiceResult<List<CoursePlanInfo>> result) {
            List<CoursePlanInfo> infoList = result.getResult();
            // A null or empty result empties the list instead of keeping the previous rows.
            mTrainingList.clear();
            if (infoList != null && !infoList.isEmpty()) {
              mTrainingList.addAll(infoList);
            }
            mTrainingAdapter.notifyDataSetChanged();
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


  private IOnListClickListener mCertificateClick = new OnListClickListener() {
    @Override
    public void onItemClick(int position) {
      List<LocalMedia> selectList = new ArrayList<>();
      // Every tap builds a fresh media list from all certificate URLs. The tapped position then
      // selects the starting image in the full-screen preview.
      for(String image : certufucateImages) {
        LocalMedia media = new LocalMedia();
        media.setPath(image);
        selectList.add(media);
      }
      PictureSelector.create(TrainingTrainerDetailActivity.this)
          .themeStyle(R.style.picture_default_style)
          .imageEngine(GlideEngine.createGlideEngine())
          .openExternalPreview(position,selectList);
    }
  };

}
