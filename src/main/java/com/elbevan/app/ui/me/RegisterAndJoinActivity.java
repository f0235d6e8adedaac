/*
 * Shows a registration screen with two sign-up paths and a customer hotline. Each sign-up button
 * fetches rules content under the app id RULE_TRAINER or RULE_VENUE and opens it in WebActivity
 * under a matching title. The result is kept per path in mTrainerData or mStoreData, so later taps
 * skip the request. Tapping the hotline label opens a confirm dialog whose confirm button launches
 * the phone dialer.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.elbevan.app.widget.dialog.DefaultAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RegisterAndJoinActivity extends BaseActivity {

    /**
     * Each field stays null until a fetch for its path succeeds. A null result is stored too, so
     * the next tap fetches again.
     */
    private ContentDataInfo mTrainerData, mStoreData;
    private TextView tvRegisterTrainer, tvRegisterStore, tvTelephone;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterAndJoinActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register_and_join;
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

        tvRegisterTrainer = findViewById(R.id.tv_register_trainer);
        tvRegisterStore = findViewById(R.id.tv_register_store);
        tvTelephone = findViewById(R.id.tv_telephone);
        tvRegisterTrainer.setOnClickListener(mClick);
        tvRegisterStore.setOnClickListener(mClick);
        tvTelephone.setText("电话：000-00000000");
        tvTelephone.setOnClickListener(mClick);
    }


    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("注册加盟");
    }


    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back://返回
                    onBackPressed();
                    break;
                case R.id.tv_register_trainer:
                    getUserRule(true);
                    break;
                case R.id.tv_register_store:
                    getUserRule(false);
                    break;
                case R.id.tv_telephone:
                    showHotlineDialog();
                    break;
            }
        }
    };

    /**
     * isTrainer selects the cache field, the page title and the content app id together, so all
     * three always match.
     */
    private void getUserRule(final boolean isTrainer) {
        ContentDataInfo cacheInf;
        if (isTrainer) {
            cacheInf = mTrainerData;//商家
        } else {
            cacheInf = mStoreData;//场馆
        }
        final String title = isTrainer ? "商家入驻" : "场馆加盟";
        final String appId = isTrainer ? "RULE_TRAINER" : "RULE_VENUE";//商家规则  场馆规则
        // A cache hit opens the page at once, without showing progress or making a request.
        if (cacheInf != null) {
            WebActivity.show(this, title, cacheInf.getContent());
        } else {
            showProgress("加载中...");
            ServiceClient.getService()
                    .getContentData(appId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<ContentDataInfo>>() {
                        @Override
                        public void onSuccess(ServiceResult<ContentDataInfo> result) {
                            ContentDataInfo data = result.getResult();
                            // The result is cached before its null check, so a null response is
                            // not treated as content on the next tap.
                            if (isTrainer) {
                                mTrainerData = data;//商家缓存
                            } else {
                                mStoreData = data;//场馆缓存
                            }
                            if (data != null) {
                                String content = data.getContent();
                                WebActivity.show(RegisterAndJoinActivity.this, title, content);
                            } else {
                                // onError shows this message and hides the progress. The
                                // hideProgress call below then runs a second time on this path.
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
    }

    private void showHotlineDialog() {
        DefaultAlertDialog dialog = new DefaultAlertDialog(this);
        dialog.setTitle("联系客服");
        dialog.setMessage("000-00000000");
        dialog.setCancelButton("取消");
        dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("tel:000-00000000");
                Intent intent = new Intent();
                // The DIAL action opens the dialer with the number prefilled but does not place
                // the call, so no call permission is involved.
                intent.setAction("android.intent.action.DIAL");
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // Cancel has no listener attached, so it only closes the dialog.
        dialog.showDialog();
    }


}
