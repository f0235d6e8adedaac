/*
 * Shows an order confirmation screen for a course plan passed in the launching Intent. The user
 * picks a head count, a payment type and optionally an experience card, then submits the order and
 * the chosen payment is carried out. initData reads the plan and registers with EventBus, initView
 * fills the views, sets the count to one and loads usable cards, and one shared click listener
 * routes the taps. Count, total, pay-type code and selected card are shared fields that addNumber,
 * the pay-type listener, onActivityResult and doPay read or rewrite.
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
import com.elbevan.app.model.OrderCardInfo;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalTrainerCourseOrderConfirmationActivity extends BaseActivity {

    /**
     * Intent extra key under which show() stores the Parcelable course plan and initData reads it
     * back.
     */
    private static final String KEY_COURSE_INFO = "key_course_info";
    /**
     * Request code that ties the card picker's result to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_CARD = 100;

    private TextView tvCourseName, tvDatetime, tvAddress, tvNumber, tvPrice, tvPayType, tvPay, tvCard, tvTotalPrice;
    private ImageView ivPlus, ivReduce;

    private Group mCardGroup;

    private CoursePlanInfo mCoursePlanInfo;
    private int mNumber;
    private float mPrice;
    private float mTotalPrice;
    /**
     * Pay-type code sent with the order; codes "1" to "5" map to the labels in setPayType and to
     * the branches in doPay's success handler, and "1" matches the default label set in initView.
     */
    private String mPayType = "1";

    /**
     * Upper bound for the head count, taken from the plan's remaining count in initView.
     */
    private int mMaxNumber;//最大购买人数

    /**
     * Null means balance and points have not been loaded yet, so a tap on the pay type fetches
     * them before opening the dialog.
     */
    private Float mBalance = null;
    private Float mIntegral = null;

    private SelectPayTypeDialog mPayTypeDialog;

    /**
     * Only cards that passed canUse for this course and unit price; handed to the card picker.
     */
    private ArrayList<OrderCardInfo> mCardList;
    /**
     * Card returned by the picker, or null; its id goes into the order and choosing any pay type
     * clears it.
     */
    private OrderCardInfo mSelectCard;

    /**
     * Hint text for the card row, set after the card list loads and restored when a pay type is
     * chosen.
     */
    private String mCardTips;

    /**
     * Entry point for other screens; the plan must be Parcelable so it can travel as an Intent
     * extra.
     */
    public static void show(Activity activity, CoursePlanInfo info) {
        final Intent intent = new Intent();
        intent.setClass(activity, PersonalTrainerCourseOrderConfirmationActivity.class);
        intent.putExtra(KEY_COURSE_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();

        mCoursePlanInfo = getIntent().getParcelableExtra(KEY_COURSE_INFO);

        mCardList = new ArrayList<>();

        // Needed so doAfterPay receives the WeChat payment result; undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_trainer_course_order_confirmation;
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
        tvCard = findViewById(R.id.tv_card);
        tvTotalPrice = findViewById(R.id.tv_total_price);

        // With no plan in the Intent no listeners are attached and no cards are loaded, so the
        // screen stays inert.
        if (mCoursePlanInfo != null) {
            String name = mCoursePlanInfo.getCourseName();
            String address = mCoursePlanInfo.getAddress();
            String date = mCoursePlanInfo.getDateAndTimeInterval();
            String price = mCoursePlanInfo.getPriceWithUnitText();

            // The card group starts hidden; the card row text and click are set later by
            // getCardList.
            mCardGroup.setVisibility(View.GONE);

            mPrice = mCoursePlanInfo.getUnitPrice();
            mMaxNumber = mCoursePlanInfo.getRemainCount();

            tvCourseName.setText(name);
            tvAddress.setText(address);
            tvDatetime.setText(date);
            tvPrice.setText(price);

            tvPayType.setText("微信支付");

            ivPlus.setOnClickListener(mClick);
            ivReduce.setOnClickListener(mClick);
            tvPayType.setOnClickListener(mClick);
            tvPay.setOnClickListener(mClick);

            // mNumber starts at 0, so adding 1 sets the count to 1 and also computes and shows the
            // first total.
            addNumber(1);

            getCardList();
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("订单确认");
    }

    /**
     * One listener for every clickable view, dispatched by view id; tv_card only gets it when at
     * least one usable card exists.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.iv_plus:
                    addNumber(1);
                    break;

                case R.id.iv_reduce:
                    addNumber(-1);
                    break;

                case R.id.tv_card:
                    SelectExperienceCardListActivity.show(
                            PersonalTrainerCourseOrderConfirmationActivity.this,
                            REQUEST_CODE_SELECT_CARD,
                            mCardList);
                    break;

                case R.id.tv_pay_type:
                    // Balance and points are fetched on the first tap only; if the points request
                    // did not store a value, mIntegral stays null and the next tap fetches again.
                    if (mBalance == null || mIntegral == null) {
                        getUserIntegral();
                    } else {
                        showSelectPayTypeDialog();
                    }
                    break;

                case R.id.tv_pay:
                    doPay();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Adds a delta to the head count, clamps it to the range 1 to mMaxNumber, updates the buttons
     * and recomputes the total as count times unit price. For example with price 99.0, max 3 and
     * count 2, adding 1 gives 3, disables plus and shows a total of 297.0; a delta of 0 just
     * refreshes the total and buttons. If mMaxNumber is 0 the upper clamp runs last, so the count
     * ends at 0.
     */
    private void addNumber(int number) {
        mNumber += number;
        if (mNumber < 1) {
            mNumber = 1;
        }

        if (mNumber > mMaxNumber) {
            mNumber = mMaxNumber;
        }

        // Buttons are enabled only when a further step stays inside the range, so the user cannot
        // push against a limit.
        ivReduce.setEnabled(mNumber > 1);
        ivPlus.setEnabled(mNumber < mMaxNumber);

        mTotalPrice = mNumber * mPrice;

        String totalPrice = StringUtils.getRmbWithUnit(mTotalPrice);

        tvNumber.setText(String.valueOf(mNumber));
        tvTotalPrice.setText(totalPrice);
    }

    /**
     * Only updates the label; codes outside "1" to "5" leave the current text unchanged.
     */
    private void setPayType() {
        switch (mPayType) {
            case "1": //微信支付
                tvPayType.setText("微信支付");
                break;

            case "2": //支付宝支付
                tvPayType.setText("支付宝支付");
                break;

            case "3": //体验卡
                tvPayType.setText("体验卡支付");
                break;

            case "4": //余额支付
                tvPayType.setText("余额支付");
                break;

            case "5": //积分支付
                tvPayType.setText("积分支付");
                break;

            default:
                break;
        }
    }

    /**
     * A pay type chosen in the dialog replaces any selected card: the card is dropped, the hint
     * text returns and addNumber(0) recomputes the full price and re-enables the count buttons
     * that card selection had disabled.
     */
    private SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = new SelectPayTypeDialog.OnPayTypeListener() {
        @Override
        public void onPayTypeSelect(String payType) {
            mPayType = payType;
            setPayType();

            mSelectCard = null;

            tvCard.setText(mCardTips);

            addNumber(0);
        }
    };

    /**
     * The dialog is built once, so it keeps the balance and points values present at its first
     * creation; later fetches do not update an existing dialog.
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

    private void getUserOtherInfo() {
        showProgress("加载中...");

        String token = getAccessToken();
        String uid = getLocalUserId();

        ServiceClient.getService().getUserOtherInfo(token, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo info = result.getResult();
                        if (info != null) {
                            mBalance = info.getCoin();
                            showSelectPayTypeDialog();

                            hideProgress();
                        } else {
                            onError("OtherUserInfo is null");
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

    /**
     * Chains two requests: the points request runs first and its result feeds mIntegral, then the
     * balance request always follows, whatever the first returned. Only the balance response
     * reaches the observer, which stores the coin value and opens the pay-type dialog.
     */
    private void getUserIntegral() {
        showProgress("加载中...");

        String token = getAccessToken();
        String uid = getLocalUserId();

        ServiceClient.getService().getUserIntegral(token, uid)
                .concatMap((Function<ServiceResult<UserIntegralInfo>,
                        ObservableSource<ServiceResult<OtherUserInfo>>>) integralResult -> {

                    // Points are kept only for a response code of 200 with a non-null result;
                    // otherwise mIntegral stays null.
                    if (integralResult.getCode() == 200) {
                        UserIntegralInfo info = integralResult.getResult();
                        if (info != null) {
                            mIntegral = info.getIntegral();
                        }
                    }

                    return ServiceClient.getService().getUserOtherInfo(token, uid);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo info = result.getResult();
                        if (info != null) {
                            mBalance = info.getCoin();
                            showSelectPayTypeDialog();

                            hideProgress();
                        } else {
                            // Routes a missing body through the same toast and progress-hiding
                            // path as a request failure.
                            onError("OtherUserInfo is null");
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

    /**
     * Alipay outcome: on success the user is taken to the card list and this screen closes; on
     * failure only the progress indicator is removed.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            MyCardListActivity.show(PersonalTrainerCourseOrderConfirmationActivity.this);
            finish();
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    /**
     * The signed payment string comes from the order response and is passed unchanged to the
     * Alipay helper, which reports back through mAliResult.
     */
    private void doAlipay(PayOrderInfo orderInfo) {
        String payInfo = orderInfo.getAlipayPaymentInfo();
        AliApiHelper.get()
                .setOnResult(mAliResult)
                .doAliPay(this, payInfo);
    }

    /**
     * Submits the order with the current count, total and pay type, then finishes payment
     * according to mPayType. The progress indicator stays up through WeChat and Alipay payment
     * until their result callbacks hide it.
     */
    private void doPay() {
        showProgress("提交中...");

        String token = getAccessToken();
        String uid = getLocalUserId();
        String courseId = mCoursePlanInfo.getId();
        String couserName = mCoursePlanInfo.getCourseName();
        // Unit price, head count and total go to the service as strings; the total is sent both as
        // the order total and as the amount to pay.
        String price = String.valueOf(mCoursePlanInfo.getUnitPrice());
        String total = String.valueOf(mNumber);
        String totalPrice = String.valueOf(mTotalPrice);
        String totalPay = String.valueOf(mTotalPrice);

        // An empty card id is sent when no card is selected.
        String cardId = mSelectCard != null ? mSelectCard.getId() : "";

        ServiceClient.getService().doSubmitOrder(token, uid, "0",
                courseId, couserName, price, total, totalPrice, totalPay, mPayType, cardId,
                "", "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo orderInfo = result.getResult();
                        if (orderInfo != null) {
                            if ("1".equals(mPayType)) { //微信支付
                                PayInfo payInfo = orderInfo.getWechatPaymentInfo();
                                if (payInfo != null) {
                                    // The WeChat result does not come back here; it arrives later
                                    // as a WechatEvent handled by doAfterPay.
                                    WXApiHelper.get().doWxPay(payInfo);
                                } else {
                                    onError("PayInfo is null");
                                }
                            } else if ("2".equals(mPayType)) { //支付宝支付
                                doAlipay(orderInfo);
                            } else if ("3".equals(mPayType)
                                    || "4".equals(mPayType)
                                    || "5".equals(mPayType)) {
                                hideProgress();

                                MyCardListActivity.show(PersonalTrainerCourseOrderConfirmationActivity.this);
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
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Loads the user's cards and keeps only those canUse accepts for this course id and unit
     * price. The hint text and whether the card row is clickable depend on how many remain: none,
     * one, or several.
     */
    private void getCardList() {
        showProgress("加载中...");

        String token = getAccessToken();
        String uid = getLocalUserId();

        ServiceClient.getService().getMyCardList(token, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<OrderCardInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<OrderCardInfo>> result) {
                        List<OrderCardInfo> cards = result.getResult();

                        // Cleared first so a repeated load does not keep cards from an earlier
                        // response.
                        mCardList.clear();
                        if (cards != null && !cards.isEmpty()) {
                            String id = mCoursePlanInfo.getCourseId();
                            for (OrderCardInfo card : cards) {
                                if (card.canUse(id, mCoursePlanInfo.getUnitPrice())) {
                                    mCardList.add(card);
                                }
                            }
                        }

                        if (mCardList.isEmpty()) {
                            mCardTips = "暂无可用体验卡";
                            // With no usable cards the row gets no listener, so tapping it does
                            // nothing.
                            tvCard.setOnClickListener(null);
                        } else {
                            if (mCardList.size() == 1) {
                                mCardTips = "您有一张体验卡未选择";
                                tvCard.setOnClickListener(mClick);
                            } else {
                                mCardTips = "您有多张可用的体验卡";
                                tvCard.setOnClickListener(mClick);
                            }
                        }

                        tvCard.setText(mCardTips);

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
     * Handles the card picker result: the chosen card fixes the count at one, zeroes the shown
     * total and switches the pay type to card payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_SELECT_CARD == requestCode) {
                if (data != null) {
                    OrderCardInfo info = data.getParcelableExtra("key_return_data");
                    if (info != null) {
                        mSelectCard = info;

                        String name = mSelectCard.getCard().getTitle();
                        tvCard.setText(name);

                        // Resetting to 0 before adding 1 forces the count to exactly 1 whatever it
                        // was before, while still applying the max clamp.
                        mNumber = 0;
                        addNumber(1);

                        // Set after addNumber, which would otherwise re-enable them; while a card
                        // is selected the count cannot change.
                        ivPlus.setEnabled(false);
                        ivReduce.setEnabled(false);

                        // Overrides the total addNumber just computed, so the order is submitted
                        // with a total of 0 when paying by card.
                        mTotalPrice = 0;
                        String totalPrice = StringUtils.getRmbWithUnit(mTotalPrice);
                        tvTotalPrice.setText(totalPrice);

                        mPayType = "3";
                        setPayType();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the WeChat payment result posted on the EventBus; progress is hidden either way,
     * and only a successful payment opens the card list and closes this screen.
     */
    @Subscribe
    public void doAfterPay(WechatEvent event) {
        hideProgress();

        if (event != null && event.isPaySuccess()) {
            MyCardListActivity.show(PersonalTrainerCourseOrderConfirmationActivity.this);
            finish();
        }
    }
}
