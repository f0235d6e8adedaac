/*
 * Shows and edits the signed-in user's profile. It loads the member record from the service, fills
 * the avatar, nickname, phone, sex and birth-date views, and copies the same values into the
 * locally stored user. A new avatar moves through a chain of activity results: camera or gallery,
 * then the system crop action writing into the cache directory, then compression. mCutePhotoFile
 * carries the current image file through each step and across instance-state saves. Saving uploads
 * that file first when it exists and passes the returned URL to the profile update, otherwise it
 * sends an empty avatar; a successful update reloads the profile, and onDestroy empties the cache
 * directory.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.constraintlayout.widget.Group;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.MemberInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportSexInfo;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.main.BindingPhoneActivity;
import com.elbevan.app.utils.DataCleanManager;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.ImageUtils;
import com.elbevan.app.utils.PermissionsHelper;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.AvatarPhotoDialog;
import com.elbevan.app.widget.dialog.DefaultAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人资料
 *
 */

public class UserInfoActivity extends BaseActivity {

    private CircleImageView ivAvatar;
    private TextView tvPhone;
    private TextView tvBankCard;
    private TextView tvApplyTrainer;
    private TextView tvSave;
    private EditText etNickname;
    private TextView tvAccountTips;
    private TextView tvSex;
    private TextView tvBirth;
    /**
     * Shown only when the loaded member is not a trainer, so trainers never see the apply entry.
     */
    private Group mApplyTrainerGroup;

    // 申请教练拨打电话
    private static final String HOT_LINE = "020-55501234";
    // 图片临时保存路径
    private String mTempPath;
    // 相册选择
    private static final int REQUEST_CODE_SELECT_PICTURE = 100;
    // 拍照
    private static final int REQUEST_CODE_TAKE_PHOTO = REQUEST_CODE_SELECT_PICTURE + 1;
    // 裁剪
    private static final int REQUEST_CODE_CUTE_PICTURE = REQUEST_CODE_TAKE_PHOTO + 1;
    // 绑定手机号
    private static final int REQUEST_CODE_BINDING_MOBILE = REQUEST_CODE_CUTE_PICTURE + 1;
    /**
     * Built on the first avatar tap and reused afterwards.
     */
    private AvatarPhotoDialog mAvatarDialog;
    // 拍照或者裁剪后的图片文件
    private File mCutePhotoFile;
    // 数据源
    private List<String> mSexList;
    /**
     * Built on the first sex tap and reused; its selection callback writes the chosen label
     * straight into tvSex, which is what the save reads.
     */
    private LoopSelectPopupWindow mSexPopupWindow;
    /**
     * Date the birth picker opens at. It is set from the loaded birthday or the last confirmed
     * pick, and it stays null until one of those happens or the picker is first opened.
     */
    private Calendar mBirthCalendar;
    /**
     * Anchor view for the sex popup, which is shown at the bottom of this root layout.
     */
    private ConstraintLayout mRootView;

