/*
 * Shows a full-screen popup where the user draws a signature, saves the drawing as a PNG in the
 * app's external cache directory, and uploads it as a multipart form. The constructor prepares the
 * cache directory before it builds the views, and one click handler serves the cancel, clear and
 * confirm buttons. Confirm goes ahead only when the signature view reports a signature. The upload
 * runs on an IO thread and returns to the main thread, where a non-null result URL is handed to
 * the registered listener and the popup then clears itself and closes.
 */
package com.elbevan.app.widget.popupwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.SignatureView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserSignPopupWindow extends PopupWindow {
    private BaseActivity mActivity;
    private View mRootView;
    private TextView tvCancle;
    private TextView tvConfirm;
    private TextView tvClaer;
    private SignatureView signatureView;
    /**
     * Cache directory for signature images, set by initDate before any save builds a file path
     * from it.
     */
    String mTempPath;
    /**
     * Receives the uploaded signature URL. If it is null, a successful upload leaves the popup
     * open and the drawing in place.
     */
    private UserSignPopupWindowListener mListener;

    public UserSignPopupWindowListener getmListener() {
        return mListener;
    }

    public void setmListener(UserSignPopupWindowListener mListener) {
        this.mListener = mListener;
    }

    public UserSignPopupWindow(BaseActivity activity) {
        mActivity = activity;

        // The directory must exist before the confirm button can write a file into it, so data
        // setup runs before the views are wired.
        initDate();
        initView();
    }

    private void initDate() {
        //存放缓存目录
        mTempPath = SDCardUtils.getExternalCacheDir(mActivity);
        FileUtils.createdirectory(mTempPath);
    }

    private void initView() {
        // Inflated with a null parent because the PopupWindow hosts this view, not an existing
        // view tree.
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.view_user_sign_popup_window, null);
        signatureView = mRootView.findViewById(R.id.v_signature);
        tvCancle = mRootView.findViewById(R.id.tv_cancel);
        tvConfirm = mRootView.findViewById(R.id.tv_confirm);
        tvClaer = mRootView.findViewById(R.id.tv_clear);

        signatureView.setPaintWidth(4);

        tvCancle.setOnClickListener(mClick);
        tvConfirm.setOnClickListener(mClick);
        tvClaer.setOnClickListener(mClick);

        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void saveBitmapToFile() throws IOException {
        // The file is named by the current epoch milliseconds, so saves made in different
        // milliseconds never overwrite each other. Earlier files are not removed here.
        String name = mTempPath + "/" + System.currentTimeMillis() + ".png";

        // An IOException from the save propagates to the click handler, which shows a save-failed
        // toast, and the upload is skipped.
        signatureView.save(name);
        doUpload(name);
    }

    private void doUpload(String filePath) {
        File file = new File(filePath);
        // The progress dialog opened here is hidden again in both onSuccess and onError.
        mActivity.showProgress("正在上传签名...");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // A single form part named "file" carries the PNG under its own file name.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));

        String token = mActivity.getAccessToken();
        // The request runs on the RxJava IO scheduler, and results come back on the main thread so
        // the callbacks can touch views and the activity.
        ServiceClient.getService().doUpload(token, builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo uploadInfo = result.getResult();
                        // A success response with no upload body is routed into onError so the
                        // user still sees a message.
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            if(mListener != null) {
                                mListener.onSign(url);
                                signatureView.clear();
                                dismiss();
                            }
                        } else {
                            onError("UploadInfo is null");
                        }

                        mActivity.hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        // MyObserver's own error handling runs first, then the message is shown as
                        // a toast.
                        super.onError(msg);

                        ToastMaster.show(msg);
                        mActivity.hideProgress();
                    }
                });
    }

    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.tv_cancel:
                signatureView.clear();
                dismiss();
                break;
            case R.id.tv_confirm:
                // With no signature drawn, a prompt is shown and the popup stays open.
                if (!signatureView.getSigstatus()) {
                    ToastMaster.show("请添加签名");
                    return;
                }
                try {
                    saveBitmapToFile();
                } catch (IOException e) {
                    ToastMaster.show("保存失败");
                }
                break;
            case R.id.tv_clear:
                signatureView.clear();
                break;
        }
    };

    /**
     * Callback that receives the URL of the uploaded signature image.
     */
    public interface UserSignPopupWindowListener {
        void onSign(String signUrl);
    }
}
