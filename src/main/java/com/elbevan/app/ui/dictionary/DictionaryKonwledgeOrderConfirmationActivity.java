/*
 * Shows an order summary for one dictionary knowledge item, lets the user choose how to pay,
 * submits the order and finishes with RESULT_OK once payment completes. The item arrives as a
 * Parcelable extra through show(), which starts the screen for a result. Choosing a payment method
 * first loads the user's integral and then the balance in one chained request, caches both in
 * fields, and opens a reusable dialog whose choice updates mPayType. Submitting sends mPayType
 * with the order. WeChat results come back as an EventBus WechatEvent and Alipay results through a
 * listener, while codes 3 to 5 finish straight after the order call.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.OtherUserInfo;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.SelectPayTypeDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DictionaryKonwledgeOrderConfirmationActivity extends BaseActivity {
    /**
     * Extra key shared by show() and initData(); its value must be a Parcelable
     * DictionaryKnowledgeInfo.
     */
    private static final String KEY_KNOWLEDGE_INFO = "key_knowledge_info";
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvPayType;
    private TextView tvPay;
    private TextView tvTotalPrice;

    private SelectPayTypeDialog mPayTypeDialog;
    /**
     * Payment code sent as purchaseMethod, and setPayType maps each code to its label. It starts
     * at "1", which matches the label that initView sets first.
     */
    private String mPayType = "1";
    private DictionaryKnowledgeInfo mKnowledgeInfo;
    /**
     * Boxed so that null can mean "not loaded yet"; the pay-type click checks both fields to
     * decide whether to call the server before opening the dialog.
     */
    private Float mBalance = null;
    private Float mIntegral = null;

    /**
     * Starts this screen for a result; the caller gets RESULT_OK only after one of the payment
     * paths completes successfully.
     */
    public static void show(Activity activity, int requestCode, DictionaryKnowledgeInfo knowledgeInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryKonwledgeOrderConfirmationActivity.class);
        intent.putExtra(KEY_KNOWLEDGE_INFO, knowledgeInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_konwledge_order_confirmation;
    }

    @Override
    protected void initData() {
        super.initData();
        // This is null when the extra is missing. In that case initView attaches no listeners to
        // the pay-type and pay views, so doPay can never run with a null item.
        mKnowledgeInfo = getIntent().getParcelableExtra(KEY_KNOWLEDGE_INFO);

        // Registered here and unregistered in onDestroy, so doAfterPay receives WeChat payment
        // results for as long as this screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        tvName = findViewById(R.id.tv_name);
        tvPrice = findViewById(R.id.tv_price);
        tvPayType = findViewById(R.id.tv_pay_type);
        tvPay = findViewById(R.id.tv_pay);
        tvTotalPrice = findViewById(R.id.tv_total_price);

        if (mKnowledgeInfo != null) {
            String name = mKnowledgeInfo.getName();
            String price = mKnowledgeInfo.getPriceText();

            tvName.setText(name);
            tvPrice.setText(price);
            // The total equals the item price because the order is always sent with a quantity of
            // 1.
            tvTotalPrice.setText(price);

            tvPayType.setText("微信支付");

            tvPayType.setOnClickListener(mClick);
            tvPay.setOnClickListener(mClick);
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);

        tvTitle.setText("订单确认");
    }

    private void setPayType() {
        // Codes outside 1 to 5 leave the label unchanged. Because a String switch calls hashCode,
        // mPayType must not be null here.
        switch (mPayType) {
            case "1": {
                tvPayType.setText("微信支付");
            } break;

            case "2": {
                tvPayType.setText("支付宝支付");
            } break;

            case "3": {
                tvPayType.setText("体验卡支付");
            } break;

            case "4": {
                tvPayType.setText("余额支付");
            } break;

            case "5": {
                tvPayType.setText("积分支付");
            } break;
        }
    }

    private void showSelectPayTypeDialog() {
        // The dialog is built once and then reused. Balance and integral are handed to it only
        // when it is created, so values loaded after that never reach it.
        if (mPayTypeDialog == null) {
            mPayTypeDialog = new SelectPayTypeDialog(this);
            mPayTypeDialog.setPayTypeSelect(mPayTypeClick);
            mPayTypeDialog.setBalance(mBalance);
            mPayTypeDialog.setIntegral(mIntegral);
        }

        mPayTypeDialog.show();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();

            if (vid == R.id.iv_toolbar_back) {
                onBackPressed();
            } else if (vid == R.id.tv_pay_type) {
                // The dialog opens directly only when both values are loaded; otherwise
                // getUserIntegral fetches them and opens it on success. If the integral could not
                // be read, mIntegral stays null and the next tap fetches again.
                if (mBalance != null && mIntegral != null) {
                    showSelectPayTypeDialog();
                } else {
                    getUserIntegral();
                }
            } else if (vid == R.id.tv_pay) {
                doPay();
            }
        }
    };

    /**
     * Called by the dialog with the chosen code. It only updates the field and the label; nothing
     * is sent until the pay button is tapped.
     */
    private SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = payType -> {
        mPayType = payType;
        setPayType();
    };

    /**
     * Loads only the balance and then opens the dialog, handling success and errors the same way
     * as the second stage of getUserIntegral.
     */
    private void getUserOtherInfo() {
        showProgress("加载中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().getUserOtherInfo(token, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo info = result.getResult();
                        if (info != null) {
                            mBalance = info.getCoin();
                            showSelectPayTypeDialog();

                            hideProgress();
                        } else {
                            // A missing payload goes through the same path as a network error, so
                            // the toast appears and the progress indicator is hidden.
                            onError("OtherUserInfo is null");
                        }
                    }
                });
    }

    private void getUserIntegral() {
        showProgress("加载中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().getUserIntegral(token, userId)
                .concatMap(new Function<ServiceResult<UserIntegralInfo>, ObservableSource<ServiceResult<OtherUserInfo>>>() {
                    @Override
                    public ObservableSource<ServiceResult<OtherUserInfo>> apply(ServiceResult<UserIntegralInfo> userIntegralInfoServiceResult) throws Exception {
                        if (userIntegralInfoServiceResult.getCode() == 200) {
                            UserIntegralInfo info = userIntegralInfoServiceResult.getResult();
                            if (info != null) {
                                // This runs on the io thread; the field is read later on the main
                                // thread by the click handler and the dialog.
                                mIntegral = info.getIntegral();
                            }
                        }

                        return ServiceClient.getService().getUserOtherInfo(token, userId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo info = result.getResult();
                        if (info != null) {
                            mBalance = info.getCoin();
                            // hideProgress runs after the dialog is shown, so the loading
                            // indicator covers the whole two-request chain.
                            showSelectPayTypeDialog();

                            hideProgress();
                        } else {
                            onError("OtherUserInfo is null");
                        }
                    }
                });
    }

    private void doAlipay(PayOrderInfo payOrderInfo) {
        // Passes the order string returned by the server to the helper. The outcome arrives
        // through mAliResult, and the progress indicator stays up until then.
        String alipayPaymentInfo = payOrderInfo.getAlipayPaymentInfo();
        AliApiHelper.get().setOnResult(mAliResult).doAliPay(this, alipayPaymentInfo);
    }

    private void doPay() {
        // For WeChat and Alipay the progress indicator stays up until doAfterPay or mAliResult
        // runs. Here it is hidden only on error, for codes 3 to 5, and for unhandled codes.
        showProgress("提交中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        // The goods type is fixed for this screen and the quantity is 1, so unitPrice and
        // totalPrice are both built from the same price by String.valueOf and end up as identical
        // text.
        String goodsType = "2";
        String goodsId = mKnowledgeInfo.getId();
        String goodsName = mKnowledgeInfo.getName();
        String unitPrice = String.valueOf(mKnowledgeInfo.getPrice());
        String amount = "1";
        String totalPrice = String.valueOf(mKnowledgeInfo.getPrice());
        String purchaseMethod = mPayType;
        // The team, activity, privilege, red-envelope and distribution ids are all sent as empty
        // strings.
        String teamId = "";
        String activityId = "";
        String privilegesId = "";
        String redEnvelopeId = "";
        String distributionId = "";
        ServiceClient.getService().doSubmitOrder(
                token,
                userId,
                goodsType,
                goodsId,
                goodsName,
                unitPrice,
                amount,
                totalPrice,
                totalPrice,
                purchaseMethod,
                teamId,
                activityId,
                privilegesId,
                redEnvelopeId,
                distributionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo info = result.getResult();
                        if (info != null) {

                            // Branches on the same code that was sent as purchaseMethod.
                            if ("1".equals(mPayType)) {
                                PayInfo payInfo = info.getWechatPaymentInfo();
                                if (payInfo != null) {
                                    // Hands off to WeChat; success is reported later as a
                                    // WechatEvent, which doAfterPay handles.
                                    WXApiHelper.get().doWxPay(payInfo);
                                } else {
                                    onError("PayInfo is null");
                                }
                            } else if ("2".equals(mPayType)) {
                                doAlipay(info);
                            } else if ("3".equals(mPayType)
                                    || "4".equals(mPayType)
                                    || "5".equals(mPayType)) {
                                // For codes 3, 4 and 5 a successful order call is treated as a
                                // completed payment, with no further client step.
                                hideProgress();

                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                // Reached only for a code not handled above, after the order call
                                // has already succeeded.
                                ToastMaster.show("暂不支持该支付方式");

                                hideProgress();
                            }
                        } else {
                            onError("PayOrderInfo is null");
                        }
                    }
                });
    }

    /**
     * On success the screen finishes with RESULT_OK. On failure only the progress indicator is
     * hidden, so the user stays here and can try again or pick another method.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            setResult(Activity.RESULT_OK);

            finish();

            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData; without it EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void doAfterPay(WechatEvent wechatEvent) {
        hideProgress();
        if (wechatEvent != null) {
            boolean isPaySuccess = wechatEvent.isPaySuccess();

            if (isPaySuccess) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
