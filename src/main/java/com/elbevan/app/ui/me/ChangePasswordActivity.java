/*
 * Changes the user's password. A shared text watcher enables the confirm button only when all
 * three fields are non-empty. Pressing the button checks that the new and confirm entries match
 * before sending the old and new password with the access token. The watcher re-reads every field
 * on each change and is removed from each field in onDestroy. Success shows a toast and closes the
 * screen, while failure shows the message and keeps the form open.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordActivity extends BaseActivity {

    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    private Button btnConfirm;

    /**
     * Starts without a request code, so the caller is not told whether the change succeeded.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChangePasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_change_password;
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
        etCurrentPassword = findViewById(R.id.et_current_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        btnConfirm = findViewById(R.id.btn_confirm);
        // The same watcher goes on all three fields; since it reads every field each time, which
        // field fired does not matter.
        etCurrentPassword.addTextChangedListener(mTextWatcher);
        etNewPassword.addTextChangedListener(mTextWatcher);
        etConfirmPassword.addTextChangedListener(mTextWatcher);
        btnConfirm.setOnClickListener(mClick);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("修改密码");
    }

    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                doChangePassword();
                break;
        }
    };

    /**
     * Only onTextChanged does work. For example, with current and new filled and confirm empty the
     * button is disabled, and typing one character into confirm enables it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String currentPassword = etCurrentPassword.getText().toString();
            String newPassword = etNewPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();
            boolean enable = !TextUtils.isEmpty(currentPassword)
                    && !TextUtils.isEmpty(newPassword)
                    && !TextUtils.isEmpty(confirmPassword);
            btnConfirm.setEnabled(enable);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void doChangePassword() {
        String oldPassword = etCurrentPassword.getText().toString();
        String password = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        // Strings are compared exactly, with no trimming, so "abc" and "abc " count as different;
        // the current password is not checked locally and is left to the server.
        if (!password.equals(confirmPassword)) {
            ToastMaster.show("两次输入的更换密码不一致");
        } else {
            hideKeyboard();
            showProgress("提交中...");
            String accessToken = getAccessToken();
            ServiceClient.getService().doChangePassword(accessToken, oldPassword, password, "1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            ToastMaster.show("修改成功");
                            hideProgress();
                            // Finishes without setting a result, matching the plain startActivity
                            // in show().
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
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the shared watcher from each of the three fields it was added to in initView.
        etCurrentPassword.removeTextChangedListener(mTextWatcher);
        etNewPassword.removeTextChangedListener(mTextWatcher);
        etConfirmPassword.removeTextChangedListener(mTextWatcher);
    }

}
