/*
 * Collects a feedback message with an optional photo and sends it to the service. A wheel popup
 * picks the feedback type, and choosing the non-system type enables the city and store fields. The
 * city list is fetched on the first city tap and then reused. The store list is fetched for the
 * current location and region, and it is cleared whenever the location changes. A picked photo is
 * compressed into a cache directory and previewed. Submitting uploads the photo first and passes
 * its returned URL to the feedback call, or sends the feedback with an empty URL when no photo is
 * set. The cache directory is emptied in onDestroy.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.DataCleanManager;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.ImageUtils;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;
import com.elbevan.app.widget.popupwindow.SelectLocationPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FeedbackActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the gallery picker's result.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 100;

    private ConstraintLayout mRootView;
    private TextView tvType, tvCity, tvStore;
    private EditText etContent;
    private ImageView ivPhoto;
    private TextView tvSubmit;
    private List<String> mTypeList;
    private List<StoreInfo> mStoreList;
    private List<LocationInfo> mLocationList;
    /**
     * mTempPath is the cache directory for compressed photos. An empty mLocationId means no city
     * is chosen yet, and the store tap checks for that. An empty mStoreId blocks submitting
     * store-type feedback. An empty mRegionId is sent as-is when the city has no selected
     * sub-region.
     */
    private String mTempPath, mLocationId = "", mRegionId = "", mStoreId = "";
    private LoopSelectPopupWindow mTypePopupWindow;
    private SelectLocationPopupWindow mLocationPopupWindow;
    private LoopSelectPopupWindow mStorePopupWindow;
    /**
     * Starts true, so a submit without touching the type picker sends target "1" and skips the
     * store check.
     */
    private boolean mIsSystem = true;
    /**
     * Set only when compression succeeds and cleared when it fails; a non-null value makes submit
     * upload before sending feedback.
     */
    private File mUploadFile;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // The directory is created up front because Luban writes its output there, and onDestroy
        // deletes its files afterwards.
        mTempPath = SDCardUtils.getExternalCacheDir(this);
        FileUtils.createdirectory(mTempPath);
        mTypeList = new ArrayList<>();
        mTypeList.add("系统反馈");
        mTypeList.add("店铺反馈");

        mLocationList = new ArrayList<>();
        mStoreList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        mRootView = findViewById(R.id.rootView);
        tvType = findViewById(R.id.tv_type);
        tvCity = findViewById(R.id.tv_city);
        tvStore = findViewById(R.id.tv_store);
        etContent = findViewById(R.id.et_content);
        ivPhoto = findViewById(R.id.iv_photo);
        tvSubmit = findViewById(R.id.tv_submit);

        tvType.setOnClickListener(mClick);
        tvCity.setOnClickListener(mClick);
        tvStore.setOnClickListener(mClick);
        ivPhoto.setOnClickListener(mClick);
        tvSubmit.setOnClickListener(mClick);
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("反馈");
    }

    private void showTypePopupWindow() {
        // The type popup is built once because its two entries never change; later taps only show
        // it again.
        if (mTypePopupWindow == null) {
            mTypePopupWindow = new LoopSelectPopupWindow(this);
            mTypePopupWindow.setData(mTypeList);
            mTypePopupWindow.setItemSelected((position, data) -> {
                // Position 0 is the first entry of mTypeList. Choosing it marks system feedback
                // and disables the city and store fields; any other position enables them.
                mIsSystem = position == 0;
                tvType.setText(data);
                tvCity.setEnabled(!mIsSystem);
                tvStore.setEnabled(!mIsSystem);
            });
        }

        if (!isFinishing() && !isDestroyed()) {
            mTypePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showStorePopupWindow() {
        if (mStorePopupWindow == null) {
            mStorePopupWindow = new LoopSelectPopupWindow(this);
            mStorePopupWindow.setItemSelected((position, data) -> {
                // The position indexes mStoreList directly because the popup labels are built from
                // that list in the same order below.
                StoreInfo storeInfo = mStoreList.get(position);
                mStoreId = storeInfo.getId();
                String storeName = storeInfo.getName();
                tvStore.setText(storeName);
            });
        }

        // The labels are rebuilt on every show because mStoreList may have been cleared and
        // refilled for a new location since the popup was created.
        List<String> storeList = new ArrayList<>();
        for (StoreInfo storeInfo : mStoreList) {
            storeList.add(storeInfo.getName());
        }
        mStorePopupWindow.setData(storeList);

        if (!isFinishing() && !isDestroyed()) {
            mStorePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showLocationPopupWindow() {
        if (mLocationPopupWindow == null) {
            mLocationPopupWindow = new SelectLocationPopupWindow(this);
            mLocationPopupWindow.setLocationSelected((position, childPosition) -> {
                // Guards against a position past the end of the current list before indexing it.
                if (position < mLocationList.size()) {
                    LocationInfo locationInfo = mLocationList.get(position);
                    setLocationInfo(locationInfo, childPosition);
                }
            });
        }
        mLocationPopupWindow.setData(mLocationList);

        if (!isFinishing() && !isDestroyed()) {
            mLocationPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * childPosition selects a region inside the chosen city. If it is out of range or the city has
     * no children, only the city is recorded. Every path that reaches the end empties mStoreList
     * and the chosen store, so the next store tap fetches stores for the new area.
     */
    private void setLocationInfo(LocationInfo locationInfo, int childPosition) {
        String locationId = locationInfo.getId();
        String locationName = locationInfo.getName();
        List<LocationInfo> children = locationInfo.getChildren();
        tvCity.setText(locationName);

        if (children == null || children.isEmpty() || childPosition >= children.size()) {
            // Picking only a city records its id and drops any earlier region. Unlike the region
            // branch, there is no early return here, so re-picking the same city still clears the
            // store.
            if (!mLocationId.equals(locationId)){
                mLocationId = locationId;
            }
            mRegionId = "";

        } else {
            // 选择了下级区域
            LocationInfo info = children.get(childPosition);
            String parentId = info.getParentId();
            String regionId = info.getId();
            // Re-picking the region already chosen returns early, which keeps the loaded store
            // list and the chosen store. Example: a city with children [A, B] and childPosition 1
            // sets mLocationId to B's parent id and mRegionId to B's id.
            if (mRegionId.equals(regionId)) {
                return;
            }
            mLocationId = parentId;
            mRegionId = regionId;
        }
        // The store list is emptied so the next store tap sees an empty list and calls
        // getStoreList for the new area.
        mStoreList.clear();
        mStoreId = "";
        tvStore.setText("店铺");
    }

    private void getLocationList() {
        showProgress("加载中...");
        // Fixed query values passed to getCityList; the same request is made on every fetch.
        String hotParent = "440000";
        String hotLevel = "1";
        ServiceClient.getService().getCityList(hotParent, hotLevel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<LocationInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<LocationInfo>> result) {
                        List<LocationInfo> resultList = result.getResult();
                        // The list is cleared before refilling so a repeated fetch replaces
                        // entries instead of appending them.
                        mLocationList.clear();
                        if (resultList != null && !resultList.isEmpty()) {
                            mLocationList.addAll(resultList);
                        }
                        if (!mLocationList.isEmpty()) {
                            showLocationPopupWindow();
                        } else {
                            // An empty result is routed through onError so the user gets the same
                            // toast as a failed request.
                            onError("暂无城市数据");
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

    private void getStoreList() {
        showProgress("加载中...");
        // Queries with whatever location and region setLocationInfo recorded last; the region may
        // be the empty string.
        ServiceClient.getService().getStoreList(mLocationId, mRegionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                        List<StoreInfo> resultList = result.getResult();
                        mStoreList.clear();
                        if (resultList != null && !resultList.isEmpty()) {
                            mStoreList.addAll(resultList);
                        }
                        if (!mStoreList.isEmpty()) {
                            showStorePopupWindow();
                        } else {
                            onError("暂无店铺数据");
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

    private void doSelectPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        intent.setDataAndType(uri, "image/*");
        // resolveActivity returns null when no installed app handles the pick intent, and the
        // toast below covers that case.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
            return;
        }
        ToastMaster.show("该系统没有选图工具");
    }

    private void doCompressPicture(String filePath) {
        // Compresses the picked image into mTempPath through Luban. The listener callbacks show
        // progress, then either store and preview the result or clear mUploadFile.
        Luban.with(this).load(filePath)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理图片...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Replaces any earlier photo, and the preview is loaded from the
                        // compressed file rather than the original.
                        mUploadFile = file;
                        ImageLoaderFactory.getLoader().loadImage(FeedbackActivity.this, ivPhoto, mUploadFile);
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the file means a later submit sends feedback without a photo
                        // instead of uploading stale data.
                        mUploadFile = null;
                        ToastMaster.show("图片处理失败");
                        hideProgress();
                    }
                }).launch();
    }

    private void doUpload() {
        showProgress("正在上传图片...");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // The file name is percent-encoded as UTF-8 for the form part. If encoding throws, the raw
        // name is kept and the upload goes ahead.
        String fileName = mUploadFile.getName();
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mUploadFile);
        builder.addFormDataPart("file", fileName, requestBody);

        String accessToken = getAccessToken();
        ServiceClient.getService().doUpload(accessToken, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo uploadInfo = result.getResult();
                        // On success the progress indicator stays up, because doFeedback shows its
                        // own and hides it when that request finishes.
                        if (uploadInfo != null) {
                            String imageUrl = uploadInfo.getUrl();
                            doFeedback(imageUrl);
                        } else {
                            // A missing UploadInfo is treated as a failure, so feedback is not
                            // sent without the image URL.
                            onError("UploadInfo is null");
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    private void doFeedback(String imageUrl) {
        showProgress("提交中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        // Target "1" marks system feedback and "2" marks store feedback. storeId is still sent for
        // system feedback and is empty unless a store was picked earlier.
        String target = mIsSystem ? "1" : "2";
        String storeId = mStoreId;
        String content = etContent.getText().toString();
        ServiceClient.getService().doFeedback(accessToken, userId, target, storeId, content, imageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("提交成功");
                        hideProgress();
                        // The screen closes only after the service reports success; on error it
                        // stays open so the user can retry.
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the compressed photos written by doCompressPicture; the directory path comes
        // from initData.
        File cacheDir = new File(mTempPath);
        if (cacheDir.exists()) {
            DataCleanManager.deleteAllFiles(cacheDir);
        }
    }

    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_type:
                showTypePopupWindow();
                break;
            case R.id.tv_city:
                // The city list is fetched only while it is empty, so after the first successful
                // load taps reuse it.
                if (mLocationList.isEmpty()) {
                    getLocationList();
                } else {
                    showLocationPopupWindow();
                }
                break;
            case R.id.tv_store:
                // A store can only be chosen after a city, because getStoreList needs mLocationId.
                if (TextUtils.isEmpty(mLocationId)) {
                    ToastMaster.show("请先选择城市");
                } else {
                    if (mStoreList.isEmpty()) {
                        getStoreList();
                    } else {
                        showStorePopupWindow();
                    }
                }
                break;
            case R.id.iv_photo:
                doSelectPicture();
                break;
            case R.id.tv_submit:
                // Checks run in order: text must be non-empty, store feedback needs a store, then
                // a photo is uploaded first or feedback is sent directly with an empty image URL.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastMaster.show("请输入您对产品的意见");
                } else if (!mIsSystem && TextUtils.isEmpty(mStoreId)) {
                    ToastMaster.show("请选择反馈的门店");
                } else if (mUploadFile != null) {
                    doUpload();
                } else {
                    doFeedback("");
                }
                break;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the gallery picker is handled; other request codes fall
        // through silently.
        if (resultCode == RESULT_OK
                && REQUEST_CODE_SELECT_PICTURE == requestCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The content URI is resolved to a file path because compression loads from a
                    // path.
                    String imagePath = ImageUtils.getContentImage(this, uri);
                    doCompressPicture(imagePath);
                    return;
                }
            }
            // Reached when the picker returned no intent or no URI.
            ToastMaster.show("图片获取失败");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_feedback;
    }
}
