/*
 * Confirms a purchase of one training course plan, passed in through the launching intent, and
 * drives it through to payment. The user sets a quantity capped by the plan's remaining places,
 * picks a pay type or one usable experience card, and must attach a front selfie. The selfie goes
 * through camera or gallery, then crop, then compression, before pay is allowed. Pressing pay
 * uploads the photo, submits the order with the returned URL, and hands off to WeChat or Alipay,
 * or moves on directly. Quantity, total, pay type and selected card are shared fields that several
 * handlers rewrite, so they must stay consistent.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.DataCleanManager;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.ImageUtils;
import com.elbevan.app.utils.PermissionsHelper;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.AvatarPhotoDialog;
import com.elbevan.app.widget.dialog.SelectPayTypeDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Results from the card picker, camera, gallery and crop screens all come back through
 * onActivityResult and are routed by the request codes below. WeChat payment results instead
 * arrive as an EventBus event.
 */
public class TrainingOrderConfirmationActivity extends BaseActivity {

    private static final String KEY_COURSE_INFO = "key_course_info";
    /**
     * Bundle key that keeps the temp photo path if the activity is recreated while the camera or
     * crop screen is open. Without it the result handler would have no file to read.
     */
    private static final String KEY_TEMP_PHOTO_FILE = "key_temp_photo_file";
    private static final int REQUEST_CODE_SELECT_CARD = 100;
    private static final int REQUEST_CODE_SELECT_PICTURE = 101;
    private static final int REQUEST_CODE_TAKE_PHOTO = 102;
    /**
     * Request code used for the crop intent started in doCutPicture.
     */
    private static final int REQUEST_CODE_CUTE_PICTURE = 103;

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
    private ImageView ivAvatar;
    private CoursePlanInfo mCoursePlanInfo;
    /**
     * Kept within 1..mMaxNumber by addNumber, except when mMaxNumber is 0, where the second clamp
     * leaves it at 0.
     */
    private int mNumber;
    private int mMaxNumber;
    private float mPrice;
    /**
     * Normally mPrice times mNumber, but forced to 0 while an experience card is selected; doPay
     * sends this value as both total and paid amount.
     */
    private float mTotalPrice;
    /**
     * Holds only the cards whose canUse accepts this course id and unit price; it is handed as-is
     * to the card selection screen.
     */
    private ArrayList<OrderCardInfo> mCardList;
    private OrderCardInfo mSelectCard;
    /**
     * Card hint text computed from the card count, reused to restore the card row when a selected
     * card is dropped.
     */
    private String mCardTips;
    /**
     * Pay type code sent to the server and matched in setPayType and doPay: "1" WeChat, "2"
     * Alipay, "3" card, "4" balance, "5" points.
     */
    private String mPayType = "1"; // 默认微信支付
    private AvatarPhotoDialog mAvatarDialog;
    private SelectPayTypeDialog mPayTypeDialog;
    /**
     * Directory for camera, crop and compressed files; everything in it is deleted in onDestroy.
     */
    private String mTempPath; // 缓存路径
    /**
     * Compressed selfie; it stays null until compression succeeds, and the pay button refuses to
     * proceed while it is null.
     */
    private File mCutePhotoFile;// 正面自拍照
    /**
     * Reused across steps: first the camera output target, then replaced by the crop output in
     * doCutPicture.
     */
    private File mTempPhotoFile; // 拍照或裁剪的输出文件
    /**
     * Null means not loaded yet; the pay type dialog is only opened directly once both this and
     * mIntegral are non-null, otherwise they are fetched first.
     */
    private Float mBalance = null; // 余额
    private Float mIntegral = null; // 积分

