/*
 * Shows one event's detail page. It takes the event id from a view-intent link or from an extra,
 * then loads the event and the current user's sign-up record in one chained request. The result
 * fills the cover, text fields, HTML introduction, member avatars and sign-up button. The event
 * model is stored by that chained request and read later by the view update, the share dialog and
 * the sign-up click, so those act on real data only after loading succeeds. Scrolling fades in the
 * toolbar background, and the lifecycle callbacks pause, resume and tear down the embedded
 * WebView.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.jzvd.Jzvd;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.EventInfo;
import com.elbevan.app.model.EventSignUpInfo;
import com.elbevan.app.model.OrderInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.UserInfoDialog;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EventDetailActivity extends BaseActivity {

    /**
     * Extra key written by show(); a link launch carries the id as a query parameter instead.
     */
    private static final String KEY_EVENT_ID = "key_event_id";

    private NestedScrollView mScrollView;
    private View mToolbarBackground;
    private ImageView ivCover, ivShare;
    private TextView tvName;
    private TextView tvAddress, tvDatetime;
    private LinearLayout llMemberList;
    private TextView tvDeadline, tvRemainder;
    private WebView wvIntroduction;
    private TextView tvDoSignUp;
    /**
     * Status bar height plus 44dp, computed in initData and applied to the toolbar background in
     * initToolbar.
     */
    private int mToolbarHeight;
    private String mEventId;

    /**
     * Stays null until the event request answers; the view update and the share dialog skip their
     * work while it is null.
     */
    private EventInfo mEventInfo;
    /**
     * Working copy of the event's member list, refilled on each view update and read by setMember.
     */
    private List<UserInfo> mUserList;

    /**
     * True only when the sign-up record carries an order marked as paid; it both disables the
     * button and picks its label.
     */
    private boolean isSignUp = false;

    public static void show(Activity activity, String eventId) {
        Intent intent = new Intent();
        intent.setClass(activity, EventDetailActivity.class);
        intent.putExtra(KEY_EVENT_ID, eventId);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // A view intent reads the event id from the link's "id" query parameter, and a link
        // without data leaves the id null; any other launch reads the extra from show().
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                mEventId = uri.getQueryParameter("id");
            }
        } else {
            mEventId = getIntent().getStringExtra(KEY_EVENT_ID);
        }
        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44);
        mUserList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);
        // initToolbar reads mToolbarHeight, so initData must already have run.
        initToolbar();
        mScrollView = findViewById(R.id.scrollView);
        mScrollView.setOnScrollChangeListener(mScrollChange);
        ivCover = findViewById(R.id.iv_cover);
        tvName = findViewById(R.id.tv_name);
        ivShare = findViewById(R.id.iv_share);
        tvAddress = findViewById(R.id.tv_address);
        tvDatetime = findViewById(R.id.tv_datetime);
        llMemberList = findViewById(R.id.ll_member_list);
        tvDeadline = findViewById(R.id.tv_deadline);
        tvRemainder = findViewById(R.id.tv_remainder);
        wvIntroduction = findViewById(R.id.wv_introduction);
        tvDoSignUp = findViewById(R.id.tv_do_sign_up);

        // The outer NestedScrollView does all scrolling, and the WebView is kept from taking
        // focus; the settings below enable scripts, DOM storage and a wide viewport fitted to the
        // screen for the HTML introduction.
        wvIntroduction.setNestedScrollingEnabled(false);
        wvIntroduction.setFocusable(false);
        WebSettings settings = wvIntroduction.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        tvDoSignUp.setOnClickListener(mClick);

        // Loading starts as soon as the views exist; the share icon gets its listener only after
        // the data has arrived.
        getEventInfo();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        mToolbarBackground = findViewById(R.id.view_background);
        ivBack.setOnClickListener(mClick);

        ViewGroup.LayoutParams lp = mToolbarBackground.getLayoutParams();
        // The height is written into the view's existing params object.
        lp.height = mToolbarHeight;
    }

    private void showSharePopupWindow() {
        // Nothing happens before the event has loaded.
        if (mEventInfo != null) {
            final String shareTitle = mEventInfo.getName();
            String userId = getLocalUserId();
            // The shared link carries the event's information id and the local user id.
            final String shareContent =
                    String.format("http://share.example:8888/elbevan/article_detail.html?informationId=%s&userId=%s", mEventInfo.getInformationId(), userId);
            final WechatShareDialog dialog = new WechatShareDialog(this);
            dialog.setClick(v -> {
                switch (v.getId()) {
                    case R.id.tv_wechat:
                        WXApiHelper.get().doShareUrlToWeChat(shareTitle, "", shareContent, this);
                        break;
                    case R.id.tv_timeline:
                        WXApiHelper.get().doShareUrlToTimeline(shareTitle, "", shareContent, this);
                        break;
                }
                // Any click the dialog reports closes it, whether or not it was one of the two
                // share targets.
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    private void setMember() {
        llMemberList.removeAllViews();
        final int maxMember = 6;
        // At most six avatars are shown: with 9 members only the first 6 are added, and with 0 the
        // row is just cleared.
        int count = mUserList.size() <= maxMember ? mUserList.size() : maxMember;
        int width = DisplayUtils.dip2px(32);
        int height = DisplayUtils.dip2px(32);
        int marginEnd = DisplayUtils.dip2px(8);
        // One params object, 32dp square with an 8dp end margin, is shared by every avatar view.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
        lp.setMarginEnd(marginEnd);
        for (int i = 0; i < count; i++) {
            UserInfo userInfo = mUserList.get(i);
            final String avatar = userInfo.getAvatar();
            final String nickName = userInfo.getNickName();
            CircleImageView imageView = new CircleImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(lp);
            // Each listener captures its own avatar and nickname, so a tap opens the dialog for
            // that member.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoDialog dialog = new UserInfoDialog(EventDetailActivity.this);
                    dialog.setUserInfo(avatar, nickName);
                    dialog.show();
                }
            });
            ImageLoaderFactory.getLoader().loadImage(this, imageView, avatar);
            llMemberList.addView(imageView);
        }
    }

    /**
     * The two requests run in sequence on the io scheduler: first the event, whose result is
     * stored, then the sign-up record, using the token and local user id captured here. Results
     * arrive on the main thread. If either request fails, the message is shown, the progress
     * indicator is hidden and the views stay unfilled.
     */
    private void getEventInfo() {
        showProgress("加载中...");

        final String token = getAccessToken();
        final String userId = getLocalUserId();
        ServiceClient.getService()
                .getEventInfo(mEventId)
                .flatMap(new Function<ServiceResult<EventInfo>, ObservableSource<ServiceResult<EventSignUpInfo>>>() {
                    @Override
                    public ObservableSource<ServiceResult<EventSignUpInfo>> apply(ServiceResult<EventInfo> response) throws Exception {
                        // Written on a background thread and read later on the main thread in
                        // onSuccess; a null result leaves the page unfilled.
                        mEventInfo = response.getResult();
                        return ServiceClient.getService().getEventSignUpInfo(token, userId, mEventId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<EventSignUpInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<EventSignUpInfo> response) {
                        // A missing record or an unpaid order leaves isSignUp false.
                        if (response.getResult() != null) {
                            OrderInfo orderInfo = response.getResult().getOrder();
                            if (orderInfo != null && orderInfo.isPay()) {
                                //已报名且支付成功
                                isSignUp = true;
                            }
                        }
                        // The view update runs only after the sign-up state is known, because that
                        // state decides the button.
                        updateViewByEventDetail();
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

    private void updateViewByEventDetail() {
        if (mEventInfo != null) {
            String img = mEventInfo.getImgUrl();
            String eventName = mEventInfo.getName();
            String eventPlace = mEventInfo.getPlace();
            String eventDatetime = mEventInfo.getEventDatetimeInterval();
            String eventDeadline = mEventInfo.getDeadlineText();
            String eventRemainder = mEventInfo.getSurplusNumberText();
            String eventIntroduction = mEventInfo.getIntroduceHtmlWithHead();
            List<UserInfo> userList = mEventInfo.getUserList();
            boolean isClosed = mEventInfo.isEventEndSignUp();
            boolean isFull = mEventInfo.isFull();
            boolean isStarted = mEventInfo.isStartSignUp();

            mUserList.clear();
            if (userList != null && !userList.isEmpty()) {
                mUserList.addAll(userList);
            }

            // The button is disabled if any of the four conditions holds. Labels below follow a
            // fixed priority: signed up, not yet open, closed, full, then open; for example, an
            // event that is both full and closed shows the closed label.
            if (isFull || isClosed || !isStarted || isSignUp) {
                tvDoSignUp.setEnabled(false);
            } else {
                tvDoSignUp.setEnabled(true);
            }

            //未报名 成功支付后才算已报名
            if (isSignUp) {
                //已报名
                tvDoSignUp.setText("已报名");
            } else if (!isStarted) {
                // Before sign-up opens, the label shows the start-time text rather than a status.
                tvDoSignUp.setText(mEventInfo.getSignUpStartTimeText());
            } else if (isClosed) {
                tvDoSignUp.setText("已结束报名");
            } else if (isFull) {
                tvDoSignUp.setText("已报满");
            } else {
                tvDoSignUp.setText("立即报名");
            }

            ImageLoaderFactory.getLoader().loadImage(this, ivCover, img);
            tvName.setText(eventName);
            tvAddress.setText(eventPlace);
            tvDatetime.setText(eventDatetime);
            tvDeadline.setText(eventDeadline);
            tvRemainder.setText(eventRemainder);
            // A null base URL is passed, so the HTML is rendered from the string alone.
            wvIntroduction.loadDataWithBaseURL(null, eventIntroduction, "text/html", "utf-8", null);
            // Share becomes clickable only here, once the event is loaded.
            ivShare.setOnClickListener(mClick);
            // mUserList has been refilled above, before setMember reads it.
            setMember();
        }
    }

    /**
     * One listener serves the back icon, the share icon and the sign-up button, told apart by view
     * id.
     */
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                showSharePopupWindow();
                break;
            // Passes the loaded event to the sign-up screen; the button's disabled state already
            // covers full, closed, unopened and signed-up events.
            case R.id.tv_do_sign_up:
                //立即报名
                EventSignUpActivity.show(this, mEventInfo);
                break;
        }
    };

    private NestedScrollView.OnScrollChangeListener mScrollChange = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
        // Alpha rises linearly with scroll and is capped at 0.8: a scrollY of 250 gives 0.5, and
        // 400 or more gives 0.8.
        float alpha = scrollY * 1.0f / 500;
        alpha = alpha > 0.8F ? 0.8F : alpha;
        mToolbarBackground.setAlpha(alpha);
    };

    @Override
    protected void onResume() {
        // Resumes this WebView and the WebView timers before the base class resumes.
        wvIntroduction.onResume();
        wvIntroduction.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        wvIntroduction.onPause();
        // pauseTimers acts on all WebViews in the process; after the base pause, any Jzvd video
        // players are released.
        wvIntroduction.pauseTimers();
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        // 退出时【先】清理WebView再destroy
        wvIntroduction.clearCache(true);
        wvIntroduction.clearHistory();
        wvIntroduction.clearFormData();
        wvIntroduction.destroy();
        // The base class is destroyed only after the WebView has been cleared and destroyed.
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_event_detail;
    }
}
