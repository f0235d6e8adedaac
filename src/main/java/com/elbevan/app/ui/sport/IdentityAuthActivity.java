/*
 * Lets the user fill in and submit identity verification: a real name, an ID number, a front and
 * back ID card image, and optional attachment pictures. On start it loads the saved record from
 * the server and fills the form. Every chosen image is uploaded at once, and the returned URL goes
 * to a card slot or to the attachment list. Which one is decided by mRequestCode at the time of
 * upload. Submitting checks the form, copies it into mAuthInfo and sends that object as JSON. On
 * success it posts RefreshScoreEvent and closes.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshScoreEvent;
import com.elbevan.app.model.AuthInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.GlideEngine;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.utils.idcard.RegexUtil;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.photoView.AddPictureListAdapter;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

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

import org.greenrobot.eventbus.EventBus;

public class IdentityAuthActivity extends BaseActivity {

    /**
     * Upper bound for the attachment list; addPic caps each gallery pick at the room left, e.g. 47
     * when 3 URLs are already listed.
     */
    private static final int PICTURE_MAX_SIZE = 50;

    /**
     * Values for mRequestCode that send an uploaded URL to a card slot; any other value, such as
     * the 188 set by addPic, sends it to the attachment list instead.
     */
    private static final int KEY_CARD_POSITIVE = 100;//证件照正面
    private static final int KEY_CARD_REVERSE = 200;//证件照反面

    private ConstraintLayout mRootView;

    private EditText etName;
    private LinearLayout llAuthType;
    private EditText etType;

    private EditText etNum;

    private CardView cvCardPositive;
    private CardView cvCardReverse;

    private ImageView ivCardPositive;
    private ImageView ivCardReverse;

    private RecyclerView rvPhotoList;

    private TextView tvAuth;

    private List<String> mTypeList;

    /**
     * Target of the next upload. doUpload copies it into a local when the upload starts, so
     * changing it later doesn't redirect a request already in flight.
     */
    private int mRequestCode;

    /**
     * Holds the card image URLs between upload and submit; saveCertification reads the cards from
     * here, not from the image views. configAuthInfo replaces it with the server's object.
     */
    private AuthInfo mAuthInfo;

    private LoopSelectPopupWindow mTypePopupWindow;

    private List<String> mPictureList;
    private AddPictureListAdapter mPictureAdapter;

    /**
     * Starts the screen with no extras; the data comes from getAuthInfo instead.
     */
    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, IdentityAuthActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_identity_auth;
    }

    @Override
    protected void initData() {
        super.initData();
        // Starts as an empty object so saveCertification can read the card URLs even when the load
        // fails or returns no result.
        mAuthInfo = new AuthInfo();

        mTypeList = new ArrayList<>();
        // The only entry the type popup offers; the chosen text fills etType, and
        // saveCertification doesn't read it.
        mTypeList.add("中国居民身份证");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        //沉浸式状态
        initStatusBar(true);
        //工具栏
        initToolbar();

        mRootView = findViewById(R.id.rootView);

        etName = findViewById(R.id.et_name);
        llAuthType = findViewById(R.id.ll_auth_type);
        etType = findViewById(R.id.et_type);
        etNum = findViewById(R.id.et_num);

        cvCardPositive = findViewById(R.id.cv_card_positive);
        cvCardReverse = findViewById(R.id.cv_card_reverse);

        ivCardPositive = findViewById(R.id.iv_card_positive);
        ivCardReverse = findViewById(R.id.iv_card_reverse);

        tvAuth = findViewById(R.id.tv_auth);

        rvPhotoList = findViewById(R.id.rv_photo_list);

        //点击
        tvAuth.setOnClickListener(mClick);
        llAuthType.setOnClickListener(mClick);
        etType.setOnClickListener(mClick);
        ivCardPositive.setOnClickListener(mClick);
        ivCardReverse.setOnClickListener(mClick);

        //附件
        initPhotoList();

        // Runs last because configAuthInfo writes into the text fields, image views and picture
        // adapter set up above.
        getAuthInfo(true);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("身份认证");
    }

    /**
     * 选择单张照片
     */
    private void showSinglePhoto(int requestCode) {
        // Single-image pick for one card side; doUpload takes the slot from mRequestCode, which
        // the click handler sets before calling this.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .enableCrop(false)// 是否裁剪
                .isCompress(true)// 是否压缩
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步false或异步true 压缩 默认同步
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            // Uploads the compressed copy that isCompress(true) asks the library
                            // to make; with single selection only the first item exists.
                            String compressPath = result.get(0).getCompressPath();
                            doUpload(new File(compressPath));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void initPhotoList() {
        mPictureList = new ArrayList<>();
        mPictureAdapter = new AddPictureListAdapter(this, mPictureList);
        mPictureAdapter.setMaxSize(PICTURE_MAX_SIZE);
        // Adapter callbacks: delete drops a URL from the local list, and add opens a multi-select
        // gallery whose files are uploaded one by one.
        mPictureAdapter.setmListener(new AddPictureListAdapter.Listener() {

            @Override
            public void del(int position) {
                deletePicture(position);
            }

            @Override
            public void addPic() {
                // 188 matches neither card code, so doUpload appends the resulting URLs to
                // mPictureList.
                mRequestCode = 188;

                // Room left in the list, e.g. 50 - 3 = 47 images selectable in this pick.
                int size = PICTURE_MAX_SIZE - mPictureList.size();
                PictureSelector.create(IdentityAuthActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(size)// 最大选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                        .enableCrop(false)// 是否裁剪
                        .isCompress(true)// 是否压缩
                        .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                        .isGif(false)// 是否显示gif图片
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .synOrAsy(true)//同步false或异步true 压缩 默认同步
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && result.size() > 0) {
                                    // Each file starts its own upload; URLs are appended in the
                                    // order the responses arrive, not in the order picked.
                                    for (LocalMedia media : result) {
                                        String compressPath = media.getCompressPath();
                                        doUpload(new File(compressPath));
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

            @Override
            public void showBigPic(int pos) {
            }
        });

        // Three-column grid inside the page; nested scrolling is off so the grid doesn't scroll on
        // its own.
        rvPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotoList.setFocusable(false);
        rvPhotoList.setNestedScrollingEnabled(false);
        rvPhotoList.setHasFixedSize(true);
        rvPhotoList.setAdapter(mPictureAdapter);
    }

    private void deletePicture(int position) {
        // Removes by value, i.e. the first equal URL; only the local list changes until the next
        // submit sends it.
        String pic = mPictureList.get(position);
        mPictureList.remove(pic);
        mPictureAdapter.notifyDataSetChanged();
    }

    private void doUpload(final File file) {

        // A missing file returns before showProgress, so there is no dialog to hide.
        if (!file.exists()) {
            ToastMaster.show("图片不存在，请重新选择");
            return;
        }

        showProgress("正在上传图片...");
        // Copied now because a tap on the other card can change mRequestCode before this response
        // returns.
        final int requestCode = mRequestCode;

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String fileName = file.getName();

        try {
            // The name is URL-encoded for the form part; if UTF-8 were unsupported the raw name
            // would be kept.
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("file", fileName, fileBody);

        String token = getAccessToken();

        ServiceClient.getService().doUpload(token, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> cmsResult) {

                        hideProgress();

                        // A null result is reported through onError, so the user sees a toast as
                        // with other failures.
                        UploadInfo uploadInfo = cmsResult.getResult();
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            // The URL is stored in mAuthInfo as well as shown, because
                            // saveCertification checks it there.
                            if (requestCode == KEY_CARD_POSITIVE) {
                                setImagePic(ivCardPositive, url);
                                mAuthInfo.setIdCardPositive(url);
                            } else if (requestCode == KEY_CARD_REVERSE) {
                                setImagePic(ivCardReverse, url);
                                mAuthInfo.setIdCardReverse(url);
                            } else {
                                mPictureList.add(url);
                                mPictureAdapter.notifyDataSetChanged();
                            }
                        } else {
                            onError("UploadInfo is null");
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    private void configAuthInfo(AuthInfo authInfo) {
        // A null result keeps the current mAuthInfo and leaves the form as it is.
        if (authInfo == null) return;
        // Adopts the server's object, so the submit sends back what it returned along with the
        // edited fields.
        mAuthInfo = authInfo;

        String realName = mAuthInfo.getRealName();
        String idCardNumber = mAuthInfo.getIdCardNumber();
        String cardPositive = mAuthInfo.getIdCardPositive();
        String cardRevers = mAuthInfo.getIdCardReverse();
        List<String> pictures = mAuthInfo.getCertificatePictures();

        etName.setText(realName);
        etNum.setText(idCardNumber);

        setImagePic(ivCardPositive, cardPositive);
        setImagePic(ivCardReverse, cardRevers);

        // Clear before adding, so a reload replaces the attachments instead of doubling them.
        mPictureList.clear();
        mPictureList.addAll(pictures);
        mPictureAdapter.notifyDataSetChanged();
    }

    private void setImagePic(ImageView imageView, String url) {
        // An empty or null URL shows the add icon, marking the slot as not yet uploaded.
        if (TextUtils.isEmpty(url)) {
            ImageLoaderFactory.getLoader().loadImage(this, imageView, R.drawable.ic_add_gray_24);
        } else {
            ImageLoaderFactory.getLoader().loadImage(this, imageView, url);
        }
    }

    private void showTypePopupWindow() {
        hideKeyboard();

        // Built once and reused; picking an item writes its text into etType.
        if (mTypePopupWindow == null) {
            mTypePopupWindow = new LoopSelectPopupWindow(this);
            mTypePopupWindow.setData(mTypeList);
            mTypePopupWindow.setItemSelected((position, text) -> etType.setText(text));
        }

        // showAtLocation needs a live window, so nothing is shown while the activity is finishing
        // or destroyed.
        if (!isFinishing() && !isDestroyed())
            mTypePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    private void getAuthInfo(boolean isShowLoading) {

        if (isShowLoading) {
            showProgress("加载中...");
        }

        String token = getAccessToken();

        ServiceClient.getService().getCurrentUser(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<AuthInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<AuthInfo> authResult) {

                        hideProgress();

                        AuthInfo authInfo = authResult.getResult();
                        //更新个人信息
                        configAuthInfo(authInfo);
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();

                        ToastMaster.show(msg);
                    }
                });
    }

    /**
     * Checks in order: name, number, number format via RegexUtil.isRealIDCard, front image, back
     * image. The first failure shows its toast and returns before any progress or request.
     */
    private void saveCertification(boolean isShowLoading) {

        String realName = etName.getText().toString();
        String idCardNumber = etNum.getText().toString();
        String cardPositive = mAuthInfo.getIdCardPositive();
        String cardRevers = mAuthInfo.getIdCardReverse();

        if (TextUtils.isEmpty(realName)) {
            ToastMaster.show("请输入真实姓名");
            return;
        }

        if (TextUtils.isEmpty(idCardNumber)) {
            ToastMaster.show("请输入证件号码");
            return;
        }

        if (!RegexUtil.isRealIDCard(idCardNumber)) {
            ToastMaster.show("证件号码有误，请重新输入");
            return;
        }

        if (TextUtils.isEmpty(cardPositive)) {
            ToastMaster.show("请上传身份证正面");
            return;
        }

        if (TextUtils.isEmpty(cardRevers)) {
            ToastMaster.show("请上传身份证反面");
            return;
        }

        if (isShowLoading) {
            showProgress("提交中...");
        }

        String token = getAccessToken();

        // The form is written into mAuthInfo only after every check passes, so a rejected attempt
        // leaves it unchanged.
        mAuthInfo.setRealName(realName);
        mAuthInfo.setIdCardNumber(idCardNumber);
        mAuthInfo.setCertificatePictures(mPictureList);

        // The whole AuthInfo goes as a JSON body built by toJson, including the card URLs set
        // during upload.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                toJson(mAuthInfo));

        ServiceClient.getService().saveCertification(token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {

                    @Override
                    public void onSuccess(ServiceResult<Object> baseResult) {

                        hideProgress();
                        ToastMaster.show("认证资料已提交，人工人员审核中...");

                        //刷新我的界面
                        EventBus.getDefault().post(new RefreshScoreEvent());
                        // Closes only on success; on error the screen stays open with its input
                        // kept.
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();

                        ToastMaster.show(msg);
                    }
                });
    }

    /**
     * Returns an empty string for null; otherwise Gson serializes the object's fields.
     */
    public String toJson(AuthInfo authInfo) {
        String ret = "";
        if (authInfo != null) {
            Gson gson = new GsonBuilder().create();
            ret = gson.toJson(authInfo);
        }
        return ret;
    }

    /**
     * One handler for all clickable views; taps that FastClick.isFastClick flags as too quick are
     * dropped.
     */
    private View.OnClickListener mClick = v -> {

        if (FastClick.isFastClick()) {
            return;
        }

        switch (v.getId()) {

            case R.id.iv_toolbar_back:
                onBackPressed();
                break;

            case R.id.et_type:
            case R.id.ll_auth_type:
                hideKeyboard();
                showTypePopupWindow();
                break;

            case R.id.iv_card_positive:
                // Set before the picker opens so doUpload puts the URL in the front slot; the
                // reverse case does the same for the back.
                mRequestCode = KEY_CARD_POSITIVE;
                hideKeyboard();
                showSinglePhoto(mRequestCode);
                break;

            case R.id.iv_card_reverse:
                mRequestCode = KEY_CARD_REVERSE;
                hideKeyboard();
                showSinglePhoto(mRequestCode);
                break;

            case R.id.tv_auth:
                saveCertification(true);
                break;

            default:
                break;
        }
    };
}
