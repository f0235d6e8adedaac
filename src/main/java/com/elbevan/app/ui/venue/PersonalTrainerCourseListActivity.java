/*
 * Shows a trainer's profile and the courses they teach at a store. The activity is started with
 * the trainer's user id and an optional store id. Setup wires the header banner, profile fields,
 * course list and certificate strip, then calls getTrainerDetail. When that request succeeds, it
 * fills the profile and, if the response carries a shop, replaces the shop id with the passed
 * store id when one was given. It then chains getCourseList for that shop. The shop held in
 * mStoreInfo also supplies the shop id sent when a course is opened, so the list and the detail
 * screen use the same store.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.TrainerCourseInfo;
import com.elbevan.app.model.TrainerInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CertificatePhotoListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TrainerCourseListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.GlideEngine;
import com.elbevan.app.utils.ToastMaster;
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

public class PersonalTrainerCourseListActivity extends BaseActivity {

    /**
     * Intent extra keys, written by show and read back in initData.
     */
    private static final String KEY_TRAINER_USER_ID = "key_trainer_user_id";
    private static final String KEY_TRAINER_STORE_ID = "key_trainer_store_id";
    private String mTrainerUserId;
    /**
     * When non-empty, this id overrides the shop id from the trainer response before courses are
     * queried.
     */
    private String mStordId; //可能为空
    /**
     * Set from the trainer detail response; its id is the shop used for the course query and for
     * opening a course.
     */
    private StoreInfo mStoreInfo;
    /**
     * Status bar height plus a 44 dp bar, used as the collapsing header's minimum height.
     */
    private int mToolbarHeight;
    private String mDate = "";

    /**
     * Banner images; the same list is cleared and refilled on each profile load.
     */
    private List<String> mPhotoList;

    private List<TrainerCourseInfo> mCourseList;
    private TrainerCourseListAdapter mCourseAdapter;

    private CollapsingToolbarLayout mToolbarLayout;
    private Banner mBanner;
    private CircleImageView ivAvatar;
    private TextView tvTrainerName;
    private TextView tvTag;
    private TextView tvHour;
    private TextView tvRank;
    private TextView tvTrainerDescription;
    private RecyclerView rvCourseList;
    /**
     * Replaced on each profile load and read by the certificate click handler to build the preview
     * list.
     */
    private List<String> certufucateImages;
    private CertificatePhotoListAdapter certificatePhotoListAdapter;
    private RecyclerView certificateView;
    private Group certificateGroup;

    public static void show(Activity activity, String userId, String storeId) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalTrainerCourseListActivity.class);
        intent.putExtra(KEY_TRAINER_USER_ID, userId);
        intent.putExtra(KEY_TRAINER_STORE_ID, storeId);
        activity.startActivity(intent);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_personal_trainer_course_list;
    }

    @Override
    protected void initData() {
        super.initData();

        mTrainerUserId = getIntent().getStringExtra(KEY_TRAINER_USER_ID);
        mStordId = getIntent().getStringExtra(KEY_TRAINER_STORE_ID);

        mPhotoList = new ArrayList<>();

        mDate = DateTimeUtils.getEnLongDateTime();
        DatetimeInfo.create(mDate);

        mCourseList = new ArrayList<>();
        mCourseAdapter = new TrainerCourseListAdapter(this, mCourseList);
        mCourseAdapter.setmListener(mCourseClick);

        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44);
        // The adapter gets its certificate images later through setDatas, once the profile has
        // loaded.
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
        tvTrainerDescription = findViewById(R.id.tv_trainer_description);    //教练描述
        rvCourseList = findViewById(R.id.rv_course_list);
        certificateView = findViewById(R.id.certificateView);
        certificateGroup = findViewById(R.id.certificateGroup);

        // Keeps the collapsed header at least as tall as status bar plus toolbar.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);

        // Banner uses style 1, loads through mImageLoader and does not autoplay; it only pages
        // when swiped.
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(mImageLoader);
        mBanner.isAutoPlay(false);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setFocusable(false);

        rvCourseList.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off and a fixed size, the course list scrolls with the surrounding
        // collapsing layout instead of on its own.
        rvCourseList.setNestedScrollingEnabled(false);
        rvCourseList.setHasFixedSize(true);
        rvCourseList.setFocusable(false);
        rvCourseList.setAdapter(mCourseAdapter);

        // Certificates scroll horizontally in a single row.
        certificateView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        certificateView.setFocusable(false);
        certificateView.setNestedScrollingEnabled(false);
        certificatePhotoListAdapter.setListClick(mCertificateClick);
        certificateView.setAdapter(certificatePhotoListAdapter);

        // Starts the request chain: trainer detail first, then the course list.
        getTrainerDetail();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        setStatusBarMargin(ivBack);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_toolbar_back) {
                onBackPressed();
            } else if (id == R.id.tv_trainer_description) {
                boolean isSelected = tvTrainerDescription.isSelected();
                int maxLines = isSelected ? 2 : Integer.MAX_VALUE;
                tvTrainerDescription.setMaxLines(maxLines);
                tvTrainerDescription.setSelected(!isSelected);
            }
        }
    };

    private TrainerCourseListAdapter.Listener mCourseClick = new TrainerCourseListAdapter.Listener() {
        @Override
        public void clickItem(TrainerCourseInfo info) {
            // Passes the course id, the shop id from mStoreInfo (possibly overridden by mStordId)
            // and the trainer's user id.
            NewPersonalTrainerCourseDetailActivity.show(PersonalTrainerCourseListActivity.this, info.getId(), mStoreInfo.getId(), mTrainerUserId);
        }
    };

    /**
     * Only String paths are loaded; banner items of any other type are left blank.
     */
    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (path instanceof String) {
                ImageLoaderFactory.getLoader().loadImage(context, imageView, path);
            }
        }
    };

    private OnBannerListener mBannerClick = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
        }
    };

    /**
     * Every certificate URL is wrapped as a LocalMedia and the preview opens at the tapped index.
     * For example, tapping the second image opens the full list at position 1.
     */
    private IOnListClickListener mCertificateClick = new OnListClickListener() {
        @Override
        public void onItemClick(int listPosition) {
            List<LocalMedia> list = new ArrayList<>();
            for (String path : certufucateImages) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(path);
                list.add(localMedia);
            }

            PictureSelector.create(PersonalTrainerCourseListActivity.this)
                    .themeStyle(R.style.picture_default_style) // 主题样式
                    .imageEngine(GlideEngine.createGlideEngine()) // 图片加载方式
                    .openExternalPreview(listPosition, list); // 查看图片时调用
        }
    };

    private void getTrainerDetail() {
        showProgress("加载中...");

        Observable<ServiceResult<TrainerInfo>> observable = ServiceClient.getService().getTrainerInfo(getAccessToken(), mTrainerUserId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TrainerInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TrainerInfo> result) {
                        TrainerInfo info = result.getResult();
                        // A null profile skips all view updates; mStoreInfo then keeps its earlier
                        // value, which decides below whether courses load.
                        if (info != null) {
                            mStoreInfo = info.getShop();
                            String avatar = info.getAvatar();
                            String trainerName = info.getNickname();
                            String levelName = info.getLevelName();
                            SpannableString hour = info.getHourSpan();
                            SpannableString rank = info.getRankSpan();
                            String description = info.getDescription();
                            List<String> list = info.getPhotoList();
                            certufucateImages = info.getCertificatePhotoList();
                            ImageLoaderFactory.getLoader().loadImage(PersonalTrainerCourseListActivity.this, ivAvatar, avatar);
                            tvTrainerName.setText(trainerName);
                            tvTag.setText(levelName);
                            tvHour.setText(hour);
                            tvRank.setText(rank);
                            tvTrainerDescription.setText(description);
                            // Each load resets the description to the collapsed two-line state.
                            // The tap listener is attached only once text exists.
                            tvTrainerDescription.setMaxLines(2);
                            tvTrainerDescription.setSelected(false);
                            tvTrainerDescription.setOnClickListener(mClick);
                            mPhotoList.clear();
                            if (list != null && !list.isEmpty()) {
                                mPhotoList.addAll(list);
                            }
                            // The banner is restarted with the refreshed list so it pages over the
                            // new images.
                            mBanner.setImages(mPhotoList)
                                    .start();
                            if (null == certufucateImages || certufucateImages.isEmpty()) {
                                certificateGroup.setVisibility(View.GONE);
                            } else{
                                // 证书区域暂不显示
                                certificateGroup.setVisibility(View.GONE);

                                // The adapter is loaded with the new images even though the group
                                // stays hidden.
                                certificatePhotoListAdapter.setDatas(certufucateImages);
                            }
                        }
                        // Courses load only when a shop is known; otherwise the chain ends here
                        // and progress is hidden.
                        if (mStoreInfo != null) {
                            if (!TextUtils.isEmpty(mStordId)) {
                                // A store id passed by the caller takes precedence over the
                                // trainer's own shop.
                                mStoreInfo.setId(mStordId);
                            }
                            // Progress stays up across the chained request, and getCourseList's
                            // callbacks hide it.
                            getCourseList();
                        } else {
                            hideProgress();
                        }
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
     * Expects mStoreInfo to be set, since its only caller runs after the null check in
     * getTrainerDetail.
     */
    private void getCourseList() {
        showProgress("加载中...");
        String shopId = mStoreInfo.getId();
        Observable<ServiceResult<List<TrainerCourseInfo>>> observable = ServiceClient.getService().teachingList(getAccessToken(), shopId, mTrainerUserId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<TrainerCourseInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<TrainerCourseInfo>> result) {
                        // A null or empty result clears the list, so no stale courses remain after
                        // a reload.
                        List<TrainerCourseInfo> list = result.getResult();
                        mCourseList.clear();
                        if (list != null && !list.isEmpty()) {
                            mCourseList.addAll(list);
                        }
                        mCourseAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }
}
