/*
 * Settings screen that wires five rows and the toolbar back icon to one shared click listener,
 * which opens the account, password and about screens, asks for confirmation before logout, or
 * shows the user agreement. The agreement is fetched from the service with the "RULE" key and kept
 * in mContentData, so later taps open WebActivity straight from memory without another request.
 * The request runs on the io scheduler and its callbacks come back on the main thread, where the
 * progress dialog is hidden and the page is opened.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.DefaultAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Des:设置页面
 */
public class SettingsActivity extends BaseActivity {

    private TextView tvAccountSettings;
    private TextView tvChangePassword;
    private TextView tvUserAgreement;
    private TextView tvAbout;
    private TextView tvDoLogout;

    /**
     * 用户协议数据
     */
    private ContentDataInfo mContentData;

    /**
     * 点击页面跳转
     * @param activity 上下文
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        tvAccountSettings = findViewById(R.id.tv_account_settings);
        tvChangePassword = findViewById(R.id.tv_change_password);
        tvUserAgreement = findViewById(R.id.tv_user_agreement);
        tvAbout = findViewById(R.id.tv_about);
        tvDoLogout = findViewById(R.id.tv_do_logout);

        // All five rows share mClick, which tells them apart by view id, so a row added to the
        // layout needs both a listener here and a case in mClick.
        tvAccountSettings.setOnClickListener(mClick);
        tvChangePassword.setOnClickListener(mClick);
        tvUserAgreement.setOnClickListener(mClick);
        tvAbout.setOnClickListener(mClick);
        tvDoLogout.setOnClickListener(mClick);
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("设置");
    }

    private void showLogoutDialog() {
        DefaultAlertDialog dialog = new DefaultAlertDialog(this);
        dialog.setMessage("确认退出登录？");
        // Only the confirm button ends the session, through doLoginOut; the cancel button is given
        // no action here.
        dialog.setConfirmButton("确认", (dialog1, which) -> doLoginOut());
        dialog.setCancelButton("取消");
        dialog.showDialog();
    }

    /**
     * 请求网络用户协议数据
     */
    private void getUserRule() {
        //本地已经存在数据则直接使用
        if (mContentData != null) {
            WebActivity.show(this, "用户协议", mContentData.getContent());
            return;
        }

        // Reached only while mContentData is null, either on the first tap or after an earlier
        // fetch returned no body, so a failed load is tried again on the next tap.
        showProgress("加载中...");
        ServiceClient.getService()
                .getContentData("RULE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ContentDataInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ContentDataInfo> result) {
                        // The result is stored before the null check, so a null body leaves the
                        // cache empty and the next tap requests again.
                        mContentData = result.getResult();
                        if (mContentData != null) {
                            String content = mContentData.getContent();
                            WebActivity.show(SettingsActivity.this, "用户协议", content);
                        } else {
                            // A missing body is routed through this observer's own onError, so the
                            // user sees the message in a toast and the progress dialog is hidden
                            // there; the hideProgress below then runs a second time.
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

    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:  //返回
                // The toolbar back icon reuses the system back path, so both behave the same.
                onBackPressed();
                break;
                
            case R.id.tv_account_settings:  //账号配置页面
                UserInfoActivity.show(this);
                break;
                
            case R.id.tv_change_password:   //修改密码
                ChangePasswordActivity.show(this);
                break;
                
            case R.id.tv_user_agreement:    //用户协议
                //先使用本地存储的数据
                getUserRule();
                break;
                
            case R.id.tv_about: //关于页面
                AboutActivity.show(this);
                break;
                
            case R.id.tv_do_logout: //退出登录
                showLogoutDialog();
                break;

            default:
                break;
        }
    };

}
