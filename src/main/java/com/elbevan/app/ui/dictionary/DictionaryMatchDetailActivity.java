/*
 * Shows one competition page in a WebView and lets the user share it to WeChat. The match id and
 * title come in as Intent extras through either show() variant. initView builds the page address
 * from the match id and the local user id, loads it behind a progress indicator, and hides the
 * indicator when loading ends. The toolbar shows the title, a back button and a share button; the
 * share button opens a dialog that shares the same address to a chat or the timeline. The WebView
 * is paused and resumed along with the activity, then cleared and destroyed before the activity
 * itself.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.wxapi.WXApiHelper;

public class DictionaryMatchDetailActivity extends BaseActivity {
    private static final String KEY_MATCH_ID = "key_match_id";
    private static final String KEY_MATCH_TITLE = "key_match_title";

    private WebView mWebView;
    private TextView tvTitle;

    private String mMatchId;
    private String mTitle;

    /**
     * The two entry points differ only in whether a result is expected, and both pass the same two
     * extras.
     */
    public static void show(Activity activity, String matchId, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryMatchDetailActivity.class);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_MATCH_TITLE, title);

        activity.startActivity(intent);
    }

    /**
     * This screen never calls setResult, so a caller using this variant receives RESULT_CANCELED
     * when the screen closes.
     */
    public static void show(Activity activity, int requestCode, String matchId, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryMatchDetailActivity.class);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_MATCH_TITLE, title);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_match_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // Either extra may be null. A null title leaves the toolbar text empty, and a null match
        // id turns sharing off.
        mMatchId = intent.getStringExtra(KEY_MATCH_ID);
        mTitle = intent.getStringExtra(KEY_MATCH_TITLE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        mWebView = findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        // JavaScript, DOM storage and database storage are enabled. Wide viewport together with
        // overview mode scales the page to the screen width, and zoom and its controls are all
        // off.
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

        // The page address carries the match id and the local user id; showSharePopupWindow builds
        // the same address for sharing.
        String userId = getLocalUserId();
        String url = String.format("http://match.example:8888/portal/competition.html?competitionId=%s&userId=%s",
                mMatchId, userId);

        // The indicator is shown before the client is set and loading starts, so onPageFinished
        // always has one to hide; a page that never finishes loading keeps it visible.
        showProgress("加载中...");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                hideProgress();
            }
        });
        mWebView.loadUrl(url);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText(mTitle);
        ImageView ivShare = findViewById(R.id.iv_toolbar_action2);
        ivShare.setVisibility(View.VISIBLE);
        ivShare.setOnClickListener(mClick);
    }

    @Override
    protected void onResume() {
        // pauseTimers and resumeTimers affect every WebView in the process, so they are paired
        // with this activity's pause and resume.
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
        // The true flag also removes the cache files on disk. Clearing and destroy both run before
        // super.onDestroy, while the view is still usable.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();

        mWebView.destroy();

        super.onDestroy();
    }

    private void showSharePopupWindow() {
        // Without a match id there is no address to share, so no dialog is shown.
        if (mMatchId != null) {
            String userId = getLocalUserId();
            final String url = String.format("http://match.example:8888/portal/competition.html?competitionId=%s&userId=%s",
                    mMatchId, userId);

            WechatShareDialog dialog = new WechatShareDialog(this);
            dialog.setClick(v -> {
                int vid = v.getId();

                if (vid == R.id.tv_wechat) {
                    // The description argument is empty for both targets, and the activity is
                    // passed as the final argument.
                    WXApiHelper.get().doShareUrlToWeChat(mTitle, "", url, this);
                } else if (vid == R.id.tv_timeline) {
                    WXApiHelper.get().doShareUrlToTimeline(mTitle, "", url, this);
                }

                // The dialog closes after every click it reports, whether or not a share target
                // was chosen.
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button and the share action are handled; any other id is ignored.
            switch (v.getId()) {
                case R.id.iv_toolbar_back: {
                    onBackPressed();
                } break;

                case R.id.iv_toolbar_action2: {
                    showSharePopupWindow();
                } break;
            }
        }
    };
}
