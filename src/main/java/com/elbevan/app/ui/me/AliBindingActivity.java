/*
 * Shows an Alipay binding consent screen: agreeing starts binding through AliApiHelper under a
 * progress indicator, while refusing or pressing back leaves. The result listener hides progress
 * on failure and, on success, calls toAccountBinding, which closes this screen.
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
import com.elbevan.app.utils.AliApiHelper;

public class AliBindingActivity extends BaseActivity {

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvAliTips;
    private TextView tvAgreed;
    private TextView tvRefused;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AliBindingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Installed on the helper in bindingAli. Success closes the screen; failure only hides
     * progress, so the user can tap agree again.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            AliBindingActivity.this.toAccountBinding();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_agreed:
                    bindingAli();
                    break;
                // Refusing behaves exactly like back.
                case R.id.tv_refused:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvNickname = findViewById(R.id.tv_nick_name);
        tvAliTips = findViewById(R.id.tv_ali_tips);
        tvAgreed = findViewById(R.id.tv_agreed);
        tvRefused = findViewById(R.id.tv_refused);
        tvAgreed.setOnClickListener(mClick);
        tvRefused.setOnClickListener(mClick);
        initStatusBar(true);
        initToolbar();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_ali_binding;
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("支付宝绑定");
    }

    private void getAliInfo() {
    }

    private void bindingAli() {
        showProgress("提交中...");
        // The listener is set before binding starts, so the helper's result reaches this instance.
        AliApiHelper.get().setOnResult(mAliResult).doAliBinding(this);
    }

    /**
     * Public so the listener can call it. It hides progress before finishing, and the screen that
     * launched this one comes back into view.
     */
    public void toAccountBinding() {
        hideProgress();
        finish();
    }
}
