/*
 * Shows a team-building web page whose address is fetched from the server at runtime. initView
 * configures the WebView and then calls getWebPageUrl. That request accepts only a non-empty URL
 * starting with "http" and loads it; anything else goes to the observer's onError, which shows a
 * toast and hides the spinner. The WebViewClient shows and hides the same spinner around each page
 * load. The lifecycle overrides pause, resume and tear down the WebView, and back presses step
 * through its history before leaving the screen.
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
 * @Description: 企业团建，加载服务端返回的网页
 */

public class CorporateFormationActivity extends BaseActivity {

    /**
     * Starts this screen from the given activity; it takes no extras because the page address is
     * fetched after the screen opens.
     */
    public static void show(Activity mContext){

        Intent intent = new Intent();
        intent.setClass(mContext, CorporateFormationActivity.class);
        mContext.startActivity(intent);
    }

    private WebView mWebView;
    private ConstraintLayout clRootView;
    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_corporate_formation;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        clRootView = (ConstraintLayout) findViewById(R.id.cl_rootview);
        mWebView = (WebView) findViewById(R.id.webView);
        // mClient is a field initializer, so it already exists here; it drives the progress
        // spinner for every page the WebView loads, including in-page navigation.
        mWebView.setWebViewClient(mClient);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);//将图片调整到适合WebView的大小
        mWebSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        mWebSettings.setSupportZoom(false);//不支持缩放
        mWebSettings.setBuiltInZoomControls(false);//隐藏
        mWebSettings.setDisplayZoomControls(false);//隐藏
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //缓存模式
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);

        // The request runs only after the WebView is set up, because its success callback calls
        // loadUrl on mWebView.
        getWebPageUrl();
    }

    private void initToolbar()
    {

        ImageView ivBack = (ImageView)     findViewById( R.id.iv_toolbar_back );
        TextView tvTitle = (TextView)    findViewById( R.id.tv_toolbar_title );
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("企业团建");

    }

    private View.OnClickListener mClick = v -> {
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };


    private void getWebPageUrl(){
        // With a valid URL this spinner is not hidden in onSuccess; onPageStarted shows it again
        // and onPageFinished hides it, so it stays up until the page has loaded.
        showProgress("加载中...");
        String token = getAccessToken();
        String userID = getLocalUserId();
        String tag = "1";
        ServiceClient.getService().getWebPageUrl(token,userID,tag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<WebPageUrlInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<WebPageUrlInfo> result) {

                        WebPageUrlInfo mInfo = result.getResult();
                        if (mInfo != null){
                            String mUrl = mInfo.getUrl();
                            // Requires both a non-empty string and an "http" prefix, so "https"
                            // addresses pass as well.
                            if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http")){

                                mWebView.loadUrl(mUrl);
                            }else {
                                // Invalid responses go through the same onError override as
                                // network failures, so the user sees the message and the spinner
                                // is dismissed.
                                onError("url is empty or not start with http");
                            }
                        }else {
                            onError("WebPageUrlInfo is null");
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

    private WebViewClient mClient = new WebViewClient(){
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


    @Override
    protected void onResume() {
        // The WebView is resumed before super.onResume(). resumeTimers() and pauseTimers() act on
        // all WebViews in the process, not just this one.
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
        // The WebView is detached from its parent before destroy(), so the layout no longer holds
        // a destroyed view.
        clRootView.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //如果不做以下判断则返回时会直接返回到上一层，而不是返回上一页面
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
