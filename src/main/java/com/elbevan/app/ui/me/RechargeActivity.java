/*
 * Lets the user enter a recharge amount, pick a payment method and submit a recharge order.
 * initView shows a formatted total that updates as the amount is typed, and it fetches a tips line
 * from the server. doRecharge checks the amount, asks the server for an order and then branches on
 * mPayType. WeChat hands off to WXApiHelper and learns the result later through a WechatEvent on
 * EventBus, which is registered in initData and unregistered in onDestroy. Alipay runs through
 * AliApiHelper with a listener, and types 3 and 4 go straight to the card list. Only a successful
 * WeChat payment returns RESULT_OK to the caller.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.model.RechargeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.SelectPayTypeDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 充值页面
 */

public class RechargeActivity extends BaseActivity {
    private TextView tvTips;//tips
    private EditText etAmount;//充值金额
    private TextView tvPayType;//支付方式

    private TextView tvDoRecharge;//充值按钮
    private TextView tvTotalPrice;//合计价格

    /**
     * Payment code sent to the server and used to branch on the order reply; setPayType maps "1"
     * to "4" to their labels, and initView sets the WeChat label to match this default.
     */
    private String mPayType = "1";//默认微信支付

    private SelectPayTypeDialog mPayTypeDialog;

    /**
     * Started for a result; RESULT_OK is set only in doAfterPay after a successful WeChat payment.
     */
    public static void show(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, RechargeActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered before any order can be placed so the WeChat result event is not missed;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        etAmount = findViewById(R.id.et_amount);
        tvPayType = findViewById(R.id.tv_pay_type);
        tvTips = findViewById(R.id.tv_tips);
        tvDoRecharge = findViewById(R.id.tv_do_recharge);

        tvTotalPrice = findViewById(R.id.tv_total_price);

        tvPayType.setText("微信支付");//默认微信支付

        // The watcher is attached before the text is cleared, so setText("") fires onTextChanged
        // and the total shows the zero amount right away.
        etAmount.addTextChangedListener(mTextWathcer);
        etAmount.setText("");

        tvPayType.setOnClickListener(mClick);
        tvDoRecharge.setOnClickListener(mClick);

        // Runs after the views are bound because its success callback writes into tvTips.
        getRechargeInfo();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("充值");
    }

    private final View.OnClickListener mClick = (view) -> {
        int id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_back://返回
                onBackPressed();
                break;
            case R.id.tv_pay_type://选择支付方式
                showSelectPayTypeDialog();
                break;
            case R.id.tv_do_recharge://确认充值
                doRecharge();
                break;
        }
    };

    //设置支付方式
    private void setPayType() {
        // An unrecognised code leaves the label unchanged.
        switch (mPayType) {
            case "1"://微信支付
                tvPayType.setText("微信支付");
                break;
            case "2"://支付宝支付
                tvPayType.setText("支付宝支付");
                break;
            case "3"://体验卡支付
                tvPayType.setText("体验卡支付");
                break;
            case "4"://余额支付
                tvPayType.setText("余额支付");
                break;
        }
    }

    //底部弹框: 支付方式
    private void showSelectPayTypeDialog() {
        // The dialog is created once, on first use, and then reused, so the listener and the
        // no-balance setting are applied only once.
        if (mPayTypeDialog == null) {
            mPayTypeDialog = new SelectPayTypeDialog(this);
            mPayTypeDialog.setPayTypeSelect(mPayTypeClick);
            mPayTypeDialog.haveBalance(false);//不能用余额
        }
        mPayTypeDialog.show();
    }

    //支付方式选中
    private final SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = (payType -> {
        // The chosen code is stored here and read again only when an order is submitted and when
        // its reply arrives.
        mPayType = payType;
        setPayType();
    });

    private final TextWatcher mTextWathcer = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input is formatted as "0"; otherwise the raw text, such as "12.5", goes to the
            // formatter unparsed.
            String total = TextUtils.isEmpty(s) ? "0" : s.toString();
            String format = StringUtils.getRmbWithUnit(total);
            tvTotalPrice.setText(format);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //获取充值设置
    private void getRechargeInfo() {
        showProgress("加载中...");
        String token = getAccessToken();
        ServiceClient.getService()
                .getRechargeInfo(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<RechargeInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<RechargeInfo> result) {
                        RechargeInfo info = result.getResult();
                        if (info != null) {
                            String title = info.getTitle();
                            tvTips.setText(title);
                            hideProgress();
                        } else {
                            // A reply without a result is sent through this observer's onError,
                            // which shows the message and hides the progress; on success the
                            // progress is hidden only when a result is present.
                            onError("RechargeInfo is null");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }

    //确认充值
    private void doRecharge() {
        String money = etAmount.getText().toString();
        boolean isEmpty = TextUtils.isEmpty(money);
        boolean isZero;
        try {
            // "" counts as empty; "0" or "-3" counts as not positive; "abc" makes parseFloat throw
            // and is also rejected; "12.5" passes.
            isZero = !isEmpty && Float.parseFloat(money) <= 0;
        } catch (NumberFormatException e) {
            //无法解析的金额按无效处理
            isZero = true;
        }
        if (isEmpty || isZero) {
            ToastMaster.show("请输入充值金额");
            return;
        }

        showProgress("加载中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        // The amount is sent as the typed string, not as the parsed float.
        String amount = money;
        String type = mPayType;
        ServiceClient.getService()
                .doRecharge(token, userId, amount, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo payOrderInfo = result.getResult();
                        if (payOrderInfo != null) {
                            // For WeChat and Alipay the progress stays up after this reply; it is
                            // hidden later by doAfterPay or by the Alipay listener.
                            if ("1".equals(mPayType)) {//微信支付
                                PayInfo payInfo = payOrderInfo.getWechatPaymentInfo();
                                if (payInfo != null) {
                                    WXApiHelper.get().doWxPay(payInfo);
                                } else {
                                    onError("PayInfo is null");
                                }
                            } else if ("2".equals(mPayType)) {//支付宝
                                doAlipay(payOrderInfo);
                            } else if ("3".equals(mPayType) ||//体验卡
                                    "4".equals(mPayType)) {//余额支付
                                hideProgress();
                                // These types need no outside payment step, so the screen opens
                                // the card list and closes without setting a result.
                                MyCardListActivity.show(RechargeActivity.this);
                                finish();
                            } else {//其他暂不支持的支付方式
                                ToastMaster.show("暂不支持该支付方式");
                                hideProgress();
                            }
                        } else {
                            onError("PayOrderInfo is null");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }

    /**
     * The Alipay listener only hides the progress on either outcome; it sets no result and does
     * not close this screen.
     */
    private void doAlipay(PayOrderInfo payOrderInfo) {
        String aliPaymentInfo = payOrderInfo.getAlipayPaymentInfo();
        AliApiHelper.get()
                .setOnResult(mAliResult)
                .doAliPay(this, aliPaymentInfo);
    }

    //支付宝支付结果监听
    private final AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    @Override
    protected void onDestroy() {
        // The watcher is removed and the EventBus subscription dropped before the superclass
        // teardown, so no late event reaches this destroyed screen.
        etAmount.removeTextChangedListener(mTextWathcer);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void doAfterPay(WechatEvent wechatEvent) {
        hideProgress();
        if (wechatEvent != null) {
            if (wechatEvent.isPaySuccess()) {
                ToastMaster.show("充值成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_recharge;
    }
}
