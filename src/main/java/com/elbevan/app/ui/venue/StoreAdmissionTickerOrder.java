/*
 * Runs the order confirmation screen for a shop admission ticket, and takes the order from
 * quantity and payment choice through to submission and payment. show() packs the payment info,
 * ticket info and recommender id into the Intent. initData() reads them back and registers for
 * EventBus. initView() binds views, fills the order and starts two background requests: the shop's
 * face-device count and the service rules. Choosing a pay type fetches the points and balance
 * before showing the dialog. Paying first checks the terms box, the face choice and an optional
 * signature, then submits the order and hands off to WeChat or Alipay, or finishes at once for
 * balance or points.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.SelectUserFaceEvent;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.OtherUserInfo;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportPaymentInfo;
import com.elbevan.app.model.SportSignUpInfo;
import com.elbevan.app.model.TicketInfo;
import com.elbevan.app.model.TicketpaymentInfo;
import com.elbevan.app.model.UserFace;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.ui.me.UserFaceListActivity;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.HTMLUtils;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.SelectPayTypeDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.UserSignPopupWindow;
import com.elbevan.app.wxapi.WXApiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreAdmissionTickerOrder extends BaseActivity
{
    /**
     * Extra keys shared by show(), which writes them, and initData(), which reads them; both sides
     * must use the same strings.
     */
    private static final String KEY_PAYMENT_INFO = "key_payment_info";
    private static final String KEY_TICKET_INFO = "key_ticket_info";
    private static final String KEY_RECOMMEND_USER = "KEY_RECOMMEND_USER";
    // 课程
    private TextView tvCourseName;
    private TextView tvAddress;
    private TextView tvNumberTips;
    private ImageView ivPlus;
    private TextView tvNumber;
    private ImageView ivReduce;
    private View lineNumber;
    private TextView tvPriceTips;
    private TextView tvPrice;
    private TextView tvPayTypeTips;
    private TextView tvPayType;
    // 服务条款
    private TextView tvService;
    private CheckBox cbService;

    //用户信息
    private CircleImageView cvFace;
    private TextView tvName;
    private TextView tvMobile;

    //支付
    private TextView tvPay;

    private TextView tvTotalPrice;

    private TicketInfo mTicketInfo;
    private TicketpaymentInfo mPaymentInfo;

    private SelectPayTypeDialog mPayTypeDialog;

    /**
     * mPrice is the unit price taken from the payment info; mTotalPrice is recomputed as mPrice *
     * mNumber on every addNumber() call.
     */
    private float mPrice;
    private float mTotalPrice;

    //1：微信 2：支付宝 4:余额 5:积分
    private String mPayType = "1";

    //0 微信 1 支付宝 2余额 3积分
    private int mPaytypeStatus = 0;

    /**
     * Starts at 0 so that the first addNumber(1) in configOrder() yields 1; if there is no payment
     * info the quantity stays 0.
     */
    private int mNumber = 0;
    private int mMaxNumber = 100;

    /**
     * Null means not fetched yet; the pay-type click fetches both values through getUserIntegral()
     * while either one is still null.
     */
    private Float mBalance = null;
    private Float mIntegral = null;

    /**
     * Stays empty until getCardRules() succeeds, so opening the terms page before then shows empty
     * content.
     */
    private String rules = "";

    private String mRecommendUserId;

    //人脸选择
    private ConstraintLayout clFaceSelect;
    private ConstraintLayout clFace;
    private UserFace selectUserFace;
    /**
     * Set only from the shop's face-device count; while true, orderTicket() refuses to submit
     * without a selected face that has an id.
     */
    private boolean isNeedUserFace = false;
    private UserSignPopupWindow userSignPopupWindow;

    /**
     * Starts this screen; the recommender id may be null and is sent unchanged with the order.
     */
    public static void show(Activity activity
            , TicketpaymentInfo paymentInfo
            , TicketInfo ticketInfo
            , String recommendUserId)
    {
        Intent intent = new Intent();
        intent.setClass(activity, StoreAdmissionTickerOrder.class);
        intent.putExtra(KEY_PAYMENT_INFO, paymentInfo);
        intent.putExtra(KEY_TICKET_INFO, ticketInfo);
        intent.putExtra(KEY_RECOMMEND_USER, recommendUserId);
        activity.startActivity(intent);
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in initData(), so events stop arriving once the screen is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override protected int getContentView()
    {
        return R.layout.activity_store_admission_ticker_order;
    }

    @Override protected void initView(Bundle savedInstanceState)
    {
        // configOrder() and getUserFaceDeviceCount() read mPaymentInfo and mTicketInfo, so
        // initData() must have filled them before this method runs.
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        // 课程
        tvCourseName = findViewById(R.id.tv_course_name);
        tvAddress = findViewById(R.id.tv_address);
        tvNumberTips = findViewById(R.id.tv_number_tips);
        ivPlus = findViewById(R.id.iv_plus);
        tvNumber = findViewById(R.id.tv_number);
        ivReduce = findViewById(R.id.iv_reduce);
        lineNumber = findViewById(R.id.line_number);
        tvPriceTips = findViewById(R.id.tv_price_tips);
        tvPrice = findViewById(R.id.tv_price);
        tvPayTypeTips = findViewById(R.id.tv_pay_type_tips);
        tvPayType = findViewById(R.id.tv_pay_type);
        tvService = findViewById(R.id.tv_service);
        cbService = findViewById(R.id.cb_service);

        //用户信息
        cvFace = findViewById(R.id.cv_face);
        tvName = findViewById(R.id.tv_name);
        tvMobile = findViewById(R.id.tv_mobile);
        // The terms box starts checked, so orderTicket() passes that check unless the user clears
        // it.
        cbService.setChecked(true);

        //支付
        tvPay = findViewById(R.id.tv_pay);
        tvTotalPrice = findViewById(R.id.tv_total_price);

        // Must run after tvTotalPrice and the stepper views are bound, because addNumber() writes
        // to all of them.
        configOrder();
        ivPlus.setOnClickListener(mClick);
        ivReduce.setOnClickListener(mClick);
        tvPayType.setOnClickListener(mClick);
        tvPay.setOnClickListener(mClick);
        tvService.setOnClickListener(mClick);
        clFaceSelect = findViewById(R.id.cl_face_select);
        clFace = findViewById(R.id.cl_face);
        clFaceSelect.setOnClickListener(mClick);
        clFace.setOnClickListener(mClick);
        getCardRules();
        userSignPopupWindow = new UserSignPopupWindow(this);
        userSignPopupWindow.setmListener(userSignPopupWindowListener);
        // Asynchronous; the reply may arrive after the user has already tapped pay, and until then
        // no face is required.
        getUserFaceDeviceCount();

    }

    @Override protected void initData()
    {
        super.initData();
        mPaymentInfo = getIntent().getParcelableExtra(KEY_PAYMENT_INFO);
        mTicketInfo = getIntent().getParcelableExtra(KEY_TICKET_INFO);
        mRecommendUserId = getIntent().getStringExtra(KEY_RECOMMEND_USER);
        EventBus.getDefault().register(this);
    }

    private void initToolbar()
    {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView mToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        mToolbarTitle.setText("订单确认");
    }

    private void configOrder()
    {
        // With no payment info nothing is filled in, and the price and quantity stay at 0.
        if (mPaymentInfo != null)
        {
            mPrice = mPaymentInfo.getPrice();
            tvCourseName.setText(mPaymentInfo.getName());
            tvAddress.setText(mPaymentInfo.getAddress());
            // Takes the quantity from 0 to 1 and shows the first total; for a unit price of 30
            // this displays 30 via StringUtils.getRmbWithUnit.
            addNumber(1);
            tvPrice.setText(mPaymentInfo.getPriceUnit());
            tvPayType.setText("微信支付");
        }
    }

    // 数量限制在 1 到 mMaxNumber 之间，并刷新总价
    private void addNumber(int add)
    {
        // The new count is clamped to the range 1..mMaxNumber: at 100, adding 1 gives 101, which
        // is clamped back to 100. For a unit price of 25.5 and a count of 3 the total is 76.5.
        mNumber = mNumber + add;
        if (mNumber < 1)
        {
            mNumber = 1;
        }
        if (mNumber > mMaxNumber)
        {
            mNumber = mMaxNumber;
        }
        // Disables minus at the lower bound and plus at the upper bound, so clicks cannot push
        // past the clamp.
        ivReduce.setEnabled(mNumber > 1);
        ivPlus.setEnabled(mNumber < mMaxNumber);
        mTotalPrice = mPrice * mNumber;
        String priceRmb = StringUtils.getRmbWithUnit(mTotalPrice);
        tvNumber.setText(String.valueOf(mNumber));
        tvTotalPrice.setText(priceRmb);
    }

    private void setPayType()
    {
        // Maps the dialog's code to its label and to the status index used when ordering; an
        // unknown code changes neither, so the previous choice stays.
        switch (mPayType)
        {
            case "1":
                tvPayType.setText("微信支付");
                mPaytypeStatus=0;
                break;
            case "2":
                tvPayType.setText("支付宝支付");
                mPaytypeStatus=1;
                break;
            case "4":
                tvPayType.setText("余额支付");
                mPaytypeStatus=2;
                break;
            case "5":
                tvPayType.setText("积分支付");
                mPaytypeStatus=3;
                break;
        }
    }
    private void getUserFaceDeviceCount() {
        String token = getAccessToken();
        // The shop id comes from the ticket info; a device count above 0 means the shop checks
        // faces, so the user must pick one before ordering.
        Observable<ServiceResult<Integer>> getUserFaceDeviceCount =
                ServiceClient.getService().getShopFaceDeviceCount(token,mTicketInfo.getShopId());
        getUserFaceDeviceCount.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Integer>>() {
                    // Only success is handled here; failures fall to MyObserver's default
                    // handling, so no face is required.
                    @Override public void onSuccess(ServiceResult<Integer> result) { updateNeedUserFaceFlag(result.getResult() > 0); }
                });
    }
    /**
     * Only shows the face-selection panel; a false result leaves the panel's visibility as it is.
     */
    private void updateNeedUserFaceFlag(boolean need) { isNeedUserFace = need; if (isNeedUserFace) clFaceSelect.setVisibility(View.VISIBLE); }
    private SelectPayTypeDialog.OnPayTypeListener mPayTypeClick =
            new SelectPayTypeDialog.OnPayTypeListener()
            {
                @Override public void onPayTypeSelect(String payType)
                {
                    // Stores the chosen code first, because setPayType() switches on mPayType.
                    mPayType = payType;
                    setPayType();
                }
            };

    private void getUserIntegral()
    {
        showProgress("加载中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        Observable<ServiceResult<UserIntegralInfo>> getUserIntegral = ServiceClient.getService()
                .getUserIntegral(token, userId);
        // concatMap runs the other-info request after the points request, whatever code the points
        // request returned.
        getUserIntegral.concatMap(new Function<ServiceResult<UserIntegralInfo>, ObservableSource<ServiceResult<OtherUserInfo>>>()
        {
            @Override public ObservableSource<ServiceResult<OtherUserInfo>> apply(ServiceResult<UserIntegralInfo> result) throws Exception
            {
                // Points are stored only for code 200 with a non-null body; otherwise mIntegral
                // stays null and the next pay-type click fetches again.
                if ((result.getCode() == 200))
                {
                    UserIntegralInfo userIntegralInfo = result.getResult();
                    if (userIntegralInfo != null)
                    {
                        mIntegral = userIntegralInfo.getIntegral();
                    }
                }
                return ServiceClient.getService().getUserOtherInfo(token, userId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult<OtherUserInfo>>()
        {
            @Override public void onSuccess(ServiceResult<OtherUserInfo> result)
            {
                OtherUserInfo userInfo = result.getResult();
                if (userInfo != null)
                {
                    // The balance is the user's coin value; the dialog is shown only after it is
                    // set, so the dialog sees both values from this run.
                    mBalance = userInfo.getCoin();
                    showSelectPayTypeDialog();
                    hideProgress();
                }
                else
                {
                    // Sends a null body through the same error path, so the toast is shown and the
                    // progress indicator is hidden.
                    onError("OtherUserInfo is null");
                }
            }

            @Override public void onError(String message)
            {
                super.onError(message);
                ToastMaster.show(message);
                hideProgress();
            }
        });

    }

    private void getCardRules()
    {
        String token = getAccessToken();
        String cardId = null;
        if (mPaymentInfo != null)
        {
            // Without payment info the rules are requested with a null card id under the
            // "admissionTicket" relation.
            cardId = mPaymentInfo.getId();
        }
        ServiceClient.getService()
                .getCardRulesByRelate(token, "admissionTicket", cardId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<String>>()
                {
                    @Override public void onSuccess(ServiceResult<String> result)
                    {
                        String html = result.getResult();
                        if (!TextUtils.isEmpty(html))
                        {
                            // Full HTML documents are kept as they are; fragments are first passed
                            // through HTMLUtils.fixPhoneForHTML.
                            if (!html.startsWith("<html>"))
                            {
                                html = HTMLUtils.fixPhoneForHTML(html);
                            }
                            rules = html;
                        }

                    }

                    @Override public void onError(String message)
                    {
                        // On failure rules keep their previous value, empty at first.
                        super.onError(message);
                    }
                });
    }

    private void orderTicket(final boolean needPay)
    {
        // Checks run in this order: terms, face choice, then signature or direct submission; the
        // first failing check shows a toast and stops.
        if (!cbService.isChecked()) { ToastMaster.show("请同意服务条款"); return; }
        if (isNeedUserFace && (selectUserFace == null || TextUtils.isEmpty(selectUserFace.getId()))) { ToastMaster.show("请选择用户信息"); return; }
        // When a signature is needed, nothing is sent here; the popup's onSign callback submits
        // the order with the signature URL.
        if (mTicketInfo.isNeedElectricSign()) { userSignPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0); }
        else sendOrderToService(null);
    }

    private void sendOrderToService(String imgUrl)
    {
        hideKeyboard();
        showProgress("提交中...");
        // Only the text before the first space of the payment date is sent as the sport date.
        String[] date = mPaymentInfo.getDate().split(" ");
        String sportDate = "";
        if (date.length > 0) sportDate = date[0];
        String token = getAccessToken();
        Observable<ServiceResult<SportPaymentInfo>> orderTicket = ServiceClient.getService()
                .orderTicketWitCount(token, mPaymentInfo.getId(), sportDate
                        , SportSignUpInfo.payType(mPaytypeStatus)
                        , mNumber
                        , selectUserFace != null ? selectUserFace.getId() : null
                        , mRecommendUserId
                        , imgUrl);
        orderTicket.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportPaymentInfo>>()
                {
                    @Override public void onSuccess(ServiceResult<SportPaymentInfo> result)
                    {
                        hideProgress();
                        SportPaymentInfo paymentInfo = result.getResult();
                        // Balance (2) and points (3) need no outside payment step, so success
                        // follows as soon as the order is accepted.
                        if (mPaytypeStatus == 2 || mPaytypeStatus == 3)
                        {
                            paySuccess();
                        }
                        else if (mPaytypeStatus == 0)
                        {
                            // WeChat pay only starts the app payment; its outcome comes back as a
                            // WechatEvent handled by doAfterPay().
                            PayInfo weChatPay = paymentInfo.getWechatPaymentInfo();
                            if (weChatPay != null)
                            {
                                WXApiHelper.get().doWxPay(weChatPay);
                            }
                            else
                            {
                                // Calls this observer's own onError, so the missing pay info shows
                                // as a toast.
                                onError("PayInfo is null");
                            }
                        }
                        else if (mPaytypeStatus == 1)
                        {
                            String aliPayParam = paymentInfo.getAlipayPaymentInfo();
                            // The Alipay outcome is delivered to mAliResult, which opens the card
                            // list on success.
                            AliApiHelper.get().setOnResult(mAliResult)
                                    .doAliPay(StoreAdmissionTickerOrder.this, aliPayParam);
                        }

                    }

                    @Override public void onError(String message)
                    {
                        super.onError(message);
                        hideProgress();
                        ToastMaster.show(message);
                    }
                });
    }

    /**
     * Both outcomes hide the progress indicator; only success leaves the screen.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener()
    {
        @Override public void onSuccess()
        {
            hideProgress();
            paySuccess();
        }

        @Override public void onError()
        {
            hideProgress();
        }
    };

    private void showSelectPayTypeDialog()
    {
        // The dialog is built once, with the balance and points held at that moment; later calls
        // reuse it and do not pass updated values.
        if (mPayTypeDialog == null)
        {
            mPayTypeDialog = new SelectPayTypeDialog(this);
            mPayTypeDialog.setPayTypeSelect(mPayTypeClick);
            mPayTypeDialog.setBalance(mBalance);
            mPayTypeDialog.setIntegral(mIntegral);
        }
        mPayTypeDialog.show();
    }

    private View.OnClickListener mClick = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_plus:
                    addNumber(1);
                    break;
                case R.id.iv_reduce:
                    addNumber(-1);
                    break;
                case R.id.tv_pay_type:
                    // Cached values open the dialog at once; otherwise both are loaded first and
                    // getUserIntegral() opens the dialog itself.
                    if (mBalance != null && mIntegral != null)
                    {
                        showSelectPayTypeDialog();
                    }
                    else
                    {
                        getUserIntegral();
                    }
                    break;
                case R.id.tv_pay:
                    // The argument does not change which path orderTicket() takes.
                    orderTicket(true);
                    break;
                case R.id.tv_service:
                    RulesWebViewActivity.show(StoreAdmissionTickerOrder.this, "服务条款", null, false
                    , rules, "", null);
                    break;
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                // Both the empty panel and the filled face card open the face list in selection
                // mode; the choice comes back as a SelectUserFaceEvent.
                case R.id.cl_face_select:
                    UserFaceListActivity.show(StoreAdmissionTickerOrder.this, true);
                    break;
                case R.id.cl_face:
                    UserFaceListActivity.show(StoreAdmissionTickerOrder.this, true);
                    break;
            }
        }
    };
    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread; a successful payment
     * opens the card list and closes this screen.
     */
    @Subscribe public void doAfterPay(WechatEvent wechatEvent)
    {
        hideProgress();
        if (wechatEvent != null && wechatEvent.isPaySuccess())
        {
            MyCardListActivity.show(StoreAdmissionTickerOrder.this);
            finish();
        }
    }
    /**
     * Delivered on the main thread; it swaps the empty panel for the filled card and stores the
     * face that orderTicket() checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onSelectUserFace(SelectUserFaceEvent event) {
        selectUserFace = event.getUserFace();
        clFaceSelect.setVisibility(View.GONE);
        clFace.setVisibility(View.VISIBLE);
        ImageLoaderFactory.getLoader().loadImage(this,cvFace,selectUserFace.getFace());
        tvName.setText(selectUserFace.getUsername());
        tvMobile.setText(selectUserFace.getMobile());
    }
    private UserSignPopupWindow.UserSignPopupWindowListener userSignPopupWindowListener = new UserSignPopupWindow.UserSignPopupWindowListener() {
        // Completes the signature branch of orderTicket() by submitting with the signed image URL.
        @Override public void onSign(String signUrl) {
            sendOrderToService(signUrl);
        }
    };

    private void paySuccess()
    {
        // Shared end for balance, points and Alipay success: open the card list, then close this
        // screen so it is not left on the back stack.
        MyCardListActivity.show(StoreAdmissionTickerOrder.this);
        finish();
    }

}
