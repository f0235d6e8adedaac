/*
 * Lets the user pay for a sport sign-up with WeChat Pay, Alipay or account balance, then opens a
 * success or failure screen. show() puts a SportSignUpInfo into the intent, initData reads it back
 * and registers for EventBus events, and initView binds the views, shows the price and fetches the
 * user's balance. The balance reply is stored on mSignUpInfo and drives the balance label and the
 * free-sport handling. The pay button sends either the date-sport or the team-sport sign-up
 * request, and its reply is handled according to mPaytype: a balance payment reports its result
 * directly, WeChat parameters go to WXApiHelper (whose result comes back as a WechatEvent), and
 * the Alipay string goes to AliApiHelper (whose result comes back through mAliResult). Every path
 * ends in payResult.
 */
package com.elbevan.app.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshSportDetailtEvent;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.OtherUserInfo;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportPaymentInfo;
import com.elbevan.app.model.SportSignUpInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SportPayActivity extends BaseActivity {

    private static final String KEY_SPORT_SIGNUP = "KEY_SPORT_SIGNUP";

    private TextView tvPrice;
    private LinearLayout llWechatPay;
    private ImageView ivWechatCheck;
    private LinearLayout llAlipay;
    private ImageView ivAlipayCheck;
    private RelativeLayout rlBalancePay;
    private ImageView ivIconBalance;
    private TextView tvTipBalance;
    private TextView tvBalance;
    private ImageView ivBalanceCheck;
    private TextView tvDateSportTip;
    private TextView tvPay;

    /**
     * Sign-up data from the intent, shared by the price display, the balance guard, both sign-up
     * requests and the result screens; its balance is overwritten by the server value in
     * getUserBalance. mPaytype, declared next, uses 0 for WeChat, 1 for Alipay and 2 for balance;
     * the click handler sets it and the sign-up callbacks read it.
     */
    private SportSignUpInfo mSignUpInfo;
    //支付类型
    private int mPaytype = 0;

    /**
     * Passes the sign-up info as a parcelable extra under KEY_SPORT_SIGNUP, which initData reads
     * back with the same key.
     */
    public static void show(Activity activity, SportSignUpInfo signUpInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, SportPayActivity.class);
        intent.putExtra(KEY_SPORT_SIGNUP, signUpInfo);
        activity.startActivity(intent);
    }

    /**
     * Alipay outcome handler, set on AliApiHelper each time an Alipay sign-up reply arrives; both
     * outcomes clear the progress dialog and go to payResult.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            SportPayActivity.this.payResult(true);
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
            SportPayActivity.this.payResult(false);
        }
    };

    /**
     * Shared click handler for the three payment rows, the toolbar back icon and the pay button; a
     * row click shows only that row's check mark and records the matching mPaytype.
     */
    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.ll_wechat_pay:
                ivWechatCheck.setVisibility(View.VISIBLE);
                ivAlipayCheck.setVisibility(View.INVISIBLE);
                ivBalanceCheck.setVisibility(View.INVISIBLE);
                mPaytype = 0;
                break;
            case R.id.ll_alipay:
                ivWechatCheck.setVisibility(View.INVISIBLE);
                ivAlipayCheck.setVisibility(View.VISIBLE);
                ivBalanceCheck.setVisibility(View.INVISIBLE);
                mPaytype = 1;
                break;
            case R.id.rl_balance_pay:
                ivWechatCheck.setVisibility(View.INVISIBLE);
                ivAlipayCheck.setVisibility(View.INVISIBLE);
                ivBalanceCheck.setVisibility(View.VISIBLE);
                mPaytype = 2;
                break;
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_pay:
                // Blocks a balance payment that cannot cover the price, for example a balance of
                // 30 against a price of 50, before any request is sent; the balance is the last
                // one fetched from the server, or the intent's value if that fetch has not
                // succeeded.
                if (mPaytype == 2 && mSignUpInfo.getBalance() < mSignUpInfo.getPrice()) {
                    ToastMaster.show("当前余额不足，请选择其它支付方式");
                    return;
                }
                // Date sports and team sports use different sign-up endpoints, and both are called
                // with the progress dialog on.
                if (mSignUpInfo.isDateSport()) {
                    signInDateSport(true);
                } else {
                    signInTeamSport(true);
                }
                break;
        }

    };

    /**
     * WeChat Pay reports back through this EventBus event rather than through a callback, so it
     * only arrives while the activity is registered (from initData until onDestroy).
     */
    @Subscribe
    public void onWechatPay(WechatEvent event) {
        hideProgress();
        payResult(event.isPaySuccess());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_pay;
    }

    @Override
    protected void initData() {
        super.initData();
        mSignUpInfo = getIntent().getParcelableExtra(KEY_SPORT_SIGNUP);
        // Registration must happen before any WeChat payment starts; it is undone in onDestroy so
        // events stop reaching a destroyed screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        tvPrice = (TextView) findViewById(R.id.tv_price);
        llWechatPay = (LinearLayout) findViewById(R.id.ll_wechat_pay);
        ivWechatCheck = (ImageView) findViewById(R.id.iv_wechat_check);
        llAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        ivAlipayCheck = (ImageView) findViewById(R.id.iv_alipay_check);
        rlBalancePay = (RelativeLayout) findViewById(R.id.rl_balance_pay);
        ivIconBalance = (ImageView) findViewById(R.id.iv_icon_balance);
        tvTipBalance = (TextView) findViewById(R.id.tv_tip_balance);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        ivBalanceCheck = (ImageView) findViewById(R.id.iv_balance_check);
        tvDateSportTip = (TextView) findViewById(R.id.tv_date_sport_tip);
        tvPay = (TextView) findViewById(R.id.tv_pay);

        //设置监听
        llWechatPay.setOnClickListener(mClick);
        llAlipay.setOnClickListener(mClick);
        rlBalancePay.setOnClickListener(mClick);
        tvPay.setOnClickListener(mClick);

        //初始化数据
        configPayData();

        //获取用户余额
        getUserBalance(true);
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("支付");

    }

    private void configPayData() {
        if (mSignUpInfo == null) {
            return;
        }
        float price = mSignUpInfo.getPrice();
        boolean isDateSport = mSignUpInfo.isDateSport();
        // INVISIBLE rather than GONE keeps the tip's space in the layout when the sport is not a
        // date sport.
        tvPrice.setText(NumberFormatUtil.zeroFormat(String.valueOf(price), 0));
        tvDateSportTip.setVisibility(isDateSport ? View.VISIBLE : View.INVISIBLE);
    }

    private void configBalanceData() {
        if (mSignUpInfo == null) {
            return;
        }
        float price = mSignUpInfo.getPrice();
        float balance = mSignUpInfo.getBalance();
        // A price of 50 with a balance of 30 shows the insufficient-balance text; with a price of
        // 30 and a balance of 30 the balance itself is shown, since only a strictly higher price
        // counts as insufficient.
        if (price > balance) {
            tvBalance.setText("当前可用余额不足");
        } else {
            tvBalance.setText("当前可用余额：" + balance + "元");
        }
        // The free-sport check runs here, so it only takes effect once the balance has loaded
        // successfully.
        checkFreeSport();
    }

    /**
     * 获取用户余额
     */
    private void getUserBalance(boolean showp) {
        hideKeyboard();
        if (showp) {
            showProgress("加载中...");
        }

        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService()
                .getUserOtherInfo(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        hideProgress();
                        OtherUserInfo info = result.getResult();
                        // Unlike configPayData, this does not check mSignUpInfo for null before
                        // writing the fetched coin value into it.
                        mSignUpInfo.setBalance(info.getCoin());
                        configBalanceData();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }

    /**
     * 报名相应的团队体育
     */
    private void signInTeamSport(boolean showp) {
        hideKeyboard();
        if (showp) {
            showProgress("加载中...");
        }

        String accessToken = getAccessToken();
        // The reply branches on the current mPaytype, which has to still match the pay type sent
        // with this request.
        ServiceClient.getService()
                .signUpTeamSport(accessToken, mSignUpInfo.getId(), SportSignUpInfo.payType(mPaytype))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportPaymentInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<SportPaymentInfo> result) {
                        hideProgress();
                        SportPaymentInfo info = result.getResult();
                        if (mPaytype == 2) {//余额支付
                            payResult(info.isPaySuccess());
                        } else if (mPaytype == 0) {//微信支付
                            PayInfo weChatData = info.getWechatPaymentInfo();
                            if (weChatData != null) {
                                WXApiHelper.get().doWxPay(weChatData);
                            } else {
                                // This calls the observer's own onError, so a missing WeChat
                                // payload is shown as a toast like any other request failure.
                                onError("PayInfo is null");
                            }
                        } else if (mPaytype == 1) {//支付宝支付
                            // The Alipay order string is passed through unchanged; the outcome
                            // arrives later through mAliResult, not in this callback.
                            String payInfo = info.getAlipayPaymentInfo();
                            AliApiHelper.get()
                                    .setOnResult(mAliResult)
                                    .doAliPay(SportPayActivity.this, payInfo);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }

    /**
     * 报名临时组队体育
     */
    private void signInDateSport(boolean showp) {
        hideKeyboard();
        if (showp) {
            showProgress("加载中...");
        }

        String accessToken = getAccessToken();
        // Same flow as the team-sport request, but this endpoint also takes the day from the
        // sign-up info.
        ServiceClient.getService()
                .signUpDateSport(accessToken, mSignUpInfo.getId(), SportSignUpInfo.payType(mPaytype), mSignUpInfo.getDay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportPaymentInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<SportPaymentInfo> result) {
                        hideProgress();
                        SportPaymentInfo info = result.getResult();
                        if (mPaytype == 2) {//余额支付
                            payResult(info.isPaySuccess());
                        } else if (mPaytype == 0) {//微信支付
                            PayInfo weChatData = info.getWechatPaymentInfo();
                            if (weChatData != null) {
                                WXApiHelper.get().doWxPay(weChatData);
                            } else {
                                onError("PayInfo is null");
                            }
                        } else if (mPaytype == 1) {//支付宝支付
                            String payInfo = info.getAlipayPaymentInfo();
                            AliApiHelper.get()
                                    .setOnResult(mAliResult)
                                    .doAliPay(SportPayActivity.this, payInfo);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }

    /**
     * 免费体育
     */
    private void checkFreeSport() {
        // For a price of 0 the WeChat and Alipay rows are hidden and a click on the balance row is
        // simulated, which sets mPaytype to 2; the balance guard then lets the payment through,
        // since a non-negative balance is not less than 0.
        if (mSignUpInfo.getPrice() == 0) {
            llAlipay.setVisibility(View.GONE);
            llWechatPay.setVisibility(View.GONE);
            rlBalancePay.callOnClick();
        }
    }

    /**
     * On success the detail screen is told to refresh through EventBus and this screen finishes,
     * so Back does not return to it. On failure it stays open under the failure screen, so the
     * user can pick another method and try again.
     */
    private void payResult(boolean result) {
        if (result) {
            SportPaySuccessActivity.show(this,mSignUpInfo);
            EventBus.getDefault().post(new RefreshSportDetailtEvent());
            finish();
        } else {
            SportPayFailActivity.show(this,mSignUpInfo);
        }
    }
}
