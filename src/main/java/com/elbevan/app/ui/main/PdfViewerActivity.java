/*
 * Shows a PDF whose title and location come from intent extras. A location containing "http" is
 * downloaded on the io scheduler and its stream is handed to PDFView on the main thread; any other
 * location is loaded as an asset path. initView and the toolbar title rely on fields set in
 * initData. The download subscription is kept so that onDestroy can dispose of it.
 */
package com.elbevan.app.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;

public class PdfViewerActivity extends BaseActivity {

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";

    /**
     * Launcher: the title goes to the toolbar, and url may be a web address or an asset path.
     */
    public static void show(Activity context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, PdfViewerActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    String title;
    String url;
    /**
     * filePath stays null for web addresses, and initView takes that as the signal to download.
     */
    String filePath;

    @Override
    protected void initData() {
        super.initData();
        title = getIntent().getStringExtra(KEY_TITLE);
        url = getIntent().getStringExtra(KEY_URL);
        // Anything that is not a web address is treated as an asset path
        if (url.indexOf("http") == -1) {
            filePath = url;
        }
    }

    PDFView vPdf;
    Disposable mDisposable;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        vPdf = findViewById(R.id.v_pdf);
        if (TextUtils.isEmpty(filePath)) {
            downloadAndShowPDF();
        } else {
            vPdf.fromAsset(filePath).load();
        }
    }

    private void downloadAndShowPDF() {
        showProgress("下载中");
        // flatMap opens the connection inside the chain, so it runs on the io scheduler and any
        // failure to open it reaches onError.
        Observable.just(url)
                .flatMap(new Function<String, ObservableSource<InputStream>>() {
                    @Override
                    public ObservableSource<InputStream> apply(String s) throws Exception {
                        return Observable.just(new URL(url).openStream());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InputStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroy can dispose of it, which stops callbacks from
                        // reaching a destroyed view.
                        mDisposable = d;

                    }

                    @Override
                    public void onNext(InputStream stream) {
                        vPdf.fromStream(stream).load();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download hides the progress indicator and tells the user.
                        hideProgress();
                        ToastMaster.show("下载失败");
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                    }
                });
    }

    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    @Override
    protected void initStatusBar(boolean darkmode) {
        super.initStatusBar(darkmode);
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        // The title field is read here, so it must already be set from the intent when
        // initStatusBar runs.
        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_pdf_viewer;
    }
}
