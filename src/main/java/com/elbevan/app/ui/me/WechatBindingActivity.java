/*
 * Asks the user to confirm linking a WeChat account. Agreeing shows progress and starts the
 * binding through WXApiHelper, while refusing or going back closes the screen. The outcome arrives
 * as a WechatEvent on the default EventBus: the activity registers in initData and unregisters in
 * onDestroy, and on the event it hides the progress, opens the account binding screen and
 * finishes.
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
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.wxapi.WXApiHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 微信绑定
 *
 */

public class WechatBindingActivity extends BaseActivity {

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvWechatTips;
    private TextView tvAgreed;
    private TextView tvRefused;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WechatBindingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wechat_binding;
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered before any binding request can be made, so the reply event cannot arrive
        // unheard; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvNickname = findViewById(R.id.tv_nick_name);
        tvWechatTips = findViewById(R.id.tv_wechat_tips);
        tvAgreed = findViewById(R.id.tv_agreed);
        tvRefused = findViewById(R.id.tv_refused);

        tvAgreed.setOnClickListener(mClick);
        tvRefused.setOnClickListener(mClick);

        initStatusBar(true);
        initToolbar();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("微信绑定");
    }

    /**
     * 获取微信信息
     */
    private void getWechatInfo() {
        showProgress("加载中...");

    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    // 返回
                    onBackPressed();
                    break;
                case R.id.tv_agreed:
                    bindingWechat();
                    break;
                case R.id.tv_refused:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    private void bindingWechat() {
        // This progress stays visible until toAccountBinding receives the WechatEvent.
        showProgress("提交中...");
        WXApiHelper.get().doWxBinding();
    }

    /**
     * No thread mode is given, so EventBus runs this on whichever thread posts the event.
     */
    @Subscribe
    public void toAccountBinding(WechatEvent event) {
        hideProgress();
        AccountBindingActivity.show(WechatBindingActivity.this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
