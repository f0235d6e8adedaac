/*
 * Login screen that signs in with phone and password through the service client, or hands off to
 * the Ali or WeChat helpers, and sends a signed-in user on to the main or ad screen. On entry, a
 * stored session with a mobile number skips the form entirely, while a session without one is
 * wiped (local user table, push alias, cached card) before the form is shown. Successful logins
 * converge on toMain: password and Ali results call it directly, and WeChat results arrive as a
 * WechatEvent over EventBus. That is why the activity registers with EventBus in initData and
 * unregisters in onDestroy.
 */
package com.elbevan.app.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elbevan.app.R;
import com.elbevan.app.app.APP;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.db.UserInfoDBHelper;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.ad.AdActivity;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.StringCheck;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the stack instead of
     * stacking a second login screen.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private EditText etPhoneNumber, etPassword;
    private TextView tvRetrievePassword, tvVerificationLogin,tvAgreement,tvPrivacy, tvTips2;
    private Button btnDoLogin;
    private ImageView ivAli, ivWechat;
    /**
     * Agreement content cached after the first successful fetch, so later taps open it without a
     * request.
     */
    private ContentDataInfo mContentData;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDestroy, so WechatEvent posts reach toMain while
        // the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        if (isLogin()) {
            // A stored session with a mobile number leaves at once, for the ad screen when
            // existStartAd() reports one and main otherwise, and return skips the view setup.
            // Without a mobile number the session is discarded and the form is shown.
            if (getMobile() != null) {

                if (existStartAd()) {
                    AdActivity.show(this);
                    finish();
                } else {
                    MainActivity.show(this);
                    finish();
                }
                return;

            } else {
                /**
                 * 清除本地数据
                 */
                UserInfoDBHelper db = new UserInfoDBHelper();
                db.deleteAll();
                db.closeDB();

                /**
                 * 删除 推送别名
                 */
                JPushInterface.deleteAlias(getApplicationContext(), 1);

                /**
                 * 清除myCard 信息
                 */
                APP.getInstance().setMyCard(null);
            }
        }

        initStatusBar(true);
        initToolbar();

        etPhoneNumber = findViewById(R.id.et_phone_number);
        etPassword = findViewById(R.id.et_password);
        tvRetrievePassword = findViewById(R.id.tv_retrieve_password);
        btnDoLogin = findViewById(R.id.btn_do_login);
        ivAli = findViewById(R.id.iv_ali);
        ivWechat = findViewById(R.id.iv_wechat);
        tvVerificationLogin = findViewById(R.id.tv_verification_login);
        tvAgreement = findViewById(R.id.tv_agreement);
        tvPrivacy = findViewById(R.id.tv_privacy);
        tvTips2 = findViewById(R.id.tv_agreement_tips2);

        tvRetrievePassword.setOnClickListener(mClick);
        btnDoLogin.setOnClickListener(mClick);
        ivAli.setOnClickListener(mClick);
        ivWechat.setOnClickListener(mClick);
        tvVerificationLogin.setOnClickListener(mClick);
        tvAgreement.setOnClickListener(mClick);
        tvPrivacy.setOnClickListener(mClick);

        // Stays disabled until the phone field has text; mTextWatcher re-enables it.
        btnDoLogin.setEnabled(false);
        etPhoneNumber.addTextChangedListener(mTextWatcher);
        etPassword.addTextChangedListener(mTextWatcher);

        tvPrivacy.setVisibility(View.VISIBLE);
        tvTips2.setVisibility(View.VISIBLE);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("用户登录");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText("注册");
        tvAction.setOnClickListener(mClick);
    }

    private void doLogin() {
        // Repeats the same clearing as initView for a stored session without a mobile number
        // before trying a new login.
        if (isLogin() && getMobile() == null) {
            /**
             * 清除本地数据
             */
            UserInfoDBHelper db = new UserInfoDBHelper();
            db.deleteAll();
            db.closeDB();

            /**
             * 删除 推送别名
             */
            JPushInterface.deleteAlias(getApplicationContext(), 1);

            /**
             * 清除myCard 信息
             */
            APP.getInstance().setMyCard(null);
        }
        String phone = etPhoneNumber.getText().toString();
        String password = etPassword.getText().toString();

        //验证手机号
        if (!StringCheck.isMobileNO(phone)) {
            ToastMaster.show("请输入正确的手机号码");
            return;
        }
        //验证密码
        if (!StringCheck.isPassword(password)) {
            ToastMaster.show("密码格式为：6-11位数字、字母、符号");
            return;
        }

        showProgress("登录中...");
        hideKeyboard();
        // The request runs on the io scheduler and the result is observed on the main thread, so
        // the callbacks can update views.
        ServiceClient.getService()
                .doLogin(phone, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        UserInfo data = result.getResult();
                        if (data != null) {
                            // Copies isPosting into canRelease before the user is stored locally.
                            data.setCanRelease(data.isPosting());
                            updateLocalUserInfo(data);
                            // toMain only leaves the screen if isLogin() now reports true, so the
                            // user has to be stored before this call.
                            toMain(null);
                        } else {
                            // A missing result goes through onError, which shows a toast and hides
                            // the progress.
                            onError("UserInfo is null");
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

    private void doAliLogin() {
        showProgress("登录中...");
        // Progress stays up until mAliResult reports back; success goes to toMain, and error only
        // hides the progress.
        AliApiHelper.get().setOnResult(mAliResult).doAliLogin(this);
    }

    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            toMain(null);
        }

        @Override
        public void onError() {
            hideProgress();
        }

    };

    private void doWechatLogin() {
        showProgress("登录中...");
        // The outcome arrives later as a WechatEvent on EventBus, and toMain hides the progress
        // then.
        WXApiHelper.get().doWxLogin();
    }

    //登录成功处理
    @Subscribe
    public void toMain(WechatEvent event) {
        // Runs for direct calls with null and for WechatEvent posts; the event is not read. When
        // logged in, main opens and, with no mobile number, the phone binding screen is pushed
        // above it; if not logged in, only the progress is hidden.
        hideProgress();
        if (isLogin()) {
            MainActivity.show(this);
            if (TextUtils.isEmpty(getMobile())) {
                BindingPhoneActivity.show(this);
            }
            finish();
        }
    }

    private View.OnClickListener mClick = v -> {
        // Shared by the toolbar and every link on the form; a click from any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_toolbar_action:
                RegisterActivity.show(this);
                break;
            case R.id.tv_retrieve_password:
                RetrievePasswordActivity.show(this);
                break;
            case R.id.btn_do_login:
                doLogin();
                break;
            case R.id.iv_ali:
                doAliLogin();
                break;
            case R.id.iv_wechat:
                doWechatLogin();
                break;
            case R.id.tv_verification_login:
                VerificationLoginActivity.show(this);
                break;
            case R.id.tv_agreement:
                getUserRule();
                break;
            case R.id.tv_privacy:
                gotoQQPrivacy();
                break;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields use this watcher, but only the phone field's emptiness decides the
            // button; the password is checked in doLogin.
            String phone = etPhoneNumber.getText().toString();
            btnDoLogin.setEnabled(!TextUtils.isEmpty(phone));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks matter because initView can return before the fields are found, when a
        // stored login skips the form.
        if (null != etPhoneNumber)
            etPhoneNumber.removeTextChangedListener(mTextWatcher);
        if (null != etPassword)
            etPassword.removeTextChangedListener(mTextWatcher);
        EventBus.getDefault().unregister(this);
    }

    private void getUserRule() {
        // Cached content is shown without a new request; otherwise it is fetched with the "RULE"
        // key and cached in onSuccess.
        if (mContentData != null) {
            String content = mContentData.getContent();
            WebActivity.show(this, "用户协议", content);
            return;
        }
        showProgress("加载中...");
        ServiceClient.getService()
                .getContentData("RULE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ContentDataInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ContentDataInfo> result) {
                        mContentData = result.getResult();
                        if (mContentData != null) {
                            String content = mContentData.getContent();
                            WebActivity.show(LoginActivity.this, "用户协议", content);
                        } else {
                            // A missing result goes through onError for a toast.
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

    private void gotoQQPrivacy() {
        // Opens a fixed privacy page address in WebActivity.
        String url = "http://app.example:8888/elbevan/privacy.html";
        WebActivity.show(this, "隐私政策", url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exits only on a second back press within 2000 ms. Example: a press at 0 shows the toast;
        // a press at 1500 ms finishes; a press at 2500 ms shows the toast again and restarts the
        // window. Returning true consumes the key, while the toolbar back icon calls onBackPressed
        // directly and skips this check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出运动词", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