    /**
     * Callers must supply the plan here, because initView binds nothing and attaches no listeners
     * when the extra is missing.
     */
    public static void show(Activity context, CoursePlanInfo coursePlanInfo) {
        Intent intent = new Intent();
        intent.setClass(context, TrainingOrderConfirmationActivity.class);
        intent.putExtra(KEY_COURSE_INFO, coursePlanInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_training_order_confirmation;
    }

    @Override
    protected void initData() {
        super.initData();
        //注册event
        EventBus.getDefault().register(this);
        mTempPath = SDCardUtils.getExternalCacheDir(this);
        FileUtils.createdirectory(mTempPath);
        mCoursePlanInfo = getIntent().getParcelableExtra(KEY_COURSE_INFO);
        mCardList = new ArrayList<>();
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
        ivAvatar = findViewById(R.id.iv_avatar);
        // With no plan the screen stays inert: no listeners are attached, and quantity and price
        // fields keep their zero defaults.
        if (null != mCoursePlanInfo) {
            String courseName = mCoursePlanInfo.getCourseName();
            String address = mCoursePlanInfo.getAddress();
            String datetime = mCoursePlanInfo.getTrainingAndCollegeDate();
            String price = mCoursePlanInfo.getPriceWithUnitText();
            mCardGroup.setVisibility(View.GONE);
            mPrice = mCoursePlanInfo.getUnitPrice();
            mMaxNumber = mCoursePlanInfo.getRemainCount();
            tvCourseName.setText(courseName);
            tvAddress.setText(address);
            tvDatetime.setText(datetime);
            tvPrice.setText(price);
            tvPayType.setText("微信支付");
            ivPlus.setOnClickListener(mClick);
            ivReduce.setOnClickListener(mClick);
            tvPayType.setOnClickListener(mClick);
            tvPay.setOnClickListener(mClick);
            ivAvatar.setOnClickListener(mClick);
            // Starting from mNumber 0, this sets the initial quantity to 1 and fills in the total,
            // e.g. unit price 99.0 with 5 places left gives 1 and 99.0.
            addNumber(1);
            // Loads the user's cards so the card row hint and click handler reflect how many cards
            // fit this course.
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
     * Single listener shared by the toolbar, quantity buttons, pay type row, card row, avatar and
     * pay button, dispatching on the view id.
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
                case R.id.tv_pay_type:
                    // The first tap triggers a network fetch, and getUserIntegral opens the dialog
                    // itself when the fetch succeeds.
                    if (null != mBalance && null != mIntegral) {
                        showSelectPayTypeDialog();
                    } else {
                        // 获取用户积分和余额
                        getUserIntegral();
                    }
                    break;
                case R.id.tv_card:
                    SelectExperienceCardListActivity.show(TrainingOrderConfirmationActivity.this, REQUEST_CODE_SELECT_CARD, mCardList);
                    break;
                case R.id.iv_avatar:
                    showAvatarDialog();
                    break;
                case R.id.tv_pay:
                    // Payment is gated on a finished selfie because doUpload reads mCutePhotoFile
                    // directly.
                    if (null == mCutePhotoFile) {
                        ToastMaster.show("请选择正面自拍照");
                    } else {
                        //上传图片
                        doUpload();
                    }
                    break;
            }
        }

    };

    /**
     * Applies a signed delta, clamps to 1..mMaxNumber, updates the enabled state of the +/-
     * buttons and recomputes the total. A delta of 0 just refreshes them. Example: at 3 with max
     * 3, plus gives 4, clamped back to 3, and plus becomes disabled; at unit price 49.5 the total
     * is 148.5.
     */
    private void addNumber(int number) {
        mNumber += number;
        if (mNumber < 1) {
            mNumber = 1;
        }
        if (mNumber > mMaxNumber) {
            mNumber = mMaxNumber;
        }
        ivReduce.setEnabled(mNumber > 1);
        ivPlus.setEnabled(mNumber < mMaxNumber);

        mTotalPrice = mPrice * mNumber;
        String totalPriceText = StringUtils.getRmbWithUnit(mTotalPrice);
        tvNumber.setText(String.valueOf(mNumber));
        tvTotalPrice.setText(totalPriceText);
    }

    /**
     * Maps the pay type code to its label; an unknown code leaves the current label untouched.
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
        }
    }

    /**
     * 支付方式
     */
    private SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = new SelectPayTypeDialog.OnPayTypeListener() {
        @Override
        public void onPayTypeSelect(String type) {
            mPayType = type;
            setPayType();
            // 切换支付方式后清除已选体验卡，恢复体验卡提示
            mSelectCard = null;
            tvCard.setText(mCardTips);
            addNumber(0);
        }
    };

