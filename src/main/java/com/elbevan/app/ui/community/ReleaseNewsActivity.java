/*
 * Composes a community post from text, photos picked from the gallery, an optional video and the
 * device coordinates, then submits it and returns RESULT_OK to the caller. Coordinates come from
 * cached preferences or a fresh location fix, and the release button and the grid's photo actions
 * are wired only once coordinates exist. On release, the grid photos are copied into mPhotoList,
 * and doUpload sends them one at a time, each from the previous success callback, before doRelease
 * posts everything. A picked video instead goes through preUploadVideo, then doUploadVideo,
 * straight after selection. The returned videoUrl and videoImgUrl stay in fields that doRelease
 * reads and the delete button clears.
 */
package com.elbevan.app.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.orhanobut.logger.Logger;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.model.UploadPhotoInfo;
import com.elbevan.app.model.VideoInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.dictionary.FullScreenPlayVideoActivity;
import com.elbevan.app.utils.GlideEngine;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.utils.videoCompress.VideoCompress;
import com.elbevan.app.widget.dialog.ReleaseChooseDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.photoselectrecyclerview.PhotoSelectRecyclerView;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 发布动态
 */
public class ReleaseNewsActivity extends BaseActivity {
    // Views
    private EditText etContent; // 输入内容
    /**
     * Photo grid, capped at 9 in initView; its upload list is copied into mPhotoList each time
     * release is tapped.
     */
    private PhotoSelectRecyclerView rvPhotoList;  // 图片List
    /**
     * Shows the uploaded video by server URL and cover image; a play tap goes to mPlayListener,
     * which opens the full-screen player.
     */
    private MyVideoPlayerView mVideoView;  // 视频预览 播放器
    /**
     * Shows the character count as "count/300", e.g. 12 typed characters give "12/300"; the value
     * is only displayed, nothing here stops input past 300.
     */
    private TextView tvMaxLength; // 最大计数
    /**
     * Assigned in initToolbar, not in initView, and gets its click listener only once coordinates
     * are known.
     */
    private TextView tvRelease; // 发布
    private ImageView ivAddPhoto; // 添加图片
    private ImageView ivDelVideo; // 删除视频/取消
    /**
     * Switching this group hides or shows the whole video preview block at once.
     */
    private Group gpVideo; // 包含所有视频相关view

    /**
     * Started for a result so the caller learns through onActivityResult when a post was submitted
     * (RESULT_OK).
     */
    public static void show(Activity context, int requestCode) {
        Intent i = new Intent();
        i.setClass(context, ReleaseNewsActivity.class);
        context.startActivityForResult(i, requestCode);
    }

    /**
     * The result goes to the fragment's onActivityResult; the activity argument only serves to
     * build the intent.
     */
    public static void show(Activity context, Fragment fragment, int requestCode) {
        Intent i = new Intent();
        i.setClass(context, ReleaseNewsActivity.class);
        fragment.startActivityForResult(i, requestCode);
    }

    // Data
    private List<UploadPhotoInfo> mPhotoList;  // 需要上传的 图片list
    /**
     * Holds at most one entry, because the video upload clears it before adding and the delete
     * button clears it; it is handed to the full-screen player.
     */
    private ArrayList<VideoInfo> mVideoList;  // 需要预览的视频list
    private LocationHelper mLocationHelper;
    /**
     * Both stay 0 until read from preferences or set by a location fix, and are sent to the server
     * as strings.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Null until a video upload succeeds and passed to doRelease as it is, so a post with no video
     * sends null for both URLs.
     */
    private String videoUrl;  // 上传后的服务器地址
    private String videoImgUrl;  // 上传后的服务器地址
    /**
     * Passed to the full-screen player, but onActivityResult has no case for it, so that result is
     * ignored.
     */
    private static final int REQUEST_CODE_FULL_SCREEN = 0x67;
    /**
     * Compressed videos are written into the public Downloads directory, resolved once when the
     * activity object is built.
     */
    private String outputDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    /**
     * Local path of the first video returned by the picker, before compression.
     */
    private String videoPlan; // 视频拾取的本地地址

    @Override
    protected int getContentView() {
        return R.layout.activity_release_news;
    }

    @Override
    protected void initData() {
        // getLocation, which initView may call, depends on the location helper created here.
        super.initData();
        mPhotoList = new ArrayList<>();
        mVideoList = new ArrayList<>();
        mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);

        // Must run before the location check below, since it assigns tvRelease, which that check
        // may give a listener.
        initToolbar();

