/*
 * Logs a user in with a phone number and an SMS code. Tapping the get-code link validates the
 * number and requests a code. On success it starts a countdown that keeps the link disabled until
 * the countdown completes, and onDestroy disposes that countdown. The confirm button is enabled
 * only while the phone field has text, and tapping it validates both fields before calling the SMS
 * login endpoint; a returned user is stored locally and the main screen opened.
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
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.StringCheck;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 验证码登录
 */
public class VerificationLoginActivity extends BaseActivity {

    /**
     * This is the countdown length in seconds.
     */
    private static final int COUNT_DOWN_TIME = 60;

    private EditText etPhoneNumber;
    private TextView tvGetCheckCode;
    private EditText etCheckCode;
    private Button btnConfirm;
    /**
     * Set in the countdown's onSubscribe so onDestroy can stop ticks from updating views after the
     * activity is gone; it is null until the first countdown starts, hence the check in onDestroy.
     */
    private Disposable mCountDownDisposable;

    //页面点击事件处理
    private View.OnClickListener mClick = view -> {
        // Shared by the toolbar back icon, the get-code link and the confirm button, and it
        // dispatches on the clicked view's id.
        switch (view.getId()) {
            case R.id.iv_toolbar_back: //返回
                onBackPressed();
                break;
            case R.id.tv_get_check_code: //获取验证码
                getChcekCode();
                break;
            case R.id.btn_confirm: //登录
                doLogin();
                break;
        }
    };

    /**
     * 文本改变监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The button tracks only whether the phone field is empty; the real format check is
            // left to doLogin, so, for example, "123" enables the button but is rejected on tap.
            String number = etPhoneNumber.getText().toString();
            btnConfirm.setEnabled(!TextUtils.isEmpty(number));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VerificationLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_verification_login;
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
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        tvGetCheckCode = (TextView) findViewById(R.id.tv_get_check_code);
        etCheckCode = (EditText) findViewById(R.id.et_check_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        // Only the phone field is watched, so the code field's content never changes the button
        // state.
        etPhoneNumber.addTextChangedListener(mTextWatcher);
        tvGetCheckCode.setOnClickListener(mClick);
        btnConfirm.setOnClickListener(mClick);
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("验证码登录");
    }

    @Override
    protected void onDestroy() {
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void getChcekCode() {
        String phone = etPhoneNumber.getText().toString();
        // The number is validated locally first, so a malformed number triggers no request and no
        // progress dialog.
        if (!StringCheck.isMobileNO(phone)) {
            ToastMaster.show("请输入正确的手机号码");
            return;
        }

        showProgress("获取中...");
        ServiceClient.getService().getRegisterCheckCode(phone, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // The server message is shown when present, and an empty or null message
                        // falls back to the default text.
                        String msg = serviceResult.getMessage();
                        ToastMaster.show(TextUtils.isEmpty(msg) ? "验证码已发送" : msg);
                        // The countdown starts only after a successful request, so a failed
                        // request leaves the link enabled for a retry.
                        doCountDown();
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

    /**
     * 验证码倒计时
     */
    private void doCountDown() {
        // Disabling the link first blocks further code requests while the countdown runs.
        tvGetCheckCode.setEnabled(false);
        // intervalRange emits the values 0 through COUNT_DOWN_TIME - 1. The first value comes
        // immediately and then one per second, and the sequence completes after the last one.
        Observable.intervalRange(0, COUNT_DOWN_TIME, 0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCountDownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Converts the tick index to seconds remaining: tick 0 shows 59, tick 10
                        // gives 60 - 10 - 1 = 49, and the last tick, 59, shows 0.
                        int position = (int) (COUNT_DOWN_TIME - aLong - 1);
                        String content = "重新获取(" + position + ")";
                        tvGetCheckCode.setText(content);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Completion after the last tick restores the link and its label.
                        // Disposing in onDestroy prevents this callback from running.
                        tvGetCheckCode.setEnabled(true);
                        tvGetCheckCode.setText("获取验证码");
                    }
                });
    }

    /**
     * 用户登录
     */
    private void doLogin() {
        String phone = etPhoneNumber.getText().toString();
        String code = etCheckCode.getText().toString();
        // The phone format is checked before the code, and the code only has to be non-empty;
        // whether it is correct is left to the login request.
        if (!StringCheck.isMobileNO(phone)) {
            ToastMaster.show("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastMaster.show("请输入验证码");
            return;
        }

        hideKeyboard();//隐藏键盘
        showProgress("提交中...");
        ServiceClient.getService().smsLogin(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        UserInfo userInfo = result.getResult();
                        if (userInfo != null) {
                            // The posting flag is copied into the release flag before
                            // updateLocalUserInfo, so the stored user carries both with the same
                            // value.
                            userInfo.setCanRelease(userInfo.isPosting());
                            updateLocalUserInfo(userInfo);
                            MainActivity.show(VerificationLoginActivity.this);
                            finish();
                        } else {
                            onError("UserInfo is null");
                        }

                        setResult(RESULT_OK);
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure the toast shows the message and only the progress view is
                        // hidden, so the user stays on this screen with both fields intact.
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }
}
