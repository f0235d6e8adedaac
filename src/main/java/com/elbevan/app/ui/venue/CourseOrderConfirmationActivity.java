/*
 * Shows a course order confirmation screen for a CoursePlanInfo passed in the launch Intent, and
 * submits the order. The user picks a quantity between 1 and the remaining count, a pay type, and
 * optionally an experience card or VIP card. initData reads the extra and registers with EventBus,
 * and initView binds views, sets the quantity to 1 and loads the usable cards. The click listener,
 * the pay-type dialog callback and onActivityResult all rewrite the shared quantity, total, pay
 * type and selected-card fields, and doPay reads them when the order is submitted. WeChat results
 * arrive as WechatEvent and Alipay results through an AliApiHelper listener, while the other pay
 * types finish as soon as the submit succeeds; each success path opens MyCardListActivity, posts
 * RefreshCourseDetailEvent and finishes.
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
import com.elbevan.app.event.RefreshCourseDetailEvent;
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

/**
 * 课程购买页面.
 */
public class CourseOrderConfirmationActivity extends BaseActivity {

    /**
     * Intent extra key; show writes the Parcelable plan under it and initData reads it back.
     */
    private static final String KEY_COURSE_INFO = "key_course_info";

    /**
     * Request codes that tell the two card pickers apart in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_CARD = 100;
    private static final int REQUEST_CODE_SELECT_VIP_CARD = 200;

    private TextView tvCourseName;
    private TextView tvDatetime;
    private TextView tvAddress;
    private ImageView ivPlus;
    private TextView tvNumber;
    private ImageView ivReduce;
    private TextView tvPrice;
    private TextView tvPayType;
    private TextView tvPay;
    private Group mCardGroup;
    private TextView tvCard;
    private TextView tvTotalPrice;
    private TextView tvVipCardTips;
    private TextView tvVipCard;
    private View viewVipCardLine;
    private Group gpNumber;

    /**
     * Null when the Intent has no extra; initView then skips all setup, so the pay button never
     * gets a listener and doPay cannot run.
     */
    private CoursePlanInfo mCoursePlanInfo;

    /**
     * -------------------------------------------------------
     * 购买数量不能小于1个，不能大于剩余次数. 单价不可更改.
     */
    private float mPrice;
    /**
     * Recomputed by addNumber as mPrice * mNumber, and forced to 0 once a card is chosen in
     * onActivityResult.
     */
    private float mTotalPrice;
    /**
     * Starts at 0, so the first addNumber(1) in initView brings it to 1.
     */
    private int mNumber;
    /**
     * Remaining count from the plan. If it is 0, addNumber first clamps up to 1 and then down to
     * 0, leaving quantity 0, total 0 and both buttons disabled.
     */
    private int mMaxNumber;
    //-------------------------------------------------------

    /**
     * 支付方式：
     * 1 微信支付
     * 2 支付宝支付
     * 3 体验卡支付
     */
    private String mPayType = "1";
    /**
     * Created on the first show only, so the balance and integral it gets are the values at that
     * moment.
     */
    private SelectPayTypeDialog mPayTypeDialog;

    /**
     * 可使用的体验卡和vip卡列表.
     */
    /**
     * 体验卡列表
     */
    private ArrayList<OrderCardInfo> mCardList;
    /**
     * vip卡列表
     */
    private ArrayList<OrderCardInfo> mVipCardList;
    /**
     * Tip texts from resetCardTip/resetVipCardTip; they are written back to a card label when the
     * other card or a pay type is chosen instead.
     */
    private String mCardTips;
    private String mVipCardTips;
    /**
     * 选择的体验卡
     */
    private OrderCardInfo mSelectCard;
    /**
     * 选择的vip卡
     */
    private OrderCardInfo mSelectVipCard;

    /**
     * Both stay null until loaded. The pay-type tap fetches while either is null, so a failed
     * integral read makes the next tap fetch again.
     */
    private Float mBalance = null;
    private Float mIntegral = null;


