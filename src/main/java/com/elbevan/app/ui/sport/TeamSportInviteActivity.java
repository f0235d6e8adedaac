/*
 * Shows an invitation page for one team sport, chosen by the id passed in the starting intent. The
 * page loads the sport's detail and uses it to fill the title, type badge, organiser, time,
 * address and join state, plus a QR code built from a share link. Then it loads the joined members
 * into a list. The member request is sent only after the detail request succeeds, so the progress
 * dialog shown for the first call is hidden by the second. A detail-refresh event from EventBus
 * reruns the chain without a dialog, and the invite button opens the sport's detail screen.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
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
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.TeamSportDetailInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.SportJoinListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.QrCodeHelper;
import com.elbevan.app.utils.SportTimeUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamSportInviteActivity extends BaseActivity {

    /**
     * Intent extra key carrying the sport id, written by show and read in initData.
     */
    private static final String KEY_SPORT_ID = "KEY_SPORT_ID";
    private String mSportID;

    //Toolbar
    private TextView mNavTitle;

    private TextView tvTitle;
    private CircleImageView civAvatar;
    private TextView tvSportName;
    private TextView tvType;
    private CircleImageView civOrigination;
    private AutofitTextView tvOrigination;
    private TextView tvJoinState;
    private TextView tvDatetime;
    private TextView tvAddress;
    private ImageView ivQrcode;
    private TextView tvInvite;
    private ConstraintLayout llInvite;
    private RecyclerView rvInviteList;

    private SportJoinListAdapter mAdapter;
    private List<SportJoinMemberInfo> mJoinMembers = new ArrayList<>();
    /**
     * Share link built from the sport id. The same text is encoded into the QR code.
     */
    private String mShareURL;

    /**
     * Starts this screen for one sport id. The id is the only input the screen needs.
     */
    public static void show(Activity activity, String sportId) {
        Intent it = new Intent();
        it.setClass(activity, TeamSportInviteActivity.class);
        it.putExtra(KEY_SPORT_ID, sportId);
        activity.startActivity(it);
    }

    /**
     * Any detail-refresh event reloads both the detail and the member list, without a progress
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportDetailtEvent event) {
        getTeamSportDetail(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_team_sport_invite;
    }

    @Override
    protected void initData() {
        super.initData();
        // Read before initView runs the first load. If the extra is missing, the id stays null and
        // both loaders return without sending a request.
        mSportID = getIntent().getStringExtra(KEY_SPORT_ID);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        civAvatar = (CircleImageView) findViewById(R.id.civ_avatar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvSportName = (TextView) findViewById(R.id.tv_sport_name);
        civOrigination = (CircleImageView) findViewById(R.id.civ_origination);
        tvOrigination = (AutofitTextView) findViewById(R.id.tv_origination);
        tvJoinState = (TextView) findViewById(R.id.tv_join_state);
        tvDatetime = (TextView) findViewById(R.id.tv_datetime);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        llInvite = (ConstraintLayout) findViewById(R.id.ll_invite);
        rvInviteList = (RecyclerView) findViewById(R.id.rv_invite_list);

        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(mClick);

        // The first load shows a progress dialog. It stays up until the member request that
        // follows finishes.
        getTeamSportDetail(true);
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        mNavTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarBack.setOnClickListener(mClick);
    }

    /**
     * FastClick drops rapid repeat taps, so a double tap cannot open two detail screens or go back
     * twice.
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
                TeamSportDetailActivity.show(TeamSportInviteActivity.this, mSportID);
                break;
            default:
                break;
        }
    };

    private void getTeamSportDetail(final boolean showProgress) {
        hideKeyboard();
        if (mSportID == null) {
            return;
        }
        if (showProgress) {
            showProgress("加载中...");
        }
        String token = getAccessToken();
        ServiceClient.getService().getTeamSportDetail(
                token,
                mSportID
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TeamSportDetailInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TeamSportDetailInfo> result) {
                        // The detail is shown first and only then are members requested.
                        // hideProgress is left to getJoinMember, which closes the dialog on either
                        // outcome.
                        configDetailData(result.getResult());
                        getJoinMember(false);
                    }

                    @Override
                    public void onError(String msg) {
                        // A failed detail request hides the dialog and shows the message, and the
                        // member list is not requested.
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }

    private void getJoinMember(final boolean showProgress) {
        hideKeyboard();
        if (mSportID == null) {
            return;
        }
        if (showProgress) {
            showProgress("正在获取...");
        }
        String token = getAccessToken();
        ServiceClient.getService().getJoinMember(
                token,
                mSportID
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportJoinMemberInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SportJoinMemberInfo>> listServiceResult) {
                        // A successful member reply goes straight to the list. A null result
                        // leaves the current list unchanged.
                        hideProgress();
                        initJoindList(listServiceResult.getResult());
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }


    /**
     * Fills every header field from one detail object. It expects the organiser user and the join
     * deadline to be present, because both are used without null checks.
     */
    public void configDetailData(TeamSportDetailInfo teamSportDetailInfo) {

        //标题
        String title = "邀你加入" + SportTypeBean.getSportTypeName(teamSportDetailInfo.getSportType()) + "团";
        String headImage = teamSportDetailInfo.getOriginatorUser().getAvatar();

        tvTitle.setText(title);
        mNavTitle.setText(title);
        // The avatar comes from the organiser user object, while the smaller organiser image
        // further down uses getOriginatorHeader.
        ImageLoaderFactory.getLoader().loadImageCenterCrop(this, civAvatar, headImage, R.drawable.img_placeholder, R.drawable.img_placeholder);

        //运动名称
        String sportName = teamSportDetailInfo.getTitle();
        // The sport name is prefixed with three ideographic spaces before it is set on the view.
        tvSportName.setText("　　　" + sportName);

        String sportType = teamSportDetailInfo.getSportType();
        String sportTypeName = SportTypeBean.getSportTypeName(sportType);
        int sportTypeStatus = SportTypeBean.getSportTypeStatus(sportType);

        // Status 1, 2 and 3 select the red, green and blue badge styles. Any other status keeps
        // the badge's existing background and text color and only changes its text.
        if (sportTypeStatus == 1) {
            tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_red_radius3));
            tvType.setTextColor(getResources().getColor(R.color.text_red_1));
        } else if (sportTypeStatus == 2) {
            tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_green_radius3));
            tvType.setTextColor(getResources().getColor(R.color.text_green_1));
        } else if (sportTypeStatus == 3) {
            tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_blue_radius3));
            tvType.setTextColor(getResources().getColor(R.color.text_blue_1));
        }
        tvType.setText(sportTypeName);

        String header = teamSportDetailInfo.getOriginatorHeader();
        String name = teamSportDetailInfo.getOriginatorName();
        ImageLoaderFactory.getLoader().loadImageCenterCrop(this, civOrigination, header, R.drawable.img_placeholder, R.drawable.img_placeholder);
        tvOrigination.setText(name + " 发起");

        String city = teamSportDetailInfo.getCity();
        String address = teamSportDetailInfo.getStartAddress();
        // City and start address are joined with no separator between them.
        tvAddress.setText(city + address);

        String startTime = teamSportDetailInfo.getActivityStartTime();
        String endTime = teamSportDetailInfo.getActivityEndTime();
        // The start and end times are combined into one display string by SportTimeUtils.
        String datetime = SportTimeUtils.getTimeStrUseChine(startTime, endTime);
        tvDatetime.setText(datetime);

        String startEndTime = teamSportDetailInfo.getJointStartEndTime();
        // The join deadline string is parsed so it can be compared with the current time.
        Date endDate = DateTimeUtils.StringToDate(startEndTime);

        Date currentDate = new Date();
        // The deadline-passed label is shown only once the current time is strictly after the
        // deadline. At or before the deadline, the open-for-signup label is shown.
        if (currentDate.after(endDate)) {
            tvJoinState.setText("已截止");
        } else {
            tvJoinState.setText("报名中");
        }

        // The sport id is put into the link through %s. The QR code is rebuilt from this link on
        // every detail refresh.
        mShareURL = String.format("http://invite.example:8888/elbevan/guide.html?path=elbevan://teamSport?id=%s",
                teamSportDetailInfo.getId());
        setQrcode(mShareURL);

    }


    /**
     * Each non-null call replaces the shared member list and attaches a fresh adapter and layout
     * manager to the view.
     */
    private void initJoindList(List<SportJoinMemberInfo> joinMembers) {
        if (joinMembers == null) {
            return;
        }
        mJoinMembers.clear();
        mJoinMembers.addAll(joinMembers);
        mAdapter = new SportJoinListAdapter(this, mJoinMembers);
        rvInviteList.setLayoutManager(new LinearLayoutManager(this));
        rvInviteList.setAdapter(mAdapter);
    }


    /**
     * Draws a 500×500 QR code of the given text into ivQrcode. Nothing happens if the view is not
     * bound yet or the text is null or empty.
     */
    public void setQrcode(String imgUrl) {
        if (ivQrcode != null && !TextUtils.isEmpty(imgUrl)) {
            QrCodeHelper helper = new QrCodeHelper.Builder()
                    .text(imgUrl)
                    .size(500, 500)
                    .bulid();
            ivQrcode.setImageBitmap(helper.createQrCodeBitmap());
        }
    }
}
