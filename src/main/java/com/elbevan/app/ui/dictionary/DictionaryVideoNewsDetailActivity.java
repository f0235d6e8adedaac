/*
 * Shows one news item in a WebView by loading a page whose query carries the news id from the
 * Intent and the local user id. The WebChromeClient passes video full-screen requests to
 * showCustomView and hideCustomView. These put the player view into a black, touch-absorbing
 * holder on the window's decor view and toggle the full-screen window flag, while customView
 * records whether full-screen is active. The hardware back key first leaves full-screen, then
 * steps back in WebView history, then closes the screen; the toolbar back icon only steps back in
 * history or closes. The share icon offers the same title and URL for WeChat timeline or chat.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.model.TrainerInfo;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.wxapi.WXApiHelper;

public class DictionaryVideoNewsDetailActivity extends BaseActivity {

    private static final String KEY_NEWS_ID = "key_news_id";
    private static final String KEY_TITLE = "key_title";

    /**
     * Built once in initData and reused both for loading the page and for sharing.
     */
    private String mNewsId;
    private String mTitle;
    private String mUrl;
    private WebView mWebView;

    //region 打开DictionaryVideoNewsDetailActivity
    public static void show(Activity activity, String newsId, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryVideoNewsDetailActivity.class);
        intent.putExtra(KEY_NEWS_ID, newsId);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);
    }
    //endregion

    //region life cycle
    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_video_news_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        mNewsId = getIntent().getStringExtra(KEY_NEWS_ID);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        String userId = getLocalUserId();
        // If an extra or the user id is null, String.format puts the text "null" into the query.
        mUrl = String.format("http://app.example:8888/dictionary/information.html?informationId=%s&userId=%s", mNewsId, userId);
    }

    /**
     * The WebViewClient and WebChromeClient are set before loadUrl, so the first page start
     * already shows the progress and video full-screen is already handled.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        mWebView = findViewById(R.id.webView);
        mWebView.setWebViewClient(mClient);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                DictionaryVideoNewsDetailActivity.this.showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                DictionaryVideoNewsDetailActivity.this.hideCustomView();
            }

            // Returns an empty full-size FrameLayout, so nothing is drawn over the video while it
            // loads.
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(DictionaryVideoNewsDetailActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page width to the screen; pinch zoom is
        // allowed while the on-screen zoom buttons stay hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        mWebView.loadUrl(mUrl);
    }

    /**
     * The next three fields are null until the first showCustomView; fullscreenContainer and
     * customView are set together there and cleared together in hideCustomView.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Used both for the player view inside the holder and for the holder inside the decor view, so
     * both fill the whole window.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Black backdrop for the full-screen player; onTouchEvent returns true so touches the player
     * does not take are consumed here and do not reach the views underneath.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * A second request while one view is already shown is refused by calling its callback right
     * away. Otherwise the view is added to the decor view, so it covers the toolbar as well, and
     * the status bar is hidden.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(DictionaryVideoNewsDetailActivity.this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Does nothing when not in full-screen; otherwise it restores the status bar, removes the
     * holder, and tells the WebView through the saved callback that the view is gone.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags changes only the bits in the mask, so passing 0 clears FLAG_FULLSCREEN and
        // passing the flag sets it, and no other window flags are touched.
        int showFlag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(showFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for every back key-up means this method alone decides what back does:
        // full-screen first, then page history, then finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // resumeTimers and pauseTimers act on the JavaScript timers of every WebView in the
        // process, not only this one.
        mWebView.onResume();
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing while the screen is hidden stops page scripts and media playback until onResume.
        mWebView.onPause();
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Passing true to clearCache also removes cached files on disk. destroy comes last because
        // the WebView cannot be used after it.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Used by the toolbar back icon; it does not check customView, unlike onKeyUp.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    //endregion

    //region view and listener
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_toolbar_action2:
                showSharePopupWindow();
                break;
        }
    };

    /**
     * The progress is shown on every page start, including links opened inside the WebView, and
     * hidden when that page finishes.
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
     * Dynamic items reopen this activity with id and name; all other news items open
     * DictionaryNewsDetailActivity with the id only.
     */
    private IOnListClickListener mNewsClick = new OnListClickListener() {

        @Override
        public void onItemClick(Object data) {
            if (data instanceof DictionaryNewsInfo) {
                DictionaryNewsInfo newsInfo = (DictionaryNewsInfo) data;
                String id = newsInfo.getId();
                String title = newsInfo.getName();
                boolean isDynamic = newsInfo.isDynamic();
                if (isDynamic) {
                    DictionaryVideoNewsDetailActivity.show(DictionaryVideoNewsDetailActivity.this,
                            id, title);
                } else {
                    DictionaryNewsDetailActivity.show(DictionaryVideoNewsDetailActivity.this, id);
                }
            } else if (data instanceof TrainerInfo) {

            }
        }

        @Override
        public void onTagClick(int clickType, Object o) {

        }

        @Override
        public void onTagClick(int clickType, int position) {

        }
    };
    //endregion

    //region private method
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        // The second action icon is hidden in the layout by default, so it is made visible here to
        // act as the share button.
        ImageView ivAction2 = findViewById(R.id.iv_toolbar_action2);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText(mTitle);
        ivAction2.setVisibility(View.VISIBLE);
        ivAction2.setOnClickListener(mClick);
    }

    private void showSharePopupWindow() {
        WechatShareDialog dialog = new WechatShareDialog(this);
        // Both share targets get the page title, an empty description and mUrl; the dialog is
        // dismissed after any click it forwards.
        dialog.setClick(v -> {
            int id = v.getId();
            if (id == R.id.tv_timeline) {
                WXApiHelper.get().doShareUrlToTimeline(mTitle, "", mUrl, this);
            } else if (id == R.id.tv_wechat) {
                WXApiHelper.get().doShareUrlToWeChat(mTitle, "", mUrl, this);
            }
            dialog.dismiss();
        });
        dialog.show();
    }
    //endregion
}
