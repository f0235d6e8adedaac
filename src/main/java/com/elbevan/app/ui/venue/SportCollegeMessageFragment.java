/*
 * Shows a store's HTML text in a WebView: the credentials text or the demeanour text, depending on
 * the flag given to newInstance. initData reads the arguments, registers for RefreshStoreEvent and
 * marks the first load; initView then sets up the WebView and either fetches the store detail or
 * re-renders the content it already holds. A matching event triggers another fetch, with progress
 * shown only while the fragment is not hidden. onDestroy unregisters from the bus and tears down
 * the WebView.
 */
package com.elbevan.app.ui.venue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.event.RefreshStoreEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportCollegeMessageFragment extends BaseFragment {

    private static final String KEY_STORE_ID = "KEY_STORE_ID";
    private static final String KEY_TYPE = "KEY_TYPE";

    private WebView mWebView;
    private String mStoreId;
    private boolean mIsCredentials;
    private String mHTMLContent;
    /**
     * Set in initData and cleared by the next initView, so only that first initView fetches; later
     * initView calls render the cached mHTMLContent instead.
     */
    private boolean mIsAutoRefresh = false;
    /**
     * Tracks visibility from onHiddenChanged and decides whether an event-driven refresh shows the
     * progress dialog.
     */
    private boolean mIsShowLoading = false;

    /**
     * Content starts empty, so showHTMLText renders a blank page until a fetch has stored real
     * text.
     */
    public SportCollegeMessageFragment() {
        mHTMLContent = "";
    }

    /**
     * Store id and the credentials-or-demeanour flag travel in the argument bundle and are read
     * back in initData.
     */
    public static SportCollegeMessageFragment newInstance(String storeID, boolean isCredentials) {
        SportCollegeMessageFragment fragment = new SportCollegeMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STORE_ID, storeID);
        bundle.putBoolean(KEY_TYPE, isCredentials);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_college_message;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsShowLoading = !hidden;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStoreEvent event) {
        // Refetches only when the event carries a non-empty store id that differs, ignoring case,
        // from mStoreId; the fetch itself still uses mStoreId.
        if (!TextUtils.isEmpty(event.getStoreID()) && !event.getStoreID().equalsIgnoreCase(mStoreId)) {
            getBaseDetail(mIsShowLoading);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mIsAutoRefresh = true;
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStoreId = bundle.getString(KEY_STORE_ID);
            mIsCredentials = bundle.getBoolean(KEY_TYPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears cache, history and form data before destroying the WebView, so nothing from this
        // page is kept afterwards.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mWebView = mFragmentView.findViewById(R.id.webView);
        initWebView();

        if (mIsAutoRefresh) {
            mIsAutoRefresh = false;
            getBaseDetail(true);
        } else {
            showHTMLText();
        }
    }

    /**
     * An empty value or the literal text "null" produces a blank page; any other value is wrapped
     * in a minimal HTML page whose viewport meta sets scale 1 and disables user zoom.
     */
    private void showHTMLText() {
        String content;
        if (TextUtils.isEmpty(mHTMLContent) || "null".equalsIgnoreCase(mHTMLContent))
            content = "";
        else
            content = "<html><head><meta name=\"viewport\" content=\"width=100%,initial-scale=1,user-scalable=0\"></head><body>" + mHTMLContent + "</body></html>";

        // A null base URL, with HTML in utf-8.
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * JavaScript, DOM storage and database storage are on, zoom and its controls are off, and wide
     * viewport with overview mode fits the page to the screen width.
     */
    private void initWebView() {
        mWebView.setWebViewClient(mClient);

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
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    /**
     * The progress dialog is optional, but both success paths and the error path hide it. A null
     * detail is sent to onError, so it ends up as a toast just like a failed request, and a
     * non-null detail stores the field chosen by mIsCredentials and renders it.
     */
    private void getBaseDetail(boolean isShowLoading) {
        if (isShowLoading) {
            showProgress("加载中...");
        }
        String token = getAccessToken();
        Observable<ServiceResult<StoreInfo>> observable = ServiceClient.getService().getBaseDetail(token, mStoreId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<StoreInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<StoreInfo> result) {
                        StoreInfo detail = result.getResult();
                        if (detail != null) {
                            hideProgress();

                            mHTMLContent = mIsCredentials ? detail.getCredentials() : detail.getDemeanour();
                            showHTMLText();
                        } else {
                            onError("StoreInfo is null");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });

    }


    /**
     * Both overrides only call the superclass, so page loading keeps the default WebViewClient
     * behaviour.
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

}
