/*
 * Shows a web page in a WebView. The passed string is loaded as an address when it starts with
 * "http" and rendered as HTML otherwise. The toolbar's right side offers either a share dialog or
 * a text button that opens another instance of this screen. The static launchers pack title, URL
 * and flags into the intent, initData reads them back, and initView builds the toolbar, WebView
 * settings and clients from those fields, so initData has to have run first. File-chooser requests
 * from the page store a callback and start a camera-or-gallery chooser, and onActivityResult
 * answers whichever callback is pending.
 */
package com.elbevan.app.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class H5WebActivity extends BaseActivity {

    /**
     * Intent extra names shared by the two launchers and initData; each launcher writes only some
     * of them, and an absent extra reads back as null for strings or false for flags.
     */
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_URL = "key_url";
    private static final String KEY_SHAREABLE = "shareable";
    private static final String KEY_SUCCESS_BACK = "success_back";
    private static final String KEY_STRING_ACTION = "key_string_action";
    private static final String KEY_NEXT_ACTION = "KEY_NEXT_ACTION";

    /**
     * Opens a page that shows the share icon when shareable is true; with success_back true, an
     * alert whose text reports success closes the page after it is confirmed.
     */
    public static void show(Activity activity,String title, String url, Boolean shareable,Boolean success_back) {
        Intent intent = new Intent();
        intent.setClass(activity, H5WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHAREABLE, shareable);
        intent.putExtra(KEY_SUCCESS_BACK, success_back);
        activity.startActivity(intent);
    }

    /**
     * Puts a text button labelled with action in the toolbar instead of the share icon; tapping it
     * opens nextAction as another page through goNextAction. No shareable extra is written, so it
     * reads as false and initToolbar reaches the text-button branch.
     */
    public static void showWithNextAction(Activity activity, String title, String url, String action,String nextAction,Boolean success_back) {
        Intent intent = new Intent();
        intent.setClass(activity, H5WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_STRING_ACTION, action);
        intent.putExtra(KEY_NEXT_ACTION, nextAction);
        intent.putExtra(KEY_SUCCESS_BACK, success_back);
        activity.startActivity(intent);
    }

    private ConstraintLayout clRootView;
    private WebView mWebView;
    /**
     * Set once from the intent; mUrl holds either an address or raw HTML content, and it is also
     * what the share dialog sends.
     */
    private String mTitle, mUrl;
    /**
     * When both shareable and stringAction are set, initToolbar shows only the share icon.
     */
    private boolean shareable = false;
    private boolean successBack = false;
    private String stringAction = null;
    private String nextAction = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_h5_web;
    }

    @Override
    protected void initData() {
        super.initData();

        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mUrl = getIntent().getStringExtra(KEY_URL);
        shareable = getIntent().getBooleanExtra(KEY_SHAREABLE,false);
        successBack = getIntent().getBooleanExtra(KEY_SUCCESS_BACK,false);
        stringAction = getIntent().getStringExtra(KEY_STRING_ACTION);
        nextAction = getIntent().getStringExtra(KEY_NEXT_ACTION);
    }

    /**
     * Reads mTitle, mUrl and the flags, so the fields from initData must already be set.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        clRootView = findViewById(R.id.cl_rootview);
        mWebView = findViewById(R.id.webView);
        // mClient shows a progress indicator at each page start and hides it when the page
        // finishes.
        mWebView.setWebViewClient(mClient);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSupportZoom(false);  //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Exposes this activity to page scripts under the name webView; only methods marked
        // @JavascriptInterface, here jsBack, can be called from JavaScript.
        mWebView.addJavascriptInterface(this,"webView");

        // The three openFileChooser methods carry no @Override and store the single-Uri callback,
        // while onShowFileChooser stores the array callback; every path ends in take(), and
        // onActivityResult later answers whichever callback was stored.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                take();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = valueCallback;
                take();
                // Returning true tells the WebView the request is handled and its callback will be
                // answered later, from onActivityResult.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                TipsAlertDialog dialog = new TipsAlertDialog(H5WebActivity.this);
                View.OnClickListener listener = v -> {
                    result.confirm();
                    dialog.dismiss();
                    if (successBack && !TextUtils.isEmpty(message) && (message.contains("成功") || message.contains("success"))) {
                        H5WebActivity.this.finish();
                    }
                };

                dialog.setTitle(message);
                dialog.setConfirmButton("确定",listener);
                dialog.show();
                // Returning true stops the WebView from showing its own alert dialog as well.
                return true;
            }
        });

        // A value beginning with http or https is loaded as an address; a value like "<p>Hi</p>"
        // is rendered as HTML with no base URL. A null or empty mUrl loads nothing.
        if (!TextUtils.isEmpty(mUrl)) {
            if (mUrl.startsWith("http"))
                mWebView.loadUrl(mUrl);
            else {
                mWebView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
            }
        }

        // Downloads are handed to an outside app as a browsable view intent; if no app can take
        // it, the exception is swallowed and nothing happens.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE); //表示将被执行，网页中的超链接，用户可以直接点击
                intent.setData(Uri.parse(url));
                try {
                    H5WebActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    /**
     * Only one of the two action views is shown, and the share icon wins when both shareable and
     * stringAction are set.
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText(mTitle);

        if (shareable) {
            ImageView ivMore = findViewById(R.id.iv_toolbar_action2);
            ivMore.setVisibility(View.VISIBLE);
            ivMore.setOnClickListener(mClick);
        } else if (!TextUtils.isEmpty(stringAction)) {
            TextView tvNext = findViewById(R.id.tv_toolbar_action);
            tvNext.setVisibility(View.VISIBLE);
            tvNext.setText(stringAction);
            tvNext.setOnClickListener(mClick);
        }
    }

    @Override
    protected void onResume() {
        mWebView.onResume();
        // pauseTimers applies to every WebView in the process, so the timers paused in onPause
        // must be restarted here.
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
        // History, form data and cache are cleared, and the view is detached from its parent
        // before destroy() is called on it.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        clRootView.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the screen only when no earlier
        // page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called from page scripts as webView.jsBack() to close the screen.
     */
    @JavascriptInterface
    public void jsBack() {
        finish();
    }

    /**
     * Shared by the toolbar views; a click from any other view falls through the switch and does
     * nothing.
     */
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_toolbar_action2:
                showSharePopupWindow();
                break;
            case R.id.tv_toolbar_action:
                goNextAction();
                break;
        }
    };

    private void goNextAction() {
        // Opens nextAction titled with the button label, with neither share nor success-back; this
        // page stays beneath it on the stack.
        H5WebActivity.show(this,stringAction,nextAction,false,false);
    }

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
     * Shares the title and the URL this screen was opened with, not the page the user may have
     * navigated to since, with an empty description; any click inside the dialog also dismisses
     * it.
     */
    private void showSharePopupWindow() {
        String subTitle = mTitle;
        String shareUrl = mUrl;
        WechatShareDialog dialog = new WechatShareDialog(this);
        dialog.setClick(v -> {
            switch (v.getId()) {

                case R.id.tv_wechat://分享到微信好友
                    WXApiHelper.get().doShareUrlToWeChat(subTitle, "", shareUrl, this);
                    break;
                case R.id.tv_timeline://分享到微信朋友圈
                    WXApiHelper.get().doShareUrlToTimeline(subTitle, "", shareUrl, this);
                    break;

            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Pending file-chooser callbacks; onActivityResult clears each one after answering it so the
     * same result is not delivered twice.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private static final int FILE_CAMERA_RESULT_CODE = 129;
    /**
     * Path of the photo file the camera apps were told to write, set by take() and used when the
     * result carries no URI.
     */
    private String cameraFielPath;

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // With no callback pending, the result is not for a file-chooser request and is ignored.
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return;
        }

        // A cancelled pick still has to be answered with null; an unanswered callback leaves the
        // page's file input waiting.
        if (resultCode != RESULT_OK) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            return;
        }

        // Gallery picks return their URI in data. Camera apps given EXTRA_OUTPUT may return no
        // data, so the file at cameraFielPath is used when it exists.
        if (requestCode == FILE_CAMERA_RESULT_CODE) {
            Uri mUri = (data != null && data.getData() != null) ? data.getData() : null;
            if (mUri == null && hasFile(cameraFielPath)) {
                File file = new File(cameraFielPath);
                mUri = Uri.fromFile(file);
            }

            // The array callback is answered first; only one of the two is normally set by a
            // chooser request.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{mUri});
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(mUri);
                uploadMessage = null;
            }
        }
    }

    /**
     * Returns false for a null or empty path instead of checking the file system.
     */
    private boolean hasFile(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    private void take() {
        // The photo goes to a MyApp folder in the public Pictures directory, named IMG_<current
        // millis>.jpg, so each call gets a new file.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        cameraFielPath = imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File mCameraFile = new File(cameraFielPath);

        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // One intent is built for each installed activity that handles image capture, each pinned
        // to that activity and told to write into mCameraFile.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
            cameraIntents.add(intent);
        }

        // The chooser offers a gallery pick plus the camera intents as extra entries; whichever is
        // picked, the result returns with FILE_CAMERA_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = Intent.createChooser(i, "选择模式");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILE_CAMERA_RESULT_CODE);
    }

}
