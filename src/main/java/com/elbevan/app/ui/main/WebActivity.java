/*
 * Shows a title bar over an embedded WebView that either loads a web address or renders a
 * passed-in HTML string. It is opened through one of two static launchers, which pack the title,
 * the content and the flags into the Intent. initData reads those extras and, for the sharing
 * variant, asks the service for event details keyed by the address's last path segment, so the
 * title can be replaced. initView configures the WebView, its alert and download handling, and the
 * toolbar. Both the toolbar back button and the system back key step back through page history
 * before leaving, and the share button hands the current title and address to WeChat.
 */
package com.elbevan.app.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.EventInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WebActivity extends BaseActivity {
    /**
     * Intent extra key set only by showWithMarathon; initData reads it into isMarathon.
     */
    private final static String KEY_IS_Marathon = "KEY_Marathon";

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_URL = "key_url";
    private static final String KEY_SHAREABLE = "shareable";
    /**
     * True only for launches through showWithMarathon; initToolbar then makes the share button
     * visible and clickable.
     */
    private boolean shareable = false;
    private boolean isMarathon = false;

    /**
     * Turns on both sharing and the event lookup; url is expected to end with the event id after
     * its last slash.
     */
    public static void showWithMarathon(Activity activity, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHAREABLE, true);
        intent.putExtra(KEY_IS_Marathon, true);
        activity.startActivity(intent);
    }

    /**
     * Plain launch: both flags fall back to false in initData, so there is no share button and no
     * event lookup.
     */
    public static void show(Activity activity, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    private ConstraintLayout clRootView;
    private WebView mWebView;

    /**
     * Back goes through onBackPressed, so web history is stepped through first. The share button
     * only receives clicks when shareable has made it visible.
     */
    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_toolbar_action2:
                showSharePopupWindow();
                break;
            default:
                break;
        }
    };

    /**
     * Shows a progress indicator from each page start until that page finishes, including pages
     * reached through links inside the WebView.
     */
    private WebViewClient mClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress("加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }
    };

    private String mTitle;
    private String mUrl;

    @Override
    protected void initData() {
        super.initData();
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mUrl = getIntent().getStringExtra(KEY_URL);
        shareable = getIntent().getBooleanExtra(KEY_SHAREABLE, false);
        isMarathon = getIntent().getBooleanExtra(KEY_IS_Marathon, false);

        if (isMarathon) {
            String eventId = mUrl.substring(mUrl.lastIndexOf("/") + 1);
            ServiceClient.getService()
                    .getEventInfo(eventId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<EventInfo>>() {
                        @Override
                        public void onSuccess(ServiceResult<EventInfo> result) {
                            // The title is only replaced when the response carries a result. The
                            // new name is what showSharePopupWindow later sends; this callback
                            // does not update the toolbar text set in initToolbar.
                            if (result.getResult() != null) {
                                mTitle = result.getResult().getName();
                            }
                        }
                    });
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        // initToolbar reads mTitle and shareable, so both must already hold the Intent values when
        // this runs.
        initToolbar();

        clRootView = findViewById(R.id.cl_rootview);
        mWebView = findViewById(R.id.webView);
        mWebView.setWebViewClient(mClient);

        WebSettings settings = mWebView.getSettings();
        //支持javascript
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //不支持放大缩小
        settings.setSupportZoom(false);
        //不显示webview缩放按钮
        settings.setBuiltInZoomControls(false);
        //不显示webview缩放按钮
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        //开启 Application Caches 功能

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final TipsAlertDialog dialog = new TipsAlertDialog(WebActivity.this);
                View.OnClickListener listener = view1 -> {
                    result.confirm();
                    dialog.dismiss();
                };
                dialog.setTitle(message);
                dialog.setConfirmButton("确定", listener);
                dialog.show();
                return true;
            }
        });

        // Content starting with "http" (which also covers "https") is loaded as an address.
        // Anything else is rendered directly as HTML with a null base URL, and a null or empty
        // value leaves the WebView blank.
        if (!TextUtils.isEmpty(mUrl)) {
            if (mUrl.startsWith("http")) {
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
            }
        }

        // Downloads are not handled in the app; the link goes to whichever installed app handles
        // browsable view intents.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s, String s1, String s2, long l) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No installed app can open this link; the download is skipped.
                }
            }
        });
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        // Shows whatever mTitle holds at this moment; later changes to mTitle do not reach this
        // view.
        tvTitle.setText(mTitle);
        if (shareable) {
            ImageView ivAction2 = findViewById(R.id.iv_toolbar_action2);
            ivAction2.setVisibility(View.VISIBLE);
            ivAction2.setOnClickListener(mClick);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void onResume() {
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one, so
        // they are paired across onResume and onPause.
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
        // Clears the cache (disk files too, because of true), the history and form data. The
        // WebView is then detached from clRootView before destroy() tears it down.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        clRootView.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through pages visited inside the WebView; the activity closes only
        // when no such page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void showSharePopupWindow() {
        // Copied into locals so the click handler shares the title and address as they were when
        // the dialog opened, even if the event lookup changes mTitle afterwards.
        String title = mTitle;
        String url = mUrl;

        WechatShareDialog dialog = new WechatShareDialog(this);
        dialog.setClick(v -> {
            switch (v.getId()) {
                case R.id.tv_wechat:
                    WXApiHelper.get().doShareUrlToWeChat(title, "", url, this);
                    break;
                case R.id.tv_timeline:
                    WXApiHelper.get().doShareUrlToTimeline(title, "", url, this);
                    break;
                default:
                    break;
            }
            // The dialog closes after any click it reports, whether or not a share target was
            // picked.
            dialog.dismiss();
        });

        dialog.show();
    }

    @JavascriptInterface
    public void jsFinish() {
        finish();
    }
}
