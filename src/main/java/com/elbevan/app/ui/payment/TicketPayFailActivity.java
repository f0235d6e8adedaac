/*
 * Lets the user pay for a ticket with WeChat, Alipay or account balance, and then sends them to a
 * success or failure screen. show() puts a TicketpaymentInfo into the Intent, and initData reads
 * it back and registers with EventBus before initView fills the views, wires one shared click
 * listener and fetches the user's balance. Tapping pay calls orderTicket, which sends the chosen
 * pay type to the server. A balance payment is settled by the server's reply, while the other two
 * hand the returned payload to the WeChat or Alipay helper. WeChat results come back as a
 * WechatEvent and Alipay results through mAliResult, and every outcome ends in payResult.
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
import com.elbevan.app.event.RefreshStoreCardList;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.OtherUserInfo;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportPaymentInfo;
import com.elbevan.app.model.SportSignUpInfo;
import com.elbevan.app.model.TicketpaymentInfo;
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

public class TicketPayFailActivity extends BaseActivity {

    /**
     * Extra key shared by show() and initData, so both sides must use this constant for the
     * payment info to survive the hop.
     */
    private static final String KEY_PAYMENT_INFO = "KEY_PAYMENT_INFO";

    /**
     * Starts this screen on top of the caller, carrying the ticket's payment info as a Parcelable
     * extra.
     */
    public static void show(Activity activity, TicketpaymentInfo paymentInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, TicketPayFailActivity.class);
        intent.putExtra(KEY_PAYMENT_INFO, paymentInfo);
        activity.startActivity(intent);
    }

    private TextView tvPrice;

    private LinearLayout llWechatPay;
    private ImageView ivWechatCheck;

    private LinearLayout llAlipay;
    private ImageView ivAlipayCheck;

    private RelativeLayout rlBalancePay;
    private ImageView ivIconBalance;
    private TextView tvTipBalance, tvBalance;
    private ImageView ivBalanceCheck;

    private TextView tvDateSportTip;

    private TextView tvPay;

    /**
     * Codes used throughout: 0 means WeChat, 1 Alipay, 2 balance. orderTicket branches on them and
     * passes them through SportSignUpInfo.payType, and the code assumes WeChat until a row is
     * tapped.
     */
    private int mPaytype = 0; //默认微信支付
    /**
     * Filled from the Intent in initData. Its balance is overwritten once getUserBalance succeeds,
     * so balance checks made before then use whatever the Intent carried.
     */
    private TicketpaymentInfo mPaymentInfo;

    /**
     * Receives the WeChat payment result posted on EventBus, which is delivered only while this
     * activity is registered (initData until onDestroy).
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
        mPaymentInfo = getIntent().getParcelableExtra(KEY_PAYMENT_INFO);

        // Registration happens before any payment can start, so a WechatEvent posted after a
        // WeChat payment reaches onWechatPay.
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

        llWechatPay.setOnClickListener(mClick);
        llAlipay.setOnClickListener(mClick);
        rlBalancePay.setOnClickListener(mClick);
        tvPay.setOnClickListener(mClick);

        // The price is shown at once, but the balance row and the free-ticket handling wait for
        // the network reply in getUserBalance.
        configPayData();
        getUserBalance(true);
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);

        tvTitle.setText("支付");
    }

    private void configPayData() {
        if (mPaymentInfo == null) {
            return;
        }

        float price = mPaymentInfo.getPrice();
        // The float is turned into text first, so a price of 12.5f reaches the formatter as
        // "12.5".
        tvPrice.setText(NumberFormatUtil.zeroFormat(String.valueOf(price), 0));
        tvDateSportTip.setVisibility(View.INVISIBLE);
    }

    private void configBalanceData() {
        if (mPaymentInfo == null) {
            return;
        }
        float price = mPaymentInfo.getPrice();
        float balance = mPaymentInfo.getBalance();
        // With price 30 and balance 20 the row says the balance is insufficient. With price 20 and
        // balance 20 it shows the balance, and float concatenation prints it as "20.0".
        if (price > balance) {
            tvBalance.setText("当前可用余额不足");
        } else {
            tvBalance.setText("当前可用余额：" + balance + "元");
        }

        // Runs only after the balance is known, so a free ticket is switched to balance pay with a
        // real balance in place.
        checkFreeSport();
    }

    /**
     * Asks the server for the user's coin count and stores it as the payment info's balance, then
     * refreshes the balance row. On error the server message is toasted and the balance stays as
     * it came in the Intent.
     */
    private void getUserBalance(boolean showLoading) {
        hideKeyboard();

        if (showLoading) {
            showProgress("加载中...");
        }
        String accessToken = getAccessToken();
        String user_id = getLocalUserId();
        ServiceClient.getService()
                .getUserOtherInfo(accessToken, user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> parseNetworkResponse) {
                        hideProgress();
                        OtherUserInfo userInfo = parseNetworkResponse.getResult();
                        mPaymentInfo.setBalance(userInfo.getCoin());
                        configBalanceData();
                    }

                    @Override
                    public void onError(String error_msg) {
                        super.onError(error_msg);
                        hideProgress();
                        ToastMaster.show(error_msg);
                    }
                });
    }

    private void orderTicket(boolean showLoading) {
        hideKeyboard();

        if (showLoading) {
            showProgress("加载中...");
        }

        // Only the text before the first space is sent. For a date followed by a time, only the
        // date part goes to the server; a string of only spaces gives an empty array, and then an
        // empty string is sent.
        String str = mPaymentInfo.getDate();
        String[] strs = str.split(" ");
        String tmp = "";
        if (strs.length > 0) {
            tmp = strs[0];
        }

        String accessToken = getAccessToken();
        // The last three arguments are left null for ticket orders.
        ServiceClient.getService()
                .orderTicket(accessToken,
                        mPaymentInfo.getId(),
                        tmp,
                        SportSignUpInfo.payType(mPaytype),
                        null,
                        null,
                        null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportPaymentInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<SportPaymentInfo> parseNetworkResponse) {
                        hideProgress();

                        SportPaymentInfo paymentInfo = parseNetworkResponse.getResult();

                        // For balance pay the server's reply alone decides success, and no payment
                        // SDK is involved.
                        if (mPaytype == 2) { //余额支付
                            payResult(paymentInfo.isPaySuccess());
                        } else if (mPaytype == 0) { //微信
                            PayInfo payInfo = paymentInfo.getWechatPaymentInfo();
                            if (payInfo != null) {
                                // The outcome arrives later as a WechatEvent handled by
                                // onWechatPay.
                                WXApiHelper.get().doWxPay(payInfo);
                            } else {
                                // This calls this observer's own onError, so a missing WeChat
                                // payload is toasted like a request failure.
                                onError("PayInfo is null");
                            }
                        } else if (mPaytype == 1) { //支付宝
                            String data = paymentInfo.getAlipayPaymentInfo();
                            // The result listener is set again before every Alipay payment, so the
                            // callback always reaches this activity's mAliResult.
                            AliApiHelper.get()
                                    .setOnResult(mAliResult)
                                    .doAliPay(TicketPayFailActivity.this, data);
                        }
                    }

                    @Override
                    public void onError(String error_msg) {
                        super.onError(error_msg);
                        hideProgress();
                        ToastMaster.show(error_msg);
                    }
                });

    }

    /**
     * One listener serves the back arrow, the three pay-method rows and the pay button, telling
     * them apart by view id.
     */
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.ll_wechat_pay:
                // Each row shows its own check mark and hides the other two, so exactly one mark
                // matches mPaytype.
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
            case R.id.tv_pay:
                // The balance check applies only to balance pay. With price 50 and balance 30 a
                // toast is shown and no order is sent, while WeChat and Alipay skip the check.
                if (mPaytype == 2) { //余额支付
                    float price = mPaymentInfo.getPrice();
                    float balance = mPaymentInfo.getBalance();
                    if (balance < price) {
                        ToastMaster.show("当前余额不足，请选择其它支付方式");
                        return;
                    }
                }
                orderTicket(true);
                break;
        }
    };

    /**
     * Maps the Alipay SDK's callbacks onto payResult, so Alipay ends the same way as the other two
     * methods.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            payResult(true);
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
            payResult(false);
        }
    };

    /**
     * For a price of exactly 0 the WeChat and Alipay rows are hidden and a tap on the balance row
     * is simulated. This sets mPaytype to 2 and shows its check mark, and since any balance of 0
     * or more passes the pay-button check, the order goes straight through.
     */
    private void checkFreeSport() {
        float price = mPaymentInfo.getPrice();
        if (price == 0) {
            llAlipay.setVisibility(View.GONE);
            llWechatPay.setVisibility(View.GONE);
            rlBalancePay.callOnClick();
        }
    }

    /**
     * On success it opens the success screen, posts RefreshStoreCardList so other screens can
     * reload, and closes this one. On failure it opens the failure screen but stays open, so the
     * user can come back and try another method.
     */
    private void payResult(boolean paySuccess) {
        if (paySuccess) {
            SportPaySuccessActivity.show(TicketPayFailActivity.this, mPaymentInfo);
            EventBus.getDefault().post(new RefreshStoreCardList());
            finish();
        } else {
            SportPayFailActivity.show(TicketPayFailActivity.this, mPaymentInfo);
        }
    }


}
