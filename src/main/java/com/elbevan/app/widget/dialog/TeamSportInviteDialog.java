/*
 * Shows a full-screen invite card for one team sport event and lets the user invite recommended
 * users, share the event to WeChat, or close. The dialog must be shown first, so that onCreate
 * binds the views, and only then given data through configTeamSportData. That call fills the card,
 * builds the share link and its QR code, copies the recommended users into the dialog's own list,
 * and attaches the click handler. Inviting, closing and a finished share each dismiss the dialog,
 * and invites reach the caller through Listener as one comma-separated id string.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SportRecommendUserInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.TeamSportDetailInfo;
import com.elbevan.app.ui.adapter.SportRecommendListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.QrCodeHelper;
import com.elbevan.app.utils.SportTimeUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class TeamSportInviteDialog extends AlertDialog {

    private RecyclerView rvInviteList;
    private TextView tvInvite;
    private TextView tvShare;
    private CircleImageView civAvatar;
    private TextView tvTitle;
    private TextView tvType;
    private TextView tvSportName;
    private CircleImageView civOrigination;
    private AutofitTextView tvOrigination;
    private TextView tvJoinState;
    private TextView tvDatetime;
    private TextView tvAddress;
    private ImageView ivQrcode;
    private ImageView tvClose;

    /**
     * Context used for resources, image loading, the adapter and the share dialog.
     */
    private Context mContext;
    private SportRecommendListAdapter mAdapter;

    private Listener mListener;
    /**
     * Dialog-owned copy of the recommended users, which the invite button reads; it stays empty if
     * configTeamSportData receives a null list.
     */
    private List<SportRecommendUserInfo> mRecommendInfos = new ArrayList<>();

    /**
     * Share title and share link, set by configTeamSportData and reused when sharing; the link is
     * also the QR code text.
     */
    private String mShareTitle;
    private String mShareURL;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public TeamSportInviteDialog(Context context) {
        super(context, R.style.loadingDialogStyle);

        mContext = context;

        // Asks for a full-screen window centered on the display.
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_team_sport_invite);
        rvInviteList = findViewById(R.id.rv_invite_list);
        tvInvite = findViewById(R.id.tv_invite);
        tvShare = findViewById(R.id.tv_share);
        civAvatar = findViewById(R.id.civ_avatar);
        tvTitle = findViewById(R.id.tv_title);
        tvType = findViewById(R.id.tv_type);
        tvSportName = findViewById(R.id.tv_sport_name);
        civOrigination = findViewById(R.id.civ_origination);
        tvOrigination = findViewById(R.id.tv_origination);
        tvJoinState = findViewById(R.id.tv_join_state);
        tvDatetime = findViewById(R.id.tv_datetime);
        tvAddress = findViewById(R.id.tv_address);
        ivQrcode = findViewById(R.id.iv_qrcode);
        tvClose = findViewById(R.id.tv_close);

        // Back and outside taps are ignored, so the dialog closes only through its own buttons or
        // an invite.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Needs the views bound in onCreate, so it must run after show(); called earlier, the first
     * setText hits a null view.
     */
    public void configTeamSportData(TeamSportDetailInfo detailInfo, String curAvatar, List<SportRecommendUserInfo> recommendUserInfos){

        String sportTypeStr = SportTypeBean.getSportTypeName(detailInfo.getSportType());
        ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext,civAvatar,curAvatar,R.drawable.img_placeholder, R.drawable.img_placeholder);
        tvTitle.setText("邀你加入" + sportTypeStr + "团");
        mShareTitle = detailInfo.getTitle();
        // Prefixes the event title with three full-width spaces before showing it.
        tvSportName.setText("　　　" + mShareTitle);

        String sportType = detailInfo.getSportType();
        String sportName = SportTypeBean.getSportTypeName(sportType);
        int status = SportTypeBean.getSportTypeStatus(sportType);

        // Status values 1, 2 and 3 pick the red, green and blue badge styles; any other value
        // leaves the badge as the layout defines it.
        if (status == 1) {
            tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_red_radius3));
            tvType.setTextColor(mContext.getResources().getColor(R.color.text_red_1));

        } else if (status == 2) {
            tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_green_radius3));
            tvType.setTextColor(mContext.getResources().getColor(R.color.text_green_1));

        } else if (status == 3) {
            tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_blue_radius3));
            tvType.setTextColor(mContext.getResources().getColor(R.color.text_blue_1));
        }
        tvType.setText(sportName);

        String originatorHeader = detailInfo.getOriginatorHeader();
        String originatorName = detailInfo.getOriginatorName();
        ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext,civOrigination,originatorHeader,R.drawable.img_placeholder, R.drawable.img_placeholder);
        tvOrigination.setText(originatorName + " 发起");

        String city = detailInfo.getCity();
        String address = detailInfo.getStartAddress();
        // City and start address are joined with no separator.
        String cityName = city + address;
        tvAddress.setText(cityName);

        String startTime = detailInfo.getActivityStartTime();
        String endTime = detailInfo.getActivityEndTime();
        String timeStr = SportTimeUtils.getTimeStrUseChine(startTime,endTime);
        tvDatetime.setText(timeStr);

        String joinEndTime = detailInfo.getJointStartEndTime();
        Date now = new Date();
        // Registration counts as closed once the current time is past the parsed join deadline;
        // otherwise it shows as open.
        Date joinEnd = DateTimeUtils.StringToDate(joinEndTime);
        if (now.after(joinEnd)){
            tvJoinState.setText("已截止");
        } else {
            tvJoinState.setText("报名中");
        }

        // The event id is inserted into a fixed share link, which feeds both the QR code and the
        // WeChat share.
        mShareURL = String.format("http://share.example:8888/elbevan/guide.html?path=elbevan://teamSport?id=%s",detailInfo.getId());
        setQrcode(mShareURL);

        initRecommendList(recommendUserInfos);

        tvInvite.setOnClickListener(mClick);
        tvShare.setOnClickListener(mClick);
        tvClose.setOnClickListener(mClick);
    }

    /**
     * A null list returns at once, leaving no adapter attached and the invite button with nothing
     * to send.
     */
    private void initRecommendList(List<SportRecommendUserInfo> recommendUserInfos){
        if (recommendUserInfos == null){
            return;
        }
        mRecommendInfos.clear();
        mRecommendInfos.addAll(recommendUserInfos);

        mAdapter = new SportRecommendListAdapter(mContext,mRecommendInfos);
        rvInviteList.setLayoutManager(new LinearLayoutManager(mContext));
        rvInviteList.setAdapter(mAdapter);
        // Invites chosen inside the list reach the caller's Listener, and the dialog closes even
        // when no Listener is set.
        mAdapter.setmListener(userIds -> {
            if (mListener != null){
                mListener.inviteUsers(userIds);
            }
            dismiss();
        });
    }

    /**
     * Does nothing before onCreate has bound the image view, or when the text is empty; otherwise
     * draws a 500 by 500 QR bitmap of the text.
     */
    public void setQrcode(String qrCodeUlr){
        if (ivQrcode == null || TextUtils.isEmpty(qrCodeUlr)){
            return;
        }
        QrCodeHelper qrCodeHelper = new QrCodeHelper.Builder().text(qrCodeUlr).size(500, 500).bulid();
        Bitmap qrCode = qrCodeHelper.createQrCodeBitmap();
        ivQrcode.setImageBitmap(qrCode);
    }

    /**
     * Without a share link, this only closes the invite dialog.
     */
    private void showSharePopupWindow(){
        if (!TextUtils.isEmpty(mShareURL)){
            WechatShareDialog dialog = new WechatShareDialog(mContext);
            // Each button click closes the share sheet, whatever the button; only the WeChat and
            // Moments choices also share the link and close this dialog.
            dialog.setClick(view -> {
                switch (view.getId()){
                    case R.id.tv_wechat:
                        WXApiHelper.get().doShareUrlToWeChat(mShareTitle, "", mShareURL, mContext);
                        dismiss();
                        break;
                    case R.id.tv_timeline:
                        WXApiHelper.get().doShareUrlToTimeline(mShareTitle, "", mShareURL, mContext);
                        dismiss();
                        break;
                }
                dialog.dismiss();
            });
            dialog.show();
        } else {
            dismiss();
        }
    }

    /**
     * One handler serves invite, close and share; FastClick drops rapid repeat taps.
     */
    private View.OnClickListener mClick = v -> {

        if (FastClick.isFastClick()){
            return;
        }

        switch (v.getId()) {
            case R.id.tv_invite:
                // Guards against inviting with no recommended users, for example when a null list
                // was passed in.
                if (mRecommendInfos.size() <= 0) {
                    ToastMaster.show("邀请失败,邀请列表为空");
                    return;
                }
                if (mListener != null) {
                    // comma-separated ids of all recommended users
                    StringBuffer userIds = new StringBuffer();
                    // With user ids 7 and 12 this builds ",7,12", and removing the leading comma
                    // yields "7,12".
                    for (SportRecommendUserInfo info : mRecommendInfos) {
                        userIds.append("," + info.getId());
                    }
                    if (userIds.length() > 0) {
                        userIds.deleteCharAt(0);
                    }
                    mListener.inviteUsers(userIds.toString());
                }
                dismiss();
                break;
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_share:
                showSharePopupWindow();
                break;
        }

    };

    /**
     * Receives the chosen user ids joined by commas.
     */
    public interface Listener {
        /**
         * 添加用户
         */
        void inviteUsers(String userIds);
    }

}
