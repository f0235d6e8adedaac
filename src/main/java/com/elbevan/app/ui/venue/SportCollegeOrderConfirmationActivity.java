/*
 * Shows an order confirmation screen for the course plan passed in the launching intent, lets the
 * user pick a quantity capped by the remaining places and a payment method, then submits the
 * order. Every quantity change goes through addNumber, which clamps the count and recomputes the
 * total that doPay later sends. Tapping the pay type either reuses cached balance and integral
 * values or fetches them before opening the selection dialog. WeChat results come back as an
 * EventBus WechatEvent, Alipay results through mAliResult, and the other pay types go straight to
 * the card list, so EventBus registration in initData must stay paired with unregistering in
 * onDestroy.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.OtherUserInfo;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.SelectPayTypeDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SportCollegeOrderConfirmationActivity extends BaseActivity {

    /**
     * Extra key for the Parcelable CoursePlanInfo; show writes it and initData reads it back.
     */
    private static final String KEY_COURSE_INFO = "key_course_info";

    private ImageView ivPlus;
    private ImageView ivReduce;
    private Group mCardGroup;
    private TextView tvAddress;
    private TextView tvCourseName;
    private TextView tvDatetime;
    private TextView tvNumber;
    private TextView tvPay;
    private TextView tvPayType;
    private TextView tvPrice;
    private TextView tvTotalPrice;

    /**
     * Starts at 0 and becomes 1 only through the addNumber(1) call at the end of initView.
     */
    private int mNumber;
    private int mMaxNumber;
    private float mPrice;
    private float mTotalPrice;
    /**
     * Compared as a string in setPayType, in doPay's success branches and when sent to
     * doSubmitOrder.
     */
    private String mPayType = "1"; // 1微信 2支付宝 3体验卡 4余额 5积分

    /**
     * Null means not fetched yet; the pay-type click uses both being non-null to skip the network
     * calls.
     */
    private Float mBalance = null;
    private Float mIntegral = null;
    private SelectPayTypeDialog mPayTypeDialog;
    private CoursePlanInfo mCoursePlanInfo;

    public static void show(Activity context, CoursePlanInfo courseInfo) {
        Intent intent = new Intent();
        intent.setClass(context, SportCollegeOrderConfirmationActivity.class);
        intent.putExtra(KEY_COURSE_INFO, courseInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {

        return R.layout.activity_sport_college_order_confirmation;
    }

    @Override
    protected void initData() {
        super.initData();
        // Can be null when the extra is missing, in which case initView binds no data and attaches
        // no click listeners.
        mCoursePlanInfo = getIntent().getParcelableExtra(KEY_COURSE_INFO);
        // Needed so doAfterPay receives the WechatEvent posted after a WeChat payment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        tvCourseName = findViewById(R.id.tv_course_name);
        tvDatetime = findViewById(R.id.tv_datetime);
        tvAddress = findViewById(R.id.tv_address);

        ivPlus = findViewById(R.id.iv_plus);
        tvNumber = findViewById(R.id.tv_number);
        ivReduce = findViewById(R.id.iv_reduce);

        tvPrice = findViewById(R.id.tv_price);
        tvPayType = findViewById(R.id.tv_pay_type);
        tvPay = findViewById(R.id.tv_pay);

        mCardGroup = findViewById(R.id.cardGroup);
        tvTotalPrice = findViewById(R.id.tv_total_price);

        mCardGroup.setVisibility(View.VISIBLE);

        if (mCoursePlanInfo != null) {
            String courseName = mCoursePlanInfo.getCourseName();
            String address = mCoursePlanInfo.getAddress();
            String dateTime = mCoursePlanInfo.getTrainingAndCollegeDate();
            String price = mCoursePlanInfo.getPriceWithUnitText();
            mPrice = mCoursePlanInfo.getUnitPrice();
            mMaxNumber = mCoursePlanInfo.getRemainCount();

            tvCourseName.setText(courseName);
            tvAddress.setText(address);
            tvDatetime.setText(dateTime);

            tvPrice.setText(price);
            tvPayType.setText("微信支付");

            ivPlus.setOnClickListener(mClick);
            ivReduce.setOnClickListener(mClick);
            tvPayType.setOnClickListener(mClick);
            tvPay.setOnClickListener(mClick);

            // Moves the count from 0 to 1 and fills in the first total; if getRemainCount is 0,
            // the upper clamp brings it back to 0 and disables both buttons.
            addNumber(1);
        }
    }

    private void initToolbar() {
        ImageView back = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        back.setOnClickListener(mClick);
        tvTitle.setText("订单确认");
    }

    /**
     * Applies the lower bound before the upper one, so when mMaxNumber is below 1 the upper bound
     * wins. Example: price 25.5, count 2 plus 1 gives 3 (if at most the maximum) and a total of
     * 76.5, formatted by StringUtils.getRmbWithUnit.
     */
    private void addNumber(int i) {
        mNumber += i;

        if (mNumber < 1) {
            mNumber = 1;
        }

        if (mNumber > mMaxNumber) {
            mNumber = mMaxNumber;
        }

        // Disabling at the bounds keeps taps from reaching addNumber with a count it would only
        // clamp back.
        ivReduce.setEnabled(mNumber > 1);
        ivPlus.setEnabled(mNumber < mMaxNumber);

        mTotalPrice = mPrice * mNumber;
        String price = StringUtils.getRmbWithUnit(mTotalPrice);

        tvNumber.setText(String.valueOf(mNumber));
        tvTotalPrice.setText(price);
    }

    /**
     * Maps the pay-type code to its label; an unknown code leaves the previous label in place.
     */
    private void setPayType() {

        switch (mPayType) {
            case "1":
                tvPayType.setText("微信支付");
                break;
            case "2":
                tvPayType.setText("支付宝支付");
                break;
            case "3":
                tvPayType.setText("体验卡支付");
                break;
            case "4":
                tvPayType.setText("余额支付");
                break;
            case "5":
                tvPayType.setText("积分支付");
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built only on the first call, so it keeps the balance and integral passed at
     * that moment; later fetches do not update it.
     */
    private void showSelectPayTypeDialog() {

        if (mPayTypeDialog == null) {
            mPayTypeDialog = new SelectPayTypeDialog(this);
            mPayTypeDialog.setPayTypeSelect(mPayTypeClick);
            mPayTypeDialog.setBalance(mBalance);
            mPayTypeDialog.setIntegral(mIntegral);
        }

        mPayTypeDialog.show();
    }

    /**
     * Loads the user's coin balance, then opens the dialog; progress is hidden on both the success
     * and error paths.
     */
    private void getUserOtherInfo() {
        showProgress("加载中...");

        String accessToken = getAccessToken();
        String userId = getLocalUserId();

        ServiceClient.getService().getUserOtherInfo(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {

                        OtherUserInfo userInfo = result.getResult();
                        if (userInfo != null) {
                            mBalance = userInfo.getCoin();
                            showSelectPayTypeDialog();
                            hideProgress();
                        } else {
                            // Sends a missing result through the same error handler, so the toast
                            // shows and the progress is hidden.
                            onError("OtherUserInfo is null");
                        }
                    }

                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        ToastMaster.show(e);
                        hideProgress();
                    }
                });
    }

    /**
     * Fetches the integral, then the user's other info in sequence, and opens the dialog once the
     * second call succeeds.
     */
    private void getUserIntegral() {
        showProgress("加载中...");

        final String token = getAccessToken();
        final String userId = getLocalUserId();

        ServiceClient.getService().getUserIntegral(token, userId)
                .concatMap(new Function<ServiceResult<UserIntegralInfo>, ObservableSource<ServiceResult<OtherUserInfo>>>() {
                    @Override
                    public ObservableSource<ServiceResult<OtherUserInfo>> apply(ServiceResult<UserIntegralInfo> result) throws Exception {
                        // The integral is stored only for code 200 with a non-null result, but the
                        // second request is made regardless; if mIntegral stays null, the next
                        // pay-type tap fetches both again.
                        if (result.getCode() == 200) {
                            UserIntegralInfo userInfo = result.getResult();
                            if (userInfo != null) {
                                mIntegral = userInfo.getIntegral();
                            }
                        }
                        return ServiceClient.getService().getUserOtherInfo(token, userId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {

                        OtherUserInfo userInfo = result.getResult();
                        if (userInfo != null) {
                            mBalance = userInfo.getCoin();
                            showSelectPayTypeDialog();
                            hideProgress();
                        } else {
                            onError("OtherUserInfo is null");
                        }
                    }

                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        ToastMaster.show(e);
                        hideProgress();
                    }
                });
    }

    /**
     * Passes the Alipay payment string to the helper; the outcome arrives on mAliResult.
     */
    private void doAlipay(PayOrderInfo orderInfo) {
        String payParam = orderInfo.getAlipayPaymentInfo();
        AliApiHelper.get().setOnResult(mAliResult).doAliPay(this, payParam);
    }

    private void doPay() {
        showProgress("提交中...");

        String token = getAccessToken();
        String userId = getLocalUserId();
        // This argument is always "3"; the user's selection travels separately as mPayType later
        // in the argument list.
        String payType = "3";
        String courseId = mCoursePlanInfo.getId();
        String courseName = mCoursePlanInfo.getCourseName();
        String price = String.valueOf(mCoursePlanInfo.getUnitPrice());
        String number = String.valueOf(mNumber);
        // Both amounts are the float total as text, e.g. 76.5 becomes "76.5".
        String amount = String.valueOf(mTotalPrice);
        String totalAmount = String.valueOf(mTotalPrice);
        String name = "";
        String phone = "";
        String cardNumber = "";
        String playTime = "";
        String remark = "";

        ServiceClient.getService().doSubmitOrder(token, userId, payType, courseId, courseName,
                price, number, amount, totalAmount, mPayType, name, phone, cardNumber, playTime, remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo orderInfo = result.getResult();
                        if (orderInfo != null) {

                            // For WeChat the progress stays visible until doAfterPay hides it.
                            if ("1".equals(mPayType)) {
                                PayInfo payInfo = orderInfo.getWechatPaymentInfo();
                                if (payInfo != null) {
                                    WXApiHelper.get().doWxPay(payInfo);
                                } else {
                                    onError("PayInfo is null");
                                }
                            } else if ("2".equals(mPayType)) {
                                doAlipay(orderInfo);
                            } else if ("3".equals(mPayType) || "4".equals(mPayType) || "5".equals(mPayType)) {
                                hideProgress();
                                MyCardListActivity.show(SportCollegeOrderConfirmationActivity.this);
                                finish();
                            } else {
                                ToastMaster.show("暂不支持该支付方式");
                                hideProgress();
                            }

                        } else {
                            onError("PayOrderInfo is null");
                        }
                    }

                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        ToastMaster.show(e);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the progress for any WechatEvent, but leaves the screen only when the payment
     * succeeded.
     */
    @Subscribe
    public void doAfterPay(WechatEvent event) {
        hideProgress();

        if (event != null && event.isPaySuccess()) {
            MyCardListActivity.show(this);
            finish();
        }
    }

    //====================================================================================================

    private View.OnClickListener mClick = v -> {

        switch (v.getId()) {
            default:
                break;

            case R.id.iv_toolbar_back:
                onBackPressed();
                break;

            case R.id.iv_plus:
                addNumber(1);
                break;
            case R.id.iv_reduce:
                addNumber(-1);
                break;

            case R.id.tv_pay_type:
                // Both cached values must exist; otherwise getUserIntegral fetches them before the
                // dialog opens.
                if (mBalance != null && mIntegral != null) {
                    showSelectPayTypeDialog();
                } else {
                    getUserIntegral();
                }
                break;

            case R.id.tv_pay:
                // Only reachable when mCoursePlanInfo was non-null, since the listener is attached
                // only in that case in initView.
                doPay();
                break;
        }
    };

    /**
     * After a selection, updates the label and calls addNumber(0) to recompute the total without
     * changing the count.
     */
    private SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = payType -> {
        mPayType = payType;
        setPayType();
        addNumber(0);
    };

    /**
     * Success opens the card list and closes this screen; an error only hides the progress,
     * leaving the user here to try again.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            MyCardListActivity.show(SportCollegeOrderConfirmationActivity.this);
            SportCollegeOrderConfirmationActivity.this.finish();
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };
}
