/*
 * A fragment that shows a web page whose URL is fetched from the service instead of being built
 * locally. The DictionaryTypeInfo passed to newInstance decides the "safe" value sent with the
 * request. On success a URL starting with "http" is loaded into the WebView, and any other outcome
 * goes through onError, which shows a toast. The request's Disposable is kept so onDestroy can
 * cancel it before tearing down the WebView.
 */
package com.elbevan.app.ui.dictionary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.WebPageUrlInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DictionaryWebPageFragment extends BaseFragment {

    private static final String KEY_DICTIONARY_TYPE_INFO = "key_dictionary_type_info";
    private WebView mWebView;
    private DictionaryTypeInfo mTypeInfo;
    private ConstraintLayout clRootView;
    /**
     * Set in onSubscribe and disposed in onDestroy, so a response that arrives later is not
     * delivered to the destroyed WebView.
     */
    private Disposable mDisposable;

    //region 获取DictionaryWebPageFragment实例
    public static DictionaryWebPageFragment newInstance(DictionaryTypeInfo typeInfo) {
        DictionaryWebPageFragment fragment = new DictionaryWebPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DICTIONARY_TYPE_INFO, typeInfo);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region life cycle
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dictionary_web_page;
    }

    /**
     * Without arguments mTypeInfo stays null; getWebPageUrl calls getName on it, so the fragment
     * has to be created through newInstance.
     */
    @Override
    protected void initData() {
        super.initData();
        Bundle argments = getArguments();
        if (argments != null) {
            mTypeInfo = argments.getParcelable(KEY_DICTIONARY_TYPE_INFO);
        }
    }

    /**
     * These are the same WebView settings as the video news screen except that zoom is off; the
     * URL request starts only after the settings are applied.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        clRootView = mFragmentView.findViewById(R.id.cl_rootview);
        mWebView = mFragmentView.findViewById(R.id.webView);
        mWebView.setWebViewClient(mClient);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        getWebPageUrl();
    }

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

    @Override
    public void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        // The WebView is detached from its parent before destroy, which is the required order for
        // tearing down a WebView.
        clRootView.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
    //endregion

    //region view and listener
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
    //endregion

    //region private method
    private void getWebPageUrl() {
        showProgress("加载中...");
        String type = mTypeInfo.getName();
        String token = getAccessToken();
        String userId = getUserId();
        // Example: a type name equal to the literal sends "2"; any other name, including null,
        // sends "3".
        String safe = "饮食".equals(type) ? "2" : "3";
        ServiceClient
                .getService()
                .getWebPageUrl(token, userId, safe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<WebPageUrlInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onSuccess(ServiceResult<WebPageUrlInfo> result) {
                        WebPageUrlInfo pageUrlInfo = result.getResult();
                        if (pageUrlInfo != null) {
                            String url = pageUrlInfo.getUrl();
                            // The URL must be non-empty and start with "http", which also accepts
                            // "https"; anything else goes to onError with a local message, and the
                            // progress is hidden once loadUrl is called, not when the page
                            // finishes.
                            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                mWebView.loadUrl(url);
                                hideProgress();
                            } else {
                                onError("url is empty or not start with http");
                            }
                        } else {
                            onError("WebPageUrlInfo is null");
                        }
                    }

                    // Receives both network errors and the local messages from onSuccess; it shows
                    // the message as a toast and hides the progress.
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }
    //endregion
}
