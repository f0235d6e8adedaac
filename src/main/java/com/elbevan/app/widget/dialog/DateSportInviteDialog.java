/*
 * Shows a full-screen panel for an activity invite: organizer avatar, a title built from the sport
 * type, address, a QR code for a share link and a list of recommended users. The caller shows the
 * dialog and then calls configDateSportData, which fills the views, builds the share link and QR
 * bitmap, loads the recommendation list and wires the three buttons. The invite button sends every
 * listed user's id to the Listener as one comma-joined string. The adapter can also send its own
 * id string. Share opens a second dialog that posts the title and link to a chat or timeline
 * target.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DateSportDetailInfo;
import com.elbevan.app.model.SportRecommendUserInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.ui.adapter.SportRecommendListAdapter;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.QrCodeHelper;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 约运动邀请/分享面板
 */
public class DateSportInviteDialog extends AlertDialog {

    /**
     * Filled by initRecommendList. The invite button reads it to build the id string.
     */
    private List<SportRecommendUserInfo> mRecommendInfos = new ArrayList<>();
    private RecyclerView rvInviteList;
    private TextView tvInvite;
    private TextView tvShare;
    private CircleImageView civAvatar;
    private TextView tvTitle;
    private TextView tvDatetime;
    private TextView tvAddress;
    private ImageView ivQrcode;
    private ImageView tvClose;

    //adapter
    private SportRecommendListAdapter mAdapter;
    /**
     * Set by configDateSportData. showSharePopupWindow checks it and closes the panel without
     * sharing when it is empty.
     */
    private String mShareURL;
    private String mShareTitle;

    private Listener mListener;
    private Context mContext;

    private View.OnClickListener mClick =(view)->{
        // Taps that FastClick reports as too quick are ignored, so invite or share does not run
        // twice.
        if (FastClick.isFastClick()) {
            return;
        }
            switch (view.getId()){
                case R.id.tv_invite:
                    // An empty list shows a toast and leaves the panel open.
                    if(mRecommendInfos.size()<=0){
                        ToastMaster.show("邀请失败,邀请列表为空");
                        return;
                    }
                    if(mListener!=null){
                        // Each id is prefixed with a comma, then the leading comma is removed. For
                        // example, ids 7 and 9 give ",7,9" and then "7,9".
                        StringBuffer sb = new StringBuffer();
                        for(SportRecommendUserInfo info:mRecommendInfos){
                            sb.append("," + info.getId());
                        }
                        if(sb.length()>0){
                            sb.deleteCharAt(0);
                        }
                        mListener.inviteUsers(sb.toString());
                    }
                    // The panel closes after an invite even when no Listener is set.
                    this.dismiss();
                    break;
                case R.id.tv_share://分享
                    showSharePopupWindow();
                    break;
                case R.id.tv_close:
                    this.dismiss();
                    break;

            }
    };

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public DateSportInviteDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
        this.mContext = context;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            if (wl != null) {
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.gravity = Gravity.CENTER;
            }
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_sport_invite);
        rvInviteList = (RecyclerView) findViewById(R.id.rv_invite_list);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvShare = (TextView) findViewById(R.id.tv_share);
        civAvatar = (CircleImageView) findViewById(R.id.civ_avatar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDatetime = (TextView) findViewById(R.id.tv_datetime);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tvClose = (ImageView) findViewById(R.id.tv_close);


        // Back presses and outside touches are ignored, so the panel closes only through its own
        // buttons or the share and list callbacks.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Must run after show(), because it writes to views found in onCreate. The button listeners
     * are also attached here, so the buttons do nothing until this call.
     */
    public void configDateSportData(DateSportDetailInfo info, String userAvatar, List<SportRecommendUserInfo> recommendUserInfos) {

        String title = "约你一起"+ SportTypeBean.getSportTypeName(info.getSportType());

        ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext,civAvatar,userAvatar,R.drawable.img_placeholder,R.drawable.img_placeholder);
        tvTitle.setText(title);
        mShareTitle = title;
        String areaName = info.getCity();
        String placeName = info.getStartAddress();
        // City and start address are joined with no separator.
        tvAddress.setText(areaName+placeName);
        tvDatetime.setText(info.getTitle());

        // The activity id fills the %s slot. The same string becomes the QR content and the link
        // shared later.
        mShareURL = String.format("http://share.example:8888/guide/guide.html?path=elbevan://dateSport?id=%s",info.getId());
        setQrcode(mShareURL);


        initRecommendList(recommendUserInfos);

        tvInvite.setOnClickListener(mClick);
        tvShare.setOnClickListener(mClick);
        tvClose.setOnClickListener(mClick);

    }


    private void initRecommendList(List<SportRecommendUserInfo> list) {

        // A null list returns early, leaving any earlier list and adapter in place. On a first
        // call, invite then reports an empty list.
        if(list==null){
            return;
        }
        mRecommendInfos.clear();
        mRecommendInfos.addAll(list);
        mAdapter = new SportRecommendListAdapter(mContext, mRecommendInfos);
        rvInviteList.setLayoutManager(new LinearLayoutManager(mContext));
        rvInviteList.setAdapter(mAdapter);
        // The adapter's own invite callback passes its id string straight to the Listener and then
        // dismisses.
        mAdapter.setmListener(userIds -> {
            if(mListener!=null){
                mListener.inviteUsers(userIds);
            }
            this.dismiss();
        });
    }

    /**
     * Does nothing when called before onCreate or with empty text. Otherwise it encodes the text
     * as a 500 by 500 QR bitmap.
     */
    public void setQrcode(String qrcodeUrl){
        if(ivQrcode==null){
            return;
        }
        if(TextUtils.isEmpty(qrcodeUrl)){
            return;
        }
        QrCodeHelper qrCodeHelper = new QrCodeHelper.Builder()
                .text(qrcodeUrl)
                .size(500,500)
                .bulid();

        Bitmap bitmap =  qrCodeHelper.createQrCodeBitmap();
        ivQrcode.setImageBitmap(bitmap);
    }
    /**
     * 显示分享弹窗
     */
    private void showSharePopupWindow() {
        if (!TextUtils.isEmpty(mShareURL)) {
            WechatShareDialog wechatShareDialog = new WechatShareDialog(mContext);
            // The chat and timeline choices share and then close this panel. The share dialog
            // closes after any click, so other view ids only close it.
            wechatShareDialog.setClick(view -> {
                switch (view.getId()) {
                    case R.id.tv_wechat:
                        WXApiHelper.get().doShareUrlToWeChat(mShareTitle, "", mShareURL, mContext);
                        this.dismiss();
                        break;
                    case R.id.tv_timeline:
                        WXApiHelper.get().doShareUrlToTimeline(mShareTitle, "", mShareURL, mContext);
                        this.dismiss();
                        break;
                }
                wechatShareDialog.dismiss();
            });
            wechatShareDialog.show();

        } else {
            // With no share link there is nothing to share, so the panel simply closes.
            this.dismiss();
        }
    }

    public interface Listener{
        void inviteUsers(String userIds);
    }
}
