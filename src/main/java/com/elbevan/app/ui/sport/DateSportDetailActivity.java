/*
 * Shows the detail page of one date-sport activity, identified by an ID passed in the launching
 * Intent. Setup binds the views and click listeners, then requests the detail. A successful detail
 * response fills every section through configDetailData and then requests the participants for the
 * selected join date (mJoinDate, first set to the first repeat day). Picking another date in the
 * popup changes mJoinDate and requests that date's participants again. The originator of the
 * activity gets edit, delete and invite controls, while other users see the price and a sign-up
 * button. A RefreshSportDetailtEvent reloads everything, and the map dialog starts an installed
 * navigation app with the geocoded start address.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshSportDetailtEvent;
import com.elbevan.app.event.RefreshSportHomeEvent;
import com.elbevan.app.model.DateSportDetailInfo;
import com.elbevan.app.model.OriginatorUser;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.model.SportRecommendUserInfo;
import com.elbevan.app.model.SportSexInfo;
import com.elbevan.app.model.SportSignUpInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.payment.SportPayActivity;
import com.elbevan.app.utils.AppManager;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.GeocodeSearchHelper;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.DateSportInviteDialog;
import com.elbevan.app.widget.dialog.MapSelectDialog;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DateSportDetailActivity extends BaseActivity {
    /**
     * Intent extra key used by show() to pass the activity ID and by initData() to read it back.
     */
    private static final String KEY_SPORT_ID = "KEY_SPORT_ID";

    private LinearLayout mRootView;
    private NestedScrollView mScrollView;
    private ImageView ivSportPic, ivToolbarBack, ivAttention, ivShare;
    private Button btNavigation;
    private CircleImageView civAvatar;
    private TextView tvName, tvAddress, tvLevelTip, tvLevel;
    private ImageView ivVip;
    private TextView tvSportTime, tvSportKm, tvInvitation;
    private LinearLayout llInvitation;
    private TextView tvType, tvDatetime, tvJoinDate, tvTipOrigintor, tvJoinNum;
    private TextView tvFilterKm, tvFilterSex, tvFilterAge;

    private LinearLayout llDate;
    private ConstraintLayout clMember;
    private CircleImageView ivOrigintor;
    private TextView tvSportDescription, tvSportDescriptionStatus;
    private TextView tvSportDescriptionTips, tvAttationDescriptionTips;
    private TextView tvAttationDescription, tvAttationDescriptionStatus;
    private LinearLayout llMemberList;
    private TextView tvPrice, tvFreeBack;
    private TextView tvDel, tvEdit;
    private LinearLayout llOperation;
    private RelativeLayout rlOrder;
    private TextView tvOrder;


    /**
     * ID of the activity on this page; every request method returns without a network call while
     * it is null.
     */
    private String mSportID;
    /**
     * Geocoded position of city plus start address; it stays null when geocoding finds nothing,
     * and the map preview and all three navigation actions depend on it.
     */
    private Address mAddress;
    /**
     * Raw repeat-day value for the date whose participants are shown and sent on sign-up; it
     * starts as an empty string, which makes getJoinMember skip its request.
     */
    private String mJoinDate;
    /**
     * Last detail received; null until the first detail request succeeds, so click handlers that
     * read it assume the detail has loaded.
     */
    private DateSportDetailInfo mDateSportDetail; //活动详情
    /**
     * Copy of the latest participant list; setMember clears it and refills it on each response.
     */
    private List<SportJoinMemberInfo> mMemberInfos = new ArrayList<>();
    /**
     * Raw repeat-day values in server order; the date picker's labels are built in this same
     * order, so a selected index maps straight back into this list.
     */
    private List<String> mRepeatDays = new ArrayList<>();//约跑日期

    // 数据选择器
    private LoopSelectPopupWindow mJoinDatePopupWindow;

    /**
     * Starts this screen for the given activity ID; the ID only travels as an Intent extra and is
     * read back in initData.
     */
    public static void show(Activity activity, String sportID) {
        Intent intent = new Intent();
        intent.setClass(activity, DateSportDetailActivity.class);
        intent.putExtra(KEY_SPORT_ID, sportID);
        activity.startActivity(intent);
    }

    /**
     * Delivered on the main thread while the screen is registered, between initData and onDestroy.
     * It reloads the detail and then the participants, without the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSportDetailtEvent event) {
        getDateSportDetail(false);
    }

    @Override
    protected void initData() {
        super.initData();
        // Can be null when the extra is missing; each request method then returns before calling
        // the service.
        mSportID = getIntent().getStringExtra(KEY_SPORT_ID);
        mJoinDate = "";
        // Registering here and unregistering in onDestroy keeps the subscriber active for the
        // whole lifetime of the screen.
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
        mRootView = (LinearLayout) findViewById(R.id.rootView);
        mScrollView = (NestedScrollView) findViewById(R.id.scrollView);

        ivSportPic = (ImageView) findViewById(R.id.iv_sport_pic);
        ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        btNavigation = (Button) findViewById(R.id.bt_navigation);
        civAvatar = (CircleImageView) findViewById(R.id.civ_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLevelTip = (TextView) findViewById(R.id.tv_level_tip);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        tvSportTime = (TextView) findViewById(R.id.tv_sport_time);
        tvSportKm = (TextView) findViewById(R.id.tv_sport_km);
        llInvitation = (LinearLayout) findViewById(R.id.ll_invitation);
        ivAttention = (ImageView) findViewById(R.id.iv_attention);
        tvInvitation = (TextView) findViewById(R.id.tv_invitation);

        tvType = (TextView) findViewById(R.id.tv_type);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvDatetime = (TextView) findViewById(R.id.tv_datetime);
        tvFilterSex = (TextView) findViewById(R.id.tv_filter_sex);
        tvFilterAge = (TextView) findViewById(R.id.tv_filter_age);
        tvFilterKm = (TextView) findViewById(R.id.tv_filter_km);

        llDate = (LinearLayout) findViewById(R.id.ll_date);
        tvJoinDate = (TextView) findViewById(R.id.tv_join_date);
        clMember = (ConstraintLayout) findViewById(R.id.cl_member);
        tvTipOrigintor = (TextView) findViewById(R.id.tv_tip_origintor);
        tvJoinNum = (TextView) findViewById(R.id.tv_join_num);
        ivOrigintor = (CircleImageView) findViewById(R.id.iv_origintor);

        llMemberList = (LinearLayout) findViewById(R.id.ll_member_list);
        tvSportDescriptionTips = (TextView) findViewById(R.id.tv_sport_description_tips);
        tvSportDescription = (TextView) findViewById(R.id.tv_sport_description);
        tvSportDescriptionStatus = (TextView) findViewById(R.id.tv_sport_description_status);
        tvAttationDescriptionTips = (TextView) findViewById(R.id.tv_attation_description_tips);
        tvAttationDescription = (TextView) findViewById(R.id.tv_attation_description);
        tvAttationDescriptionStatus = (TextView) findViewById(R.id.tv_attation_description_status);

        rlOrder = (RelativeLayout) findViewById(R.id.rl_order);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvFreeBack = (TextView) findViewById(R.id.tv_freeBack);

        llOperation = (LinearLayout) findViewById(R.id.ll_operation);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        tvDel = (TextView) findViewById(R.id.tv_del);
        tvEdit = (TextView) findViewById(R.id.tv_edit);

        // All clickable views share mClick, which switches on the view ID; a view whose ID has no
        // case in that switch does nothing.
        ivToolbarBack.setOnClickListener(mClick);
        llInvitation.setOnClickListener(mClick);
        btNavigation.setOnClickListener(mClick);
        tvOrder.setOnClickListener(mClick);
        tvDel.setOnClickListener(mClick);
        tvEdit.setOnClickListener(mClick);
        clMember.setOnClickListener(mClick);
        tvJoinDate.setOnClickListener(mClick);
        clMember.setOnClickListener(mClick);
        ivShare.setOnClickListener(mClick);
        // First load shows the loading dialog; later reloads from the event pass false.
        getDateSportDetail(true);
    }

    /**
     * Fills the page from a detail response and keeps it in mDateSportDetail for later clicks and
     * requests. It returns at once on null, leaving the previous content in place. It reads the
     * originator user, the repeat days and the time and mileage strings without null checks. The
     * participant list is not set here; getDateSportDetail requests it afterwards.
     */
    private void configDetailData(DateSportDetailInfo dateSportDetail) {
        if (dateSportDetail == null) {
            return;
        }
        mDateSportDetail = dateSportDetail;
        List<String> days = mDateSportDetail.getRepeatDay();
        String tips = mDateSportDetail.getTitle();
        String address = mDateSportDetail.getCity();
        String startAddress = mDateSportDetail.getStartAddress();
        String description = mDateSportDetail.getDescription();
        String attentionDescription = mDateSportDetail.getAttentionDescription();
        OriginatorUser originatorUser = mDateSportDetail.getOriginatorUser();
        String avator = originatorUser.getAvatar();
        String name = originatorUser.getName();
        String level = originatorUser.getLevel();
        String kilometre = originatorUser.getSportKm();

        String running = originatorUser.getSportTime();
        // One color span is applied to both builders below, so the hours and the mileage values
        // share the same red.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_ffeb4746));

        // The prefix before the number is five characters long (four characters plus a space), so
        // the span starts at 5. Example: running "12.5" gives a span from 5 to 9, covering exactly
        // "12.5".
        SpannableStringBuilder sBuilder = new SpannableStringBuilder("累计运动 " + running + " 小时");
        sBuilder.setSpan(colorSpan, 5, 5 + running.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The prefix here is three characters (two plus a space), so kilometre "30" is colored
        // from 3 to 5.
        SpannableStringBuilder sKiloBuilder = new SpannableStringBuilder("里程 " + kilometre + " km");
        sKiloBuilder.setSpan(colorSpan, 3, 3 + kilometre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A resource ID of 0 means no VIP badge; the level views below are hidden in that case.
        int drawable = originatorUser.getVipsResourceId();
        // City and start address are joined with no separator, and the same joined text is shown
        // in tvAddress and later used as the destination name for navigation.
        mAddress = GeocodeSearchHelper.getGeoPointBystr(this, address + startAddress);

        // The static map preview is loaded only when geocoding succeeded, with longitude before
        // latitude in both the center and the marker. Otherwise ivSportPic keeps what the layout
        // gives it.
        if (null != mAddress) {
            String locaiton = String.format("http://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=16&size=477*300&scale=1&markers=mid,0xFF4F4F,:%s,%s&key=YOUR_AMAP_KEY",
                    mAddress.getLongitude(), mAddress.getLatitude(), mAddress.getLongitude(), mAddress.getLatitude());
            ImageLoaderFactory.getLoader().loadImageCenterCrop(this, ivSportPic, locaiton, R.drawable.img_placeholder, R.drawable.img_placeholder);
        }
        // With an empty day list, mJoinDate and mRepeatDays keep their earlier values and no
        // participant request is made for a first load, because mJoinDate is still empty.
        if (days.size() > 0) {
            // Every detail load resets the selection to the first repeat day, so a reload through
            // the refresh event discards a date picked earlier.
            mJoinDate = days.get(0);
            // 设置约跑日期
            mRepeatDays.clear();
            mRepeatDays.addAll(days);
            // Dropping the popup makes showJoinDatePopupWindow rebuild its labels from the new day
            // list on the next open.
            mJoinDatePopupWindow = null;
        }

        tvDatetime.setText(tips);
        tvName.setText(name);
        if (drawable == 0) {
            tvLevelTip.setVisibility(View.GONE);
            tvLevel.setVisibility(View.GONE);
            ivVip.setVisibility(View.GONE);
        } else {
            tvLevelTip.setVisibility(View.VISIBLE);
            tvLevel.setVisibility(View.VISIBLE);
            ivVip.setVisibility(View.VISIBLE);
            tvLevel.setText(level);
            ivVip.setImageResource(drawable);
        }

        tvAddress.setText(address + startAddress);
        tvSportTime.setText(sBuilder);
        tvSportKm.setText(sKiloBuilder);
        // Avatars are loaded only for non-empty values starting with "http"; for other values both
        // avatar views keep their current image.
        if (!TextUtils.isEmpty(avator) && avator.startsWith("http")) {
            ImageLoaderFactory.getLoader().loadImageCenterCrop(this, ivOrigintor, avator, R.drawable.img_placeholder, R.drawable.img_placeholder);
            ImageLoaderFactory.getLoader().loadImageCenterCrop(this, civAvatar, avator, R.drawable.img_placeholder, R.drawable.img_placeholder);
        }
        initLimit();
        initSportType();

        // 设置简介样式
        initDes(description);
        initAttation(attentionDescription);
        // Needs mDateSportDetail, which was assigned at the start of this method.
        chooseSportPublishStyle();
    }

    /**
     * Shows the readable title of the selected raw date, using the detail's own formatting.
     * getJoinMember calls this before each participant request, so the label follows mJoinDate.
     */
    private void initJoinDate() {
        String sport = mDateSportDetail.getJoinDateTitle(mJoinDate);
        tvJoinDate.setText(sport);
    }

    // 活动类型
    private void initSportType() {
        // The type code gives both the label and a style number. Numbers 1, 2 and 3 pick red,
        // green and blue, and any other number leaves the background and text color as they were.
        String typeCode = mDateSportDetail.getSportType();
        String typeName = SportTypeBean.getSportTypeName(typeCode);
        int type = SportTypeBean.getSportTypeStatus(typeCode);
        if (type == 1) {
            tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_red_radius3));
            tvType.setTextColor(getResources().getColor(R.color.text_red_1));
        } else if (type == 2) {
            tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_green_radius3));
            tvType.setTextColor(getResources().getColor(R.color.text_green_1));
        } else if (type == 3) {
            tvType.setBackground(getResources().getDrawable(R.drawable.shape_bg_blue_radius3));
            tvType.setTextColor(getResources().getColor(R.color.text_blue_1));
        }

        tvType.setText(typeName);
    }

    // 活动限制
    private void initLimit() {
        boolean isFilter = mDateSportDetail.isFilter();
        String minAge = mDateSportDetail.getFilterMinAge();
        String minKm = mDateSportDetail.getFilterMinKm();
        String maxAge = mDateSportDetail.getFilterMaxAge();
        String maxKm = mDateSportDetail.getFilterMaxKm();
        String sex = mDateSportDetail.getFilterSex();
        String noLimitSex = "不限性别";
        String noLimitAge = "不限年龄";
        String noLimitKm = "不限里程";

        if (!isFilter) {
            tvFilterSex.setText(noLimitSex);
            tvFilterAge.setText(noLimitAge);
            tvFilterKm.setText(noLimitKm);
        } else {
            // An empty sex code counts as no limit; otherwise the text from SportSexInfo is shown
            // after the "limited to" prefix.
            tvFilterSex.setText(TextUtils.isEmpty(sex) ? noLimitSex : "限" + SportSexInfo.getSexStr(sex));
            if (TextUtils.isEmpty(minAge)) {
                tvFilterAge.setText(noLimitAge);
            } else {
                // Example: minAge "18" and maxAge "40" give "18-40" followed by the years unit.
                tvFilterAge.setText(minAge + "-" + maxAge + "岁");
            }

            if (TextUtils.isEmpty(minKm)) {
                tvFilterKm.setText(noLimitKm);
            } else {
                // Example: minKm "5" and maxKm "20" give the cumulative-mileage prefix, then
                // "5-20", then the kilometre unit.
                tvFilterKm.setText("累计里程" + minKm + "-" + maxKm + "公里");
            }
        }
    }

    /**
     * Sets up a description that folds to five lines with a tap-to-toggle control. initAttation
     * repeats the same logic for the notice text with its own three views.
     */
    private void initDes(String description) {
        // Null and empty descriptions both become an empty string, which gives one line or less
        // and keeps the toggle hidden.
        tvSportDescription.setText(TextUtils.isEmpty(description) ? "" : description);
        // getLineCount is only meaningful after the text has been laid out, so the check runs in a
        // posted Runnable and not right after setText.
        tvSportDescription.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = tvSportDescription.getLineCount();
                // Five or fewer lines fit completely, so the toggle is made INVISIBLE rather than
                // GONE and still keeps its space in the layout.
                boolean isMaxLine = lineCount <= 5;
                tvSportDescriptionStatus.setVisibility(isMaxLine ? View.INVISIBLE : View.VISIBLE);
                if (!isMaxLine) {
                    tvSportDescription.setMaxLines(5);
                    setRedArrow(tvSportDescriptionStatus, true);
                    tvSportDescriptionStatus.setText("");
                }
            }
        });

        // The current max line count records the state: exactly 5 means folded, so a tap expands.
        // Any other value, including Integer.MAX_VALUE after an earlier expand, folds the text
        // back to 5.
        tvSportDescriptionStatus.setOnClickListener(view -> {
            int maxLines = tvSportDescription.getMaxLines();
            if (maxLines == 5) {
                tvSportDescription.setMaxLines(Integer.MAX_VALUE);
                setRedArrow(tvSportDescriptionStatus, false);
                tvSportDescriptionStatus.setText("点击收起");
                // The 50 ms delay lets the expanded text lay out before the scroll. The view then
                // scrolls to the section's heading, whose top is used as the target Y.
                getHandler().postDelayed(() -> {
                    int scrollY = tvSportDescriptionTips.getTop();
                    mScrollView.smoothScrollTo(0, scrollY);
                }, 50);
            } else {
                tvSportDescription.setMaxLines(5);
                setRedArrow(tvSportDescriptionStatus, true);
                tvSportDescriptionStatus.setText("");
            }
        });

        // A tap on the text itself acts like a tap on the toggle, but only when the toggle is
        // visible, which means the text was long enough to fold.
        tvSportDescription.setOnClickListener(v -> {
            if (tvSportDescriptionStatus.getVisibility() == View.VISIBLE) {
                tvSportDescriptionStatus.callOnClick();
            }
        });

    }

    /**
     * Same fold and expand behavior as initDes, applied to the notice text, its toggle and the
     * heading it scrolls to.
     */
    private void initAttation(String attentionDescription) {
        tvAttationDescription.setText(TextUtils.isEmpty(attentionDescription) ? "" : attentionDescription);
        tvAttationDescription.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = tvAttationDescription.getLineCount();
                boolean isMaxLine = lineCount <= 5;
                tvAttationDescriptionStatus.setVisibility(isMaxLine ? View.INVISIBLE : View.VISIBLE);
                if (!isMaxLine) {
                    tvAttationDescription.setMaxLines(5);
                    setRedArrow(tvAttationDescriptionStatus, true);
                    tvAttationDescriptionStatus.setText("");
                }
            }
        });

        // Uses the same rule as the description toggle: maxLines equal to 5 means folded, and any
        // other value means expanded.
        tvAttationDescriptionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int maxLines = tvAttationDescription.getMaxLines();
                if (maxLines == 5) {
                    tvAttationDescription.setMaxLines(Integer.MAX_VALUE);
                    setRedArrow(tvAttationDescriptionStatus, false);
                    tvAttationDescriptionStatus.setText("点击收起");
                    getHandler().postDelayed(() -> {
                        int scrollY = tvAttationDescriptionTips.getTop();
                        mScrollView.smoothScrollTo(0, scrollY);
                    }, 50);
                } else {
                    tvAttationDescription.setMaxLines(5);
                    setRedArrow(tvAttationDescriptionStatus, true);
                    tvAttationDescriptionStatus.setText("");
                }
            }
        });

        tvAttationDescription.setOnClickListener(view -> {
            if (tvAttationDescriptionStatus.getVisibility() == View.VISIBLE) {
                tvAttationDescriptionStatus.callOnClick();
            }
        });
    }

    /**
     * Shows a red arrow drawable at the right of the toggle text while folded, and removes all
     * compound drawables while expanded.
     */
    private void setRedArrow(TextView textView, boolean isUp) {
        if (isUp) {
            Drawable red = getResources().getDrawable(R.drawable.ic_right_red_50);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, red, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Picks between the two layouts by whether the local user is the originator. The originator
     * gets the operation bar (edit and delete) and the invite entry. Everyone else gets the order
     * bar with the price and a visible share icon.
     */
    private void chooseSportPublishStyle() {
        if (null == mDateSportDetail) {
            return;
        }

        if (mDateSportDetail.isOriginator(getLocalUserId())) {
            llOperation.setVisibility(View.VISIBLE);
            llInvitation.setVisibility(View.VISIBLE);
            rlOrder.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the toolbar keeps its spacing when the share icon is
            // hidden.
            ivShare.setVisibility(View.INVISIBLE);
        } else {
            llOperation.setVisibility(View.GONE);
            llInvitation.setVisibility(View.INVISIBLE);
            rlOrder.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            float price = mDateSportDetail.getPrice();
            // A price of exactly 0 is shown as free; any other value gets a currency sign, then
            // the value from NumberFormatUtil, then the deposit suffix.
            if (price == 0) {
                tvPrice.setText("免费");
            } else {
                // Html.fromHtml turns the "&yen" entity into the yen currency sign before the
                // number is appended.
                String priceStr = new StringBuilder()
                        .append(Html.fromHtml("&yen"))
                        .append(NumberFormatUtil.zeroFormat(String.valueOf(price), 0))
                        .append(" 定金")
                        .toString();

                tvPrice.setText(priceStr);
            }
        }
    }

    /**
     * Shows the participant list for the current join date. The count label uses the full list
     * size, while at most seven 32dp avatars are added in list order. The whole list is still
     * scanned, so the sign-up button reflects whether the local user joined, even beyond the
     * seventh entry.
     */
    private void setMember(List<SportJoinMemberInfo> memeberInfo) {
        mMemberInfos.clear();
        llMemberList.removeAllViews();
        // The list passed in is copied into mMemberInfos after clearing it, so both the field and
        // the avatar row show only the latest response.
        mMemberInfos.addAll(memeberInfo);
        tvJoinNum.setText("参与者 " + memeberInfo.size());
        boolean isAuth = false;
        // 展示七个成员
        int headSize = memeberInfo.size() > 7 ? 7 : memeberInfo.size();

        int mWidth = DisplayUtils.dip2px(32f);
        int mHeight = DisplayUtils.dip2px(32f);
        int rightMargin = DisplayUtils.dip2px(8f);
        // One params object is shared by every avatar added in this call, so all avatars have the
        // same size and end margin.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mWidth, mHeight);
        params.setMarginEnd(rightMargin);
        for (int index = 0; index < memeberInfo.size(); index += 1) {
            SportJoinMemberInfo membrInfo = memeberInfo.get(index);
            if (headSize > index) {
                String avatar = membrInfo.getAvatar();
                CircleImageView area = new CircleImageView(this);
                area.setScaleType(ImageView.ScaleType.CENTER_CROP);
                area.setLayoutParams(params);
                ImageLoaderFactory.getLoader().loadImage(this, area, avatar);
                llMemberList.addView(area);
            }
            // User IDs are compared case-insensitively. A match disables the sign-up button with
            // the "already signed up" label, and no match re-enables it.
            if (getLocalUserId().equalsIgnoreCase(membrInfo.getId())) {
                isAuth = true;
            }
        }
        if (isAuth) {
            tvOrder.setText("已报名");
            tvOrder.setEnabled(false);
        } else {
            tvOrder.setText("立即报名");
            tvOrder.setEnabled(true);
        }
    }

    private View.OnClickListener mClick = v -> {
        // Taps that FastClick counts as too soon after the previous one are dropped, which keeps a
        // double tap from opening a screen or sending a request twice.
        if (FastClick.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_join_date:
                showJoinDatePopupWindow();
                break;
            case R.id.bt_navigation: //地图跳转
                showMapDialog();
                break;
            case R.id.cl_member:
                // Passes the loaded detail and the selected raw date, so the sign-up list screen
                // shows the same date as this page.
                DateSportSignDetailActivity.show(this, mDateSportDetail, mJoinDate);
                break;
            case R.id.tv_edit: //编辑
                DateSportPublishActivity.show(this, mDateSportDetail);
                break;
            case R.id.ll_invitation: //邀请好友
            // The invite entry (originator only) and the share icon (everyone else) both load the
            // recommended-user list and open the invite dialog.
            case R.id.iv_share:
                getRecommendList(true);
                break;
            case R.id.tv_del: //删除
                delDialog();
                break;
            case R.id.tv_order: //立即报名
                // The sign-up request carries the activity ID, the date-sport flag, the price and
                // the selected date, and is handed to the payment screen.
                SportSignUpInfo signUpInfo = new SportSignUpInfo();
                signUpInfo.setId(mDateSportDetail.getId());
                signUpInfo.setDateSport(true);
                signUpInfo.setPrice(mDateSportDetail.getPrice());
                signUpInfo.setDay(mJoinDate);
                SportPayActivity.show(this, signUpInfo);
                break;
            default:
                break;
        }
    };

    // 展示日期选择器
    private void showJoinDatePopupWindow() {
        // Nothing is shown when no repeat days have loaded; the user gets a "no dates" toast
        // instead.
        hideKeyboard();
        if (mRepeatDays.size() == 0) {
            ToastMaster.show("没有约跑日期");
            return;
        }

        // The picker and its labels are built on the first open after the repeat days were loaded.
        // The selected index is mapped back into mRepeatDays by position, so both lists must keep
        // the same order.
        if (mJoinDatePopupWindow == null) {
            mJoinDatePopupWindow = new LoopSelectPopupWindow(this);
            List<String> option = new ArrayList<>();
            for (String day : mRepeatDays) {
                String title = mDateSportDetail.getJoinDateTitle(day);
                option.add(title);
            }
            mJoinDatePopupWindow.setData(option);
            // The callback receives the label's index and text; the label is shown and the
            // matching raw value becomes mJoinDate before the participants are reloaded with a
            // progress dialog.
            mJoinDatePopupWindow.setItemSelected((index, item) -> {
                tvJoinDate.setText(item);
                mJoinDate = mRepeatDays.get(index);
                getJoinMember(true);
            });
        }
        // A popup cannot be attached to a finishing or destroyed activity, so it is shown only
        // while the screen is still alive.
        if (!isFinishing() && !isDestroyed()) {
            mJoinDatePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 获取活动详情
     */
    private void getDateSportDetail(boolean isShow) {
        hideKeyboard();
        if (null == mSportID) return;
        if (isShow) {
            showProgress("加载中...");
        }
        ServiceClient.getService()
                .getDateSportDetail(getAccessToken(), mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<DateSportDetailInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<DateSportDetailInfo> t) {
                        configDetailData(t.getResult());
                        getJoinMember(false);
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
     * 获取参与成员
     *
     * @param isShow 是否展示弹框
     */
    private void getJoinMember(boolean isShow) {
        hideKeyboard();
        if (TextUtils.isEmpty(mJoinDate)) {
            return;
        }
        if (null == mSportID) return;
        // The date label is updated before the request is sent, so it already shows the new date
        // while the list loads.
        initJoinDate();
        if (isShow) {
            showProgress("正在获取...");
        }
        ServiceClient.getService()
                .findJoinMember(getAccessToken(), mSportID, mJoinDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportJoinMemberInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SportJoinMemberInfo>> t) {
                        hideProgress();
                        setMember(t.getResult());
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
     * 删除活动
     */
    private void delDateSport(boolean isShow) {
        hideKeyboard();
        if (null == mSportID) return;
        if (isShow) {
            showProgress("正在删除...");
        }
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .delDateSport(accessToken, mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {
                    @Override
                    public void onSuccess(ServiceResult<Object> t) {
                        hideProgress();
                        EventBus.getDefault().post(new RefreshSportHomeEvent("", ""));
                        finish();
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
     * Loads users to recommend for this activity and opens the invite dialog with them;
     * showInviteDialog ignores a null result.
     */
    private void getRecommendList(boolean isShow) {
        hideKeyboard();
        if (null == mSportID) return;
        if (isShow) {
            showProgress("加载中...");
        }
        ServiceClient.getService()
                .getDateSportRecommendUsers(getAccessToken(), mSportID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SportRecommendUserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SportRecommendUserInfo>> t) {
                        hideProgress();
                        showInviteDialog(t.getResult());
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
     * 邀请约跑好友
     */
    private void recommendUsers(boolean isShow, String ids) {
        hideKeyboard();
        if (null == mSportID) return;
        if (isShow) {
            showProgress("正在发送邀请...");
        }
        ServiceClient.getService()
                .inviteDateSportUsers(getAccessToken(), mSportID, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {
                    @Override
                    public void onSuccess(ServiceResult<Object> t) {
                        hideProgress();
                        ToastMaster.show("邀请成功");
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show(msg);
                    }
                });
    }

    // 展示邀请好友列表
    private void showInviteDialog(List<SportRecommendUserInfo> result) {
        // A null list opens no dialog at all; an empty but non-null list still opens it.
        if (null == result) {
            return;
        }
        DateSportInviteDialog dialog = new DateSportInviteDialog(this);
        // The dialog's confirm callback passes the selected IDs straight to recommendUsers, which
        // shows its own progress dialog.
        dialog.setmListener(ids -> recommendUsers(true, ids));
        dialog.show();
        // The dialog is filled after show(), with the loaded detail, the local user's avatar and
        // the recommended users.
        dialog.configDateSportData(mDateSportDetail, getAvatar(), result);
    }

    // 地图跳转
    private void showMapDialog() {
        // Without a loaded detail there is nothing to navigate to, so no dialog opens. The address
        // itself is checked later, inside each launch method.
        if (null == mDateSportDetail) {
            return;
        }
        MapSelectDialog mDialog = new MapSelectDialog(this);
        mDialog.setClick(v -> {
            // Each option starts a different navigation app, and the dialog is dismissed after any
            // click, including IDs with no matching case.
            switch (v.getId()) {
                case R.id.tv_ali_map:
                    toAliMap();
                    break;
                case R.id.tv_bd_map:
                    toBdMap();
                    break;
                case R.id.tv_google_map:
                    toGoogleMap();
                    break;
            }
            mDialog.dismiss();
        });
        mDialog.show();
    }

    /**
     * Asks for confirmation first; only the confirm button starts the delete request, with a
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
                delDateSport(true);
            }
        });

        dialog.show();
    }

    /**
     * Shows a single-button notice that the activity cannot be deleted because users have already
     * signed up.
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
     * Starts route planning in the map app whose package is checked, using the address label as
     * the destination name and the geocoded longitude and latitude as its position. It needs the
     * app installed, a non-null mAddress, and an activity that handles the VIEW intent; each
     * failure shows a toast instead.
     */
    private void toAliMap() {
        if (AppManager.checkApkExist(this, "com.autonavi.minimap")) {
            String address = tvAddress.getText().toString();
            if (null == mAddress) {
                ToastMaster.show("获取地址失败");
                return;
            }
            // The address text is URI-encoded so spaces and non-ASCII characters survive inside
            // the query. This scheme takes longitude and latitude as two separate parameters.
            String locaiton = String.format("amapuri://route/plan/?sid=BGVIS1&sname=&slon=&slat=&did=BGVIS2&dname=%s&dlon=%s&dlat=%s&dev=0&t=0", Uri.encode(address),
                    String.valueOf(mAddress.getLongitude()), String.valueOf(mAddress.getLatitude()));
            Uri mapUri = Uri.parse(locaiton);
            Intent aliIntent = new Intent();
            aliIntent.setAction(Intent.ACTION_VIEW);
            aliIntent.setPackage("com.autonavi.minimap");// com.autonavi.minimap高德地图的包名
            aliIntent.setData(mapUri);
            // The install check alone does not guarantee the app handles this URI, so
            // resolveActivity is checked before startActivity.
            if (aliIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(aliIntent);
            } else {
                ToastMaster.show("请安装最新版高德地图");
            }
        } else {
            ToastMaster.show("请安装最新版高德地图");
        }
    }

    // 调起百度地图
    private void toBdMap() {
        if (AppManager.checkApkExist(this, "com.baidu.BaiduMap")) {
            String address = tvAddress.getText().toString();
            if (null == mAddress) {
                ToastMaster.show("获取地址失败");
                return;
            }
            String longitude = String.valueOf(mAddress.getLongitude());
            // Example: latitude 30.1 and longitude 120.2 give "latlng:30.1,120.2", the reverse of
            // the order used in the static map preview.
            String locaiton = String.format("baidumap://map/direction?destination=name:%s|latlng:%s,%s&coord_type=gcj02&mode=driving&src=com.elbevan.app", Uri.encode(address),
                    String.valueOf(mAddress.getLatitude()), longitude);
            Uri mapUri = Uri.parse(locaiton);
            Intent aliIntent = new Intent();
            aliIntent.setAction(Intent.ACTION_VIEW);
            aliIntent.setPackage("com.baidu.BaiduMap");// com.baidu.BaiduMap百度地图的包名
            aliIntent.setData(mapUri);
            if (aliIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(aliIntent);
            } else {
                ToastMaster.show("请安装最新版百度地图");
            }
        } else {
            ToastMaster.show("请安装最新版百度地图");
        }
    }

    //调起谷歌地图
    private void toGoogleMap() {
        if (AppManager.checkApkExist(this, "com.google.android.apps.maps")) {
            String address = tvAddress.getText().toString();
            if (null == mAddress) {
                ToastMaster.show("获取地址失败");
                return;
            }
            String longitude = String.valueOf(mAddress.getLongitude());
            String locaiton = String.format("google.navigation:q=%s,%s&mode=d",
                    String.valueOf(mAddress.getLatitude()), longitude);
            Uri mapUri = Uri.parse(locaiton);
            Intent aliIntent = new Intent();
            aliIntent.setAction(Intent.ACTION_VIEW);
            aliIntent.setPackage("com.google.android.apps.maps");// com.google.android.apps.maps谷歌地图的包名
            aliIntent.setData(mapUri);
            if (aliIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(aliIntent);
            } else {
                ToastMaster.show("请安装最新版谷歌地图");
            }
        } else {
            ToastMaster.show("请安装最新版谷歌地图");
        }
    }

    @Override
    protected int getContentView() {
        // Layout whose view IDs initView looks up; every ID used there must exist in it.
        return R.layout.activity_date_sport_detail;
    }
}