    /**
     * Plain explicit intent with no extras; everything the screen shows is fetched from the
     * service in initView.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initData() {
        super.initData();
        // Camera shots, crop output and compressed files all go into this cache directory, and
        // onDestroy deletes its contents, so these files last only while this screen is alive.
        mTempPath = SDCardUtils.getExternalCacheDir(this);
        // 创建图片临时目录
        FileUtils.createdirectory(mTempPath);
        // These labels are the same strings getUserInfo writes for sex codes "1" and "0", and
        // tvSex's text is what doUpdateUserInfo converts back into a code.
        mSexList = new ArrayList<>();
        mSexList.add("男");
        mSexList.add("女");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        mRootView = findViewById(R.id.rootView);
        ivAvatar = findViewById(R.id.iv_avatar);
        etNickname = findViewById(R.id.et_nickname);
        tvPhone = findViewById(R.id.tv_phone);
        tvBankCard = findViewById(R.id.tv_bank_card);
        tvApplyTrainer = findViewById(R.id.tv_apply_trainer);
        mApplyTrainerGroup = findViewById(R.id.applyTrainerGroup);
        tvSave = findViewById(R.id.tv_save);
        tvAccountTips = findViewById(R.id.tv_account_tips);
        tvSex = findViewById(R.id.tv_sex);
        tvBirth = findViewById(R.id.tv_birth);

        // Every clickable view shares one listener, which dispatches on the view id.
        ivAvatar.setOnClickListener(mClick);
        tvPhone.setOnClickListener(mClick);
        tvBankCard.setOnClickListener(mClick);
        tvApplyTrainer.setOnClickListener(mClick);
        tvSave.setOnClickListener(mClick);
        tvAccountTips.setOnClickListener(mClick);
        tvSex.setOnClickListener(mClick);
        tvBirth.setOnClickListener(mClick);

        // Loading starts only after all views are bound, because the success callback writes into
        // them.
        getUserInfo();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("个人资料");
    }

    /**
     * 1.设置性别
     */
    private void showSexPopupWindow() {
        hideKeyboard();
        // The popup and its data are set up once; later taps just show it again.
        if (mSexPopupWindow == null) {
            mSexPopupWindow = new LoopSelectPopupWindow(UserInfoActivity.this);
            // 设置数据源
            mSexPopupWindow.setData(mSexList);
            // 监听选中
            mSexPopupWindow.setItemSelected((position, item) -> tvSex.setText(item));
        }
        // Skipped while the activity is finishing or destroyed, since a popup needs a live window
        // to attach to.
        if(!isFinishing() && !isDestroyed())
            mSexPopupWindow.showAtLocation(mRootView,
                    Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置时间
     */
    private void showPlanStartTimePicerkView() {
        hideKeyboard();
        // If no birthday has been loaded or picked yet, the picker opens on today.
        if (mBirthCalendar == null) {
            mBirthCalendar = Calendar.getInstance();
        }
        // Lower bound is 1 January 1900, because Calendar months start at 0; the upper bound
        // passed below is the current moment, so future dates cannot be chosen.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        TimePickerBuilder builder = new TimePickerBuilder(UserInfoActivity.this,
                (date, v) -> {
                    // A new Calendar is stored on each confirm so the next opening starts at the
                    // last pick. tvBirth's text is the value later sent as the birthday.
                    mBirthCalendar = Calendar.getInstance();
                    mBirthCalendar.setTime(date);
                    // 得到选择的时间
                    tvBirth.setText(DateTimeUtils.getEnDate(date));
                });
        // The six flags are year, month, day, hour, minute and second, so only the date wheels are
        // shown.
        TimePickerView planStartTimePicerkView = builder.setType(new boolean[]{
                true, true, true, false, false, false
        })// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(16)
                .setSubCalSize(15)
                .setOutSideCancelable(false)// 点击屏幕，点在控件外部范围时，是否取消显示
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(false)// 是否循环滚动
                .setTitleColor(Color.BLACK)// 标题文字颜色
                .setSubmitColor(0xFF3175D6)//确定按钮文字颜色
                .setCancelColor(0xFF3175D6)//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)// 标题背景颜色
                .setDividerColor(0xFFD3D3D3) //设置分割线的颜色
                .setBgColor(0xFFF5F5F5)//滚轮背景颜色
                .setDate(mBirthCalendar)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, Calendar.getInstance())// 起止时间范围
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否显示为居中样式
                .build();
        planStartTimePicerkView.show();
    }

