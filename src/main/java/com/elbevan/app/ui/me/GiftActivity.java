/*
 * Shows an invitation page for the signed-in user. initData builds a share URL from the local
 * user's id and name, initView renders that URL as a QR code, and a toolbar action offers sharing
 * it to a WeChat chat or the timeline. Each time the screen starts, it refetches the users
 * recommended by the current user and rebuilds their rows in a vertical container.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.QrCodeHelper;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity {

    private ImageView ivQrCode;
    private LinearLayout llUserList;
    /**
     * Holds the most recent fetch result, replaced as a whole on each successful response.
     */
    private List<UserInfo> recommentUserList = new ArrayList<>();
    private String mShareUrl;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GiftActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // The id is inserted by String.format as it is, the name percent-encoded. The QR code in
        // initView and the share dialog both read mShareUrl, so it must be set before either runs.
        UserInfo userInfo = getLocalUserInfo();
        mShareUrl = String.format("http://share.example:8888/app/register.html?userId=%s&userName=%s",
                userInfo.getId(), Uri.encode(userInfo.getAutoName()));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        ivQrCode = findViewById(R.id.iv_qr_code);
        // The QR bitmap is 500 by 500 pixels and is built once, because mShareUrl does not change
        // after initData.
        QrCodeHelper qrCodeHelper = new QrCodeHelper.Builder()
                .text(mShareUrl)
                .size(500, 500)
                .bulid();
        ivQrCode.setImageBitmap(qrCodeHelper.createQrCodeBitmap());

        llUserList = findViewById(R.id.ll_user_list);
    }

    /**
     * Fetching in onStart rather than initView refreshes the list every time the screen becomes
     * visible again, for example after returning from sharing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 获取推荐的用户
        getRecommentUser();
    }

    private void getRecommentUser() {
        String accessToken = getAccessToken();
        ServiceClient.getService().getMyRecommendUser(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<UserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<UserInfo>> result) {
                        // Clearing first keeps repeated onStart fetches from duplicating entries.
                        recommentUserList.clear();
                        recommentUserList.addAll(result.getResult());
                        updateRecommentUserList();
                    }
                });
    }

    private void updateRecommentUserList(){
        // All rows are removed before inflating new ones, so the container always mirrors
        // recommentUserList exactly.
        llUserList.removeAllViews();
        for (UserInfo userInfo:recommentUserList){
            View itemView = LayoutInflater.from(this).inflate(R.layout.view_invite_user_list_item,null);
            TextView tvName = itemView.findViewById(R.id.tv_name);
            CircleImageView ivAvatar = itemView.findViewById(R.id.iv_avatar);
            TextView tvAge = itemView.findViewById(R.id.tv_age);

            // A null nickname is shown as "-" instead of leaving the recycled text unset.
            if (userInfo.getNickName() != null){
                tvName.setText(userInfo.getNickName());
            }else {
                tvName.setText("-");
            }
            ImageLoaderFactory.getLoader().loadImageCenterCrop(this, ivAvatar, userInfo.getAvatar(),
                    R.drawable.img_placeholder, R.drawable.img_placeholder);

            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first. If no drawable is found, null is passed and the age text
            // has no icon.
            Drawable sexDrawable = ContextCompat.getDrawable(this, userInfo.getSexResourceId());
            if (sexDrawable != null) {
                sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
            }
            tvAge.setCompoundDrawables(sexDrawable, null, null, null);
            tvAge.setText(userInfo.getAge());
            llUserList.addView(itemView);
        }
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvToolbarAction = findViewById(R.id.tv_toolbar_action);

        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("邀请有礼");
        tvToolbarAction.setVisibility(View.VISIBLE);
        tvToolbarAction.setText("邀请");
        tvToolbarAction.setOnClickListener(mClick);
    }

    private void showSharePopupWindow() {
        WechatShareDialog shareDialog = new WechatShareDialog(this);
        // Both share targets use the same title, description and mShareUrl. The dialog is
        // dismissed after any click it reports, including clicks on neither share option.
        shareDialog.setClick((view) -> {
            switch (view.getId()) {
                case R.id.tv_wechat:
                    WXApiHelper.get().doShareUrlToWeChat("运动词典",
                            "让运动更专业！\n欢迎加入我们", mShareUrl, this);
                    break;
                case R.id.tv_timeline:
                    WXApiHelper.get().doShareUrlToTimeline("运动词典",
                            "让运动更专业！\n欢迎加入我们", mShareUrl, this);
                    break;
            }
            shareDialog.dismiss();
        });
        shareDialog.show();
    }

    /**
     * Handles the toolbar back button and the invite action that opens the share dialog.
     */
    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_toolbar_action:
                showSharePopupWindow();
                break;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_gift;
    }
}
