/*
 * Lets a user register for one event and then pay for its order on a single screen. The event
 * arrives as an intent extra, and a server query for the user's existing registration and order
 * decides the form's state: registered users see locked fields and a pay button, and a paid order
 * disables both the button and the pay-type picker. The avatar is picked or captured, cropped,
 * compressed with Luban and uploaded, and the returned URL in mAvatarUrl is required before
 * sign-up. Payment submits an order with mPayType and mOrderId, then hands off to WeChat (result
 * via an EventBus WechatEvent), to Alipay (result via a callback), or goes straight to the card
 * list. Shared state includes isSignUpSuccess, mPayType, mOrderId, mAvatarUrl and mCutePhotoFile.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.EventInfo;
import com.elbevan.app.model.EventSignUpInfo;
import com.elbevan.app.model.EventUserInfo;
import com.elbevan.app.model.OrderInfo;
import com.elbevan.app.model.OtherUserInfo;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.ImageUtils;
import com.elbevan.app.utils.PermissionsHelper;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.AvatarPhotoDialog;
import com.elbevan.app.widget.dialog.SelectPayTypeDialog;
import com.elbevan.app.widget.dialog.SelectSexDialog;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 活动 - 立即报名和下单支付
 */
public class EventSignUpActivity extends BaseActivity {

    /**
     * Intent extra key for the Parcelable EventInfo; show() writes it and initData() reads it
     * back.
     */
    private static final String KEY_EVENT_INFO = "key_event_info";//活动详情
    /**
     * Bundle key holding the path of the pending camera, crop or compressed image file, so a
     * result delivered after the activity is recreated can still find that file.
     */
    private static final String KEY_CUTE_PHOTO_FILE = "key_cute_photo_file";