    /**
     * 2.申请教练
     */
    private void showHotlineDialog() {
        // The confirm button opens the dialer with a tel: URI. ACTION_DIAL only fills in the
        // number and the user still places the call.
        DefaultAlertDialog dialog = new DefaultAlertDialog(UserInfoActivity.this);
        dialog.setTitle("申请教练");
        String message = "请拨打客服电话：" + HOT_LINE;
        dialog.setMessage(message);
        dialog.setCancelButton("取消");
        dialog.setConfirmButton("申请", (dlg, which) -> {
            Uri uri = Uri.parse("tel:" + HOT_LINE);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(uri);
            startActivity(intent);
        });
        dialog.showDialog();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    // 返回
                    onBackPressed();
                    break;
                case R.id.iv_avatar:
                    // 设置头像
                    showAvatarDialog();
                    break;
                case R.id.tv_sex:
                    // 设置性别
                    showSexPopupWindow();
                    break;
                case R.id.tv_bank_card:
                    // 绑定银行卡
                    ToastMaster.show("功能模块开发中...");
                    break;
                case R.id.tv_phone:
                    // 获取当前手机号
                    String currentPhone = getMobile();
                    // 绑定手机号
                    BindingPhoneActivity.show(UserInfoActivity.this, REQUEST_CODE_BINDING_MOBILE, currentPhone);
                    break;
                case R.id.tv_birth:
                    // 设置时间
                    showPlanStartTimePicerkView();
                    break;
                case R.id.tv_apply_trainer:
                    // 申请教练
                    showHotlineDialog();
                    break;
                case R.id.tv_account_tips:
                    // 账号绑定
                    AccountBindingActivity.show(UserInfoActivity.this);
                    break;
                case R.id.tv_save:
                    // 保存
                    String nickname = etNickname.getText().toString();
                    // An empty nickname stops the save before any network call.
                    if(TextUtils.isEmpty(nickname)) {
                        ToastMaster.show("请输入昵称");
                        return;
                    }
                    // A pending image file means the avatar changed: it is uploaded first and its
                    // URL is forwarded to the update. Otherwise the update goes out with an empty
                    // avatar string.
                    if(mCutePhotoFile != null && mCutePhotoFile.exists())
                        doUpload();
                    else
                        doUpdateUserInfo("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The dialog is built once. Its own listener shadows the field mClick, dispatches the two item
     * ids and dismisses the dialog after any click, including ids it does not handle.
     */
    private void showAvatarDialog() {
        if(mAvatarDialog == null) {
            mAvatarDialog = new AvatarPhotoDialog(UserInfoActivity.this);
            View.OnClickListener mClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // 拍照
                        case R.id.tv_take_photo:
                            doTakePhoto();
                            break;
                        // 相册
                        case R.id.tv_select_photo:
                            doSelectPicture();
                            break;
                        default:
                            break;
                    }
                    mAvatarDialog.dismiss();// 显示完dialog关闭掉.
                }
            };
            mAvatarDialog.setClick(mClick);
        }
        mAvatarDialog.show();
    }

    private void doTakePhoto() {
        // The file is created and stored in mCutePhotoFile before launch, because the camera
        // writes into it and onActivityResult reads the shot from this field.
        mCutePhotoFile = new File(mTempPath, String.valueOf(System.currentTimeMillis()) + ".jpg");
        // The URI comes from PermissionsHelper, and the grant flags let the camera app write to
        // it. If no app resolves the intent, nothing happens.
        Uri imageUri = PermissionsHelper.getFileUri(UserInfoActivity.this, mCutePhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定捕获的图像uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 设置拍照之后返回图片的Uri，然后在根据该Uri得到图片
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 选择图片
     */
    private void doSelectPicture() {
        // Picks from external image storage; the chosen item comes back as the data URI of the
        // result intent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
        } else {
            ToastMaster.show("该系统没有选图工具");
        }
    }

    /**
     * 裁剪
     */
    private void doCutPicture(Uri uri) {
        if (uri.toString().contains("file://")) {
            String path = uri.getPath();
            uri = ImageUtils.getImageContentUri(UserInfoActivity.this, new File(path));
        }
        // This replaces mCutePhotoFile, so after a camera shot the field points to the crop target
        // rather than the shot. The shot remains in the cache directory until onDestroy.
        mCutePhotoFile = new File(mTempPath, String.valueOf(System.currentTimeMillis()) + ".jpg");
        Uri imageUri = Uri.fromFile(mCutePhotoFile);
        // 裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        final int output = 500;
        intent.putExtra("outputX", output);
        intent.putExtra("outputY", output);
        intent.putExtra("scale", true);
        // No bitmap is returned in the result intent; onActivityResult reads the cropped image
        // from mCutePhotoFile instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_CUTE_PICTURE);
        } else {
            ToastMaster.show("没有系统裁剪图片工具，本功能无法使用");
        }
    }

    /**
     * 获取用户个人信息
     */
    private void getUserInfo() {
        // This progress is hidden after the views are filled or in onError. The method also runs
        // after a save and after phone binding, so it serves as the refresh path too.
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        Observable<ServiceResult<MemberInfo>> observable =
                ServiceClient.getService().getUserInfo(accessToken, userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MemberInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<MemberInfo> result) {
                        // A null result or a null user is routed to onError with a message, which
                        // shows a toast and hides the progress.
                        MemberInfo obj = result.getResult();
                        if(obj != null) {
                            UserInfo userInfo = obj.getUser();
                            if(userInfo != null) {
                                // 头像
                                String avatar = userInfo.getAvatar();
                                // 昵称
                                String nickname = userInfo.getNickName();
                                // 手机号
                                String mobile = userInfo.getMobile();
                                // 是否可以发帖
                                boolean canRelease = userInfo.isPosting();
                                // 判断是不是教练
                                boolean trainer = obj.isTrainer();
                                // 性别，1：男，0：女
                                String sex = userInfo.getSex();
                                // 生日
                                String birth = userInfo.getBirthday();
                                // 保存用户信息到本地
                                UserInfo localUserInfo = getLocalUserInfo();
                                localUserInfo.setAvatar(avatar);
                                localUserInfo.setNickName(nickname);
                                localUserInfo.setMobile(mobile);
                                localUserInfo.setPosting(canRelease);
                                localUserInfo.setCanRelease(canRelease);
                                localUserInfo.setSex(sex);
                                localUserInfo.setBirthday(birth);
                                updateLocalUserInfo(localUserInfo);
                                // 加载图片
                                ImageLoaderFactory.getLoader().loadImage(UserInfoActivity.this, ivAvatar, avatar);
                                // 设置昵称
                                etNickname.setText(nickname);
                                // 设置手机号
                                if(TextUtils.isEmpty(mobile)) {
                                    tvPhone.setText("未绑定");
                                } else {
                                    tvPhone.setText(mobile);
                                }
                                // 设置银行卡
                                String bankCard = "";
                                if(TextUtils.isEmpty(bankCard)) {
                                    tvBankCard.setText("未绑定");
                                } else {
                                    tvBankCard.setText(bankCard);
                                }
                                // 申请教练
                                mApplyTrainerGroup.setVisibility(trainer? View.GONE : View.VISIBLE);
                                // 设置性别
                                if(!TextUtils.isEmpty(sex)) {
                                    // "1" maps to 男 and "0" to 女. Any other value leaves tvSex
                                    // unchanged, keeping whatever text it already had.
                                    if(sex.equalsIgnoreCase("1")) {
                                        tvSex.setText("男");
                                    } else if(sex.equalsIgnoreCase("0")) {
                                        tvSex.setText("女");
                                    }
                                }
                                // 设置生日
                                if(!TextUtils.isEmpty(birth)) {
                                    // The parsed date sets both the shown label and the picker's
                                    // starting date, so the picker opens on the stored birthday.
                                    Date birthday = DateTimeUtils.StringToDate(birth);
                                    tvBirth.setText(DateTimeUtils.getEnDate(birthday));

                                    mBirthCalendar = Calendar.getInstance();
                                    mBirthCalendar.setTime(birthday);
                                }
                                hideProgress();
                            } else {
                                onError("UserInfo is null");
                            }
                        } else {
                            onError("MemberInfo is null");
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

    /**
     * Compresses into the cache directory; with ignoreBy(100), files under 100 KB are left
     * uncompressed. On success the file becomes the pending avatar and is previewed, but it is
     * uploaded only when the user saves.
     */
    private void doCompressPicture(File sourceFile) {
        Luban.with(this).load(sourceFile)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理图片...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        mCutePhotoFile = file;
                        // 加载图片
                        ImageLoaderFactory.getLoader().loadImage(UserInfoActivity.this, ivAvatar, file);
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the field makes a later save skip the upload and send an empty
                        // avatar.
                        mCutePhotoFile = null;
                        ToastMaster.show("图片处理失败");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * Sends a multipart form with a single part named "file", using the pending file's name. On
     * success the URL is passed to doUpdateUserInfo, which shows its own progress; the dialog is
     * finally hidden by getUserInfo or by any onError along the chain.
     */
    private void doUpload() {
        showProgress("正在上传头像...");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("file", mCutePhotoFile.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), mCutePhotoFile));
        String accessToken = getAccessToken();
        Observable<ServiceResult<UploadInfo>> observable = ServiceClient.getService()
                .doUpload(accessToken, builder.build());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo uploadInfo = result.getResult();
                        if(uploadInfo != null) {
                            String avatar = uploadInfo.getUrl();
                            doUpdateUserInfo(avatar);
                        } else {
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

    /**
     * Reads the values currently shown. The sex label is converted to a code by
     * SportSexInfo.getSexStatus, and the birthday is sent as the text tvBirth displays. An empty
     * avatar is used when no new image was uploaded.
     */
    private void doUpdateUserInfo(String avatar) {
        showProgress("提交中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        String nickname = etNickname.getText().toString();
        String sex = tvSex.getText().toString();
        String birthday = tvBirth.getText().toString();
        sex = SportSexInfo.getSexStatus(sex);
        Observable<ServiceResult> observable = ServiceClient.getService()
                .doUpdateUserInfo(accessToken, userId, nickname,
                        avatar, sex, birthday);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("保存成功");
                        // Reloading brings the views and the local record in line with the server
                        // and hides the progress.
                        getUserInfo();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. The chain is: gallery result to crop, camera
        // result to crop, crop result to compress, and phone binding result to reload.
        if (resultCode == Activity.RESULT_OK) {
            // 相册选择
            if (REQUEST_CODE_SELECT_PICTURE == requestCode) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        doCutPicture(uri);
                        return;
                    }
                }
                ToastMaster.show("图片获取失败");
            } else if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
                // Depends on mCutePhotoFile set in doTakePhoto, or restored in
                // onRestoreInstanceState if the activity was recreated while the camera was open.
                Uri uri = Uri.fromFile(mCutePhotoFile);
                doCutPicture(uri);
            } else if (REQUEST_CODE_CUTE_PICTURE == requestCode) {
                // Compression starts only if the crop output file is actually on disk.
                if (mCutePhotoFile != null && mCutePhotoFile.exists()) {
                    // 压缩图片
                    doCompressPicture(mCutePhotoFile);
                } else {
                    ToastMaster.show("图片裁剪失败");
                }
            } else if(REQUEST_CODE_BINDING_MOBILE == requestCode) {
                // 绑定手机号
                getUserInfo();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCutePhotoFile != null) {
            outState.putString("cute_photo_file", mCutePhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("cute_photo_file");
        if (path != null) {
            mCutePhotoFile = new File(path);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除文件夹下的所有文件
        File file = new File(mTempPath);
        if (file.exists()) {
            DataCleanManager.deleteAllFiles(file);
        }
    }
}