    /**
     * The dialog is built once; balance and points are handed to it only at creation, so later
     * calls just reshow it.
     */
    private void showSelectPayTypeDialog() {
        if (null == mPayTypeDialog) {
            mPayTypeDialog = new SelectPayTypeDialog(this);
            mPayTypeDialog.setPayTypeSelect(mPayTypeClick);
            mPayTypeDialog.setBalance(mBalance); // 余额
            mPayTypeDialog.setIntegral(mIntegral); // 积分
        }
        mPayTypeDialog.show();
    }

    /**
     * Two requests run back to back via concatMap: points first, then the user info holding the
     * balance. A points response whose code is not 200 does not stop the second call, so mIntegral
     * may stay null. Work runs on the IO scheduler and the callbacks on the main thread. The
     * balance is taken from the coin field, after which the dialog opens.
     */
    private void getUserIntegral() {
        showProgress("加载中...");
        final String token = getAccessToken();
        final String id = getLocalUserId();
        ServiceClient.getService().getUserIntegral(token, id).concatMap(new Function<ServiceResult<UserIntegralInfo>, ObservableSource<ServiceResult<OtherUserInfo>>>() {
            @Override
            public ObservableSource<ServiceResult<OtherUserInfo>> apply(ServiceResult<UserIntegralInfo> result) throws Exception {
                if (result.getCode() == 200) {
                    UserIntegralInfo info = result.getResult();
                    if (null != info) {
                        mIntegral = info.getIntegral();
                    }
                }
                return ServiceClient.getService().getUserOtherInfo(token, id);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<OtherUserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<OtherUserInfo> result) {
                        OtherUserInfo info = result.getResult();
                        if (null != info) {
                            mBalance = info.getCoin(); // 得到余额
                            showSelectPayTypeDialog();
                            hideProgress();
                        } else {
                            // Routes a missing body through this observer's own error path, so the
                            // toast and progress hiding happen in one place.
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
     * Fetches all of the user's cards and keeps only those this plan accepts. The list is cleared
     * first, so a repeat call cannot duplicate entries. The card row is clickable only when at
     * least one card qualifies: 0 cards shows a no-card hint with no listener, 1 and more than 1
     * show different hints.
     */
    private void getCardList() {
        showProgress("加载中...");
        final String token = getAccessToken();
        final String id = getLocalUserId();
        ServiceClient.getService().getMyCardList(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<OrderCardInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<OrderCardInfo>> result) {
                        List<OrderCardInfo> list = result.getResult();
                        mCardList.clear();
                        if (null != list && !list.isEmpty()) {
                            String courseId = mCoursePlanInfo.getCourseId();
                            for (OrderCardInfo card : list) {
                                if (card.canUse(courseId, mCoursePlanInfo.getUnitPrice())) {
                                    mCardList.add(card);
                                }
                            }
                        }
                        if (mCardList.isEmpty()) {
                            mCardTips = "暂无可用体验卡";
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
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

    /**
     * The result listener is set on the shared helper before paying, so the outcome comes back to
     * mAliResult.
     */
    private void doAlipay(PayOrderInfo info) {
        String paymentInfo = info.getAlipayPaymentInfo();
        AliApiHelper.get().setOnResult(mAliResult).doAliPay(this, paymentInfo);
    }

    /**
     * On success the user goes to the card list and this screen closes; on failure only the
     * progress indicator is cleared, leaving the order screen for retry.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            MyCardListActivity.show(TrainingOrderConfirmationActivity.this);
            finish();
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    /**
     * Submits the order with the uploaded selfie URL. Amounts are sent as String.valueOf of
     * floats, e.g. 99.0 becomes "99.0", and with a card selected both totals are "0.0". couponId
     * is empty when no card is chosen. For WeChat and Alipay the progress indicator stays visible
     * until their callbacks hide it.
     */
    private void doPay(String imageUrl) {
        showProgress("提交中...");
        final String token = getAccessToken();
        final String id = getLocalUserId();
        final String courseId = mCoursePlanInfo.getId();
        final String courseName = mCoursePlanInfo.getCourseName();
        final String price = String.valueOf(mCoursePlanInfo.getUnitPrice());
        final String number = String.valueOf(mNumber);
        final String totalPrice = String.valueOf(mTotalPrice);
        final String payPrice = String.valueOf(mTotalPrice);//支付金额
        String couponId = mSelectCard != null ? mSelectCard.getId() : "";
        ServiceClient.getService().doTrainingSubmitOrder(token, id, "0", courseId, courseName, price, number, totalPrice, payPrice, mPayType, couponId,
                "", "", imageUrl, "", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo info = result.getResult();
                        if (null != info) {
                            if ("1".equals(mPayType)) {
                                PayInfo wechatPaymentInfo = info.getWechatPaymentInfo();
                                if (null != wechatPaymentInfo) {
                                    WXApiHelper.get().doWxPay(wechatPaymentInfo);
                                } else {
                                    onError("PayInfo is null");
                                }
                            } else if ("2".equals(mPayType)) {
                                doAlipay(info);
                            } else if ("3".equals(mPayType)
                                    || "4".equals(mPayType)
                                    || "5".equals(mPayType)) { // 体验卡、余额、积分支付
                                hideProgress();
                                MyCardListActivity.show(TrainingOrderConfirmationActivity.this);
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
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_SELECT_CARD == requestCode) {
                if (null != data) {
                    OrderCardInfo info = data.getParcelableExtra("key_return_data");
                    if (null != info) {
                        mSelectCard = info;
                        String title = info.getCard().getTitle();
                        tvCard.setText(title);
                        // Resetting to 0 and adding 1 forces quantity 1, since a card covers a
                        // single place (for mMaxNumber of 0 it still ends at 0). The +/- buttons
                        // are then disabled explicitly because addNumber may have just re-enabled
                        // them.
                        mNumber = 0;
                        addNumber(1);
                        ivPlus.setEnabled(false);
                        ivReduce.setEnabled(false);
                        mTotalPrice = 0;
                        String price = StringUtils.getRmbWithUnit(0.0F);
                        tvTotalPrice.setText(price);
                        mPayType = "3";
                        setPayType();
                    }
                } else {
                    // 不使用体验卡：回到默认的微信支付
                    mPayTypeClick.onPayTypeSelect(SelectPayTypeDialog.PAY_TYPE_WECHAT);
                }
            } else if (REQUEST_CODE_SELECT_PICTURE == requestCode) {
                // A gallery pick goes on to the crop step; a missing intent or URI falls through
                // to the failure toast.
                if (null != data) {
                    Uri uri = data.getData();
                    if (null != uri) {
                        doCutPicture(uri);
                        return;
                    }
                }
                ToastMaster.show("图片获取失败");
            } else if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
                //照相
                doCutPicture(Uri.fromFile(mTempPhotoFile));
            } else if (REQUEST_CODE_CUTE_PICTURE == requestCode) {
                // 裁剪
                if (null != mTempPhotoFile && mTempPhotoFile.exists()) {
                    // The crop output, not the picked image, is compressed; it becomes the selfie
                    // only if compression succeeds.
                    doCompressPicture(mTempPhotoFile);
                } else {
                    ToastMaster.show("图片裁剪失败");
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mTempPhotoFile) {
            outState.putString(KEY_TEMP_PHOTO_FILE, mTempPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If no temp photo was saved the path is null and mTempPhotoFile stays as it is.
        String path = savedInstanceState.getString(KEY_TEMP_PHOTO_FILE);
        if (null != path) {
            mTempPhotoFile = new File(path);
        }
    }

    @Override
    protected void onDestroy() {
        // After unregistering, WeChat pay events can no longer reach this screen. The cache
        // folder, which holds every intermediate and compressed photo, is then wiped.
        super.onDestroy();
        // 注销event
        EventBus.getDefault().unregister(this);
        // 清除缓存
        File file = new File(mTempPath);
        if (file.exists()) {
            DataCleanManager.deleteAllFiles(file);
        }
    }

    /**
     * Runs when a WechatEvent is posted. The progress indicator is hidden for any outcome, but
     * only a successful payment moves on to the card list and closes this screen.
     */
    @Subscribe
    public void doAfterPay(WechatEvent event) {
        hideProgress();
        if (null != event && event.isPaySuccess()) {
            MyCardListActivity.show(TrainingOrderConfirmationActivity.this);
            finish();
        }
    }

    /**
     * Built once. Each option starts its action and then dismisses the dialog, and other taps
     * inside it also dismiss it.
     */
    private void showAvatarDialog() {
        if (null == mAvatarDialog) {
            mAvatarDialog = new AvatarPhotoDialog(this);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_take_photo:
                            // 拍照
                            doTakePhoto();
                            break;
                        case R.id.tv_select_photo:
                            // 从手机中选择
                            doSelectPicture();
                            break;
                    }
                    mAvatarDialog.dismiss();
                }
            };
            mAvatarDialog.setClick(click);
        }
        mAvatarDialog.show();
    }

    private void doTakePhoto() {
        // A timestamped name keeps every capture distinct inside the cache folder.
        mTempPhotoFile = new File(mTempPath, System.currentTimeMillis() + ".jpg");
        // 跳转到系统照相页面
        Uri uri = PermissionsHelper.getFileUri(this, mTempPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The read and write grants let the camera app write into the URI from PermissionsHelper.
        // If no camera app resolves, nothing happens and no message is shown.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 相机应用是有效的
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * Opens an image picker over external media; the chosen URI comes back under
     * REQUEST_CODE_SELECT_PICTURE.
     */
    private void doSelectPicture() {
        //跳转到系统图库
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 图库应用是有效的
            startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
        } else {
            ToastMaster.show("该系统没有选图工具");
        }
    }

    private void doCutPicture(Uri uri) {
        // File URIs, such as the camera output, are converted to a content URI through ImageUtils
        // before being handed to the crop activity.
        if (uri.toString().contains("file://")) {
            String picPath = uri.getPath();
            uri = ImageUtils.getImageContentUri(this, new File(picPath));
        }
        // mTempPhotoFile is replaced by the crop output here, so the crop result handler checks
        // that this new file exists rather than the source picture.
        mTempPhotoFile = new File(mTempPath, System.currentTimeMillis() + ".jpg");
        Uri outUri = Uri.fromFile(mTempPhotoFile);
        // The crop action is not available on every device, which is why resolveActivity is
        // checked before starting it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置输出图片大小
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        // 不直接返回bitmap，结果写入输出文件
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 裁切应用是有效的
            startActivityForResult(intent, REQUEST_CODE_CUTE_PICTURE);
        } else {
            ToastMaster.show("没有系统裁剪图片工具，本功能无法使用");
        }
    }

    /**
     * 压缩图片
     *
     * @param file 待压缩的图片
     */
    private void doCompressPicture(final File file) {
        // Luban writes the compressed copy into the same cache folder; ignoreBy(100) sets its size
        // threshold, in kilobytes, below which a file is left uncompressed. onError clears
        // mCutePhotoFile, so a failed attempt also blocks payment until a new photo succeeds.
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
                    public void onSuccess(File f) {
                        mCutePhotoFile = f;
                        // 加载到控件上
                        ImageLoaderFactory.getLoader().loadImage(TrainingOrderConfirmationActivity.this, ivAvatar, f);
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCutePhotoFile = null;
                        ToastMaster.show("图片处理失败");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * Sends the selfie as the multipart field "file" using its own file name. Only after the
     * server returns a URL does doPay run, so an upload failure stops the flow with a toast and
     * creates no order.
     */
    private void doUpload() {
        showProgress("正在上传自拍照...");
        // 提交到服务器
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // 添加文件
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), mCutePhotoFile);
        builder.addFormDataPart("file", mCutePhotoFile.getName(), body);
        final String token = getAccessToken();
        ServiceClient.getService().doUpload(token, builder.build()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo info = result.getResult();
                        if (info != null) {
                            String imageUrl = info.getUrl();
                            //支付
                            doPay(imageUrl);
                        } else {
                            onError("UploadInfo is null");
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
}
