/*
 * Runs the launch flow: it shows a service-agreement and privacy dialog until the user agrees
 * once, then initialises the app SDKs, asks for runtime permissions and opens the login screen.
 * The agreement is persisted in preferences, so later launches skip the dialog and go straight to
 * SDK setup and the login screen. Every route ends in toMain, which waits half a second before
 * switching screens: declining the dialog, granting the permissions, or returning from settings.
 * Agreement text fetched from the server is cached in mContentData so that repeat taps do not
 * refetch it.
 */
package com.elbevan.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elbevan.app.R;
import com.elbevan.app.app.APP;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.PermissionsHelper;
import com.elbevan.app.utils.PreferencesUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.RemindDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {

    /**
     * Created only in checkPermission; the permission and activity-result callbacks forward to it.
     */
    private PermissionsHelper mPermissionsHelper;
    /**
     * Cached agreement content; it stays null until a fetch in getUserRule returns a payload.
     */
    private ContentDataInfo mContentData;

    @Override
    protected int getContentView() {
        // Returns 0 instead of a layout resource; what the user sees here is the dialog built in
        // checkPrivacyProtocol.
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        // The whole flow starts from initData, so the dialog or the timed jump is set up while the
        // activity initialises.
        checkPrivacyProtocol();
    }

    /**
     * Both outcomes lead to the login screen, so refused permissions never block entry to the app.
     */
    private PermissionsHelper.OnPermissionsResult mPermissionsResult = new PermissionsHelper.OnPermissionsResult() {
        @Override
        public void allPermissionGranted() {
            toMain();
        }

        @Override
        public void cancelToSettings() {
            toMain();
        }
    };

    /**
     * app的权限申请
     */
    private void checkPermission() {
        // Requests storage, contacts, camera and location permissions together. The result arrives
        // through onRequestPermissionsResult or, after a detour to settings, through
        // onActivityResult.
        mPermissionsHelper = new PermissionsHelper.Builder()
                .readExternalStorage() //读取文件
                .writeExternalStorage() //写入文件
                .readContacts()
                .camera()
                .accessCoarseLocation()
                .accessFineLocation()
                .accessBackGroundLOcation()
                .setPermissionsResult(mPermissionsResult)
                .bulid();

        //申请权限
        mPermissionsHelper.requestPermissions(this);
    }

    /**
     * 检测用户隐私协议是否同意
     */
    private void checkPrivacyProtocol() {
        // Reads the agreement flag from the app_setting preferences; it defaults to false, so a
        // fresh install sees the dialog.
        boolean isAccessPrivacyProtocol = PreferencesUtils.getBoolean("app_setting",
                "KEY_ACCESS_PRIVACY_PROTOCOL", false);
        if (!isAccessPrivacyProtocol) {
            final RemindDialog alertDialog = new RemindDialog(SplashActivity.this);
            alertDialog.show();
            alertDialog.setTitleText("服务协议和隐私政策", Gravity.CENTER,
                    ContextCompat.getColor(SplashActivity.this, R.color.black));
            String content = "请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向你提供产品推荐、内容分享、自动门禁、运动记录等服务，我们需要收集你的设备信息、位置信息、人脸信息等个人信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。\n你可阅读《服务协议》合《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务";
            // The span offsets below are character indices into this exact string, so any edit to
            // the text before or inside those ranges moves the clickable regions and the offsets
            // must be recomputed.
            SpannableString spanString = new SpannableString(content);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    getUserRule();
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebActivity.show(SplashActivity.this, "隐私政策", "http://privacy-server.example:8888/app/privacy.html");
                }
            };
            //第二段中《服务协议》和《隐私政策》的点击范围
            spanString.setSpan(clickableSpan1, 128, 134, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(clickableSpan2, 135, 141, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            alertDialog.setContentText1(spanString, Gravity.START, ContextCompat.getColor(this, R.color.black),
                    14, 8, 20, 20, 20, 0);
            // Declining neither saves the flag nor initialises the SDKs, so the dialog appears
            // again on the next launch.
            alertDialog.setCancelButton("暂不使用", v -> {
                toMain();
            });
            // The flag is written only in this branch, after the SDKs are initialised and before
            // permissions are requested.
            alertDialog.setConfirmButton("同意", v -> {
                APP.getInstance().initSDK(); //隐私政策同意后才初始化相关的SDK
                alertDialog.dismiss();
                //写入sharePreference
                PreferencesUtils.setData("app_setting", "KEY_ACCESS_PRIVACY_PROTOCOL", true);
                checkPermission();
            });
        } else {
            // Returning users take this branch, so SDK initialisation also happens on this path
            // before the timed jump.
            APP.getInstance().initSDK(); //隐私政策同意后才初始化相关的SDK
            toMain();
        }
    }

    /**
     * Reuses the cached content when present. Otherwise it fetches the RULE content and caches it.
     * A fetch that fails or has no payload leaves the cache null, so the next tap tries again.
     */
    private void getUserRule() {
        if (mContentData != null) {
            String content = mContentData.getContent();
            WebActivity.show(this, "服务协议", content);
            return;
        }

        showProgress("加载中...");
        ServiceClient.getService().getContentData("RULE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ContentDataInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ContentDataInfo> result) {
                        mContentData = result.getResult();
                        if (mContentData != null) {
                            String content = mContentData.getContent();
                            WebActivity.show(SplashActivity.this, "服务协议", content);
                        } else {
                            // A success without a payload is routed through onError so the user
                            // still gets a toast; the cache stays null.
                            onError("ContentDataInfo is null");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    /**
     * 跳转到登录页
     */
    private void toMain() {
        // The 500 ms timer delays the switch, and the callback is moved to the main thread because
        // it starts an activity and finishes this one.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    LoginActivity.show(SplashActivity.this);
                    finish();
                }).subscribe();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mPermissionsHelper.requestPermissionsResult(this, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPermissionsHelper.activityResult(this, requestCode);
    }

    /**
     * Back is swallowed, so the only ways forward are the dialog buttons and the permission
     * callbacks, and each of those ends in toMain.
     */
    @Override
    public void onBackPressed() {}
}
