/*
 * Collects a new password twice and submits it with the mobile number and code that the caller
 * passed in, either as a registration or as a password reset. Callers start it through show, which
 * packs the three values into the intent, and initData reads them back before the confirm button
 * can reach doSetPassword. A registration that returns a user stores that user and opens the main
 * screen, while every other success goes to the login screen. Both routes close the other
 * activities in the task.
 */
package com.elbevan.app.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.StringCheck;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置登录密码
 */
public class SetPasswordActivity extends BaseActivity {

    /**
     * Intent extra keys written by show and read by initData, so renaming a key on one side alone
     * breaks the handoff between them.
     */
    private static final String KEY_MOBILE = "key_mobile";
    private static final String KEY_CODE = "key_code";
    private static final String KEY_IS_REGISTER = "key_is_register";

    private EditText etPassword, etConfirmPassword;
    private Button btnConfirm;

    /**
     * Copied from the launch intent in initData and sent unchanged with the request; mIsRegister
     * picks both the endpoint and the success toast text.
     */
    private String mMobile;
    private String mCode;
    private boolean mIsRegister;

    //页面点击事件
    private View.OnClickListener mClick = view -> {
        // One listener serves both the toolbar back icon and the confirm button, and it dispatches
        // on the id of the clicked view.
        switch (view.getId()) {
            case R.id.iv_toolbar_back: //返回
                onBackPressed();
                break;
            case R.id.btn_confirm: //提交
                doSetPassword();
                break;
        }
    };

    /**
     * The mobile number and code are forwarded untouched to whichever request doSetPassword
     * builds.
     */
    public static void show(Activity activity, String mobile, String code, boolean isRegister) {
        Intent intent = new Intent();
        intent.setClass(activity, SetPasswordActivity.class);
        intent.putExtra(KEY_MOBILE, mobile);
        intent.putExtra(KEY_CODE, code);
        intent.putExtra(KEY_IS_REGISTER, isRegister);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initData() {
        super.initData();
        mMobile = getIntent().getStringExtra(KEY_MOBILE);
        mCode = getIntent().getStringExtra(KEY_CODE);
        // A missing flag defaults to true, so launching without the extra takes the registration
        // path.
        mIsRegister = getIntent().getBooleanExtra(KEY_IS_REGISTER, true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(mClick);
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("设置登录密码");
    }

    /**
     * 设置密码
     */
    private void doSetPassword() {
        // The checks run in order and only the first failure is shown, so an empty field reports
        // emptiness rather than a format error. The confirm field is compared only after the
        // password itself passes every check.
        String password = etPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(password)) {
            ToastMaster.show("登录密码不能为空");
        } else if (StringCheck.haveChinese(password)) {
            ToastMaster.show("登录密码不能包含中文");
        } else if (!StringCheck.isPassword(password)) {
            ToastMaster.show("登录密码格式为：6-11位数字、字母、符号");
        } else if (!password.equals(confirmPassword)) {
            ToastMaster.show("两次输入的密码不一致");
        } else { //可以提交
            hideKeyboard(); //先隐藏键盘
            showProgress("提交中...");

            // Both endpoints yield a ServiceResult of UserInfo, so one observer handles either
            // mode.
            final Observable<ServiceResult<UserInfo>> observable;
            if (mIsRegister) { //注册接口
                // The mobile number fills both of the first two arguments, and the last two are
                // sent as empty strings.
                observable = ServiceClient.getService().doRegister(mMobile, mMobile, mCode, password, "", "");
            } else { //修改密码接口
                observable = ServiceClient.getService().doResetPassword(mMobile, mCode, password, "");
            }
            // The request runs on the io scheduler and the callbacks run on the main thread,
            // because they show toasts, touch the progress view and start activities.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                        @Override
                        public void onSuccess(ServiceResult<UserInfo> result) {
                            ToastMaster.show(mIsRegister ? "注册成功" : "重置成功");
                            // Only a registration that returns a non-null user goes to the main
                            // screen. A register response without a user falls through to the
                            // login path, like a reset does.
                            if (mIsRegister) { // 如果是注册，跳转到主页
                                UserInfo userInfo = result.getResult();
                                if (userInfo != null) {
                                    updateLocalUserInfo(userInfo);
                                    MainActivity.show(SetPasswordActivity.this);
                                    hideProgress();
                                    // finishAffinity closes this activity and the ones below it in
                                    // the task, so pressing back cannot return to the code or
                                    // password steps.
                                    finishAffinity();
                                    return;
                                }
                            }

                            //重置到登录页面
                            hideProgress();
                            LoginActivity.show(SetPasswordActivity.this);
                            finishAffinity();
                        }

                        @Override
                        public void onError(String msg) {
                            // On failure only the progress view is hidden, so the typed passwords
                            // stay in place for another attempt.
                            super.onError(msg);
                            ToastMaster.show(msg);
                            hideProgress();
                        }
                    });
        }
    }
}