    /**
     * Starts this screen for one event; the EventInfo travels as a Parcelable extra under
     * KEY_EVENT_INFO.
     */
    public static void show(Activity context, EventInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, EventSignUpActivity.class);
        intent.putExtra(KEY_EVENT_INFO, info);
        context.startActivity(intent);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_event_sign_up;
    }


    /**
     * Event being registered for; null when the extra is missing. In that case initView skips all
     * setup, so the sign-up button never gets a listener and doSignUp and doPay, which read its id
     * unchecked, stay unreachable.
     */
    private EventInfo mEventInfo;
    /**
     * initView reads mEventInfo and mTempPath, so both must be set here before the views are
     * configured.
     */
    @Override
    protected void initData() {
        super.initData();
        mEventInfo = getIntent().getParcelableExtra(KEY_EVENT_INFO);
        // Registration lets doAfterPay receive WechatEvent posts; onDestroy unregisters to balance
        // this call.
        EventBus.getDefault().register(this);

        // Cache directory where the camera image, crop output and compressed avatar are written;
        // it is created up front so those writes have a parent directory.
        mTempPath = SDCardUtils.getExternalCacheDir(this);
        FileUtils.createdirectory(mTempPath);
    }


    private EditText etName;
    private EditText etPhone;
    private TextView tvSex;
    private EditText etIdCard;
    private TextView tvPayType;
    private Group mPayTypeGroup;
    private TextView tvDoSignUp;
    private TextView tvTotalPrice;

    private CircleImageView ivAvatar;
    private ImageView ivIcon;
    private TextView tvPhoneTips;
    private View viewPhoneLine;
    private TextView tvIdCardTips;
    private View viewIdCardLine;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // When the activity is recreated while the camera or cropper is open, the field would
        // otherwise be null, and onActivityResult could not find the image it is waiting for.
        if (savedInstanceState != null) {
            String photoPath = savedInstanceState.getString(KEY_CUTE_PHOTO_FILE);
            if (photoPath != null) {
                mCutePhotoFile = new File(photoPath);
            }
        }
        initStatusBar(true);
        initToolbar();
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        tvSex = findViewById(R.id.tv_sex);
        etIdCard = findViewById(R.id.et_id_card);
        tvPayType = findViewById(R.id.tv_pay_type);
        mPayTypeGroup = findViewById(R.id.payTypeGroup);
        tvDoSignUp = findViewById(R.id.tv_do_sign_up);
        tvTotalPrice = findViewById(R.id.tv_total_price);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivIcon = findViewById(R.id.iv_icon);
        tvPhoneTips = findViewById(R.id.tv_phone_tips);
        viewPhoneLine = findViewById(R.id.view_phone_line);
        tvIdCardTips = findViewById(R.id.tv_id_card_tips);
        viewIdCardLine = findViewById(R.id.view_id_card_line);

        // Default label matches the default pay type "1" (WeChat).
        tvPayType.setText("微信支付");
        ivAvatar.setOnClickListener(mClick);
        ivIcon.setOnClickListener(mClick);

        // Free events hide the pay-type row and use code "0"; paid events start at "1". For
        // example, isFree true gives GONE and "0", and doPay later takes its branch that needs no
        // third-party payment.
        if (mEventInfo != null) {
            boolean isFree = mEventInfo.isFree();//是否免费
            String priceWithFree = mEventInfo.getPriceWithFree();
            tvTotalPrice.setText(priceWithFree);
            mPayTypeGroup.setVisibility(isFree ? View.GONE : View.VISIBLE);
            mPayType = isFree ? "0" : "1";
            // Activity type 2 hides the phone and ID card rows. showTipsDialog skips the required
            // checks for the same type, so the two must change together.
            tvPhoneTips.setVisibility(mEventInfo.getActivityType() == 2 ? View.GONE : View.VISIBLE);
            etPhone.setVisibility(mEventInfo.getActivityType() == 2 ? View.GONE : View.VISIBLE);
            viewPhoneLine.setVisibility(mEventInfo.getActivityType() == 2 ? View.GONE : View.VISIBLE);
            tvIdCardTips.setVisibility(mEventInfo.getActivityType() == 2 ? View.GONE : View.VISIBLE);
            etIdCard.setVisibility(mEventInfo.getActivityType() == 2 ? View.GONE : View.VISIBLE);
            viewIdCardLine.setVisibility(mEventInfo.getActivityType() == 2 ? View.GONE : View.VISIBLE);
            // The sign-up button and pay-type listeners are only attached once this query answers,
            // so the form cannot be submitted before the server state is known.
            getSignUpInfo();
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("活动报名");
    }


    /**
     * One listener is shared by the avatar, back, sex, pay-type and sign-up views, and it
     * dispatches on view id.
     */
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_icon:
            case R.id.iv_avatar://上传头像
                // Once registered, the avatar is locked, just like the disabled text fields.
                if (!this.isSignUpSuccess) {
                    showAvatarDialog();
                }
                break;
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_sex://选择性别
                showSexDialog();
                break;
            case R.id.tv_pay_type://选择支付方式
                // Balance and points are loaded on first tap, and getUserIntegral opens the dialog
                // when the fetch succeeds. If points came back without a value, mIntegral stays
                // null and the next tap fetches again.
                if (this.mBalance == null || this.mIntegral == null) {
                    getUserIntegral();//获取余额和积分
                } else {
                    showSelectPayTypeDialog();
                }
                break;
            // The button's meaning follows isSignUpSuccess: registered users pay, and others are
            // validated and asked to confirm before doSignUp.
            case R.id.tv_do_sign_up://供两种功能，报名或支付
                if (this.isSignUpSuccess) {
                    doPay();
                } else {
                    showTipsDialog();
                }
                break;
        }
    };


    /**
     * Stores the server gender code; "0" shows as female and any other code as male.
     */
    private SelectSexDialog.OnSexListener mSexSelect = sex -> {
        mSex = sex;
        boolean isWoman = "0".equals(sex);//1：男；0：女
        tvSex.setText(isWoman ? "女" : "男");
    };

    /**
     * Stores the chosen code even when it has no matching label; an unknown code leaves the label
     * unchanged but is still sent by doPay.
     */
    private SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = payType -> {
        mPayType = payType;
        if ("1".equals(this.mPayType)) {//支付方式：1：微信支付；2：支付宝支付；4：余额支付；5：积分支付；免费活动为 0
            tvPayType.setText("微信支付");
        } else if ("2".equals(this.mPayType)) {
            tvPayType.setText("支付宝支付");
        } else if ("4".equals(this.mPayType)) {
            tvPayType.setText("余额支付");
        } else if ("5".equals(this.mPayType)) {
            tvPayType.setText("积分支付");
        }
    };


    /**
     * A non-null info means the user is registered: the form is filled from it and locked, and the
     * button reads pay. Null leaves the fields editable with a sign-up button. Either way, the
     * button is enabled and given mClick.
     */
    private void setUserInfo(EventUserInfo info) {
        if (info != null) {
            String name = info.getName();//姓名
            String mobile = info.getMobile();
            String genderText = info.getGenderText();
            String identification = info.getIdentification();//身份证号
            // A server-supplied avatar URL also satisfies the avatar check in showTipsDialog.
            mAvatarUrl = info.getAvatar();

            ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, mAvatarUrl);
            etName.setText(name);
            etPhone.setText(mobile);
            tvSex.setText(genderText);
            etIdCard.setText(identification);
        }

        isSignUpSuccess = info != null;

        etName.setEnabled(!isSignUpSuccess);
        etPhone.setEnabled(!isSignUpSuccess);
        etIdCard.setEnabled(!isSignUpSuccess);

        tvDoSignUp.setEnabled(true);
        tvDoSignUp.setText(isSignUpSuccess ? "立即支付" : "立即报名");
        // The sex picker is reachable only while not yet registered.
        tvSex.setOnClickListener(isSignUpSuccess ? null : mClick);

        tvDoSignUp.setOnClickListener(mClick);
    }

    /**
     * Must run after setUserInfo, because a paid order overrides the enabled button and listener
     * that setUserInfo just set. Any order id is kept for doPay. A null or unpaid order only
     * enables the pay-type picker, and a null order leaves mOrderId as it was.
     */
    private void setOrderInfo(OrderInfo info) {
        if (info != null) {
            mOrderId = info.getId();
            // A paid order disables the button and detaches both the button and pay-type
            // listeners, so no further payment can be started.
            if (info.isPay()) {//已经支付过了就不能再支付
                tvDoSignUp.setEnabled(false);
                tvDoSignUp.setText("已报名");
                tvDoSignUp.setOnClickListener(null);
                tvPayType.setOnClickListener(null);
                return;
            }
        }
        tvPayType.setOnClickListener(mClick);
    }


    /**
     * Dialogs are built on first use and reused on later taps.
     */
    private TipsAlertDialog mTipsDialog;
    private SelectSexDialog mSexDialog;
    private SelectPayTypeDialog mPayTypeDialog;


    private void showSexDialog() {
        if (mSexDialog == null) {
            mSexDialog = new SelectSexDialog(this);
            mSexDialog.setSexSelect(mSexSelect);
        }
        mSexDialog.show();
    }

    /**
     * Balance and points are handed over only when the dialog is first built. Later changes to
     * mBalance or mIntegral do not reach an existing dialog.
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
     * Validates in order: name, then phone and ID card (unless activity type 2), then avatar. The
     * first missing value shows a toast and stops; only a fully valid form shows the confirm
     * dialog.
     */
    private void showTipsDialog() {
        if (mEventInfo == null) {
            return;
        }

        String name = etName.getText().toString();
        String mobile = etPhone.getText().toString();
        String idCard = etIdCard.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastMaster.show("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(mobile) && mEventInfo.getActivityType() != 2) {
            ToastMaster.show("请输入手机");
            return;
        }
        if (TextUtils.isEmpty(idCard) && mEventInfo.getActivityType() != 2) {
            ToastMaster.show("请输入身份证号");
            return;
        }
        // mAvatarUrl is set only by a successful upload or by server data in setUserInfo, so a
        // picked but not yet uploaded image does not pass.
        if (TextUtils.isEmpty(mAvatarUrl)) {
            ToastMaster.show("请上传头像");
            return;
        }


        if (mTipsDialog == null) {
            mTipsDialog = new TipsAlertDialog(this);
            // 对话框只创建一次，确认时读取当前输入
            View.OnClickListener click = v -> {
                // Both buttons share this listener, and only confirm submits; cancel just falls
                // through to dismiss.
                if (v.getId() == R.id.tv_confirm) {
                    doSignUp(etName.getText().toString(), etPhone.getText().toString(),
                            etIdCard.getText().toString());
                }
                mTipsDialog.dismiss();
            };
            mTipsDialog.setTitle("注意");
            mTipsDialog.setMessage("请核对报名信息是否正确，确定后不可更改");
            mTipsDialog.setConfirmButton("确定", click);
            mTipsDialog.setCancelButton("填错了", click);
            mTipsDialog.setCanceledOnTouchOutside(true);
        }

        mTipsDialog.show();
    }



    /**
     * Gender code sent by doSignUp; "0" is used if the user never opens the picker.
     */
    private String mSex = "0";
    /**
     * Payment code; initView replaces it with "0" or "1" based on isFree, and the pay-type dialog
     * may change it later.
     */
    private String mPayType = "1";

    /**
     * Null means not fetched yet; the pay-type click checks both fields before opening the dialog.
     */
    private Float mBalance = null;//余额
    private Float mIntegral = null;//积分


    /**
     * 获取用户信息
     */
    private void getUserOtherInfo() {
        showProgress("加载中...");

        String token = getAccessToken();
        String userId = getLocalUserId();

        Observable<ServiceResult<OtherUserInfo>> observable = ServiceClient.getService().getUserOtherInfo(token, userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo data = result.getResult();
                        if (data != null) {
                            mBalance = data.getCoin();
                            showSelectPayTypeDialog();
                            hideProgress();
                        } else {
                            onError("OtherUserInfo is null");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * 先获取积分，再获取余额
     */
    private void getUserIntegral() {
        // Chains two requests: concatMap issues the balance request only after the points response
        // arrives. Both requests run on the io scheduler, and the result is delivered on the main
        // thread. mIntegral is therefore written on the io thread inside apply.
        showProgress("加载中...");

        String token = getAccessToken();
        String userId = getLocalUserId();

        Observable<ServiceResult<UserIntegralInfo>> observable1 = ServiceClient.getService().getUserIntegral(token, userId);
        observable1.concatMap(new Function<ServiceResult<UserIntegralInfo>, ObservableSource<ServiceResult<OtherUserInfo>>>() {
                    @Override
                    public ObservableSource<ServiceResult<OtherUserInfo>> apply(ServiceResult<UserIntegralInfo> result) throws Exception {
                        // Points are stored only for code 200 with a non-null result; otherwise
                        // mIntegral keeps its old value.
                        if (result.getCode() == 200) {
                            UserIntegralInfo data = result.getResult();
                            if (data != null) {
                                mIntegral = data.getIntegral();
                            }
                        }
                        // The balance request is issued whatever the points outcome was.
                        return ServiceClient.getService().getUserOtherInfo(token, userId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo data = result.getResult();
                        if (data != null) {
                            mBalance = data.getCoin();
                            // The dialog opens only when balance data is present, and it receives
                            // both values as they stand at that moment.
                            showSelectPayTypeDialog();
                            hideProgress();
                        } else {
                            // Null data is routed to this observer's onError, so it shows the same
                            // toast and hides progress.
                            onError("OtherUserInfo is null");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });
    }




    /**
     * Set only in setUserInfo. It locks the avatar and switches the main button between sign-up
     * and payment.
     */
    private boolean isSignUpSuccess = false;
    /**
     * Asks the server for this user's registration and order for the event. A null result is
     * treated as not registered with no order, which leaves the form open for sign-up.
     */
    private void getSignUpInfo() {
        showProgress("加载中...");

        String token = getAccessToken();
        String userId = getLocalUserId();
        String eventId = mEventInfo.getId();

        Observable<ServiceResult<EventSignUpInfo>> observable = ServiceClient.getService().getEventSignUpInfo(token, userId, eventId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<EventSignUpInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<EventSignUpInfo> result) {
                        EventSignUpInfo data = result.getResult();
                        if (data != null) {
                            EventUserInfo userInfo = data.getRegisActivities();
                            OrderInfo orderInfo = data.getOrder();
                            // setUserInfo must run before setOrderInfo so that a paid order can
                            // override the button state.
                            setUserInfo(userInfo);
                            setOrderInfo(orderInfo);
                        } else {
                            setUserInfo(null);
                            setOrderInfo(null);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * 报名之后，直接支付
     */
    private void doSignUp(String name, String mobile, String idCard) {
        showProgress("提交中...");

        String token = getAccessToken();
        String userId = getLocalUserId();
        String eventId = mEventInfo.getId();
        //1：男；0：女
        Observable<ServiceResult> observable = ServiceClient.getService().doEventSignUp(token, eventId, userId, name, mobile, mSex, idCard, mAvatarUrl);

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {

                        EventUserInfo userInfo = new EventUserInfo();
                        userInfo.setName(name);
                        userInfo.setMobile(mobile);
                        userInfo.setIdentification(idCard);
                        userInfo.setGender(mSex);
                        userInfo.setAvatar(mAvatarUrl);

                        setUserInfo(userInfo);
                        // Null enables the pay-type picker; it does not clear mOrderId.
                        setOrderInfo(null);

                        ToastMaster.show("报名成功");
                        hideProgress();

                        // Payment follows directly after sign-up, so a single confirm both
                        // registers and starts the order.
                        doPay();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });
    }


    /**
     * Passes the Alipay payment string from the order response to the helper; the result comes
     * back through mAliResult.
     */
    private void doAlipay(PayOrderInfo info) {
        String payString = info.getAlipayPaymentInfo();
        AliApiHelper.get().setOnResult(mAliResult).doAliPay(this, payString);
    }

    /**
     * On success, moves to the card list and closes. On error, only progress is hidden, and the
     * button still reads pay, so the user can try again.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            MyCardListActivity.show(EventSignUpActivity.this);
            finish();
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    /**
     * Saves the pending image path so initView can restore mCutePhotoFile after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCutePhotoFile != null) {
            outState.putString(KEY_CUTE_PHOTO_FILE, mCutePhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the WeChat payment result posted on the EventBus. Progress is hidden either way,
     * and only success moves on to the card list; otherwise the screen stays for another attempt.
     */
    @Subscribe
    public void doAfterPay(WechatEvent event) {
        hideProgress();
        if (event != null) {
            if (event.isPaySuccess()) {
                MyCardListActivity.show(EventSignUpActivity.this);
                finish();
            }
        }
    }

    /**
     * Order id from setOrderInfo; doPay sends it with the order request, or an empty string when
     * there is none.
     */
    private String mOrderId;
    /**
     * Orders exactly one ticket, so the total equals the unit price and the same value fills both
     * price positions. For example, a price of 30 gives "30" as price and total with count "1".
     * The response is handled by mPayType as it stands when the response arrives.
     */
    private void doPay() {
        showProgress("提交中...");

        String token = getAccessToken();
        String userId = getLocalUserId();
        String eventId = mEventInfo.getId();

        String name = mEventInfo.getName();
        String price = String.valueOf(mEventInfo.getPrice());
        String totalPrice = String.valueOf(mEventInfo.getPrice());
        String count = String.valueOf(1);
        // A null or empty id is sent as "".
        String orderId = TextUtils.isEmpty(mOrderId) ?  "" : mOrderId;
        Observable<ServiceResult<PayOrderInfo>> observable = ServiceClient.getService().doSubmitOrder(token, userId,
                "1", eventId, name, price, count, price, totalPrice, mPayType, "", orderId,
                "", "", "");

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo data = result.getResult();
                        if (data != null) {
                            if ("1".equals(mPayType)){//支付方式：1：微信支付；2：支付宝支付；4：余额支付；5：积分支付；免费活动为 0
                                PayInfo payInfo = data.getWechatPaymentInfo();
                                if (payInfo != null) {
                                    // Progress stays visible here; doAfterPay hides it when the
                                    // WeChat result is posted.
                                    WXApiHelper.get().doWxPay(payInfo);
                                } else {
                                    onError("PayInfo is null");
                                }
                            } else if ("2".equals(mPayType)) {
                                // Alipay hides progress in mAliResult.
                                doAlipay(data);
                            } else if ("4".equals(mPayType) || "0".equals(mPayType) || "5".equals(mPayType)){
                                //无需第三方支付，直接跳转
                                hideProgress();
                                // Codes 4, 5 and 0 need no client-side payment step, so the screen
                                // goes straight to the card list.
                                MyCardListActivity.show(EventSignUpActivity.this);
                                finish();
                            } else {
                                // Any other code leaves the screen open with the current state.
                                ToastMaster.show("暂不支持该支付方式");
                                hideProgress();
                            }

                        } else {
                            // Null data is routed to onError, so it shows a toast and hides
                            // progress.
                            onError("PayOrderInfo is null");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });
    }



    private AvatarPhotoDialog mAvatarDialog;
    /**
     * Server URL of the avatar, from doUpload or from setUserInfo; it is sent with the sign-up
     * request.
     */
    private String mAvatarUrl;
    /**
     * Both choices dismiss the dialog after starting their picker; a tap elsewhere inside it only
     * dismisses.
     */
    private void showAvatarDialog() {
        if (mAvatarDialog == null) {
            mAvatarDialog = new AvatarPhotoDialog(this);
            View.OnClickListener photoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_select_photo:
                            doSelectPicture();
                            break;
                        case R.id.tv_take_photo:
                            doTakePhoto();
                            break;
                    }
                    mAvatarDialog.dismiss();
                }
            };
            mAvatarDialog.setClick(photoClick);
        }
        mAvatarDialog.show();
    }


    /**
     * Request codes matched in onActivityResult to drive the pick or capture, then crop, then
     * compress chain.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 100;//选择图片
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;//拍照
    private static final int REQUEST_CODE_CUTE_PICTURE = 102;//截取图片

    /**
     * Reused across three steps: the camera target, then the crop output, then the compressed file
     * that doUpload sends. It is saved in instance state.
     */
    private File mCutePhotoFile;
    private String mTempPath;
    /**
     * A timestamped file in the cache dir receives the photo through EXTRA_OUTPUT. The content Uri
     * and grant flags let the camera app write to it, and the result intent carries no image data.
     */
    private void doTakePhoto() {
        mCutePhotoFile = new File(mTempPath, System.currentTimeMillis() + ".jpg");
        Uri fileUri = PermissionsHelper.getFileUri(this, mCutePhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }


    /**
     * Toasts when no gallery picker resolves instead of starting it.
     */
    private void doSelectPicture() {
        Intent in = new Intent(Intent.ACTION_PICK);
        in.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (in.resolveActivity(getPackageManager()) != null){
            startActivityForResult(in, REQUEST_CODE_SELECT_PICTURE);
        } else {
            ToastMaster.show("该系统没有选图工具");
        }
    }


    private void doCutPicture(Uri uri) {
        if (uri.toString().contains("file://")) {
            String path = uri.getPath();
            File file = new File(path);
            uri = ImageUtils.getImageContentUri(this, file);
        }

        // A new timestamped file becomes the crop target, replacing the camera file in
        // mCutePhotoFile.
        mCutePhotoFile = new File(mTempPath, System.currentTimeMillis() + ".jpg");
        Uri outUri = Uri.fromFile(mCutePhotoFile);

        // Requests a square 1:1 crop scaled to 500x500 JPEG. return-data false sends the image to
        // outUri instead of into the result intent, so onActivityResult checks the file on disk.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        if (intent.resolveActivity(getPackageManager()) != null){
            startActivityForResult(intent, REQUEST_CODE_CUTE_PICTURE);
        } else {
            ToastMaster.show("没有系统裁剪图片工具，本功能无法使用");
        }
    }

    /**
     * Compresses the cropped file into the cache dir; Luban's ignoreBy(100) leaves files under
     * roughly 100 KB uncompressed. Success previews the image and uploads it at once.
     */
    private void doCompressPicture(File file) {
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理图片...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file replaces the crop file, so doUpload sends the
                        // smaller version.
                        mCutePhotoFile = file;
                        ImageLoaderFactory.getLoader().loadImage(EventSignUpActivity.this, ivAvatar, file);
                        hideProgress();

                        doUpload();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleared on failure so no later step reads the failed file.
                        mCutePhotoFile = null;
                        ToastMaster.show("图片处理失败");
                        hideProgress();
                    }
                })
                .launch();
    }


    /**
     * Sends mCutePhotoFile as a single multipart part named "file". It is called only after
     * compression succeeds, so the field is set. Success stores the returned URL as mAvatarUrl,
     * which sign-up requires.
     */
    private void doUpload() {
        showProgress("正在上传头像...");

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", mCutePhotoFile.getName()
                , RequestBody.create(MediaType.parse("multipart/form-data"), mCutePhotoFile));

        String token = getAccessToken();

        Observable<ServiceResult<UploadInfo>> observable = ServiceClient.getService().doUpload(token, builder.build());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo data = result.getResult();
                        if (data != null) {
                            String path = data.getUrl();
                            mAvatarUrl = path;
                        } else {
                            // Null data is routed to onError, so it shows a toast and hides
                            // progress.
                            onError("UploadInfo is null");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.show(errorMsg);
                        hideProgress();
                    }
                });
    }


    /**
     * Results that are not RESULT_OK are ignored. Pick and camera results both go to cropping, and
     * a crop result goes to compression only if the output file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (REQUEST_CODE_SELECT_PICTURE == requestCode) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        doCutPicture(uri);
                        return;
                    }
                }
                ToastMaster.show("图片获取失败");
            } else if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
                // The camera writes into mCutePhotoFile through EXTRA_OUTPUT, so the result intent
                // is not read. The field is restored from saved state if the activity was
                // recreated.
                doCutPicture(Uri.fromFile(mCutePhotoFile));
            } else if (REQUEST_CODE_CUTE_PICTURE == requestCode) {
                if (mCutePhotoFile != null && mCutePhotoFile.exists()) {
                    doCompressPicture(mCutePhotoFile);
                } else {
                    ToastMaster.show("图片裁剪失败");
                }
            }
        }
    }

}
