/*
 * Shows the sign-in details of a team sport event passed in through the launching Intent: title,
 * distance, place, time and the originator's profile, then two lists of signed and unsigned
 * members. The detail is read in initData and rendered in initView, and then the member lists are
 * fetched from the service, whose result refills the two lists behind the RecyclerView adapters.
 * Only the event originator sees the sign button. That button requests a QR code and opens a
 * dialog whose refresh callback asks for a new code only while the dialog is showing. Every
 * request is skipped when no detail was passed.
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
import com.elbevan.app.model.OriginatorUser;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.model.SportQrCodeInfo;
import com.elbevan.app.model.SportSexInfo;
import com.elbevan.app.model.SportSignListInfo;
import com.elbevan.app.model.TeamSportDetailInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.SportSignListAdapter;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.SportTimeUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.SportQrcodeDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TeamSportSignDetailActivity extends BaseActivity {
    /*********************************** variate ***********************************************/
    private final static String KEY_SPORT_DETAIL = "KEY_SPORT_DETAIL";

    /**
     * The event passed through show(). It is null if the activity is started without the extra,
     * and then the detail views stay empty and no request is sent.
     */
    private TeamSportDetailInfo mDetail;

    private NestedScrollView scrollView;
    private TextView tvSportName;
    private TextView tvAddress;
    private TextView tvDatetime;
    private LinearLayout llOriginator;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvAge;
    private LinearLayout llSign;
    private TextView tvTipSign;
    private RecyclerView rvSignList;
    private LinearLayout llUnsign;
    private TextView tvTipUnsign;
    private RecyclerView rvUnsignList;
    private TextView tvSign;

    /**
     * Each adapter wraps one of the lists below. The lists are cleared and refilled in place, so
     * the adapters keep the same references.
     */
    private SportSignListAdapter mUnSignAdapter;
    private List<SportJoinMemberInfo> mUnSignList;
    private SportSignListAdapter mSignAdapter;
    private List<SportJoinMemberInfo> mSignList;
    /**
     * Non-null only while a QR dialog exists. Its dismiss callback resets it to null, so the next
     * tap builds a new dialog.
     */
    private SportQrcodeDialog mQrCodeDialog;

    /**
     * Stores the event under KEY_SPORT_DETAIL, which initData reads back with getParcelableExtra.
     */
    public static void show(Activity activity, TeamSportDetailInfo info) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamSportSignDetailActivity.class);
        intent.putExtra(KEY_SPORT_DETAIL, info);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_sign_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        mDetail = getIntent().getParcelableExtra(KEY_SPORT_DETAIL);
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

        // The lists and adapters are created before the first request because refreshSignData
        // clears and refills them when the response arrives.
        initSignList();
        initUnSignList();
        initDetailData();

        getSignInMember(true);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("签到详情");
    }

    private void initDetailData() {
        if (mDetail == null){
            return;
        }
        String title = mDetail.getTitle();
        float totalKm = mDetail.getTotalKm();
        String city = mDetail.getCity();
        String startAddress = mDetail.getStartAddress();
        String activityStartTime = mDetail.getActivityStartTime();
        String activityEndTime = mDetail.getActivityEndTime();
        String originatorHeader = mDetail.getOriginatorHeader();
        OriginatorUser originatorUser = mDetail.getOriginatorUser();

        // The title, a middle dot, then the distance passed through NumberFormatUtil.zeroFormat
        // with 0 as its second argument, followed by km.
        tvSportName.setText(title + " · " + NumberFormatUtil.zeroFormat(String.valueOf(totalKm),0) + "km");
        // City and start address are joined with no separator between them.
        tvAddress.setText(city + startAddress);
        tvDatetime.setText(SportTimeUtils.getTimeStrUseChine(activityStartTime,activityEndTime));

        String age = "";
        String name = "";
        String space = "";
        Drawable drawable = null;
        if (originatorUser != null) {
            age = originatorUser.getAge();
            name = originatorUser.getName();
            int resId = SportSexInfo.getSexResourceIdNotDefault(originatorUser.getSex());
            // The separator after the name is added only when something follows it. For name A
            // with an empty age and no sex icon, the name reads A. With age 30 it reads "A · " and
            // tvAge shows 30.
            if (TextUtils.isEmpty(age) && resId == 0) {
                space = "";
            } else {
                space = " · ";
            }

            if (!TextUtils.isEmpty(name)) {
                name = name + space;
            }

            // A resource id of zero means no icon, so tvAge then gets no left drawable.
            if (resId != 0) {
                drawable = getResources().getDrawable(resId);
            }
        }
        // Applied even when originatorUser is null, which clears the icon and sets both texts to
        // empty strings.
        tvAge.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        tvAge.setText(age);
        tvName.setText(name);

        // Only values starting with http are loaded. Anything else leaves the avatar as the layout
        // defines it.
        if (!TextUtils.isEmpty(originatorHeader) && originatorHeader.startsWith("http")) {
            ImageLoaderFactory.getLoader().loadImageCenterCrop(this,ivAvatar,originatorHeader,R.drawable.img_placeholder,R.drawable.img_placeholder);
        }

        // Only the originator, matched against the local user id, can open the sign-in QR code.
        if (mDetail.isOriginator(getLocalUserId())) {
            tvSign.setVisibility(View.VISIBLE);
        } else {
            tvSign.setVisibility(View.GONE);
        }
    }

    private void initUnSignList() {
        mUnSignList = new ArrayList<>();
        mUnSignAdapter = new SportSignListAdapter(this,mUnSignList,false);
        rvUnsignList.setLayoutManager(new LinearLayoutManager(this));
        rvUnsignList.setAdapter(mUnSignAdapter);
    }

    private void initSignList() {
        mSignList = new ArrayList<>();
        mSignAdapter = new SportSignListAdapter(this,mSignList,true);
        rvSignList.setLayoutManager(new LinearLayoutManager(this));
        rvSignList.setAdapter(mSignAdapter);
    }

    /**
     * Replaces both member lists with the server's result. A null list from the server counts as
     * empty, so its RecyclerView is hidden and its header shows 0. For example, three signed
     * members and one unsigned member give header counts of 3 and 1.
     */
    private void refreshSignData(SportSignListInfo signListInfo) {
        mUnSignList.clear();
        mSignList.clear();

        List<SportJoinMemberInfo> unsignUser = signListInfo.getUnSignUser();
        List<SportJoinMemberInfo> signUser = signListInfo.getSignedUser();

        if (unsignUser != null) {
            mUnSignList.addAll(unsignUser);
        }

        if (signUser != null) {
            mSignList.addAll(signUser);
        }

        rvSignList.setVisibility(mSignList.size() > 0 ? View.VISIBLE : View.GONE);
        rvUnsignList.setVisibility(mUnSignList.size() > 0 ? View.VISIBLE : View.GONE);

        tvTipSign.setText("已签到 " + mSignList.size() + "人");
        tvTipUnsign.setText("未签到 " + mUnSignList.size() + "人");

        mSignAdapter.notifyDataSetChanged();
        mUnSignAdapter.notifyDataSetChanged();
    }

    /************************************ request *************************************************/
    private void getSignInMember(boolean isShowProgress) {
        // Fetches the signed and unsigned members on an IO thread and applies them on the main
        // thread. The flag only decides whether a progress dialog is shown; hideProgress runs on
        // both success and error.
        hideKeyboard();

        if (mDetail == null){
            return;
        }

        if (isShowProgress){
            showProgress("加载中...");
        }

        ServiceClient.getService()
                .getTeamSportSignInMember(getAccessToken(),mDetail.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportSignListInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<SportSignListInfo> data) {
                        hideProgress();

                        SportSignListInfo signListInfo = data.getResult();
                        refreshSignData(signListInfo);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);

                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }

    private void getSignCode(boolean isShowProgress) {
        // A true flag comes from a tap and may create and show the dialog. A false flag comes from
        // the dialog's own refresh and only updates a dialog that still exists.
        hideKeyboard();

        if (mDetail == null){
            return;
        }

        if (isShowProgress){
            showProgress("加载中...");
        }

        ServiceClient.getService()
                .getTeamSportSignQrCode(getAccessToken(),mDetail.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SportQrCodeInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<SportQrCodeInfo> data) {
                        hideProgress();

                        SportQrCodeInfo qrCodeInfo = data.getResult();
                        // A refresh answer that arrives after the dialog was dismissed is dropped
                        // rather than reopening the dialog.
                        if (!isShowProgress && mQrCodeDialog == null) {
                            return;
                        }
                        if (mQrCodeDialog == null) {
                            mQrCodeDialog = new SportQrcodeDialog(TeamSportSignDetailActivity.this);
                            mQrCodeDialog.setmListener(new SportQrcodeDialog.Listener() {
                                @Override
                                public void refreshQrCode() {
                                    // Refreshes only while the dialog is on screen, and without a
                                    // progress dialog.
                                    if (mQrCodeDialog != null && mQrCodeDialog.isShowing()){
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
                        // Runs for both new and reused dialogs, so startRefreshTime is called
                        // again after every new code.
                        mQrCodeDialog.setQrcode(qrCodeInfo.getQrCode());
                        mQrCodeDialog.startRefreshTime();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);

                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }

    /********************************* click **************************************************/
    private View.OnClickListener mClick = view -> {
        // Taps that FastClick.isFastClick flags are ignored, so a quick double tap cannot send two
        // QR requests.
        if (FastClick.isFastClick()) {
            return;
        }
        switch (view.getId()){
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_sign:
                getSignCode(true);
                break;
        }
    };
}
