/*
 * Hosts a mobile web shop in a WebView and logs the local user in through a sign_value query
 * parameter derived from the user id. The page calls back into the activity through a JavaScript
 * bridge named "android" to share goods to WeChat or to start WeChat or Alipay payment. The order
 * id from the latest payment request is kept in a field; a successful payment, whether reported by
 * an EventBus WechatEvent or by the Alipay result listener, reaches afterPay(), which calls the
 * page's paySuccess function with that id. EventBus registration in initData() is paired with
 * unregistration in onDestroy(), and the WebView follows the activity's pause, resume and destroy.
 */
package com.elbevan.app.ui.sport;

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

public class EquipmentMallActivity extends BaseActivity {

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, EquipmentMallActivity.class);
        activity.startActivity(intent);
    }


    private WebView mWebView;


    @Override
    protected void initData() {
        super.initData();

        // Registration must happen before any payment starts so that the WechatEvent posted after
        // WeChat pay reaches afterPay().
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);

        initToolbar();

        mWebView = findViewById(R.id.webView);
        mWebView.setWebViewClient(mClient);
        // Exposes the methods annotated with @JavascriptInterface below to page scripts as
        // window.android.
        mWebView.addJavascriptInterface(this, "android");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true); // 设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);//缓存、本地存储
        settings.setDatabaseEnabled(true);

        // 由用户ID生成商城登录用的 sign_value
        String userId = getLocalUserId();
        // The user id needs at least three characters or substring throws; for id "1234567" the
        // first part is "123" and the last part "567", the clear text is
        // "user_id=1234567123ydcd567", that text is Base64-encoded, then "567" + encoded + "123"
        // is Base64-encoded again to give sign_value.
        String firstUserId = userId.substring(0, 3);
        String lastUserId = userId.substring(userId.length() - 3);
        String claerText = "user_id=" + userId + "123ydcd" + lastUserId;
        String firstBase64Text = Base64.encode(claerText.getBytes());
        String text = lastUserId + firstBase64Text + firstUserId;
        String finalBase64Text = Base64.encode(text.getBytes());

        String s = "http://shop.example/mmall/h5/elbevan/#/index?sign_value=" + finalBase64Text;
        mWebView.loadUrl(s);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("运动装备");
    }

    /**
     * Only the toolbar back button is wired to this listener.
     */
    private final View.OnClickListener mClick = view -> {
        if (view.getId() == R.id.iv_toolbar_back) onBackPressed();
    };

    /**
     * Shows the progress dialog for each page load the WebView starts and hides it when that load
     * finishes.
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


    @JavascriptInterface
    public void share(String goods_id, String title, String description) {
        // The link shared to WeChat points at the goods page for the id the page supplied, not at
        // the page currently shown.
        String url = "http://shop.example/mmall/h5/elbevan/index.html#/sharegoods?goods_id=" + goods_id;
        // The page calls this on the WebView's bridge thread; the dialog is made and shown on the UI thread.
        runOnUiThread(() -> {
            WechatShareDialog dialog = new WechatShareDialog(this);
            dialog.setClick(view -> {
                switch (view.getId()) {
                    case R.id.tv_wechat:
                        // The two buttons differ only in the WeChat scene string, sending to a
                        // chat or to the timeline; the dialog closes after any click inside it.
                        WXApiHelper.get().doShareWebPage(title, "", url, description, "WXSceneSession", this);
                        break;

                    case R.id.tv_timeline:
                        WXApiHelper.get().doShareWebPage(title, "", url, description, "WXSceneTimeline", this);
                        break;
                }
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    @JavascriptInterface
    public void weixiPay(String json) {
        Logger.json(json);
        Gson gson = new GsonBuilder().create();
        try {
            PayOrderInfo order = gson.fromJson(json, PayOrderInfo.class);
            // Stored for afterPay(); when several payments are started, only the last order id is
            // kept.
            mOrderId = order.getOrder_id();
            PayInfo payInfo = order.getWechatPaymentInfo();
            WXApiHelper.get().doWxPay(payInfo);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void alipayPay(String json) {
        Logger.json(json);
        Gson gson = new GsonBuilder().create();
        try {
            PayOrderInfo order = gson.fromJson(json, PayOrderInfo.class);
            mOrderId = order.getOrder_id();
            String payOrderStr = order.getAlipayPaymentInfo();
            // The listener is set on the helper before paying, so the Alipay outcome comes back to
            // mAliResult.
            AliApiHelper.get().setOnResult(mAliResult).doAliPay(this, payOrderStr);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private String mOrderId;

    private final AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            // Alipay success takes the same path as a WeChat success event, so the page is
            // notified in one place.
            afterPay(new WechatEvent(true));
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };


    // 恢复webview对应的协调工作
    @Override
    protected void onResume() {
        // pauseTimers() and resumeTimers() act on every WebView in the process, so the timers must
        // be resumed here after onPause() stopped them.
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
        // The cache, history and form data are cleared before destroy(), because the WebView
        // cannot be used after it is destroyed.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();

        // Unregistering matches the registration in initData() and stops further WechatEvents from
        // reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void afterPay(WechatEvent event) {
        hideProgress();
        // Progress is hidden for every event; a null event or a failed payment stops there without
        // calling the page.
        if (event == null || !event.isPaySuccess()) return;
        // The order id is placed into the script call exactly as stored, as the single argument of
        // the page's paySuccess function.
        mWebView.loadUrl("javascript:paySuccess(" + mOrderId + ")");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_equipment_mall;
    }
}
