package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.utils.VersionUtils;
import com.elbevan.app.widget.dialog.DefaultAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AboutActivity extends BaseActivity {

    private TextView tvVersion;
    private TextView tvCopyright;
    private TextView tvAgreement;
    private TextView tvPrivacy;
    /**
     * Cached agreement content. It is null until the first successful fetch, after which
     * getUserRule reuses it without another request.
     */
    private ContentDataInfo mContentData;


    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    /**
     * There is no default case, so clicks on any other view are ignored.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_privacy:
                    gotoQQPrivacy();
                    break;
                case R.id.tv_agreement:
                    getUserRule();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvVersion = findViewById(R.id.tv_version);
        tvCopyright = findViewById(R.id.tv_copyright);
        String version = "v" + VersionUtils.getVersionName(AboutActivity.this);
        String text = "客服电话 020-55501234\n©2019 运动词典 版权所有";
        SpannableString spannableString = new SpannableString(text);
        // Offsets 5 to 17 cover exactly the phone number. The four-character label and a space
        // take indices 0 to 4, and the 12-character number runs from 5 to 16, with the end
        // exclusive. Any change to the text means recomputing both offsets.
        spannableString.setSpan(mHotlineClickSpan, 5, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvVersion.setText(version);
        tvCopyright.setText(spannableString);
        // The ClickableSpan only receives taps with LinkMovementMethod installed. A fully
        // transparent highlight color hides the tap highlight.
        tvCopyright.setMovementMethod(LinkMovementMethod.getInstance());
        tvCopyright.setHighlightColor(Color.parseColor("#00000000"));

        tvAgreement = findViewById(R.id.tv_agreement);
        tvPrivacy = findViewById(R.id.tv_privacy);
        tvAgreement.setOnClickListener(mClick);
        tvPrivacy.setOnClickListener(mClick);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("关于运动词典");
    }

    private void showHotlineDialog() {
        DefaultAlertDialog dialog = new DefaultAlertDialog(this);
        dialog.setTitle("联系客服");
        dialog.setMessage("020-55501234");
        dialog.setCancelButton("取消");
        dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("tel:020-55501234");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(uri);
                // ACTION_DIAL only fills the number into the dialer; the user still has to place
                // the call.
                startActivity(intent);
            }
        });
        dialog.showDialog();
    }

    private void gotoQQPrivacy() {
        String url = "http://elbevan.example:8888/elbevan/privacy.html";
        WebActivity.show(this, "隐私政策", url);
    }

    private void getUserRule() {
        // Once a fetch has succeeded, the cached content goes straight to WebActivity without
        // showing progress or making a request.
        if (mContentData != null) {
            WebActivity.show(AboutActivity.this, "服务协议", mContentData.getContent());
            return;
        }
        showProgress("加载中...");
        ServiceClient.getService().getContentData("RULE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ContentDataInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ContentDataInfo> result) {
                        mContentData = result.getResult();
                        if (mContentData != null) {
                            String urlPath = mContentData.getContent();
                            WebActivity.show(AboutActivity.this, "服务协议", urlPath);
                        } else {
                            // A response without a result takes the same error path, so the user
                            // still sees a toast.
                            onError("ContentDataInfo is null");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * updateDrawState is overridden without calling super, so the number gets this color instead
     * of the default link styling and no underline.
     */
    private final ClickableSpan mHotlineClickSpan = new ClickableSpan() {

        @Override
        public void onClick(View view) {
            showHotlineDialog();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#DE8B07"));
        }
    };
}
