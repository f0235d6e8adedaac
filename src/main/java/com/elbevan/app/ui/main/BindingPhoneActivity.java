/*
 * Binds a phone number to the account, or replaces the current one. The user enters a number,
 * requests a verification code and then submits the number with the code. show(activity,
 * requestCode, phone) opens the screen for a result and shows the current number. show(activity)
 * opens it with no number and no result. A successful code request starts a 60-second countdown
 * that keeps the get-code button disabled; its Disposable is stored so onDestroy can stop it. A
 * successful bind wipes the locally stored user data, saves the returned UserInfo, sets RESULT_OK
 * and closes the screen.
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

import cn.jpush.android.api.JPushInterface;

import com.elbevan.app.R;
import com.elbevan.app.app.APP;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.db.UserInfoDBHelper;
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
 * 绑定手机
 */

public class BindingPhoneActivity extends BaseActivity {

    private TextView tvPhoneNumber;
    private EditText etPhoneNumber;
    private TextView tvGetCheckCode;
    private EditText etCheckCode;
    private Button btnConfirm;

    private static final String KEY_IS_FROM_SETTING = "key_is_from_setting";
    private static final String KEY_PHONE_NUMBER = "key_phone_number";
    /**
     * Countdown length in seconds, which is also the number of ticks emitted.
     */
    private static final int COUNT_DOWN_TIME = 60;

    /** 是否来自设置页 */
    private boolean mIsFromSetting;
    /** 手机号码 */
    private String mPhoneNumber;
    /** 倒计时订阅 */
    private Disposable mCountDownDisposable;

    /**
     * Opens the screen for a result, so the RESULT_OK set after binding reaches the caller;
     * phoneNumber switches the texts to replace mode.
     */
    public static void show(Activity activity, int requestCode, String phoneNumber) {
        Intent intent = new Intent();
        intent.setClass(activity, BindingPhoneActivity.class);
        intent.putExtra(KEY_IS_FROM_SETTING, true);
        intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses startActivity with no request code, so the RESULT_OK set after binding is not delivered
     * to any caller.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BindingPhoneActivity.class);
        intent.putExtra(KEY_IS_FROM_SETTING, false);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_binding_phone;
    }

    @Override
    protected void initData() {
        super.initData();
        // Defaults to false when the extra is absent.
        mIsFromSetting = getIntent().getBooleanExtra(KEY_IS_FROM_SETTING, false);
        mPhoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        tvGetCheckCode = findViewById(R.id.tv_get_check_code);
        etCheckCode = findViewById(R.id.et_check_code);
        btnConfirm = findViewById(R.id.btn_confirm);
        etPhoneNumber.addTextChangedListener(mTextWatcher);
        tvGetCheckCode.setOnClickListener(mClick);
        btnConfirm.setOnClickListener(mClick);

        // An empty or missing number selects the texts for binding a new number; otherwise the
        // texts for replacing one are shown.
        boolean hasPhoneNumber = !TextUtils.isEmpty(mPhoneNumber);
        String tempStr = "当前手机号：";
        tempStr += mPhoneNumber;
        // The label is built even when mPhoneNumber is null, but in that case it is hidden on the
        // next line.
        tvPhoneNumber.setText(tempStr);
        tvPhoneNumber.setVisibility(hasPhoneNumber ? View.VISIBLE : View.GONE);
        etPhoneNumber.setHint(hasPhoneNumber
                ? "请输入新的手机号码"
                : "请输入手机号码");
        btnConfirm.setText(hasPhoneNumber ? "更换手机" : "确定");
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("绑定手机");
        // The skip action is hidden, but its click listener is still set and routes to
        // onBackPressed.
        tvAction.setVisibility(View.GONE);
        tvAction.setText("跳过");
        tvAction.setOnClickListener(mClick);
    }

    private void doCountDown() {
        // Disabled before subscribing, so repeated taps cannot start a second countdown.
        tvGetCheckCode.setEnabled(false);
        // Emits 0 to 59, the first value at once and then one per second, and then completes.
        Observable.intervalRange(0, COUNT_DOWN_TIME, 0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can stop the ticks before they touch views of a
                        // destroyed screen.
                        mCountDownDisposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        // Turns the tick into seconds left: value 0 shows 59 and value 59 shows 0,
                        // after which onComplete restores the button.
                        int count = COUNT_DOWN_TIME - value.intValue() - 1;
                        String tempStr = "重新获取";
                        tempStr += "(";
                        tempStr += count;
                        tempStr += ")";
                        tvGetCheckCode.setText(tempStr);
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {
                        tvGetCheckCode.setEnabled(true);
                        tvGetCheckCode.setText("获取验证码");
                    }
                });
    }

    private void getChcekCode() {
        String phoneNumber = etPhoneNumber.getText().toString();
        // The number is checked locally, so an invalid one never shows the progress dialog or
        // reaches the server.
        if (!StringCheck.isMobileNO(phoneNumber)) {
            ToastMaster.show("请输入正确的手机号码");
            return;
        }
        showProgress("获取中...");
        ServiceClient.getService().getRegisterCheckCode(phoneNumber, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        String tempMsg = result.getMessage();
                        // Falls back to a default confirmation when the server sends no message.
                        if (TextUtils.isEmpty(tempMsg)) {
                            tempMsg = "验证码已发送";
                        }
                        ToastMaster.show(tempMsg);
                        // The countdown starts only after the server accepts the request, so a
                        // failed request leaves the button enabled.
                        doCountDown();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    private void doBinding() {
        String phoneNumber = etPhoneNumber.getText().toString();
        String checkCode = etCheckCode.getText().toString();
        // Both inputs are checked before any request; the code is only required to be non-empty.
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
        String token = getAccessToken();
        ServiceClient.getService().doBindingPhone(token, phoneNumber, checkCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        UserInfo userInfo = result.getResult();
                        if (null != userInfo) {
                            UserInfoDBHelper userInfoDBHelper = new UserInfoDBHelper();
                            // Existing local user records are deleted before updateLocalUserInfo
                            // stores the new one, so the fresh record is not removed.
                            userInfoDBHelper.deleteAll();
                            userInfoDBHelper.closeDB();
                            // 清除推送别名
                            JPushInterface.deleteAlias(getApplicationContext(), 1);
                            APP.getInstance().setMyCard(null);
                            // The release permission is copied from the returned posting flag
                            // before saving.
                            userInfo.setCanRelease(userInfo.isPosting());
                            updateLocalUserInfo(userInfo);
                        } else {
                            // A null result is reported through onError, and the lines after this
                            // branch still run, so the screen sets RESULT_OK and closes in both
                            // cases.
                            onError("UserInfo is null");
                        }
                        setResult(RESULT_OK);
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }

    private View.OnClickListener mClick = view -> {
        int id = view.getId();
        // Back and the hidden skip action both simply leave the screen.
        if ((id == R.id.iv_toolbar_back) || (id == R.id.tv_toolbar_action)) {
            onBackPressed();
        } else if (id == R.id.tv_get_check_code) {
            getChcekCode();
        } else if (id == R.id.btn_confirm) {
            doBinding();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String number = etPhoneNumber.getText().toString();
            btnConfirm.setEnabled(!TextUtils.isEmpty(number));
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        etPhoneNumber.removeTextChangedListener(mTextWatcher);
        // Null when no code was ever requested, since the Disposable is only set once a countdown
        // starts.
        if (mCountDownDisposable != null) {
            mCountDownDisposable.dispose();
        }
    }

}
