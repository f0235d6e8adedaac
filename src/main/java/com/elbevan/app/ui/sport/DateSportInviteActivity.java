/*
 * Invite screen for one sport event, opened with the event id as an Intent extra.
 * getDateSportDetail fetches the event, and configDetailData fills in the title, times, address
 * and avatars and draws a QR code of a share link. The screen then loads the join list for the
 * first repeat day through getJoinMember. The loading spinner is shown once and hidden only by the
 * last request in that chain. A RefreshSportDetailtEvent reloads everything without the spinner.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshSportDetailtEvent;
import com.elbevan.app.model.DateSportDetailInfo;
import com.elbevan.app.model.OriginatorUser;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.SportJoinListAdapter;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.QrCodeHelper;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 约运动-邀请好友
 */

public class DateSportInviteActivity extends BaseActivity {

    /**
     * The sport id travels as the KEY_SPORT_ID extra, and initData reads it back into mSportID.
     */
    public static void show(Activity mContext,String sportID) {

        Intent intent = new Intent();
        intent.setClass(mContext, DateSportInviteActivity.class);
        intent.putExtra(KEY_SPORT_ID,sportID);
        mContext.startActivity(intent);
    }

    private static final String               KEY_SPORT_ID   = "KEY_SPORT_ID";
    // 导航标题
    private              TextView             mNavTitle;
    private              CircleImageView     civAvatar;
    //运动类型名称
    private              TextView             tvTitle;
    //运动具体时间
    private              TextView             tvDatetime;
    //运动地点
    private              TextView             tvAddress;
    private              CircleImageView civOrigination;
    private              AutofitTextView      tvOrigination;
    //二维码图片
    private              ImageView            ivQrcode;
    private              ConstraintLayout     llInvite;
    private              RecyclerView         rvInviteList;
    private              SportJoinListAdapter mAdapter;
    //底部邀请 按钮
    private              TextView             tvInvite;
    private              String               mShareURL;
    private              String               mSportID;
    private              List<SportJoinMemberInfo> mJoinMembers = new ArrayList<>();


    /**
     * FastClick drops rapid repeat taps, so a double tap cannot open two detail screens.
     */
    private View.OnClickListener mClick = v -> {

        if (FastClick.isFastClick()) {
            return;
        }

        switch (v.getId()) {

            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_invite:
                DateSportDetailActivity.show(DateSportInviteActivity.this,mSportID);
                break;
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportDetailtEvent mEvent) {
        // Reloads silently, without showing the progress dialog.
        getDateSportDetail(false);
    }

    @Override
    protected void initData() {
        super.initData();
        mSportID = getIntent().getStringExtra(KEY_SPORT_ID);
        // Registered here and unregistered in onDestroy, so events can arrive while the activity
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_date_sport_invite;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        civAvatar = (CircleImageView) findViewById(R.id.civ_avatar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDatetime = (TextView) findViewById(R.id.tv_datetime);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        civOrigination = (CircleImageView) findViewById(R.id.civ_origination);
        tvOrigination = (AutofitTextView) findViewById(R.id.tv_origination);
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        llInvite = (ConstraintLayout) findViewById(R.id.ll_invite);
        rvInviteList = (RecyclerView) findViewById(R.id.rv_invite_list);
        tvInvite=  (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(mClick);

        //获取详情信息，这里有请求，动态添加参与列表
        getDateSportDetail(true);
    }

    private void initToolbar() {

        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        mNavTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
    }

    private void getDateSportDetail(boolean isShowPro) {
        hideKeyboard();

        // With no id there is nothing to fetch; the screen stays blank and no spinner is shown.
        if(mSportID == null){
            return;
        }
        if (isShowPro) {
            showProgress("加载中...");
        }

        ServiceClient.getService().getDateSportDetail(getAccessToken(), mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<DateSportDetailInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<DateSportDetailInfo> result) {
                        DateSportDetailInfo info = result.getResult();
                        configDetailData(info);
                        // With at least one repeat day, the spinner stays up: getJoinMember is
                        // called with false, and its own callbacks hide it. Only the first day's
                        // members are fetched. Otherwise the spinner is hidden here.
                        if(info.getRepeatDay().size() > 0){
                            //获取参与列表
                            String day = info.getRepeatDay().get(0);
                            getJoinMember(false,day);
                        } else {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }


    //获取参与列表
    private void getJoinMember(boolean isShowPro, String day) {
        hideKeyboard();

        if(mSportID == null){
            return;
        }
        if (isShowPro) {
            showProgress("正在获取...");
        }

        ServiceClient.getService().findJoinMember(getAccessToken(), mSportID, day)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportJoinMemberInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SportJoinMemberInfo>> result) {
                        hideProgress();
                        List<SportJoinMemberInfo> list = result.getResult();
                        initJoindList(list);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }


    public void configDetailData(DateSportDetailInfo info) {
        // The same title text is used for both the content heading and the toolbar.
        String sportName = SportTypeBean.getSportTypeName(info.getSportType());
        //内容标题
        String title = "约你一起"+sportName;
        OriginatorUser originatorUser = info.getOriginatorUser();
        String headURL =originatorUser.getAvatar();
        String name = originatorUser.getName();
        tvTitle.setText(title);
        //导航title
        mNavTitle.setText(title);
        // The originator's avatar URL is loaded into both civAvatar and civOrigination.
        ImageLoaderFactory.getLoader().loadImageCenterCrop(this, civAvatar, headURL,
                R.drawable.img_placeholder, R.drawable.img_placeholder);
        //具体时间
        String time1 = info.getTitle();
        tvDatetime.setText(time1);
        //发起人头像
        ImageLoaderFactory.getLoader().loadImageCenterCrop(this, civOrigination, headURL,
                R.drawable.img_placeholder, R.drawable.img_placeholder);
        tvOrigination.setText(name +" 发起");
        //具体运动地址
        String city  = info.getCity();
        String startAddress = info.getStartAddress();
        // City and start address are joined with no separator, so "CityA" and "Road 1" display as
        // "CityARoad 1".
        String address = city + startAddress;
        tvAddress.setText(address);
        // 二维码分享地址
        mShareURL = String.format("http://app.example:8888/elbevan/guide.html?path=elbevan://dateSport?id=%s", info.getId());
        setQrcode(mShareURL);
    }

    //设置参与列表
    private void initJoindList(List<SportJoinMemberInfo> mList) {

        // A null result leaves any previously shown members in place.
        if (mList == null) {
            return;
        }
        mJoinMembers.clear();
        mJoinMembers.addAll(mList);

        // A new adapter over mJoinMembers is created on each load, replacing the previous one.
        mAdapter = new SportJoinListAdapter(this,mJoinMembers);
        rvInviteList.setLayoutManager(new LinearLayoutManager(this));
        rvInviteList.setAdapter(mAdapter);
    }

    //生成二维码
    public void setQrcode(String url) {

        // Nothing is drawn if the view is not bound yet or the URL is empty. The code is requested
        // at 500 by 500 and built synchronously on the main thread.
        if (ivQrcode != null && !TextUtils.isEmpty(url)) {
            QrCodeHelper mBuilder = new QrCodeHelper.Builder()
                    .text(url)
                    .size(500, 500)
                    .bulid();
            Bitmap bitmap = mBuilder.createQrCodeBitmap();
            ivQrcode.setImageBitmap(bitmap);
        }
    }

}
