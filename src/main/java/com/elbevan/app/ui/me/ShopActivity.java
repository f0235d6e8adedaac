/*
 * Hosts the shop web page in a WebView and bridges it to native share and payment code. initView
 * builds a signed URL from the local user id and loads it; the page then calls share, weixiPay or
 * alipayPay through the "android" JavaScript object. Each payment call records the order id and
 * hands the parsed payment data to WXApiHelper or AliApiHelper. The outcome reaches afterPay,
 * either as a WechatEvent from the EventBus or directly from the AliApiHelper success callback,
 * and afterPay tells the page through its paySuccess function.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.Base64;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Des:运动词典商城
 */
public class ShopActivity extends BaseActivity {

    private WebView mWebView;

    /**
     * 当前支付的订单id
     */
    private String mOrderId;

    /**
     * 点击跳转 商城 商品供应的webview页面
     *
     * @param activity 上下文
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ShopActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initData() {
        super.initData();
        // Registers for the WechatEvent that reaches afterPay; the matching unregister is in
        // onDestroy, without which the bus would keep delivering to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        mWebView = findViewById(R.id.webView);
        mWebView.setWebViewClient(mClient);
        // Exposes the three @JavascriptInterface methods of this activity to page scripts as
        // window.android; JavaScript is enabled just below, which the page needs to call them.
        mWebView.addJavascriptInterface(this, "android");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 开启 DOM 存储功能
        webSettings.setDomStorageEnabled(true);
        // 开启 database 存储功能
        webSettings.setDatabaseEnabled(true);

        //先拼接字符串，然后再进行Base64编码
        String userId = getLocalUserId();

        //获取userid的前三位和后三位
        String firstUserId = userId.substring(0, 3);
        // The sign needs a non-null user id of at least three characters, or a substring call
        // throws; for id "100234", firstUserId is "100" and lastUserId is "234".
        String lastUserId = userId.substring(userId.length() - 3);

        //先拼接要编码的字符串
        String str1 = "user_id=" + userId + "123ydcd" + lastUserId;

        //对字符串进行Base64编码
        String encodeStr1 = Base64.encode(str1.getBytes());

        //拼接字符串
        String str2 = lastUserId + encodeStr1 + firstUserId;

        //对字符串进行Base64编码
        String encodeStr2 = Base64.encode(str2.getBytes());

        // For id "100234" the inner string is "user_id=100234", then the fixed literal, then
        // "234"; its Base64 text is wrapped as "234" + encoded + "100", and that string is
        // Base64-encoded again and sent as sign_value.
        String shopUrl = String.format("http://mall.example:8888/mall/index.html?sign_value=%s", encodeStr2);
        mWebView.loadUrl(shopUrl);
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("商城");
    }

    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:  //返回
                onBackPressed();
                break;
            default:
                break;
        }
    };

    /**
     * 支付宝支付结果回调
     */
    private final AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            // Success is turned into the same WechatEvent the WX path posts, so both payment
            // methods finish in afterPay; a failure only hides the progress dialog and does not
            // notify the page.
            afterPay(new WechatEvent(true));
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    /**
     * Shows the progress dialog when any page load starts, including navigations inside the shop,
     * and hides it when the load finishes.
     */
    private final WebViewClient mClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress("加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }
    };

    /**
     * 分享网页
     *
     * @param shareId 商品id
     * @param title   分享标题
     * @param body    分享描述
     */
    @JavascriptInterface
    public void share(String shareId, String title, String body) {
        String shareUrl = String.format("http://mall.example/mmall/h5/app/index.html#/sharegoods?goods_id=%s", shareId);
        // The page calls this on the WebView's bridge thread; the dialog is made and shown on the UI thread.
        runOnUiThread(() -> {
            WechatShareDialog dialog = new WechatShareDialog(this);
            // Both targets share the same link, title and body, and only the scene string passed
            // to WXApiHelper differs; any tap in the dialog dismisses it.
            dialog.setClick(v -> {
                switch (v.getId()) {
                    case R.id.tv_wechat:
                        WXApiHelper.get().doShareWebPage(title, "", shareUrl, body, "WXSceneSession", this);
                        break;
                    case R.id.tv_timeline:
                        WXApiHelper.get().doShareWebPage(title, "", shareUrl, body, "WXSceneTimeline", this);
                        break;
                    default:
                        break;
                }

                dialog.dismiss();
            });

            dialog.show();
        });
    }

    /**
     * 微信支付
     *
     * @param json 支付订单数据
     */
    @JavascriptInterface
    public void weixiPay(String json) {
        Logger.json(json);
        Gson gson = new GsonBuilder().create();
        try {
            PayOrderInfo info = gson.fromJson(json, PayOrderInfo.class);
            // The order id is kept before payment starts because afterPay needs it later to tell
            // the page which order was paid; malformed JSON is only logged and leaves the previous
            // mOrderId in place.
            mOrderId = info.getOrder_id();
            PayInfo payInfo = info.getWechatPaymentInfo();
            WXApiHelper.get().doWxPay(payInfo);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝支付
     *
     * @param json 支付订单数据
     */
    @JavascriptInterface
    public void alipayPay(String json) {
        Logger.json(json);
        Gson gson = new GsonBuilder().create();
        try {
            PayOrderInfo info = gson.fromJson(json, PayOrderInfo.class);
            mOrderId = info.getOrder_id();
            String orderInfo = info.getAlipayPaymentInfo();
            // The result listener is attached to the helper before each payment so the callback
            // reaches mAliResult.
            AliApiHelper.get().setOnResult(mAliResult).doAliPay(this, orderInfo);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
        mWebView.onResume();
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cache, history and form data are cleared while the WebView is still alive; destroy must
        // come after them, since a destroyed WebView cannot be used.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();

        mWebView.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back, from the system or the toolbar icon, first steps back through the page history and
        // only closes the screen when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //this method MUST be public
    @Subscribe
    public void afterPay(WechatEvent event) {
        // The progress dialog is hidden for any event, but only a successful one calls the page,
        // with the order id spliced in as raw argument text, so order 42 runs paySuccess(42).
        hideProgress();
        if (event != null && event.isPaySuccess()) {
            mWebView.loadUrl("javascript:paySuccess(" + mOrderId + ")");
        }
    }
}
