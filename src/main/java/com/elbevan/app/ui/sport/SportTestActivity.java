/*
 * Shows a sport test web page whose address is fetched from the server. initView configures the
 * WebView, then getWebPageUrl requests the URL on the io scheduler and handles the reply on the
 * main thread. The URL is loaded only if it is non-empty and begins with "http"; any other reply
 * goes to the observer's onError, which shows a toast. A progress indicator covers the request and
 * again each page load through the WebViewClient. The Activity forwards pause, resume and back
 * presses to the WebView and tears it down in onDestroy.
 */
package com.elbevan.app.ui.sport;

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

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.WebPageUrlInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 运动测试页面，加载服务端返回的 h5 地址
 */
public class SportTestActivity extends BaseActivity {

    private ConstraintLayout clRootView;
    private WebView mWebView;

    /**
     * No extras are passed because the page address comes from the server.
     */
    public static void show(final Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SportTestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_test;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        clRootView = findViewById(R.id.cl_rootview);
        mWebView = findViewById(R.id.webView);
        // The client and settings are applied before getWebPageUrl, so the loaded page already has
        // JavaScript, DOM storage and the wide viewport in effect.
        mWebView.setWebViewClient(mClient);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);//将图片调整到适合webView大小
        mWebSettings.setLoadWithOverviewMode(true);//缩放到屏幕的大小

        mWebSettings.setSupportZoom(false);     //不支持缩放
        mWebSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        mWebSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        mWebSettings.setAllowFileAccess(true); //设置可以访问文件
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        mWebSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        mWebSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);

        getWebPageUrl();
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("运动测试");
    }

    /**
     * Ties the progress indicator to page loading: every page start shows it and every finish
     * hides it, including pages reached through links inside the web content.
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

    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    /**
     * Requests the page URL with the access token, local user id and a fixed "0" argument. The
     * progress shown here is hidden by onError on failure. On success it is left to the WebView
     * callbacks, which show it again on page start and hide it on finish.
     */
    private void getWebPageUrl() {

        showProgress("加载中...");

        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService()
                     .getWebPageUrl(accessToken, userId, "0")
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new MyObserver<ServiceResult<WebPageUrlInfo>>() {
                         @Override
                         public void onSuccess(ServiceResult<WebPageUrlInfo> webPageUrlInfoServiceResult) {
                             WebPageUrlInfo webPageUrlInfo = webPageUrlInfoServiceResult.getResult();
                             if (webPageUrlInfo != null) {
                                 String url = webPageUrlInfo.getUrl();
                                 // Only addresses starting with "http" are loaded, which also
                                 // admits "https"; an empty or other address is reported through
                                 // onError like a failed request.
                                 if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                     mWebView.loadUrl(url);
                                 } else {
                                     onError("url is empty or not start with http");
                                 }
                             } else {
                                 onError("WebPageUrlInfo is null");
                             }
                         }

                         @Override
                         public void onError(String msg) {
                             // super.onError runs first, then the message is toasted and progress
                             // hidden; the onSuccess branches call this same method, so malformed
                             // replies are shown the same way as request errors.
                             super.onError(msg);
                             ToastMaster.show(msg);
                             hideProgress();
                         }
                     });
    }

    /**
     * resumeTimers and pauseTimers act on all WebViews in the process, not only this one, so they
     * pair with each other across onResume and onPause.
     */
    @Override
    protected void onResume() {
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
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        // The WebView is cleared and removed from clRootView before destroy, since a WebView
        // should be detached from the view hierarchy before it is destroyed; all of this runs
        // before super.onDestroy.
        clRootView.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Back steps through the WebView's history first and leaves the Activity only when there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回webView的上一页面
        } else {
            super.onBackPressed();

        }
    }
}
