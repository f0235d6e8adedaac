/*
 * Runs the sign-up screen. It checks a phone number locally, asks the server for a verification
 * code, and then confirms the code with the server. On success it hands the number and code to
 * SetPasswordActivity with the flag true. One click listener routes each tappable view to its
 * handler, and one text watcher gates the next button. Requests run on the io scheduler and return
 * on the main thread, with a progress dialog shown until each one settles. The Ali and WeChat
 * logins both end in toMain: Ali by a direct call, WeChat through an EventBus event, which is why
 * the screen registers in initData and unregisters in onDestroy.
 */
package com.elbevan.app.ui.main;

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
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.StringCheck;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterActivity extends BaseActivity {

    /**
     * Starts the screen with an explicit intent that carries no extras, so the form always opens
     * empty.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Length of the resend lockout in seconds, and also the number of ticks the countdown emits.
     */
    private static final int COUNT_DOWN_TIME = 60;
    /**
     * Kept so onDestroy can stop a countdown that is still running; it is set in onSubscribe and
     * replaced by each new countdown.
     */
    private Disposable mCountDownDisposable;
    private EditText etPhoneNumber;
    private EditText etCheckCode;
    private Button btnToNext;
    private TextView tvGetCheckCode;
    private TextView tvAgreement;
    private TextView tvTips2;
    private TextView tvPrivacy;
    private ImageView ivAli;
    private ImageView ivWechat;

    /**
     * One listener serves every clickable view and dispatches on the view id; any id not listed
     * here is ignored.
     */
    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_privacy://隐私政策
                gotoQQPrivacy();
                break;
            case R.id.tv_get_check_code:
                getChcekCode();
                break;
            case R.id.tv_agreement:// 注册协议
                getUserRule();
                break;
            case R.id.btn_to_next:// 下一步
                doCheckCode();
                break;
            case R.id.iv_ali:
                doAliLogin();
                break;
            case R.id.iv_wechat:
                doWechatLogin();
                break;
        }
    };

    /**
     * Shared by both input fields, but it reads only the phone field, so the next button is
     * enabled as soon as a phone number exists, whatever the code field holds; the full checks
     * happen in doCheckCode.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String contact = etPhoneNumber.getText().toString();
            btnToNext.setEnabled(!TextUtils.isEmpty(contact));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        tvGetCheckCode = (TextView) findViewById(R.id.tv_get_check_code);
        etCheckCode = (EditText) findViewById(R.id.et_check_code);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        tvTips2 = (TextView) findViewById(R.id.tv_agreement_tips2);
        btnToNext = (Button) findViewById(R.id.btn_to_next);
        ivAli = (ImageView) findViewById(R.id.iv_ali);
        ivWechat = (ImageView) findViewById(R.id.iv_wechat);
        tvGetCheckCode.setOnClickListener(mClick);
        tvAgreement.setOnClickListener(mClick);
        tvPrivacy.setOnClickListener(mClick);
        btnToNext.setOnClickListener(mClick);
        ivAli.setOnClickListener(mClick);
        ivWechat.setOnClickListener(mClick);
        // Starts disabled because the watcher fires only on a change and the phone field begins
        // empty.
        btnToNext.setEnabled(false);
        etPhoneNumber.addTextChangedListener(mTextWatcher);
        etCheckCode.addTextChangedListener(mTextWatcher);
        tvPrivacy.setVisibility(View.VISIBLE);
        tvTips2.setVisibility(View.VISIBLE);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("用户注册");
    }

    /**
     * Disables the resend link, then ticks once a second from 0 to 59, with the first tick at
     * once. Each tick shows COUNT_DOWN_TIME - tick - 1, so the label runs 59, 58 ... 0; on
     * completion the label is restored and the link is enabled again.
     */
    private void doCountDown() {
        tvGetCheckCode.setEnabled(false);
        Observable.intervalRange(0, COUNT_DOWN_TIME, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored before the first tick, so the countdown can be disposed even if
                        // the screen closes within the first second.
                        mCountDownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        String text = "重新获取(" + (int) (COUNT_DOWN_TIME - aLong - 1) + ")";
                        tvGetCheckCode.setText(text);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        tvGetCheckCode.setEnabled(true);
                        tvGetCheckCode.setText("获取验证码");
                    }
                });
    }

    /**
     * Checks the number locally before any request, then asks the server to send a code. The
     * countdown starts only after the server accepts, so a failed request leaves the link usable
     * for another try.
     */
    private void getChcekCode() {
        String contact = etPhoneNumber.getText().toString();
        if (!StringCheck.isMobileNO(contact)) {
            ToastMaster.show("请填写业主手机号码");
            return;
        }
        showProgress("获取中...");
        ServiceClient.getService().getRegisterCheckCode(contact, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        String msg = result.getMessage();
                        // A non-empty server message replaces the default confirmation.
                        ToastMaster.show(TextUtils.isEmpty(msg) ? "验证码已发送" : msg);
                        doCountDown();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Validates the number and the code, then verifies them with the server. Both values are
     * captured as locals, so SetPasswordActivity receives exactly the pair that was checked, even
     * if the fields change while the request runs.
     */
    private void doCheckCode() {
        String phoneNumber = etPhoneNumber.getText().toString();
        String checkCode = etCheckCode.getText().toString();
        if (!StringCheck.isMobileNO(phoneNumber)) {
            ToastMaster.show("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            ToastMaster.show("请输入验证码");
            return;
        }
        hideKeyboard();
        showProgress("提交中...");
        ServiceClient.getService().doCheckCode(phoneNumber, checkCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        // true is the value passed on the sign-up path; RetrievePasswordActivity
                        // passes false to the same screen.
                        SetPasswordActivity.show(RegisterActivity.this, phoneNumber, checkCode, true);
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Only the progress dialog is shown here: success goes to toMain, and failure hides the
     * dialog, both through mAliResult.
     */
    private void doAliLogin() {
        showProgress("登录中...");
        AliApiHelper.get().setOnResult(mAliResult).doAliLogin(this);
    }

    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            // null stands in for the WeChat event argument, which toMain does not read.
            toMain(null);
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    /**
     * Nothing is returned here; the result comes back as a WechatEvent delivered to toMain, so the
     * progress dialog stays up until that event arrives.
     */
    private void doWechatLogin() {
        showProgress("登录中...");
        WXApiHelper.get().doWxLogin();
    }

    /**
     * Cached agreement content; once it is loaded, later taps open it without a request.
     */
    private ContentDataInfo mContentData;

    /**
     * Opens the agreement from the cache, or fetches it by the RULE key. A null result is routed
     * through onError so the user sees a toast, and the cache stays null so the next tap fetches
     * again.
     */
    private void getUserRule() {
        if (mContentData != null) {
            WebActivity.show(this, "用户协议", mContentData.getContent());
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
                            final String html = mContentData.getContent();
                            WebActivity.show(RegisterActivity.this, "用户协议", html);
                        } else {
                            onError("ContentDataInfo is null");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Serves both as the EventBus handler for WechatEvent and as a direct call from the Ali
     * callback with null. With no thread mode given, EventBus calls it on the posting thread. When
     * logged in, it opens the main screen and, if no mobile is stored, the phone-binding screen on
     * top of it. finishAffinity then closes this screen and the ones beneath it, leaving the newly
     * started screens.
     */
    @Subscribe()
    public void toMain(WechatEvent r) {
        hideProgress();
        if (isLogin()) {
            MainActivity.show(RegisterActivity.this);
            if (TextUtils.isEmpty(getMobile())) {
                BindingPhoneActivity.show(this);
            }
            finishAffinity();
        }
    }

    /**
     * Releases the text watchers, the EventBus registration made in initData, and any running
     * countdown, so no countdown tick updates views after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        etPhoneNumber.removeTextChangedListener(mTextWatcher);
        etCheckCode.removeTextChangedListener(mTextWatcher);
        EventBus.getDefault().unregister(this);
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }
    }

    /**
     * Opens a fixed privacy-policy page in WebActivity; no request is made here.
     */
    private void gotoQQPrivacy() {
        final String url = "http://app-host.example:8888/app/privacy.html";
        WebActivity.show(this, "隐私政策", url);
    }
}
