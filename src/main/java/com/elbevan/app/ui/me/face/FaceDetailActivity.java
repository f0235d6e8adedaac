/*
 * Shows one face record for viewing or creation and lets the user attach a new face photo, which
 * is uploaded before the record is submitted. initData picks the mode from the intent extra, and
 * initView then fills and locks the name and mobile fields or leaves them editable. Tapping the
 * add image opens a dialog that starts the camera or the gallery. onActivityResult sends either
 * result to the crop activity, then to Luban compression, then to doUpload, which stores the
 * returned URL in userFace. saveData submits that URL with addFace or updateFace, posts an
 * AddUserFaceEvent and finishes, while mCutePhotoFile carries the current image file through every
 * step and across instance-state saves.
 */
package com.elbevan.app.ui.me.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.AddUserFaceEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.model.UserFace;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.ImageUtils;
import com.elbevan.app.utils.PermissionsHelper;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.AvatarPhotoDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 功能：添加人脸详情页面
 */
public class FaceDetailActivity extends BaseActivity {
    /**
     * Extra key under which show passes the UserFace; when it is absent, initData puts the screen
     * in create mode.
     */
    public static final String FACE_KEY = "FACE_KEY";
    private EditText etName, etMobile;
    private TextView tvAdd;
    private ImageView ivAdd, ivFace;
    /**
     * Set only by initData: true when no UserFace extra arrived, which makes the fields editable
     * and makes saveData call addFace instead of updateFace.
     */
    private boolean isAdd = false; //是否是新建档案
    /**
     * Record being viewed or built; its face field holds the uploaded image URL that saveData
     * requires, never the local file path.
     */
    private UserFace userFace;

    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart, so
     * they must stay distinct.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 100;
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_CUTE_PICTURE = 102;
    /**
     * Bundle key for mCutePhotoFile's path, so a camera or crop result that arrives after the
     * activity is recreated still finds its file.
     */
    private static final String KEY_CUTE_PHOTO_FILE = "key_cute_photo_file";
    private String mTempPath; //缓存路径
    /**
     * Holds the camera output file, then the crop output, then Luban's compressed file; doUpload
     * reads whatever it holds last, and a compression error resets it to null.
     */
    private File mCutePhotoFile; //裁减照片文件
    private AvatarPhotoDialog mAvatarDialog;

    /**
     * Passing a null face adds no extra, which opens the screen in create mode.
     */
    public static void show(Activity activity, UserFace face) {
        Intent intent = new Intent();
        intent.setClass(activity, FaceDetailActivity.class);
        if (face != null) {
            intent.putExtra(FACE_KEY, face);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile);
        ivAdd = findViewById(R.id.iv_add);
        ivFace = findViewById(R.id.iv_face);
        // Expects initData to have run first, since isAdd and userFace are set there and userFace
        // is dereferenced here without a null check.
        if (!isAdd) {
            //查看用户信息
            etName.setEnabled(false);
            etMobile.setEnabled(false);
            etName.setText(userFace.getUsername());
            etMobile.setText(userFace.getMobile());

            ivAdd.setVisibility(View.GONE);
            ivFace.setVisibility(View.VISIBLE);
            ImageLoaderFactory.getLoader().loadImage(this, ivFace, userFace.getFace());
        } else {
            etName.setEnabled(true);
            etMobile.setEnabled(true);

            ivAdd.setVisibility(View.VISIBLE);
            ivFace.setVisibility(View.GONE);
        }

        // A record whose status is "failed" shows the add image instead of the stored photo and
        // has its face cleared, so saveData refuses to submit until a new photo has been uploaded;
        // the text fields stay locked.
        if ("failed".equals(userFace.getStatus())) {
            etName.setEnabled(false);
            etMobile.setEnabled(false);
            ivAdd.setVisibility(View.VISIBLE);
            ivFace.setVisibility(View.GONE);
            userFace.setFace(null);
        }
        ivAdd.setOnClickListener(mClick);

        tvAdd = findViewById(R.id.tv_do_withdraw);
        tvAdd.setOnClickListener(mClick);
    }


    /**
     * Builds the photo-source dialog once and reuses it on later taps; its listener dismisses the
     * dialog after every click, including ids that match neither case.
     */
    private void showAvatarDialog() {
        if (mAvatarDialog == null) {
            mAvatarDialog = new AvatarPhotoDialog(this);

            View.OnClickListener mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    switch (id) {
                        case R.id.tv_select_photo:
                            doSelectPicture();
                            break;
                        case R.id.tv_take_photo:
                            doTakePhoto();
                            break;
                    }
                    mAvatarDialog.dismiss();
                }
            };