    /**
     * Launcher; the plan travels as a Parcelable extra under KEY_COURSE_INFO.
     */
    public static void show(Activity activity, CoursePlanInfo coursePlanInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseOrderConfirmationActivity.class);
        intent.putExtra(KEY_COURSE_INFO, coursePlanInfo);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_course_order_confirmation;
    }

    @Override
    protected void initData() {
        super.initData();
        // May be null; initView checks this before touching any plan field.
        mCoursePlanInfo = getIntent().getParcelableExtra(KEY_COURSE_INFO);
        mCardList = new ArrayList<>();
        mVipCardList = new ArrayList<>();
        // Must stay paired with the unregister in onDestroy; the registration is what lets
        // doAfterPay receive the WeChat payment result.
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
        tvCard = findViewById(R.id.tv_card);
        tvTotalPrice = findViewById(R.id.tv_total_price);
        tvVipCardTips = findViewById(R.id.tv_vip_card_tips);
        tvVipCard = findViewById(R.id.tv_vip_card);
        viewVipCardLine = findViewById(R.id.view_vip_card_line);
        gpNumber = findViewById(R.id.gp_number);

        if (mCoursePlanInfo != null) {
            String courseName = mCoursePlanInfo.getCourseName();
            String address = mCoursePlanInfo.getAddress();
            String datetime = mCoursePlanInfo.getDateAndTimeInterval();
            String priceText = mCoursePlanInfo.getPriceWithUnitText();

            // A type 2 course hides the card row group and the quantity controls, so it is bought
            // at whatever quantity addNumber(1) sets below. The card list is still fetched.
            if (mCoursePlanInfo.getType() == 2) {
                mCardGroup.setVisibility(View.GONE);
                gpNumber.setVisibility(View.GONE);
            } else {
                mCardGroup.setVisibility(View.VISIBLE);
                gpNumber.setVisibility(View.VISIBLE);
            }
            // The unit price is read once and never changed; only the quantity and the total move.
            mPrice = mCoursePlanInfo.getUnitPrice();
            mMaxNumber = mCoursePlanInfo.getRemainCount();

            tvCourseName.setText(courseName);
            tvAddress.setText(address);
            tvDatetime.setText(datetime);
            tvPrice.setText(priceText);
            // Matches the default mPayType "1", so the label and the field agree before any
            // selection.
            tvPayType.setText("微信支付");

            // tv_card and tv_vip_card are not wired here; resetCardTip and resetVipCardTip attach
            // mClick only when usable cards exist.
            ivPlus.setOnClickListener(mClick);
            ivReduce.setOnClickListener(mClick);
            tvPayType.setOnClickListener(mClick);
            tvPay.setOnClickListener(mClick);

            // Moves the quantity from 0 to 1, within mMaxNumber, and draws the first total before
            // the card request returns.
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
     * One listener for every clickable view, dispatched by view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pay:
                    doPay();
                    break;

                case R.id.iv_plus:
                    addNumber(1);
                    break;

                case R.id.iv_reduce:
                    addNumber(-1);
                    break;

                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.tv_pay_type:
                    // 选择支付方式
                    if (mBalance == null || mIntegral == null) {
                        // First tap loads integral and balance, and getUserIntegral opens the
                        // dialog when both arrive; later taps open the cached dialog directly.
                        getUserIntegral();
                    } else {
                        showSelectPayTypeDialog();
                    }

                    break;

                case R.id.tv_card:
                    SelectExperienceCardListActivity.show(CourseOrderConfirmationActivity.this, REQUEST_CODE_SELECT_CARD,
                            mCardList);
                    break;

                case R.id.tv_vip_card:
                    SelectVipCardListActivity.show(CourseOrderConfirmationActivity.this, REQUEST_CODE_SELECT_VIP_CARD,
                            mVipCardList);
                    break;
            }
        }
    };

    /**
     * Dialog callback: puts both card labels back to their tip texts, switches the pay type and
     * drops the selected experience card. The mSelectVipCard field is left as it was.
     */
    private SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = new SelectPayTypeDialog.OnPayTypeListener() {
        @Override
        public void onPayTypeSelect(String payType) {
            tvCard.setText(mCardTips);
            tvVipCard.setText(mVipCardTips);
            mPayType = payType;
            setPayType();
            mSelectCard = null;
            // Recomputes without changing the count and re-enables +/- after a card locked them.
            // For example, at price 30 and quantity 1 with a card, the total goes from 0 back to
            // 30.
            addNumber(0);
        }
    };

    /**
     * 设置课程次数.
     */
    private void addNumber(int add) {
        // Clamps to [1, mMaxNumber] with the upper bound checked last. For example, quantity 3
        // with max 3 plus 1 gives 4, which is clamped back to 3 and disables plus.
        mNumber += add;
        if (mNumber < 1) {
            mNumber = 1;
        }
        if (mNumber > mMaxNumber) {
            mNumber = mMaxNumber;
        }

        // Buttons track the bounds, so reduce is off at 1 and plus is off at the remaining count.
        ivReduce.setEnabled(mNumber > 1);
        ivPlus.setEnabled(mNumber < mMaxNumber);

        // Float product. For example, price 25.5 at quantity 2 gives 51.0, formatted by
        // StringUtils for display.
        mTotalPrice = mPrice * mNumber;
        String priceText = StringUtils.getRmbWithUnit(mTotalPrice);

        tvNumber.setText(String.valueOf(mNumber));
        tvTotalPrice.setText(priceText);
    }

    private void setPayType() {
        // Maps the pay-type codes 1 to 6 to labels; any other code leaves the label as it was.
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
            case "6":
                tvPayType.setText("VIP卡支付");
                break;
        }
    }

    private void showSelectPayTypeDialog() {
        // Balance and integral reach the dialog only when it is built; values fetched later do not
        // update an existing dialog.
        if (mPayTypeDialog == null) {
            mPayTypeDialog = new SelectPayTypeDialog(this);
            mPayTypeDialog.setPayTypeSelect(mPayTypeClick);
            mPayTypeDialog.setBalance(mBalance);
            mPayTypeDialog.setIntegral(mIntegral);
        }
        mPayTypeDialog.show();
    }

    /**
     * 获取用户余额.
     */
    private void getUserOtherInfo() {
        // Loads only the balance, then opens the pay-type dialog; progress is hidden on both the
        // success and the error path.
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();

        ServiceClient
                .getService()
                .getUserOtherInfo(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo otherUserInfo = result.getResult();
                        if (otherUserInfo != null) {
                            mBalance = otherUserInfo.getCoin();
                            // 显示选择支付方式弹框
                            showSelectPayTypeDialog();

                            hideProgress();
                        } else {
                            // Calling the overridden onError sends a null result through the same
                            // toast and hideProgress path as a network error.
                            onError("OtherUserInfo is null");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

    /**
     * 获取用户积分
     */
    private void getUserIntegral() {
        showProgress("加载中...");

        String token = getAccessToken();
        String userId = getLocalUserId();

        // Two requests in sequence: the integral request runs first, then concatMap starts the
        // balance request, and only the balance result reaches onSuccess.
        ServiceClient.getService()
                .getUserIntegral(token, userId)
                .concatMap(new Function<ServiceResult<UserIntegralInfo>,
                        ObservableSource<ServiceResult<OtherUserInfo>>>() {
                    @Override
                    public ObservableSource<ServiceResult<OtherUserInfo>> apply(ServiceResult<UserIntegralInfo> result)
                            throws Exception {
                        // A non-200 code or a null body leaves mIntegral unchanged, and the
                        // balance request still runs.
                        if (result.getCode() == 200) {
                            UserIntegralInfo userIntegralInfo = result.getResult();
                            if (userIntegralInfo != null) {
                                // Assigned on the io scheduler inside apply; it is read later on
                                // the main thread when the dialog is built.
                                mIntegral = userIntegralInfo.getIntegral();
                            }
                        }
                        // Reuses the token and userId captured from the enclosing method, so both
                        // requests use the same credentials.
                        return ServiceClient.getService().getUserOtherInfo(token, userId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo otherUserInfo = result.getResult();
                        if (otherUserInfo != null) {
                            mBalance = otherUserInfo.getCoin();
                            // 显示选择支付方式弹框
                            showSelectPayTypeDialog();

                            hideProgress();
                        } else {
                            onError("OtherUserInfo is null");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });

    }

    /**
     * 获取用户可用的体验卡和VIP卡列表.
     */
    private void getCardList() {
        // Progress stays shown until the list is filtered and the tips are set, or until an error.
        showProgress("加载中...");

        String token = getAccessToken();
        String userId = getLocalUserId();

        ServiceClient
                .getService()
                .getMyCardList(token, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<OrderCardInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<OrderCardInfo>> result) {
                        List<OrderCardInfo> cardList = result.getResult();

                        // Both lists are cleared before refilling, so a repeat call replaces the
                        // lists instead of adding to them.
                        mCardList.clear();
                        mVipCardList.clear();

                        if (cardList != null && !cardList.isEmpty()) {
                            String courseId = mCoursePlanInfo.getCourseId();
                            // Each card is tested against the experience rule (course id, unit
                            // price) and the VIP rule (shop id, start date) on its own, so one
                            // card can land in both lists.
                            for (OrderCardInfo orderCardInfo : cardList) {
                                // 判断体验卡是否可用
                                if (orderCardInfo.canUse(courseId, mCoursePlanInfo.getUnitPrice())) {
                                    mCardList.add(orderCardInfo);
                                }
                                // 判断VIP卡是否可用
                                if (orderCardInfo.canUseVip(mCoursePlanInfo.getShopId(), mCoursePlanInfo.getStartDate())) {
                                    mVipCardList.add(orderCardInfo);
                                }
                            }
                        }

                        // Runs even for a null or empty result, which sets the no-card texts and
                        // removes the click handlers.
                        resetCardTip();
                        resetVipCardTip();

                        hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

    /**
     * Three cases by list size: none clears the click handler, one or more attach mClick with
     * different tip text.
     */
    private void resetCardTip() {
        if (mCardList.isEmpty()) {
            mCardTips = "暂无可用体验卡";
            tvCard.setOnClickListener(null);
        } else if (mCardList.size() == 1) {
            mCardTips = "您有一张体验卡未选择";
            tvCard.setOnClickListener(mClick);
        } else {
            mCardTips = "您有多张可用的体验卡";
            tvCard.setOnClickListener(mClick);
        }
        tvCard.setText(mCardTips);
    }

    private void resetVipCardTip() {
        if (mVipCardList.isEmpty()) {
            mVipCardTips = "暂无可用VIP卡";
            tvVipCard.setOnClickListener(null);
        } else if (mVipCardList.size() == 1) {
            mVipCardTips = "您有一张VIP卡未选择";
            tvVipCard.setOnClickListener(mClick);
        } else {
            mVipCardTips = "您有多张可用的VIP卡";
            tvVipCard.setOnClickListener(mClick);
        }
        tvVipCard.setText(mVipCardTips);

        // The VIP rows vanish entirely when no VIP card fits, while the experience row stays
        // visible with its no-card text unless the course type hid it.
        tvVipCardTips.setVisibility(mVipCardList.isEmpty() ? View.GONE : View.VISIBLE);
        tvVipCard.setVisibility(mVipCardList.isEmpty() ? View.GONE : View.VISIBLE);
        viewVipCardLine.setVisibility(mVipCardList.isEmpty() ? View.GONE : View.VISIBLE);
    }


    /**
     * 提交订单.
     */
    private void doPay() {
        showProgress("提交中...");

        String token = getAccessToken();
        String userId = getLocalUserId();

        String orderId = "0";
        String courseId = mCoursePlanInfo.getId();
        String courseName = mCoursePlanInfo.getCourseName();
        // The price comes from the plan, the same value as mPrice; number and total come from the
        // current fields.
        String price = String.valueOf(mCoursePlanInfo.getUnitPrice());
        String number = String.valueOf(mNumber);
        // Sent as String.valueOf(float), for example "51.0". It is also used as actualPay, and is
        // "0.0" after a card is chosen.
        String total = String.valueOf(mTotalPrice);
        // 实际支付费用，
        String actualPay = String.valueOf(mTotalPrice);
        String payStyle = mPayType;

        //********************************
        // 体验卡支付
        String cardId = (mPayType == "3" && mSelectCard != null) ? mSelectCard.getId() : "";
        // The experience card sends its own id, while the VIP card sends the id of its
        // getActivityCard(). The time ids and the share reason are always empty.
        String cardTimeId = "";
        // VIP卡支付
        String vipCardId = (mPayType == "6" && mSelectVipCard != null) ? mSelectVipCard.getActivityCard().getId() : "";
        String vipCardTimeId = "";
        String shareReason = "";
        //********************************

        ServiceClient
                .getService()
                .doSubmitOrder(token, userId, orderId, courseId, courseName, price,
                        number, total, actualPay, payStyle, cardId,
                        cardTimeId, vipCardId, vipCardTimeId, shareReason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo payOrderInfo = result.getResult();

                        if (payOrderInfo != null) {
                            // Dispatches on the pay type held when the response arrives, not on
                            // the payStyle local.
                            if ("1".equals(mPayType)) {
                                // 微信支付
                                PayInfo payInfo = payOrderInfo.getWechatPaymentInfo();
                                if (payInfo != null) {
                                    // Progress stays shown here; doAfterPay hides it when the
                                    // WechatEvent arrives.
                                    WXApiHelper.get().doWxPay(payInfo);
                                } else {
                                    onError("PayInfo is null");
                                }
                            } else if ("2".equals(mPayType)) {
                                // 支付宝支付
                                doAlipay(payOrderInfo);
                            } else if ("3".equals(mPayType)
                                    || "4".equals(mPayType)
                                    || "5".equals(mPayType)
                                    || "6".equals(mPayType)) {
                                // 体验卡支付
                                // 余额支付
                                // 积分支付
                                // VIP卡支付
                                hideProgress();
                                // For pay types 3 to 6 the submit itself settles the payment, so
                                // the screen moves on at once.
                                MyCardListActivity.show(CourseOrderConfirmationActivity.this);
                                EventBus.getDefault().post(new RefreshCourseDetailEvent());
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
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored and keep the current selection.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_SELECT_CARD == requestCode) {
                // 选择体验卡
                if (data != null) {
                    // The picker returns the chosen card under "key_return_data"; a null card
                    // changes nothing.
                    OrderCardInfo cardInfo = data.getParcelableExtra("key_return_data");

                    if (cardInfo != null) {
                        mSelectCard = cardInfo;
                        String cardTips = mSelectCard.getCard().getTitle();
                        tvCard.setText(cardTips);
                        tvVipCard.setText(mVipCardTips);

                        //********************************
                        mNumber = 0;
                        // Resetting to 0 and adding 1 forces quantity 1, or 0 when nothing
                        // remains. Both buttons are then locked so the card covers exactly that
                        // quantity.
                        addNumber(1);
                        ivPlus.setEnabled(false);
                        ivReduce.setEnabled(false);

                        // 计算使用体验卡后的价格
                        mTotalPrice = 0;
                        // The total is shown as zero whatever the unit price, and mTotalPrice is
                        // also 0, so total and actualPay are sent as "0.0".
                        String priceText = StringUtils.getRmbWithUnit(0.0F);
                        tvTotalPrice.setText(priceText);
                        //********************************

                        mPayType = "3";
                        setPayType();
                    }
                } else {
                    // 不使用体验卡：回到默认的微信支付
                    mPayTypeClick.onPayTypeSelect(SelectPayTypeDialog.PAY_TYPE_WECHAT);
                }
            } else if (REQUEST_CODE_SELECT_VIP_CARD == requestCode) {
                // 选择VIP卡
                if (data != null) {
                    OrderCardInfo vipCardInfo = data.getParcelableExtra("key_return_data");
                    if (vipCardInfo != null) {
                        mSelectVipCard = vipCardInfo;
                        // The label shows the title of the card's getActivityCard(), the same
                        // object whose id doPay submits.
                        String vipCardTips = mSelectVipCard.getActivityCard().getTitle();
                        tvVipCard.setText(vipCardTips);
                        tvCard.setText(mCardTips);

                        // Same lock-to-one-and-zero-total sequence as the experience card path,
                        // ending with pay type "6".
                        mNumber = 0;
                        addNumber(1);
                        ivPlus.setEnabled(false);
                        ivReduce.setEnabled(false);

                        // 计算使用VIP卡后的价格
                        mTotalPrice = 0;
                        String priceText = StringUtils.getRmbWithUnit(0.0F);
                        tvTotalPrice.setText(priceText);

                        mPayType = "6";
                        setPayType();
                    }
                } else {
                    // 不使用VIP卡：回到默认的微信支付
                    mPayTypeClick.onPayTypeSelect(SelectPayTypeDialog.PAY_TYPE_WECHAT);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initData so the finished activity no longer receives
        // WechatEvent.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 支付宝支付.
     */
    private void doAlipay(PayOrderInfo orderInfo) {
        // The Alipay order string from the server is passed on unchanged; the result comes back
        // through mAliResult.
        String alipayInfo = orderInfo.getAlipayPaymentInfo();
        AliApiHelper.get().setOnResult(mAliResult).doAliPay(this, alipayInfo);
    }

    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            hideProgress();
            MyCardListActivity.show(CourseOrderConfirmationActivity.this);
            EventBus.getDefault().post(new RefreshCourseDetailEvent());
            finish();
        }

        @Override
        public void onError() {
            // On failure only the progress is hidden, so the user stays on the screen and can
            // submit again.
            hideProgress();
        }
    };

    /**
     * EventBus subscriber. Progress is hidden for any event, but the screen moves on only when the
     * event reports a successful payment.
     */
    @Subscribe
    public void doAfterPay(WechatEvent event) {
        hideProgress();
        if (event != null && event.isPaySuccess()) {
            MyCardListActivity.show(this);
            EventBus.getDefault().post(new RefreshCourseDetailEvent());
            finish();
        }
    }
}
