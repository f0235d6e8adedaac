/*
 * Shows a rules text in a WebView and, when a card was passed in, that card above it with its
 * actions and an optional electronic-contract entry. show() puts the display options into the
 * intent and the card into a static list, and initData copies both into fields. initView then
 * either wraps the passed HTML directly or, when a rules type is set, fetches the HTML from the
 * service first. Card actions coming from the adapter open dialogs or other screens, and they call
 * the service through RxJava: network work runs on an IO thread and results come back on the main
 * thread. Gifting and cancelling close the screen and post a card-list refresh when they succeed,
 * and a face change completes through an EventBus subscription that lives from initData to
 * onDestroy.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshMyCardListEvent;
import com.elbevan.app.event.SelectUserFaceEvent;
import com.elbevan.app.model.AdmissionTicketUserInfo;
import com.elbevan.app.model.ElectricContract;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.model.OrderCardInfoGroup;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserFace;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.MyCardListExpandAdapter;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.main.PdfViewerActivity;
import com.elbevan.app.ui.me.CourseEvaluateActivity;
import com.elbevan.app.ui.me.UserFaceListActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.GiftDialog;
import com.elbevan.app.widget.dialog.QrcodeDialog;
import com.elbevan.app.widget.dialog.TipsAlertDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RulesWebViewActivity extends BaseActivity {

    private WebView mWebView;
    private TextView tvRulesTip;
    private String mTitle;
    /**
     * Body fragment without html or head tags. It comes from the intent, or it is replaced by the
     * service result in getCardRules, and showHTMLText wraps it before loading.
     */
    private String mHtml;
    private boolean mIsShowTip;
    /**
     * When non-empty, initView does not render the passed HTML. It asks the service for rules of
     * this type for mRelateId and renders the answer instead.
     */
    private String mRulesType;
    private String mRelateId;

    /**
     * Holds the card passed to show(). It is handed over through this static field rather than the
     * intent, and is copied into this screen's own list in initData.
     */
    private static List<OrderCardInfoGroup> mCardList = new ArrayList<>();
    /**
     * This screen's own copy of the card list, and the list the adapter displays. It holds zero or
     * one group because show() adds at most one, and every get(0) below is guarded by a size
     * check.
     */
    private final List<OrderCardInfoGroup> mCards = new ArrayList<>();
    private RecyclerView rvCardList;
    private MyCardListExpandAdapter mCardAdapter;
    private View viewCardCover;
    private Group gpCard;
    private ConstraintLayout clContract;

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_HTML = "KEY_HTML";
    private static final String KEY_RULES_TIP = "KEY_RULES_TIP";
    private static final String KEY_RULE_TYPE = "KEY_RULE_TYPE";
    private static final String KEY_RELATE_ID = "KEY_RELATE_ID";


    /**
     * When card is non-null it replaces whatever the static list held. When card is null the list
     * is left untouched, so it still holds whatever was in it, or nothing if a previous screen's
     * onDestroy emptied it.
     */
    public static void show(Activity activity, String title, OrderCardInfoGroup card, boolean isShowTips, String html, String rulesType, String relateId) {
        Intent intent = new Intent();
        intent.setClass(activity, RulesWebViewActivity.class);
        if (card != null) {
            mCardList.clear();
            mCardList.add(card);
        }
        intent.putExtra(RulesWebViewActivity.KEY_TITLE, title);
        intent.putExtra(KEY_RULES_TIP, isShowTips);
        intent.putExtra(KEY_HTML, html);
        intent.putExtra(KEY_RULE_TYPE, rulesType);
        intent.putExtra(KEY_RELATE_ID, relateId);
        activity.startActivity(intent);
    }

    /**
     * Maps the adapter's operation codes to actions: 0 asks to cancel the course, 1 opens the gift
     * dialog, 2 opens the course list and 3 opens course evaluation; any other code does nothing.
     * The item is looked up by position before the switch, so it is fetched even for code 2, which
     * does not use it.
     */
    private IOnListClickListener mCardClick = new OnListClickListener() {
        @Override
        public void onTagClick(int operationType, int position) {
            OrderCardInfo oc = mCardAdapter.getItemByPosition(position);
            switch (operationType) {
                case 0: {
                    showCancelDialog(oc);
                    break;
                }
                case 1: {
                    showGiftDialog(oc);
                    break;
                }
                case 2: {
                    CourseListActivity.show(RulesWebViewActivity.this);
                    break;
                }
                case 3: {
                    CourseEvaluateActivity.show(RulesWebViewActivity.this, oc);
                    break;
                }
            }
        }
    };

    /**
     * Opens the first card's electronic contract in the PDF viewer. If the contract has no URL
     * yet, it is fetched by contract id, stored on the contract object and then opened, so a
     * second tap goes straight to the viewer. Nothing happens when there is no card or no
     * contract.
     */
    private void showEelectrictContract() {
        if (mCards.size() > 0) {
            OrderCardInfo oc = mCards.get(0).getOrderCardInfo();
            if (oc.getElectricContract()!= null) {
                ElectricContract ec = oc.getElectricContract();
                if (TextUtils.isEmpty(ec.getContractUrl())) {
                    String accessToken = getAccessToken();
                    //获取合同地址
                    showProgress("加载中");
                    ServiceClient.getService().getContractUrlById(accessToken, ec.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<ServiceResult<String>>(){
                                @Override
                                public void onSuccess(ServiceResult<String> result) {
                                    ec.setContractUrl(result.getResult());
                                    hideProgress();
                                    PdfViewerActivity.show(RulesWebViewActivity.this, "电子合同", ec.getContractUrl());
                                }

                                @Override
                                public void onError(String err) {
                                    super.onError(err);
                                    ToastMaster.show(err);
                                    hideProgress();
                                }
                            });
                } else {
                    PdfViewerActivity.show(RulesWebViewActivity.this,"电子合同", ec.getContractUrl());
                }
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Lets onFaceChange receive SelectUserFaceEvent, and is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
        mIsShowTip = getIntent().getBooleanExtra(KEY_RULES_TIP, false);
        mHtml = getIntent().getStringExtra(KEY_HTML);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mRulesType = getIntent().getStringExtra(KEY_RULE_TYPE);
        mRelateId = getIntent().getStringExtra(KEY_RELATE_ID);
        // The copy keeps the adapter's data unchanged when onDestroy clears the static list or a
        // later show() replaces its contents.
        mCards.addAll(mCardList);
        mCardAdapter = new MyCardListExpandAdapter(this, mCards, true);
    }

    /**
     * Receives the chosen face on the main thread and submits it for the card stored in
     * changeFaceOrderInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceChange(SelectUserFaceEvent event) {
        changeUserFace(event.getUserFace());
    }

    /**
     * Card whose face is being changed. The adapter listener's changeUserFace sets it on every
     * call, and it is read when a SelectUserFaceEvent arrives.
     */
    private OrderCardInfo changeFaceOrderInfo;
    /**
     * The request needs the card type, the ticket-use id and the face id, so the method returns
     * silently when no card is stored or the card lacks an admission ticket or ticket use. On
     * success the card's face is replaced with the server's copy, the list is redrawn and a
     * refresh event is posted.
     */
    private void changeUserFace(UserFace face) {
        if (changeFaceOrderInfo == null) return;
        if (changeFaceOrderInfo.getAdmissionTicket() == null) return;
        if (changeFaceOrderInfo.getAdmissionTicket().getTicketUse() == null) return;

        //修改真实头像数据
        showProgress("提交中");
        String accessToken = getAccessToken();
        ServiceClient.getService().changeUserCardFace(accessToken, changeFaceOrderInfo.getType(), changeFaceOrderInfo.getAdmissionTicket().getTicketUse().getId(), face.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserFace>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserFace> result) {
                        changeFaceOrderInfo.setUserFace(result.getResult());
                        mCardAdapter.notifyDataSetChanged();
                        hideProgress();
                        EventBus.getDefault().post(new RefreshMyCardListEvent());
                    }

                    @Override
                    public void onError(String err) {
                        super.onError(err);
                        ToastMaster.show(err);
                        hideProgress();
                    }
                });
    }

    /**
     * Unregisters from EventBus and empties the shared static list, so a later show() with a null
     * card starts with no card. It then clears the WebView's cache, history and form data before
     * destroying it, because a destroyed WebView may no longer be used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mCardList.clear();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();
    }

    /**
     * Sets the tip visibility, starts loading the rules content and builds the card area. With no
     * card, both the card group and the contract row are hidden. Otherwise the adapter is bound to
     * the list with the locally stored user info, and the contract row shows only when the first
     * card has an electronic contract.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvRulesTip = findViewById(R.id.tv_rules_tip);
        mWebView = findViewById(R.id.webView);
        rvCardList = findViewById(R.id.rv_card_list);
        viewCardCover = findViewById(R.id.view_card_cover);
        gpCard = findViewById(R.id.gp_card);
        clContract = findViewById(R.id.cl_contract);

        tvRulesTip.setVisibility(mIsShowTip ? View.VISIBLE : View.GONE);
        // An empty rules type shows the intent's HTML right away, and nothing is loaded into the
        // WebView until that happens.
        if (TextUtils.isEmpty(mRulesType)) {
            showHTMLText();
        } else {
            //否则，重新获取最新数据
            getCardRules();
        }

        if (mCards.size() == 0) {
            gpCard.setVisibility(View.GONE);
            clContract.setVisibility(View.GONE);
        } else {
            initCardOperation();
            gpCard.setVisibility(View.VISIBLE);
            rvCardList = findViewById(R.id.rv_card_list);

            LinearLayoutManager manager = new LinearLayoutManager(this);
            rvCardList.setLayoutManager(manager);
            mCardAdapter.bindCardView(rvCardList);
            UserInfo user = getLocalUserInfo();
            mCardAdapter.setUserInfo(user);
            rvCardList.setAdapter(mCardAdapter);
            if (mCards.get(0).getOrderCardInfo().getElectricContract() != null) {
                clContract.setVisibility(View.VISIBLE);
            } else {
                clContract.setVisibility(View.GONE);
            }
        }

        // The listener is attached even when the row is hidden; a View that is GONE receives no
        // clicks.
        clContract.setOnClickListener(mClick);
    }

    /**
     * Wires the back icon and sets the title, using a fixed default text when no title was passed.
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText(!TextUtils.isEmpty(mTitle) ? mTitle : "使用规则");
    }

    /**
     * Wraps mHtml in a minimal page whose viewport meta tag fits the page to the width and turns
     * off user scaling. An empty value, or the literal text null in any letter case, loads an
     * empty page instead, which also replaces any earlier content.
     */
    private void showHTMLText() {
        String html = "";
        if (!TextUtils.isEmpty(mHtml)&&!"null".equalsIgnoreCase(mHtml)) {
            html = "<html><head><meta name=\"viewport\" content=\"width=100%,initial-scale=1,user-scalable=0\"></head><body>"
                    + mHtml + "</body></html>";
        }
        mWebView.loadDataWithBaseURL(null,html,"text/html", "utf-8",null);
    }

    /**
     * Applies the page client and the settings: JavaScript and DOM and database storage are on,
     * the wide viewport is fitted to the screen, every kind of zoom is off and the default cache
     * mode is used.
     */
    private void initWebView() {
        mWebView.setWebViewClient(mClient);
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(false);//支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    /**
     * Requests the rules HTML for mRulesType and mRelateId. On success it stores the result in
     * mHtml and renders it through showHTMLText; on error it shows the message and the WebView
     * stays as it was.
     */
    private void getCardRules() {
        showProgress("正在加载...");
        String accessToken = getAccessToken();
        ServiceClient.getService().getCardRulesByRelate(accessToken, mRulesType, mRelateId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<String>>(){
                    @Override
                    public void onSuccess(ServiceResult<String> result) {
                        hideProgress();
                        String html = result.getResult();
                        mHtml = html;
                        showHTMLText();
                    }

                    @Override
                    public void onError(String err) {
                        super.onError(err);
                        hideProgress();
                        ToastMaster.show(err);
                    }
                });
    }

    /**
     * Both overrides only delegate to the default WebViewClient behaviour.
     */
    private final WebViewClient mClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Handles clicks on the contract row and on the toolbar back icon.
     */
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.cl_contract: {
                showEelectrictContract();
                break;
            }
            case R.id.iv_toolbar_back: {

                //部分卡类型关闭时需要刷新卡列表
                if (mCards.size() > 0) {
                    int cardType = mCards.get(0).getOrderCardInfo().getType();
                    // Only card types 1, 2, 3 and 5 post a refresh before closing; a type-4 card,
                    // for example, closes without one.
                    if (cardType == 1 || cardType == 2 || cardType == 3 || cardType == 5) {
                        EventBus.getDefault().post(new RefreshMyCardListEvent());
                    }
                }
                onBackPressed();
                break;
            }
        }
    };

    /**
     * Attaches the adapter callbacks (QR code dialog and face change) plus the tag actions in
     * mCardClick; showRules is left empty here.
     */
    private void initCardOperation() {
        mCardAdapter.setmListener(new MyCardListExpandAdapter.Listener() {
            @Override
            public void showRules(OrderCardInfo orderCardInfo, OrderCardInfoGroup orderCardInfoGroup) {

            }

            @Override
            public void showQrCode(String code) {
                QrcodeDialog dialog = new QrcodeDialog(RulesWebViewActivity.this);
                dialog.show();
                dialog.setSignQrcode(code);
            }

            @Override
            public void changeUserFace(OrderCardInfo orderCardInfo) {
                changeFaceOrderInfo = orderCardInfo;
                UserFace face = orderCardInfo.getUserFace();
                if (face != null) {
                    if ("failed".equals(face.getStatus())) {
                        UserFaceListActivity.show(RulesWebViewActivity.this, true);
                        return;
                    }
                    if (orderCardInfo.getAdmissionTicket() != null) {
                        AdmissionTicketUserInfo ticketUserInfo = orderCardInfo.getAdmissionTicket().getTicketUse();
                        if (ticketUserInfo.getTimes() == ticketUserInfo.getTotalTimes()) {
                            UserFaceListActivity.show(RulesWebViewActivity.this, true);
                        }
                    }
                }
            }
        });
        mCardAdapter.setListClick(mCardClick);
    }

    private void showGiftDialog(OrderCardInfo oc) {
        // Order cards use their type name in the title; every other card uses a fixed label.
        String type = oc.isOrderCard() ?oc.getTypeName():"体验卡";
        String title = "赠送"+type;
        GiftDialog dialog = new GiftDialog(this);
        dialog.setConfirmClick((v)->{
            String phone = dialog.getContent();
            if (TextUtils.isEmpty(phone)) {
                ToastMaster.show("请输入您要赠送用户的手机号码");
                return;
            }
            // The number is checked by length only. On a failed check the dialog stays open so the
            // user can correct it, and it is dismissed once the request has started.
            if (phone.length()!=11) {
                ToastMaster.show("请输入正确的手机号码");
                return;
            }
            doGift(phone, oc);
            dialog.dismiss();
        });
        dialog.setTitle(title);
        dialog.setTips("请输入您要赠送用户的手机号码");
        dialog.show();
    }

    /**
     * Cards without an order are ignored. Both buttons share one listener, which cancels only for
     * the confirm button's id and dismisses the dialog in every case.
     */
    private void showCancelDialog(OrderCardInfo oc) {
        if (oc.getOrder() == null) return;
        TipsAlertDialog dialog = new TipsAlertDialog(this);
        View.OnClickListener clk = v->{
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                doCancelCourse(oc);
            }
            dialog.dismiss();
        };
        dialog.setTitle("是否退课？");
        dialog.setConfirmButton("退课", clk);
        dialog.setCancelButton("取消", clk);
        dialog.show();
    }

    private void doGift(String giftUserPhone, OrderCardInfo oc) {
        showProgress("提交中...");
        String accessToken = getAccessToken();

        Observable<ServiceResult> observable;
        // Experience cards are gifted by card id through doGiftCard and all other cards by order
        // id through doGiftCourse, and both requests share the observer below.
        if (oc.isExperienceCard()) {
            String id = oc.getId();
            observable = ServiceClient.getService().doGiftCard(accessToken, giftUserPhone, id);
        } else {
            String orderId = oc.getOrderId();
            observable = ServiceClient.getService().doGiftCourse(accessToken, giftUserPhone, orderId);
        }
        observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>(){
                        @Override
                        public void onSuccess(ServiceResult result) {
                            ToastMaster.show("赠送成功");
                            EventBus.getDefault().post(new RefreshMyCardListEvent());
                            finish();
                        }

                        @Override
                        public void onError(String err) {
                            super.onError(err);
                            ToastMaster.show(err);
                            hideProgress();
                        }
                    });
    }

    /**
     * Sends the local user id with the card's card id and order id. Success posts a card-list
     * refresh and closes this screen; failure shows the error and keeps the screen open.
     */
    private void doCancelCourse(OrderCardInfo oc) {
        showProgress("提交中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();

        String cardId = oc.getCardId();
        String orderId = oc.getOrderId();
        ServiceClient.getService().doCancelCourse(accessToken, userId, cardId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>(){
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("退课成功");
                        EventBus.getDefault().post(new RefreshMyCardListEvent());
                        finish();
                    }

                    @Override
                    public void onError(String err) {
                        super.onError(err);
                        ToastMaster.show(err);
                        hideProgress();
                    }
                });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_rules_web_view;
    }
}