            mAvatarDialog.setClick(mClick);
        }

        mAvatarDialog.show();
    }

    /**
     * Names the output file by the current millisecond time inside mTempPath and hands the camera
     * a Uri for it from PermissionsHelper; the read and write grant flags let the camera app write
     * there. If no camera activity resolves, nothing starts and no message is shown.
     */
    private void doTakePhoto() {
        mCutePhotoFile = new File(mTempPath, System.currentTimeMillis() + ".jpg");
        Uri uri = PermissionsHelper.getFileUri(this, mCutePhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    //打开图库
    private void doSelectPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);//"android.intent.action.PICK"

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        //MediaStore.Images.Media.EXTERNAL_CONTENT_URI协议头= content://

        if (intent.resolveActivity(getPackageManager()) != null) {//判断系统能否中解析intent操作
            startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
        } else {
            ToastMaster.show("该系统没有选图工具");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Cache directory shared by camera, crop and compression output; it is created up front so
        // files written there have a parent.
        mTempPath = SDCardUtils.getExternalCacheDir(this);
        FileUtils.createdirectory(mTempPath);

        userFace = getIntent().getParcelableExtra(FACE_KEY);
        if (userFace == null) {
            isAdd = true;
            userFace = new UserFace();
        } else {
            isAdd = false;
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        if (isAdd) {
            tvTitle.setText("新建用户信息");
        } else {
            tvTitle.setText("修改用户信息");
        }
    }

    /**
     * Shared listener for the toolbar back button, the add image and the submit button, whose id
     * is tv_do_withdraw.
     */
    private View.OnClickListener mClick = v -> {
        int id = v.getId();
        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_add:
                showAvatarDialog();
                break;
            case R.id.tv_do_withdraw:
                saveData();
                break;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_face_detail;
    }

    //---------------------------------图片剪裁-----------------------------------
    private void doCutPicture(Uri uri) {
        // A file Uri, which onActivityResult builds for camera results, is converted to a content
        // Uri through ImageUtils before being handed to the crop activity; gallery Uris pass
        // through unchanged.
        if (uri.toString().contains("file://")) {
            //file://替换成content://
            String path = uri.getPath();
            uri = ImageUtils.getImageContentUri(this, new File(path));
        }

        // A fresh file replaces mCutePhotoFile, so the crop writes to a new path instead of
        // overwriting the camera photo it is reading.
        mCutePhotoFile = new File(mTempPath, System.currentTimeMillis() + ".jpg");

        Uri outUri = Uri.fromFile(mCutePhotoFile);//Uri.fromFile()生成的Uri是file:///协议头。

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        // With return-data false the crop app writes to EXTRA_OUTPUT instead of returning a
        // bitmap, which is why the crop result is read back from mCutePhotoFile.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);//该文件用来保存处理过的图片
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_CUTE_PICTURE);
        } else {
            ToastMaster.show("没有系统裁剪图片工具，本功能无法使用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored without a message.
        if (resultCode == RESULT_OK) {
            // Gallery results carry the image Uri in data, whereas camera results are read back
            // from mCutePhotoFile as set in doTakePhoto; both then go to the crop step.
            if (REQUEST_CODE_SELECT_PICTURE == requestCode) {//打开图库
                if (data != null) {
                    Uri uri = data.getData(); //图片外部存储uri
                    if (uri != null) {
                        doCutPicture(uri);
                        return;
                    }
                }
                ToastMaster.show("图片获取失败");
            } else if (REQUEST_CODE_TAKE_PHOTO == requestCode) {//拍照
                //相机创建的文件天然Uri
                doCutPicture(Uri.fromFile(mCutePhotoFile));
            } else if (REQUEST_CODE_CUTE_PICTURE == requestCode) {//剪裁图片
                // The crop activity can return RESULT_OK without writing its output, so the file's
                // existence is checked before compression.
                if (mCutePhotoFile == null || !mCutePhotoFile.exists()) {
                    //文件不存在
                    ToastMaster.show("图片裁剪失败");
                    return;
                }

                doCompressPicture(mCutePhotoFile);
            }
        }
    }

    /**
     * Compresses into mTempPath with Luban, whose ignoreBy threshold of 100 kilobytes leaves
     * smaller files as they are. On success the compressed file becomes mCutePhotoFile, is
     * previewed and is uploaded at once, so a visible preview does not yet mean the photo is
     * stored on the server.
     */
    private void doCompressPicture(File file) {
        /**
         * 压缩后的缓存路径可以和裁减后的缓存路径一致
         */
        Luban.with(this).load(file).setTargetDir(mTempPath).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                showProgress("正在处理图片...");
            }

            @Override
            public void onSuccess(File file) {
                mCutePhotoFile = file;

                ivFace.setVisibility(View.VISIBLE);
                ivAdd.setVisibility(View.GONE);
                ImageLoaderFactory.getLoader().loadImage(FaceDetailActivity.this, ivFace, file);

                hideProgress();

                // userFace.face is set only once the server answers, so saving before the upload
                // finishes still fails the photo check.
                doUpload();
            }

            @Override
            public void onError(Throwable e) {
                mCutePhotoFile = null;
                ToastMaster.show("图片处理失败");
                hideProgress();
            }
        }).launch();

    }

    private void doUpload() {
        showProgress("正在上传头像...");

        // Single form part named "file" carrying the compressed image under its own file name.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file",
                mCutePhotoFile.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), mCutePhotoFile));

        String accessToken = getAccessToken();

        ServiceClient.getService()
                .doUpload(accessToken, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> serviceResult) {
                        // The returned URL, not the local path, becomes userFace.face; a null
                        // result is routed through onError, which hides the preview and shows the
                        // add image again while face keeps its old value.
                        UploadInfo info = serviceResult.getResult();
                        if (info != null) {
                            String url = info.getUrl();
                            userFace.setFace(url);
                        } else {
                            onError("UploadInfo is null");
                        }

                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();

                        // Reverting the preview on failure keeps the screen in line with
                        // userFace.face, which still holds its previous value.
                        ivFace.setVisibility(View.GONE);
                        ivAdd.setVisibility(View.VISIBLE);

                    }
                });
    }

    /**
     * In create mode the name and mobile are copied from the fields and checked in that order,
     * then the photo; the first empty value shows a toast and stops. In edit mode only the photo
     * is checked, since the fields are read-only.
     */
    private void saveData() {

        if (isAdd) {
            userFace.setUsername(etName.getText().toString());
            userFace.setMobile(etMobile.getText().toString());
            if (TextUtils.isEmpty(userFace.getUsername())) {
                ToastMaster.show("请填写用户名称");
                return;
            }
            if (TextUtils.isEmpty(userFace.getMobile())) {
                ToastMaster.show("请填写用户联系电话");
                return;
            }

            if (TextUtils.isEmpty(userFace.getFace())) {
                ToastMaster.show("请上传用户照片");
                return;
            }
        } else {
            if (TextUtils.isEmpty(userFace.getFace())) {
                ToastMaster.show("请上传用户照片");
                return;
            }

        }

        String accessToken = getAccessToken();
        // Create sends name, mobile and face URL, while update sends only id and face URL. Both
        // post an AddUserFaceEvent with the user name and close the screen on success, and on
        // error keep the screen open and show the message.
        if (isAdd) {
            showProgress("提交中");
            ServiceClient.getService()
                    .addFace(accessToken, userFace.getUsername(), userFace.getMobile(), userFace.getFace())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult serviceResult) {
                            hideProgress();

                            ToastMaster.show("提交成功");
                            EventBus.getDefault().post(new AddUserFaceEvent(userFace.getUsername()));
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            ToastMaster.show(msg);
                            hideProgress();
                        }
                    });
        } else {
            showProgress("提交中");
            ServiceClient.getService()
                    .updateFace(accessToken, userFace.getId(), userFace.getFace())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult serviceResult) {
                            hideProgress();

                            ToastMaster.show("提交成功");
                            EventBus.getDefault().post(new AddUserFaceEvent(userFace.getUsername()));
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            ToastMaster.show(msg);
                            hideProgress();
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null file is saved, and onRestoreInstanceState leaves mCutePhotoFile
        // untouched when the key is missing.
        if (mCutePhotoFile != null) {
            outState.putString(KEY_CUTE_PHOTO_FILE, mCutePhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString(KEY_CUTE_PHOTO_FILE);
        if (path != null) {
            mCutePhotoFile = new File(path);
        }
    }
}
