/*
 * Hosts the shop web page in a WebView and turns the page's payment requests into WeChat or Alipay
 * payments. initView configures the WebView, exposes this fragment to page scripts under the name
 * "android", and loads the shop URL with a sign_value built from the user id. The page calls
 * weixiPay or alipayPay with order JSON, and the order id is kept in mOrderId. When a successful
 * result arrives, either as a WechatEvent on EventBus or as an Alipay success routed to the same
 * handler, afterPay calls the page's paySuccess function with that id.
 */
package com.elbevan.app.ui.shop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.Base64;
import com.elbevan.app.wxapi.WXApiHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopFragment extends BaseFragment {

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    private WebView mWebView;

    /**
     * Set by each payment call and read by afterPay, so only the most recent order is reported
     * back to the page.
     */
    private String mOrderId;

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mWebView = (WebView) mFragmentView.findViewById(R.id.webView);
        mWebView.setWebViewClient(mClient);
        // Methods marked @JavascriptInterface become callable from page scripts, such as
        // android.weixiPay(json).
        mWebView.addJavascriptInterface(this, "android");

        WebSettings w = mWebView.getSettings();
        w.setJavaScriptEnabled(true);
        w.setUseWideViewPort(true);
        w.setLoadWithOverviewMode(true);
        w.setSupportZoom(false);
        w.setBuiltInZoomControls(false);
        w.setDisplayZoomControls(false);
        w.setAllowFileAccess(true);
        w.setJavaScriptCanOpenWindowsAutomatically(true);
        w.setLoadsImagesAutomatically(true);
        w.setDefaultTextEncodingName("utf-8");

        w.setCacheMode(WebSettings.LOAD_DEFAULT);
        w.setDomStorageEnabled(true);
        w.setDatabaseEnabled(true);

        //拼URL参数
        String userId = getUserId();
        // The id must be at least three characters long, or substring throws here.
        String firstUserId = userId.substring(0, 3);
        String lastUserId = userId.substring(userId.length() - 3);

        // The sign is built in two Base64 rounds. The clear text is encoded, wrapped between the
        // id's last and first three characters, and encoded again. For id "123456" the second
        // round encodes "456" + firstBase64Text + "123".
        String claerText = "user_id=" + userId + "SALT_PLACEHOLDER" + lastUserId;
        String firstBase64Text = Base64.encode(claerText.getBytes());
        String mixBase64Text = lastUserId + firstBase64Text + firstUserId;
        String finalBase64Text = Base64.encode(mixBase64Text.getBytes());

        Logger.d("userId:" + userId);

        String url = String.format("http://shop.example:8888/mall/index.html?sign_value=%s", finalBase64Text);
        mWebView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    /**
     * Called from page script. Malformed JSON is only printed, and no payment starts.
     */
    @JavascriptInterface
    public void weixiPay(String orderJson) {
        Logger.json(orderJson);

        Gson gson = new GsonBuilder().create();
        try {
            PayOrderInfo payOrderInfo = gson.fromJson(orderJson, PayOrderInfo.class);
            mOrderId = payOrderInfo.getOrder_id();
            PayInfo payInfo = payOrderInfo.getWechatPaymentInfo();
            WXApiHelper.get().doWxPay(payInfo);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as weixiPay, but the result comes back through mAliResult.
     */
    @JavascriptInterface
    public void alipayPay(String orderJson) {
        Logger.json(orderJson);

        Gson gson = new GsonBuilder().create();

        try {
            PayOrderInfo payOrderInfo = gson.fromJson(orderJson, PayOrderInfo.class);
            mOrderId = payOrderInfo.getOrder_id();
            String payInfo = payOrderInfo.getAlipayPaymentInfo();
            AliApiHelper.get()
                    .setOnResult(mAliResult)
                    .doAliPay(mActivity, payInfo);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The WebView's timers are paused in onPause and resumed here, so page scripts stop while the
     * fragment is hidden.
     */
    @Override
    public void onResume() {
        mWebView.onResume();
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        mWebView.pauseTimers();
        super.onPause();
    }

    /**
     * Clears cache, history and form data before destroying the WebView, and stops EventBus
     * delivery to this fragment.
     */
    @Override
    public void onDestroy() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows a progress dialog each time a page starts loading and hides it when the page finishes.
     */
    private WebViewClient mClient = new WebViewClient() {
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
     * Alipay success reuses afterPay with a successful WechatEvent so both methods notify the page
     * the same way. On error the progress is hidden and the page is not told.
     */
    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            afterPay(new WechatEvent(true));
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    /**
     * The order id is placed unquoted into a javascript: URL, so id 42 runs paySuccess(42). Failed
     * payments only hide the progress.
     */
    @Subscribe
    public void afterPay(WechatEvent wechatEvent) {
        hideProgress();
        if (wechatEvent != null) {
            if (wechatEvent.isPaySuccess()) {
                mWebView.loadUrl("javascript:paySuccess(" + mOrderId + ")");
            }
        }
    }

}
