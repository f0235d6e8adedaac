/*
 * Shows the sign-in details of one "约你一起" sport session for one day: the session header, the
 * originator's profile, and two lists of members who have and have not signed in. The session and
 * day arrive as Intent extras from show(), are read in initData(), and are used by initView() both
 * to fill the header and to request the member lists from the server. refreshSignData() splits the
 * server result into two adapter-backed lists. Only the originator sees the sign button, which
 * fetches a sign-in QR code into a dialog; while the dialog is showing, the dialog can ask for a
 * fresh code.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DateSportDetailInfo;
import com.elbevan.app.model.OriginatorUser;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.model.SportQrCodeInfo;
import com.elbevan.app.model.SportSexInfo;
import com.elbevan.app.model.SportSignListInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.SportSignListAdapter;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.SportQrcodeDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DateSportSignDetailActivity extends BaseActivity {

    /**
     * Extra keys shared by show() and initData(); the parcelable session is stored under the
     * first, the day string under the second.
     */
    private static final String KEY_SPORT_DETAIL = "KEY_SPORT_DETAIL";
    private static final String KEY_SPORT_DAY = "KEY_SPORT_DAY";

    /**
     * 跳转：约你一起运动签到详情
     */
    public static void show(Activity activity, DateSportDetailInfo info, String dayString) {
        // The day string is passed through unchanged and later becomes both the day argument of
        // the member request and the input to getDayStr().
        Intent intent = new Intent();
        intent.setClass(activity, DateSportSignDetailActivity.class);
        intent.putExtra(KEY_SPORT_DETAIL, info);
        intent.putExtra(KEY_SPORT_DAY, dayString);
        activity.startActivity(intent);
    }


    /**
     * Read from the Intent in initData(); when it is null, initDetailData(), getSignInMember() and
     * getSignCode() all return without touching views or the network.
     */
    private DateSportDetailInfo mDetail;

    private String mDay;

    /**
     * Non-null only while a dialog exists; the dialog's dismiss callback resets it to null, so the
     * next sign tap builds a new dialog.
     */
    private SportQrcodeDialog mQrCodeDialog;//二维码弹窗


    @Override
    protected void initData() {
        super.initData();
        mDetail = getIntent().getParcelableExtra(KEY_SPORT_DETAIL);
        mDay = getIntent().getStringExtra(KEY_SPORT_DAY);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        initStatusBar(true);
        scrollView = findViewById(R.id.scrollView);
        tvSportName = findViewById(R.id.tv_sport_name);
        tvAddress = findViewById(R.id.tv_address);
        tvDatetime = findViewById(R.id.tv_datetime);
        llOriginator = findViewById(R.id.ll_originator);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvAge = findViewById(R.id.tv_age);
        llSign = findViewById(R.id.ll_sign);
        tvTipSign = findViewById(R.id.tv_tip_sign);
        rvSignList = findViewById(R.id.rv_sign_list);
        llUnsign = findViewById(R.id.ll_unsign);
        tvTipUnsign = findViewById(R.id.tv_tip_unsign);
        rvUnsignList = findViewById(R.id.rv_unsign_list);
        tvSign = findViewById(R.id.tv_sign);
        tvSign.setOnClickListener(mClick);

        // The views must be looked up first, because these initialisers and initDetailData() use
        // the fields assigned above; the member request is sent last, once both adapters exist to
        // receive its result.
        initSignList();
        initUnSignList();
        initDetailData();

        getSignInMember(true);
    }

    private LinearLayout llOriginator;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvAge;
    private LinearLayout llSign;
    private TextView tvTipSign;
    private RecyclerView rvSignList;
    private SportSignListAdapter mSignAdapter;
    private List<SportJoinMemberInfo> mSignList;

    private LinearLayout llUnsign;
    private TextView tvTipUnsign;
    private RecyclerView rvUnsignList;
    private SportSignListAdapter mUnSignAdapter;
    private List<SportJoinMemberInfo> mUnSignList;

    private TextView tvSign;

    private NestedScrollView scrollView;
    private TextView tvSportName;
    private TextView tvAddress;
    private TextView tvDatetime;

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("签到详情");
    }

    private void initDetailData() {
        if (mDetail == null) return;

        // The sport type code is turned into a display name and prefixed with the fixed phrase
        // shown in the header.
        String sportName = "约你一起" + SportTypeBean.getSportTypeName(mDetail.getSportType());
        String city = mDetail.getCity();
        String startAddress = mDetail.getStartAddress();
        // The session formats the day that was passed in through show(), not a day of its own.
        String dayTime = mDetail.getDayStr(mDay);

        OriginatorUser user = mDetail.getOriginatorUser();
        String avatar = user != null ? user.getAvatar() : null;

        tvSportName.setText(sportName);
        tvAddress.setText(city + startAddress);
        tvDatetime.setText(dayTime);

        String age = "";
        String name = "";
        Drawable sexDraw = null;
        if (user != null) {
            age = user.getAge();
            name = user.getName();
            int sexResourceIdNotDefault = SportSexInfo.getSexResourceIdNotDefault(user.getSex());
            String str = "";
            // The " · " separator is added only when something follows the name: with name "Ann"
            // and age "25" the name reads "Ann · ", but with no age and no sex icon it stays
            // "Ann".
            if (!TextUtils.isEmpty(age) || sexResourceIdNotDefault != 0) {
                str = " · ";
            }
            if (!TextUtils.isEmpty(name)) name = name + str;
            // A resource id of 0 means there is no sex icon, so the age text keeps no left
            // drawable.
            if (sexResourceIdNotDefault != 0) sexDraw = getResources().getDrawable(sexResourceIdNotDefault);
        }

        // Passing null here clears any earlier left drawable when the user has no sex icon.
        tvAge.setCompoundDrawablesWithIntrinsicBounds(sexDraw, null, null, null);
        tvAge.setText(age);
        tvName.setText(name);

        // Only avatar strings starting with "http" are loaded; otherwise the avatar keeps whatever
        // image the layout gives it.
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http"))
            ImageLoaderFactory.getLoader().loadImageCenterCrop(this, ivAvatar, avatar
                    , R.drawable.img_placeholder, R.drawable.img_placeholder);

        // Only the originator gets the sign button, so only the originator can open the QR code
        // dialog.
        if (mDetail.isOriginator(getLocalUserId())) tvSign.setVisibility(View.VISIBLE);
        else tvSign.setVisibility(View.GONE);
    }

    private void initSignList() {
        mSignList = new ArrayList<>();
        // The adapter holds this same list instance, which is why refreshSignData() clears and
        // refills the list instead of replacing it; the boolean marks this adapter as the signed
        // list.
        mSignAdapter = new SportSignListAdapter(this, mSignList, true);
        rvSignList.setLayoutManager(new LinearLayoutManager(this));
        rvSignList.setAdapter(mSignAdapter);
    }

    private void initUnSignList() {
        mUnSignList = new ArrayList<>();
        // Same pattern as the signed list, with false marking this adapter as the unsigned list.
        mUnSignAdapter = new SportSignListAdapter(this, mUnSignList, false);
        rvUnsignList.setLayoutManager(new LinearLayoutManager(this));
        rvUnsignList.setAdapter(mUnSignAdapter);
    }

    private void refreshSignData(SportSignListInfo info) {
        // Both lists are emptied before refilling, so a repeated request replaces the rows instead
        // of appending to them; a null list from the server leaves that side empty.
        mUnSignList.clear();
        mSignList.clear();
        List<SportJoinMemberInfo> unSignUser = info.getUnSignUser();
        List<SportJoinMemberInfo> signedUser = info.getSignedUser();
        if (unSignUser != null) mUnSignList.addAll(unSignUser);
        if (signedUser != null) mSignList.addAll(signedUser);

        // An empty list hides its RecyclerView while its count label stays visible; for example 3
        // signed and 0 unsigned shows "已签到 3人", "未签到 0人" and only the signed list.
        rvSignList.setVisibility(mSignList.size() > 0 ? View.VISIBLE : View.GONE);
        rvUnsignList.setVisibility(mUnSignList.size() > 0 ? View.VISIBLE : View.GONE);
        tvTipSign.setText("已签到 " + mSignList.size() + "人");
        tvTipUnsign.setText("未签到 " + mUnSignList.size() + "人");

        // The adapters share the cleared and refilled lists, so a full data-set refresh is enough
        // to redraw them.
        mSignAdapter.notifyDataSetChanged();
        mUnSignAdapter.notifyDataSetChanged();
    }

    /**
     * 签到成员列表
     */
    private void getSignInMember(boolean progress) {
        hideKeyboard();
        if (mDetail == null) return;
        if (progress) showProgress("加载中...");
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // both callbacks may touch views directly.
        ServiceClient.getService()
                .getDateSportSignInMember(getAccessToken(), mDetail.getId(), mDay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportSignListInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<SportSignListInfo> result) {
                        hideProgress();
                        SportSignListInfo info = result.getResult();
                        refreshSignData(info);
                    }

                    @Override
                    public void onError(String msg) {
                        // The progress dialog is hidden on failure as well as on success, so it
                        // never stays up after a request ends.
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }

    /**
     * 获取签到二维码并在弹窗中显示
     */
    private void getSignCode(boolean progress) {
        // Called with true from the sign button, which shows progress and may create the dialog,
        // and with false from the dialog's own refresh, which only updates an existing dialog.
        hideKeyboard();
        if (mDetail == null) return;
        if (progress) showProgress("加载中...");
        ServiceClient.getService()
                .getDateSportSignQrCode(getAccessToken(), mDetail.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportQrCodeInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<SportQrCodeInfo> result) {
                        hideProgress();
                        SportQrCodeInfo qrCodeInfo = result.getResult();
                        // A refresh (progress false) whose reply arrives after the dialog was
                        // dismissed is dropped, so a background refresh never reopens a closed
                        // dialog.
                        if (!progress && mQrCodeDialog == null) return;
                        if (mQrCodeDialog == null) {
                            mQrCodeDialog = new SportQrcodeDialog(DateSportSignDetailActivity.this);
                            // The dialog's refresh request goes out only while this same dialog is
                            // still showing, which ends the refresh chain once it is closed.
                            mQrCodeDialog.setmListener(new SportQrcodeDialog.Listener() {
                                @Override
                                public void refreshQrCode() {
                                    if (mQrCodeDialog != null && mQrCodeDialog.isShowing()) {
                                        getSignCode(false);
                                    }
                                }

                                @Override
                                public void dismiss() {
                                    mQrCodeDialog = null;
                                }
                            });
                            mQrCodeDialog.show();
                        }
                        // Both a new and an existing dialog get the new code, and its refresh
                        // countdown restarts each time a code arrives.
                        mQrCodeDialog.setQrcode(qrCodeInfo.getQrCode());
                        mQrCodeDialog.startRefreshTime();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }

    private View.OnClickListener mClick = view -> {
        // Taps arriving too quickly after the previous one are ignored, so a double tap does not
        // send two QR code requests.
        if (FastClick.isFastClick()) return;
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;

            case R.id.tv_sign:
                getSignCode(true);
                break;
        }
    };


    @Override
    protected int getContentView() {
        return R.layout.activity_sport_sign_detail;
    }
}