        etContent = findViewById(R.id.et_content);
        rvPhotoList = findViewById(R.id.rv_photo_list);
        mVideoView = findViewById(R.id.videoView);
        ivAddPhoto = findViewById(R.id.iv_add_photo);
        tvMaxLength = findViewById(R.id.tv_max_length);
        ivDelVideo = findViewById(R.id.iv_del_video);
        gpVideo = findViewById(R.id.gp_video);

        etContent.addTextChangedListener(mTextWatcher);
        ivAddPhoto.setOnClickListener(mClick);
        ivDelVideo.setOnClickListener(mClick);
        mVideoView.setPlayListener(mPlayListener);

        // Limit of 9 photos, matching the 9 passed to selectPhoto from the choose dialog.
        rvPhotoList.setMaxCount(9);

        // 位置信息 取缓存
        mLongitude = PrefUtils.getLongitude();
        mLatitude = PrefUtils.getLatitude();

        // 初始化 字数显示int
        initMaxLengthText(0);

        // Both cached values must be positive, e.g. longitude 116.4 and latitude 39.9 wire the
        // release button at once, while a missing cache (0) or any negative value triggers a fresh
        // fix, and release stays inert until that fix succeeds.
        if (mLongitude > 0 && mLatitude > 0) {
            // 已有缓存的位置信息
            tvRelease.setOnClickListener(mClick);
            rvPhotoList.setPhotoAction(mPhotoAction);
        } else {
            // 重新定位
            getLocation();
        }

    }

    private void initToolbar() {
        ImageView btnBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvRelease = findViewById(R.id.tv_toolbar_action);

        btnBack.setOnClickListener(mClick);
        tvTitle.setText("发布动态");
        tvRelease.setVisibility(View.VISIBLE);
        tvRelease.setText("发布");
    }

    /**
     * Called with 0 at start-up and with the new length on each edit, e.g. 0 gives "0/300".
     */
    private void initMaxLengthText(int length) {
        tvMaxLength.setText(length + "/300");
    }

    /**
     * One listener for back, release, add-photo and delete-video, and it hides the keyboard before
     * every action.
     */
    private final View.OnClickListener mClick = view -> {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.tv_toolbar_action:
                // 发布
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastMaster.show("请输入动态内容");
                    return;
                }
                hideKeyboard();
                // The list is refilled from the grid on every release; a retried release keeps
                // the URLs already set for the same paths and doUpload skips those photos.
                List<UploadPhotoInfo> gridPhotos = rvPhotoList.getUploadPhotoList();
                for (UploadPhotoInfo photo : gridPhotos) {
                    for (UploadPhotoInfo old : mPhotoList) {
                        if (TextUtils.isEmpty(photo.getUrl())
                                && TextUtils.equals(photo.getPhotoPath(), old.getPhotoPath())) {
                            photo.setUrl(old.getUrl());
                        }
                    }
                }
                // Replaces the list instead of appending, so photos removed from the grid since an
                // earlier attempt are not sent.
                mPhotoList.clear();
                mPhotoList.addAll(gridPhotos);
                // Starts the upload chain at the first photo; the chain ends in doRelease.
                doUpload(0);
                break;
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_add_photo:
                showReleaseDialog();
                break;
            case R.id.iv_del_video:
                // Restores the add-photo button and hides the video block; the URLs must be
                // cleared as well, since doRelease reads them.
                ivAddPhoto.setVisibility(View.VISIBLE);
                gpVideo.setVisibility(View.GONE);
                mVideoList.clear();
                // 删除的视频不再随动态提交
                videoUrl = null;
                videoImgUrl = null;
                break;
            default:
                break;
        }
    };

    private ReleaseChooseDialog mReleaseDialog;

    /**
     * The dialog is built once and reused on later taps, and any click inside it dismisses it
     * after acting.
     */
    private void showReleaseDialog() {
        if (mReleaseDialog == null) {
            mReleaseDialog = new ReleaseChooseDialog(this);
            mReleaseDialog.setClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_select_photo:
                            // 添加图片
                            mPhotoAction.selectPhoto(9);
                            break;
                        case R.id.tv_select_video:
                            // 添加视频
                            selectVideo();
                            break;
                        default:
                            break;
                    }
                    mReleaseDialog.dismiss();
                }
            });
        }
        mReleaseDialog.show();
    }

    /**
     * The progress shown here is hidden by either location callback.
     */
    private void getLocation() {
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    private final PhotoSelectRecyclerView.PhotoAction mPhotoAction = new PhotoSelectRecyclerView.PhotoAction() {
        @Override
        public void showPhoto(List<String> photoList, int position) {
            List<LocalMedia> selectList = new ArrayList<>();
            for (String photo : photoList) {
                LocalMedia media = new LocalMedia();
                media.setPath(photo);
                selectList.add(media);
            }
            // 预览照片
            PictureSelector.create(ReleaseNewsActivity.this)
                    .themeStyle(R.style.picture_default_style)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, selectList);

        }

        @Override
        public void selectPhoto(int maxCount) {
            // 选择
            PictureSelector.create(ReleaseNewsActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(maxCount)
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(false)
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)
                    .compress(true) // 压缩图片
                    .glideOverride(150, 150) // glide 加载宽高
                    .forResult(188);
        }

        @Override
        public void setPhotoToImageView(ImageView view, String url) {
            // Skips image loading once the activity is finishing or destroyed, since the loader is
            // given this activity as its context.
            if (!isFinishing() && !isDestroyed()) {
                ImageLoaderFactory.getLoader().loadImage(
                        ReleaseNewsActivity.this,
                        view,
                        url);
            }
        }

        @Override
        public void clearAllPhoto() {
            rvPhotoList.setVisibility(View.GONE);
            ivAddPhoto.setVisibility(View.VISIBLE);
            gpVideo.setVisibility(View.GONE);
        }
    };

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // Updates stop after the first fix, so coordinates are taken once per screen.
            mLocationHelper.stopLocation();
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // Release and the grid's photo actions are enabled only on a successful fix, which
            // mirrors the cached-location branch in initView.
            tvRelease.setOnClickListener(mClick);
            rvPhotoList.setPhotoAction(mPhotoAction);
            hideProgress();
        }

        @Override
        public void onError() {
            // On failure nothing is wired, so the release button stays inactive on this screen.
            mLocationHelper.stopLocation();
            ToastMaster.show("获取定位失败");
            hideProgress();
        }
    };

    /**
     * 上传图片
     *
     * @param index 当前上传图片的位置
     */
    private void doUpload(int index) {
        // 上传完成
        if (index >= mPhotoList.size()) {
            // Reaching the end of the list, including an empty list, submits the post; e.g. with 3
            // photos where the second already has a URL, index 0 uploads, index 1 is skipped,
            // index 2 uploads, and index 3 calls doRelease.
            doRelease();
            return;
        }

        // Each call handles one index and the next call starts only from the success callback, so
        // at most one photo upload runs at a time.
        UploadPhotoInfo photoInfo = mPhotoList.get(index);

        // 该图片已经是上传完成了
        if (!TextUtils.isEmpty(photoInfo.getUrl())) {
            doUpload(index + 1);
            return;
        }

        // 开始上传
        showProgress("正在上传第" + (index + 1) + "张图片...");

        String path = photoInfo.getPhotoPath();
        File file = new File(path);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The server reads the file from the form part named "file"; the video upload uses the
        // same field.
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));

        String accessToken = getAccessToken();
        ServiceClient.getService().doUpload(accessToken, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> uploadInfoServiceResult) {
                        UploadInfo uploadInfo = uploadInfoServiceResult.getResult();
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            // The URL stays on the UploadPhotoInfo object, which is what lets a
                            // later release skip this photo.
                            photoInfo.setUrl(url);
                            doUpload(index + 1);
                        } else {
                            // A missing result is handled as a failure, which stops the chain and
                            // hides the progress.
                            onError("UploadInfo is null");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Failure ends the chain without calling doRelease; URLs already stored
                        // remain for the next release tap.
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }

    /**
     * 上传视频
     *
     * @param file 选中的视频
     */
    private void doUploadVideo(File file) {
        // Runs right after compression, independent of the release button, so the video is on the
        // server before the post is submitted.
        showProgress("正在上传视频");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("video/mp4"), file));

        String accessToken = getAccessToken();
        ServiceClient.getService().doUploadVideo(accessToken, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> uploadInfoServiceResult) {
                        UploadInfo uploadInfo = uploadInfoServiceResult.getResult();
                        // The preview switches to the server copy only when the upload returns a
                        // result.
                        if (uploadInfo != null) {
                            // 上传返回视频地址
                            videoUrl = uploadInfo.getUrl();
                            videoImgUrl = uploadInfo.getImgUrl();
                            // 隐藏照片
                            ivAddPhoto.setVisibility(View.GONE);
                            rvPhotoList.setVisibility(View.GONE);
                            gpVideo.setVisibility(View.VISIBLE);
                            mVideoView.setVideoUrl(videoUrl);
                            mVideoView.setCover(videoImgUrl);
                            // Cleared before adding, so the player list always holds just the
                            // latest video.
                            mVideoList.clear();
                            VideoInfo info = new VideoInfo();
                            info.setVideos(videoUrl);
                            mVideoList.add(info);
                        } else {
                            onError("UploadInfo is null");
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
     * 提交发布
     */
    private void doRelease() {
        // Reached only after every photo in mPhotoList has a URL.
        showProgress("提交中...");
        // Only fields marked with Gson's Expose annotation are serialized, so just those parts of
        // UploadPhotoInfo reach the server.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        String accessToken = getAccessToken();
        String userId = this.getLocalUserId();
        String content = etContent.getText().toString();
        // An empty photo list serializes to "[]".
        String photos = gson.toJson(mPhotoList);
        String longitude = String.valueOf(mLongitude);
        String latitude = String.valueOf(mLatitude);

        Logger.json(photos);

        ServiceClient.getService().doReleaseCommunityNews(
                accessToken,
                userId,
                content,
                photos,
                longitude,
                latitude,
                videoUrl,
                videoImgUrl
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        ToastMaster.show("提交成功");
                        hideProgress();
                        // Tells the caller started through show that a post was created, then
                        // closes the screen.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Matches forResult(188) in selectPhoto; compressed paths are used because that
                // picker had compression on.
                case 188:
                    // 选择 照片
                    List<LocalMedia> mLocalMedia = PictureSelector.obtainMultipleResult(data);
                    if (mLocalMedia != null && !mLocalMedia.isEmpty()) {
                        List<String> photoList = new ArrayList<>();
                        for (LocalMedia media : mLocalMedia) {
                            photoList.add(media.getCompressPath());
                        }
                        rvPhotoList.addPhotoList(photoList);
                        // 隐藏添加图片按钮
                        ivAddPhoto.setVisibility(View.GONE);
                        // 显示图片列表
                        rvPhotoList.setVisibility(View.VISIBLE);
                        // 隐藏视频预览控件
                        mVideoView.setVisibility(View.GONE);
                    }
                    break;
                // Matches forResult(2) in selectVideo; raw paths are taken because that picker did
                // not compress, and only the first entry is used.
                case 2:
                    // 添加视频
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && !selectList.isEmpty()) {
                        List<String> videoList = new ArrayList<>();
                        for (LocalMedia media : selectList) {
                            videoList.add(media.getPath());
                        }
                        videoPlan = videoList.get(0);
                        preUploadVideo(videoPlan);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 准备上传视频
     *
     * @param planVideoPath 本地选中的地址
     */
    private void preUploadVideo(String planVideoPath) {
        // Output name is "VID_" plus a yyyyMMdd_HHmmss timestamp and ".mp4" in the Downloads
        // directory, so two compressions in the same second use the same file name.
        showProgress("压缩视频中。。。");
        String destPath = outputDir + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(new Date()) + ".mp4";
        VideoCompress.compressVideoLow(planVideoPath, destPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                // Hides the compression progress before doUploadVideo shows its own upload
                // progress.
                hideProgress();
                File compressFile = new File(destPath);
                doUploadVideo(compressFile);
            }

            @Override
            public void onFail() {
                // A failed compression drops the video; nothing is uploaded and the preview stays
                // as before.
                ToastMaster.show("压缩失败");
                hideProgress();
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    /**
     * Picks the first configured locale on API 24 and later, otherwise the older single locale
     * field; used only to format the file timestamp.
     */
    private Locale getLocale() {
        Configuration config = getResources().getConfiguration();
        Locale sysLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }
        return sysLocale;
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates in case a fix is still pending when the screen closes.
        mLocationHelper.stopLocation();
        super.onDestroy();
        // 清空图片缓存，包括裁剪、压缩后的图片
        PictureFileUtils.deleteAllCacheDirFile(this);
    }

    /**
     * Single video of at most 30 seconds, left uncompressed here because preUploadVideo compresses
     * it; the result returns with request code 2.
     */
    private void selectVideo() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.SINGLE)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(false)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .compress(false) // 不压缩
                .videoMaxSecond(30)
                .forResult(2);
    }

    private final MyVideoPlayerView.OnPlayListener mPlayListener = new MyVideoPlayerView.OnPlayListener() {
        @Override
        public void onPlaying() {
            // Opens the full-screen player on the single uploaded video at index 0.
            FullScreenPlayVideoActivity.show(ReleaseNewsActivity.this, REQUEST_CODE_FULL_SCREEN, mVideoList, 0);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onAutoComplete() {
        }
    };

    @Override
    public void onBackPressed() {
        // When the video player handles the back press itself, the activity is not closed.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player on pause, so playback never continues behind another screen.
        Jzvd.releaseAllVideos();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputed on every edit from the String length, which counts UTF-16 units, e.g. one
            // emoji may count as 2.
            initMaxLengthText(s.toString().length());
        }
    };
}
