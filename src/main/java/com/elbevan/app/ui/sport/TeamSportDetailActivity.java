/*
 * Shows one team sport activity, fetched by the ID passed in the launching Intent, and lets the
 * user act on it: the organiser can edit, delete and invite, and anyone else can sign up and pay;
 * both can open navigation to the start address. initView calls getTeamSportDetail(true), whose
 * success fills the views through configDetailData and then chains getJoinMember(false), which
 * closes the progress dialog and rebuilds the member row. mTeamSportDetail and mMemberInfos hold
 * the last server results, and the click handlers, the invite dialog and the delete check read
 * them. A RefreshSportDetailtEvent on the EventBus repeats the same two-step load without a
 * progress dialog.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshSportDetailtEvent;
import com.elbevan.app.event.RefreshSportHomeEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.model.SportRecommendUserInfo;
import com.elbevan.app.model.SportSignUpInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.TeamSportDetailInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.payment.SportPayActivity;
import com.elbevan.app.utils.AppManager;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.GeocodeSearchHelper;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.SportTimeUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.MapSelectDialog;
import com.elbevan.app.widget.dialog.TeamSportInviteDialog;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamSportDetailActivity extends BaseActivity {
    /**
     * Extra key written by show() and read by initData(); both sides must use this same constant
     * or the ID arrives as null.
     */
    private static final String KEY_SPORT_ID = "KEY_SPORT_ID";
    /**
     * Read once from the Intent; every request method returns without calling the server while it
     * is null.
     */
    private String mSportID;
    /**
     * Set only by configDetailData on a non-null result, so it stays null until the first
     * successful load and keeps the old value if a later load returns null.
     */
    private TeamSportDetailInfo mTeamSportDetail;
    /**
     * Copy of the latest member list from getJoinMember; its size decides whether the delete
     * action is allowed.
     */
    private List<SportJoinMemberInfo> mMemberInfos = new ArrayList<>();

    private NestedScrollView mScrollView;
    private ImageView ivSportPic;
    private TextView tvSportName;
    private ImageView ivAttention;
    private TextView tvInvitation;
    private TextView tvType;
    private TextView tvAddress;
    private TextView tvDatetime;
    private ImageView ivToolbarBack;
    private Button btNavigation;

    private TextView tvTipOrigintor;
    private TextView tvJoinNum;
    private TextView tvLastTime;
    private CircleImageView ivOrigintor;
    private LinearLayout llMemberList;

    private TextView tvSportDescriptionTips;
    private TextView tvSportDescription;
    private TextView tvSportDescriptionStatus;

    private TextView tvAttationDescriptionTips;
    private TextView tvAttationDescription;
    private TextView tvAttationDescriptionStatus;
    //报名或操作
    private RelativeLayout rlOrder;
    private TextView tvOrder;
    private TextView tvPrice;
    private TextView tvFreeBack;
    private LinearLayout llOperation;
    private LinearLayout llInvitation;
    private ImageView ivShare;
    private TextView tvDel;
    private TextView tvEdit;

    private ConstraintLayout clMember;

    /**
     * The ID travels as a String extra under KEY_SPORT_ID, and the given activity is the context
     * that starts this screen.
     */
    public static void show(Activity activity, String sportId) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamSportDetailActivity.class);
        intent.putExtra(KEY_SPORT_ID, sportId);
        activity.startActivity(intent);
    }

    /**
     * Any post of RefreshSportDetailtEvent, delivered on the main thread, reloads the detail and
     * then the members, with no progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportDetailtEvent event) {
        getTeamSportDetail(false);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // getTeamSportDetail in initView needs this value already set; if it is null the first
        // load sends no request.
        mSportID = intent.getStringExtra(KEY_SPORT_ID);

        // Paired with unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice, so this must run once per instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_team_sport_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        mScrollView = findViewById(R.id.scrollView);
        ivSportPic = findViewById(R.id.iv_sport_pic);
        ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        btNavigation = findViewById(R.id.bt_navigation);
        tvSportName = findViewById(R.id.tv_sport_name);
        llInvitation = findViewById(R.id.ll_invitation);
        ivAttention = findViewById(R.id.iv_attention);
        tvInvitation = findViewById(R.id.tv_invitation);
        tvType = findViewById(R.id.tv_type);
        tvAddress = findViewById(R.id.tv_address);
        tvDatetime = findViewById(R.id.tv_datetime);
        clMember = findViewById(R.id.cl_member);
        tvTipOrigintor = findViewById(R.id.tv_tip_origintor);
        tvJoinNum = findViewById(R.id.tv_join_num);
        tvLastTime = findViewById(R.id.tv_last_time);
        ivOrigintor = findViewById(R.id.iv_origintor);
        llMemberList = findViewById(R.id.ll_member_list);
        tvSportDescriptionTips = findViewById(R.id.tv_sport_description_tips);
        tvSportDescription = findViewById(R.id.tv_sport_description);
        tvSportDescriptionStatus = findViewById(R.id.tv_sport_description_status);
        tvAttationDescriptionTips = findViewById(R.id.tv_attation_description_tips);
        tvAttationDescription = findViewById(R.id.tv_attation_description);
        tvAttationDescriptionStatus = findViewById(R.id.tv_attation_description_status);

        rlOrder = findViewById(R.id.rl_order);
        tvOrder = findViewById(R.id.tv_order);
        tvPrice = findViewById(R.id.tv_price);
        tvFreeBack = findViewById(R.id.tv_freeBack);
        llOperation = findViewById(R.id.ll_operation);
        ivShare = findViewById(R.id.iv_share);
        tvDel = findViewById(R.id.tv_del);
        tvEdit = findViewById(R.id.tv_edit);

        // All clickable views share mClick, which switches on the view ID and drops rapid repeat
        // taps.
        ivToolbarBack.setOnClickListener(mClick);
        llInvitation.setOnClickListener(mClick);
        btNavigation.setOnClickListener(mClick);
        tvOrder.setOnClickListener(mClick);
        tvDel.setOnClickListener(mClick);
        ivShare.setOnClickListener(mClick);
        tvEdit.setOnClickListener(mClick);
        clMember.setOnClickListener(mClick);

        // The progress dialog opened here is not closed by the detail callback on success; it
        // stays up until the member request finishes.
        getTeamSportDetail(true);
    }

    /**
     * A null result returns at once, leaving the views and mTeamSportDetail as they were.
     */
    private void configDetailData(TeamSportDetailInfo detailInfo) {
        if (detailInfo == null) {
            return;
        }
        mTeamSportDetail = detailInfo;
        String title = mTeamSportDetail.getTitle();
        float sportKm = mTeamSportDetail.getTotalKm();
        String city = mTeamSportDetail.getCity();
        String address = mTeamSportDetail.getStartAddress();
        String startTime = mTeamSportDetail.getActivityStartTime();
        String endTime = mTeamSportDetail.getActivityEndTime();
        String description = mTeamSportDetail.getDescription();
        String attation = mTeamSportDetail.getAttentionDescription();
        String lastTime = mTeamSportDetail.getJoinLastTime();
        String origintor = mTeamSportDetail.getOriginatorHeader();
        String sportUrl = mTeamSportDetail.getActivityPlanPicture();

        // The distance is a float; for 5 km String.valueOf gives "5.0", which passes through
        // zeroFormat with 0 before "km" is added after the title and separator.
        tvSportName.setText(title + " · " + NumberFormatUtil.zeroFormat(String.valueOf(sportKm), 0) + "km");
        // City and address are joined with no separator; the map methods read this exact text back
        // for geocoding, so changing the format changes what they look up.
        tvAddress.setText(city + address);
        tvDatetime.setText(SportTimeUtils.getTimeStrUseChine(startTime, endTime));
        tvLastTime.setText(lastTime);
        // Only values starting with "http" are loaded, which also covers https; anything else
        // leaves the image the view already shows.
        if (!TextUtils.isEmpty(origintor)) {
            if (origintor.startsWith("http")) {
                ImageLoaderFactory.getLoader().loadImageCenterCrop(this, ivOrigintor, origintor, R.drawable.img_placeholder, R.drawable.img_placeholder);
            }
        }
        if (!TextUtils.isEmpty(sportUrl)) {
            if (sportUrl.startsWith("http")) {
                ImageLoaderFactory.getLoader().loadImageCenterCrop(this, ivSportPic, sportUrl, R.drawable.img_placeholder, R.drawable.img_placeholder);
            }
        }
        // mTeamSportDetail is assigned above, before chooseSportPublishStyle reads it, so the
        // order of these steps matters.
        initDes(description);
        initAttation(attation);
        chooseSportPublishStyle();
    }

    private void initDes(String description) {
        tvSportDescription.setText(TextUtils.isEmpty(description) ? "" : description);
        // The line count is read in a posted Runnable because getLineCount gives 0 before the
        // TextView has been laid out with its new text.
        tvSportDescription.post(new Runnable() {
            @Override
            public void run() {
                int lines = tvSportDescription.getLineCount();

                boolean isShowExpand;
                // Five lines or fewer hides the toggle with INVISIBLE and leaves the text
                // unlimited; more, for example 8 lines, clamps the text to 5 lines and shows the
                // toggle with a down arrow and an empty label.
                if (lines <= 5) {
                    isShowExpand = true;
                } else {
                    isShowExpand = false;
                }
                tvSportDescriptionStatus.setVisibility(isShowExpand ? View.INVISIBLE : View.VISIBLE);
                if (!isShowExpand) {
                    tvSportDescription.setMaxLines(5);
                    setRedArrow(tvSportDescriptionStatus, true);
                    tvSportDescriptionStatus.setText("");
                }
            }
        });

        tvSportDescriptionStatus.setOnClickListener(v -> {
            // maxLines equal to 5 serves as the collapsed flag: expanding sets Integer.MAX_VALUE,
            // removes the arrow and shows the "tap to collapse" label, and collapsing restores all
            // three.
            if (tvSportDescription.getMaxLines() == 5) {
                tvSportDescription.setMaxLines(Integer.MAX_VALUE);
                setRedArrow(tvSportDescriptionStatus, false);
                tvSportDescriptionStatus.setText("点击收起");

                // The 50 ms delay lets the expanded text lay out first; then the view scrolls to
                // the heading's top, a value measured relative to its own parent.
                getHandler().postDelayed(() -> {
                    int top = tvSportDescriptionTips.getTop();
                    mScrollView.smoothScrollTo(0, top);
                }, 50);
            } else {
                tvSportDescription.setMaxLines(5);
                setRedArrow(tvSportDescriptionStatus, true);
                tvSportDescriptionStatus.setText("");
            }
        });
        // Tapping the text body works like tapping the toggle, but only when the toggle is
        // visible, which is when the text ran past five lines.
        tvSportDescription.setOnClickListener(v -> {
            int visibText = tvSportDescriptionStatus.getVisibility();
            if (visibText == View.VISIBLE) {
                tvSportDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * Same measure, clamp and toggle logic as initDes, applied to the notes text; its collapsed
     * state is tracked separately through its own maxLines.
     */
    private void initAttation(String attation) {
        tvAttationDescription.setText(TextUtils.isEmpty(attation) ? "" : attation);
        tvAttationDescription.post(new Runnable() {
            @Override
            public void run() {
                int lines = tvAttationDescription.getLineCount();
                boolean isShowExpand;
                if (lines <= 5) {
                    isShowExpand = true;
                } else {
                    isShowExpand = false;
                }
                tvAttationDescriptionStatus.setVisibility(isShowExpand ? View.INVISIBLE : View.VISIBLE);
                if (!isShowExpand) {
                    tvAttationDescription.setMaxLines(5);
                    setRedArrow(tvAttationDescriptionStatus, true);
                    tvAttationDescriptionStatus.setText("");
                }
            }
        });

        tvAttationDescriptionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvAttationDescription.getMaxLines() == 5) {
                    tvAttationDescription.setMaxLines(Integer.MAX_VALUE);
                    setRedArrow(tvAttationDescriptionStatus, false);
                    tvAttationDescriptionStatus.setText("点击收起");

                    // Same 50 ms wait as the description, so the notes heading is measured after
                    // the expanded text has been laid out.
                    getHandler().postDelayed(() -> {
                        int top = tvAttationDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, top);
                    }, 50);
                } else {
                    tvAttationDescription.setMaxLines(5);
                    setRedArrow(tvAttationDescriptionStatus, true);
                    tvAttationDescriptionStatus.setText("");
                }
            }
        });
        // Forwards taps on the notes text to its toggle only while the toggle is visible.
        tvAttationDescription.setOnClickListener(view -> {
            int visibText = tvAttationDescriptionStatus.getVisibility();
            if (visibText == View.VISIBLE) {
                tvAttationDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * down=true puts the red arrow on the right; false clears it. Because null is passed for left,
     * top and bottom, any other compound drawables on the view are removed either way.
     */
    private void setRedArrow(TextView textView, boolean down) {
        if (down) {
            Drawable drawableRight = getResources().getDrawable(R.drawable.ic_right_red_50);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        } else {
            Drawable drawableRight = null;
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        }
    }

    /**
     * getLocalUserId is passed to isOriginator to choose between the organiser and participant
     * layouts. Hidden views use INVISIBLE where the layout should keep their space.
     */
    private void chooseSportPublishStyle() {
        // There is nothing to style until a detail has loaded; configDetailData assigns the field
        // before it calls this method.
        if (mTeamSportDetail == null) {
            return;
        }
        boolean originator = mTeamSportDetail.isOriginator(getLocalUserId());
        // Organiser view: edit and delete controls and the invite entry are shown, the sign-up bar
        // is removed from the layout, and the type tag and share icon are hidden.
        if (originator) {//显示编辑或删除活动
            llOperation.setVisibility(View.VISIBLE);
            llInvitation.setVisibility(View.VISIBLE);
            rlOrder.setVisibility(View.GONE);
            tvType.setVisibility(View.INVISIBLE);
            ivShare.setVisibility(View.INVISIBLE);
        } else {//显示报名活动
            // Participant view: sign-up bar, type tag and share icon are shown, the organiser
            // controls are removed, and the invite entry is hidden but keeps its space.
            llOperation.setVisibility(View.GONE);
            llInvitation.setVisibility(View.INVISIBLE);
            rlOrder.setVisibility(View.VISIBLE);
            tvType.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            float freeBack = mTeamSportDetail.getFreeBack();
            float price = mTeamSportDetail.getPrice();
            // "&yen" is the HTML entity for the ¥ sign; the refund amount goes through zeroFormat.
            String sFreeBack = "完成任务返还" + Html.fromHtml("&yen") + NumberFormatUtil.zeroFormat(String.valueOf(freeBack), 0);
            tvFreeBack.setText(sFreeBack);
            // Exact float comparison: only a price of 0 shows "free"; 0.01 or any other non-zero
            // value shows the yen sign and the formatted amount.
            if (price == 0) {
                tvPrice.setText("免费");
            } else {
                tvPrice.setText(Html.fromHtml("&yen") + NumberFormatUtil.zeroFormat(String.valueOf(price), 0));
            }
            String sportType = mTeamSportDetail.getSportType();
            String sSportType = SportTypeBean.getSportTypeName(sportType);
            // Status 1, 2 and 3 choose red, green and blue styling; any other value leaves the
            // tag's earlier background and text color unchanged, and the name is set in every
            // case.
            int type = SportTypeBean.getSportTypeStatus(sportType);
            if (type == 1) {
                tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_red_radius2));
                tvType.setTextColor(getResources().getColor(R.color.text_red_1));
            } else if (type == 2) {
                tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_green_radius2));
                tvType.setTextColor(getResources().getColor(R.color.text_green_1));
            } else if (type == 3) {
                tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_blue_radius2));
                tvType.setTextColor(getResources().getColor(R.color.text_blue_1));
            }
            tvType.setText(sSportType);
        }
    }

    /**
     * Rebuilds the member row from scratch on each call; members must not be null, because its
     * size and contents are read directly.
     */
    private void setMember(List<SportJoinMemberInfo> members) {
        mMemberInfos.clear();
        llMemberList.removeAllViews();
        mMemberInfos.addAll(members);
        // The label shows the full count, not the number of avatars drawn.
        String sNum = "参与者 " + members.size();
        tvJoinNum.setText(sNum);
        boolean isJoin = false;
        // At most 7 avatars are drawn: with 10 members, i runs 0 to 9, avatars are added for i 0
        // to 6, and the label reads 10.
        int showSize = (members.size() > 7) ? 7 : members.size();

        int ivWidth = DisplayUtils.dip2px(32);
        int ivHeigth = DisplayUtils.dip2px(32);
        int iv_margin = DisplayUtils.dip2px(8);

        // A single LayoutParams instance, 32 dp square with an 8 dp end margin, is shared by every
        // avatar, so a later change to lp would affect them all.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ivWidth, ivHeigth);
        lp.setMarginEnd(iv_margin);
        for (int i = 0; i < members.size(); i++) {
            SportJoinMemberInfo member = members.get(i);
            if (showSize > i) {
                String urlHead = member.getAvatar();
                CircleImageView imageView = new CircleImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(lp);
                ImageLoaderFactory.getLoader().loadImage(this, imageView, urlHead);
                llMemberList.addView(imageView);
            }
            //判断是否报名
            if (getLocalUserId().equalsIgnoreCase(member.getId())) {
                isJoin = true;
            }
        }
        // A user already in the list gets a disabled "signed up" button; anyone else gets an
        // enabled "sign up now" button that leads to payment.
        if (isJoin) {
            tvOrder.setText("已报名");
            tvOrder.setEnabled(false);
        } else {
            tvOrder.setText("立即报名");
            tvOrder.setEnabled(true);
        }
    }

    /**
     * The dialog flag only controls whether a progress dialog opens; success does not close it but
     * hands over to getJoinMember, which does.
     */
    private void getTeamSportDetail(boolean dialog) {
        hideKeyboard();
        if (mSportID == null) {
            return;
        }
        if (dialog) {
            showProgress("加载中...");
        }
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .getTeamSportDetail(accessToken, mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TeamSportDetailInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TeamSportDetailInfo> result) {
                        // A null result is ignored by configDetailData, but the member list is
                        // still requested.
                        configDetailData(result.getResult());
                        getJoinMember(false);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }

    /**
     * Called with false after every detail load, so no second progress dialog opens on top of the
     * first.
     */
    private void getJoinMember(boolean dialog) {
        hideKeyboard();
        if (mSportID == null) {
            return;
        }
        if (dialog) {
            showProgress("正在获取...");
        }
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .getJoinMember(accessToken, mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportJoinMemberInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SportJoinMemberInfo>> memberResult) {
                        // Closes the progress dialog that getTeamSportDetail opened, since that
                        // method does not close it on success.
                        hideProgress();
                        setMember(memberResult.getResult());
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }

    /**
     * Loads invite candidates for this activity and opens the invite dialog with them; it is
     * reached from both the invite entry and the share icon.
     */
    private void getRecommendList(boolean dialog) {
        hideKeyboard();
        if (mSportID == null) {
            return;
        }
        if (dialog) {
            showProgress("加载中...");
        }
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .getTeamSportRecommendUsers(accessToken, mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportRecommendUserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SportRecommendUserInfo>> result) {
                        hideProgress();
                        showInviteDialog(result.getResult());
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }

    /**
     * userIds is passed to the server exactly as the invite dialog supplies it.
     */
    private void recommendUsers(boolean dialog, String userIds) {
        hideKeyboard();
        if (mSportID == null) {
            return;
        }
        if (dialog) {
            showProgress("正在发送邀请...");
        }
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .inviteTeamSportUsers(accessToken, mSportID, userIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {
                    @Override
                    public void onSuccess(ServiceResult<Object> result) {
                        hideProgress();
                        ToastMaster.show("邀请成功");
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }

    /**
     * On success it posts RefreshSportHomeEvent with two empty strings so listeners can reload,
     * then closes this screen.
     */
    private void delTeamSport(boolean dialog) {
        hideKeyboard();
        if (mSportID == null) {
            return;
        }
        if (dialog) {
            showProgress("正在删除...");
        }
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .delTeamSport(accessToken, mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {
                    @Override
                    public void onSuccess(ServiceResult<Object> result) {
                        hideProgress();
                        RefreshSportHomeEvent event = new RefreshSportHomeEvent("", "");
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        hideProgress();
                        ToastMaster.show(error);
                    }
                });
    }

    /**
     * FastClick runs before the switch, so a tap it rejects does nothing on any of the views.
     */
    private View.OnClickListener mClick = view -> {
        if (FastClick.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.bt_navigation:
                showMapDialog();
                break;
            case R.id.ll_invitation:
            case R.id.iv_share:
                getRecommendList(true);
                break;
            case R.id.cl_member:
                // Passes the loaded detail object as it stands; before the first successful load
                // it is null.
                TeamSportSignDetailActivity.show(this, mTeamSportDetail);
                break;
            case R.id.tv_order:
                // Sign-up data takes the ID and price from the loaded detail and has its
                // date-sport flag set to false before the payment screen opens.
                SportSignUpInfo signUpInfo = new SportSignUpInfo();
                signUpInfo.setId(mTeamSportDetail.getId());
                signUpInfo.setDateSport(false);
                signUpInfo.setPrice(mTeamSportDetail.getPrice());
                SportPayActivity.show(this, signUpInfo);
                break;
            case R.id.tv_del:
                // Deletion is refused with an info dialog once anyone has signed up; the count
                // comes from the last member fetch, not from a fresh request.
                if (mMemberInfos.size() > 0) {
                    delNoAuthDialog();
                } else {
                    delDialog();
                }

                break;
            case R.id.tv_edit:
                TeamSportPublishActivity.show(this, mTeamSportDetail);
                break;
            default:
                break;
        }
    };

    /**
     * The confirm button closes the dialog first and then starts the delete request with a
     * progress dialog.
     */
    private void delDialog() {
        TipsAlertDialog dialog = new TipsAlertDialog(this);
        dialog.setMessage("是否要删除该活动？");
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delTeamSport(true);
            }
        });
        dialog.show();
    }

    /**
     * Offers only a confirm button, which just closes the dialog.
     */
    private void delNoAuthDialog() {
        TipsAlertDialog dialog = new TipsAlertDialog(this);
        dialog.setMessage("已有用户报名参与，活动不可删除");
        dialog.setConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null candidate list opens no dialog and shows no message.
     */
    private void showInviteDialog(List<SportRecommendUserInfo> recommendUsers) {
        if (recommendUsers == null) {
            return;
        }
        TeamSportInviteDialog mTeamSportInviteDialog = new TeamSportInviteDialog(this);
        // The IDs the user selects in the dialog are sent as an invite request with a progress
        // dialog.
        mTeamSportInviteDialog.setmListener(userids -> recommendUsers(true, userids));

        // The dialog is shown first and then filled with the detail, the current user's avatar and
        // the candidates.
        mTeamSportInviteDialog.show();
        mTeamSportInviteDialog.configTeamSportData(mTeamSportDetail, getAvatar(), recommendUsers);
    }

    /**
     * Needs a loaded detail because the three navigation paths geocode the address text that
     * configDetailData wrote.
     */
    private void showMapDialog() {
        if (mTeamSportDetail == null) {
            return;
        }
        MapSelectDialog mapDialog = new MapSelectDialog(this);
        mapDialog.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_bd_map:
                        toBdMap();
                        break;
                    case R.id.tv_ali_map:
                        toAliMap();
                        break;
                    case R.id.tv_google_map:
                        toGoogleMap();
                        break;
                }
                // The dialog closes after any click it reports, including IDs that match none of
                // the cases.
                mapDialog.dismiss();
            }
        });
        mapDialog.show();
    }

    private void toAliMap() {
        // Checks the package is installed before geocoding, so no lookup runs when the app is
        // missing.
        boolean exist = AppManager.checkApkExist(this, "com.autonavi.minimap");
        if (!exist) {
            ToastMaster.show("请安装最新版高德地图");
            return;
        }
        String address = tvAddress.getText().toString();
        // The address text is turned into coordinates; a null result stops here with a "failed to
        // get address" toast.
        Address tempAddress = GeocodeSearchHelper.getGeoPointBystr(this, address);
        if (tempAddress == null) {
            ToastMaster.show("获取地址失败");
            return;
        }
        String lat = String.valueOf(tempAddress.getLatitude());
        String lon = String.valueOf(tempAddress.getLongitude());

        // Start fields are left empty; the destination name is URI-encoded, and the arguments go
        // in lon, lat order to match the dlon and dlat fields.
        Uri uri = Uri.parse(String.format("amapuri://route/plan/?sid=BGVIS1&sname=&slon=&slat=&did=BGVIS2&dname=%s&dlon=%s&dlat=%s&dev=0&t=0", Uri.encode(address), lon, lat));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setPackage("com.autonavi.minimap");
        intent.setData(uri);
        // The second check covers a package that is installed but does not handle this URI scheme.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastMaster.show("请安装最新版高德地图");
        } else {
            startActivity(intent);
        }
    }

    private void toBdMap() {
        // Same flow as toAliMap: check the package, geocode the address text, then build a scheme
        // URI for that app.
        boolean exist = AppManager.checkApkExist(this, "com.baidu.BaiduMap");
        if (!exist) {
            ToastMaster.show("请安装最新版百度地图");
            return;
        }
        String address = tvAddress.getText().toString();
        Address tempAddress = GeocodeSearchHelper.getGeoPointBystr(this, address);
        if (tempAddress == null) {
            ToastMaster.show("获取地址失败");
            return;
        }
        String lat = String.valueOf(tempAddress.getLatitude());
        String lon = String.valueOf(tempAddress.getLongitude());

        // This format takes lat before lon; coord_type declares which coordinate system those
        // values are in, and they are passed on exactly as the geocoder returned them.
        Uri uri = Uri.parse(String.format("baidumap://map/direction?destination=name:%s|latlng:%s,%s&coord_type=gcj02&mode=driving&src=com.elbevan.app", Uri.encode(address), lat, lon));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(uri);
        // The intent must resolve within the named package; otherwise the install prompt is shown
        // rather than starting the activity.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastMaster.show("请安装最新版百度地图");
        } else {
            startActivity(intent);
        }
    }

    private void toGoogleMap() {
        // Same flow again; this target navigates to bare coordinates without passing the address
        // name.
        boolean exist = AppManager.checkApkExist(this, "com.google.android.apps.maps");
        if (!exist) {
            ToastMaster.show("请安装最新版谷歌地图");
            return;
        }
        String address = tvAddress.getText().toString();
        Address tempAddress = GeocodeSearchHelper.getGeoPointBystr(this, address);
        if (tempAddress == null) {
            ToastMaster.show("获取地址失败");
            return;
        }
        String lat = String.valueOf(tempAddress.getLatitude());
        String lon = String.valueOf(tempAddress.getLongitude());

        // Coordinates go in lat,lon order, and mode=d asks for driving directions.
        Uri uri = Uri.parse(String.format("google.navigation:q=%s,%s&mode=d", lat, lon));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setPackage("com.google.android.apps.maps");
        intent.setData(uri);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastMaster.show("请安装最新版谷歌地图");
        } else {
            startActivity(intent);
        }
    }

}
