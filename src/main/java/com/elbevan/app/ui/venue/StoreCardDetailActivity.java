/*
 * Shows one store card for a chosen date and lets the user open its store, read its rules, start a
 * purchase or share it to WeChat. The card id, date and optional recommender come from the extras
 * that show() writes, or, when the screen is opened through an ACTION_VIEW link, from that link's
 * query parameters. getCardDetail reads mDate, so initData must fill it before initView triggers
 * the first load. Each successful load stores the result in mDetail, builds mShareUrl and calls
 * configData to fill the views. A RefreshStoreCardList event reloads the card without a progress
 * dialog.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshStoreCardList;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.TagInfo;
import com.elbevan.app.model.TicketDetailInfo;
import com.elbevan.app.model.TicketpaymentInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.TagListAdapter;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreCardDetailActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvStore;
    private TextView tvAddress;
    private TextView tvDate;
    private TextView tvCardRules;
    private TextView tvOrder;
    private TextView tvPrice;
    private Banner mBanner;

    private NestedScrollView mScrollView;
    private TextView tvCardDesTip;
    private TextView tvCardDesc;
    private TextView tvCardDescStatus;
    private RecyclerView rvTagList;
    private TagListAdapter mTagAdapter;
    private List<TagInfo> mTagList;

    /**
     * mCardId and mDate are sent to the server on every load; mDate keeps the "yyyy-MM-dd
     * HH:mm:ss" form because getCardDetail and the share URL both parse it.
     */
    private String mCardId;
    private String mDate;
    /**
     * Stays null until the first successful load, so every handler that reads it returns early
     * while it is null.
     */
    private TicketDetailInfo mDetail;
    private String mShareUrl;

    /**
     * Extra keys shared by show() and initData; a link launch replaces the values read through
     * them.
     */
    private static final String KEY_CARD_ID = "key_card_id";
    private static final String KEY_DATE = "key_date";
    private static final String KEY_RECOMMEND_USER = "KEY_RECOMMEND_USER";

    private String mRecommendUserId;


    /**
     * The banner hands over each entry of the picture list; only String paths are loaded, and any
     * other type leaves its page blank.
     */
    private ImageLoader mImageLoader = new ImageLoader() {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (path instanceof String) {
                ImageLoaderFactory.getLoader().loadImage(context, imageView, path);
            }
        }

    };

    private OnBannerListener mBannerClick = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
        }
    };

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops taps that FastClick reports as too close to the previous one, so a double tap
            // cannot open two screens.
            if (FastClick.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_store:
                    if (mDetail == null) {
                        return;
                    }
                    StoreIntroductionActivity.show(StoreCardDetailActivity.this, mDetail.getShopId());
                    break;
                case R.id.tv_card_rules:
                    if (mDetail == null) {
                        return;
                    }
                    // Opens the rule text from mDetail under a fixed title, passing null and empty
                    // values for the remaining arguments.
                    RulesWebViewActivity.show(StoreCardDetailActivity.this, "使用规则", null, false, mDetail.getRules(), "", null);
                    break;
                case R.id.tv_order:
                    if (mDetail == null) {
                        return;
                    }
                    // The order carries the date this screen was opened with (mDate), not a date
                    // from the server, along with the price, id and name from mDetail and the shop
                    // address.
                    TicketpaymentInfo info = new TicketpaymentInfo();
                    info.setDate(mDate);
                    info.setPrice(mDetail.getPrice());
                    info.setId(mDetail.getId());
                    info.setName(mDetail.getName());
                    info.setAddress(mDetail.getShopInfo().getAddress());
                    // The recommender id is passed through, so a purchase started from a shared
                    // link keeps its userId.
                    StoreAdmissionTickerOrder.show(StoreCardDetailActivity.this, info, mDetail,mRecommendUserId);
                    break;
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.iv_toolbar_action2:
                    showSharePopupWindow();
                    break;
            }
        }
    };

    /**
     * Runs on the main thread and reloads with isShow false, so no progress dialog appears on
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStoreCardList event) {
        getCardDetail(false);
    }

    /**
     * Same as the four-argument form with no recommender, so KEY_RECOMMEND_USER is stored as null.
     */
    public static void show(Activity context, String cardId, String date) {
        show(context, cardId, date, null);
    }

    public static void show(Activity context, String cardId, String date, String recommendId) {
        Intent intent = new Intent();
        intent.setClass(context, StoreCardDetailActivity.class);
        intent.putExtra(KEY_CARD_ID, cardId);
        intent.putExtra(KEY_DATE, date);
        intent.putExtra(KEY_RECOMMEND_USER, recommendId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_store_card_detail;
    }

    @Override
    protected void onDestroy() {
        // Undoes the register call made in initData and stops the banner timer started by
        // startBanner.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mBanner.stopAutoPlay();
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        mCardId = getIntent().getStringExtra(KEY_CARD_ID);
        mDate = getIntent().getStringExtra(KEY_DATE);
        mRecommendUserId = getIntent().getStringExtra(KEY_RECOMMEND_USER);
        mTagList = new ArrayList<>();
        mTagAdapter = new TagListAdapter(StoreCardDetailActivity.this, mTagList);

        // A link launch overwrites the values read from the extras above; a missing id or userId
        // parameter leaves the field null.
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            // 通过链接打开时的处理
            Uri uri = getIntent().getData();
            mCardId = uri.getQueryParameter("id");
            String date = uri.getQueryParameter("date");
            // With no date parameter, the current time is used in the same pattern the rest of the
            // class parses.
            if (date == null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mDate = format.format(new Date());
            } else
                mDate = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " "
                        + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12);

            mRecommendUserId = uri.getQueryParameter("userId");
        }
    }

    private void showSharePopupWindow() {
        if (this.mDetail == null) {
            return;
        }

        final String storeName = this.mDetail.getName();
        String title = this.mDetail.getName();
        getLocalUserInfo().getId();
        final WechatShareDialog shareDialog = new WechatShareDialog(this);

        // Both share targets use the card name as title and text and post mShareUrl. The dialog is
        // dismissed after any click it forwards, including ones that match neither case.
        shareDialog.setClick(v -> {
            switch (v.getId()) {
                case R.id.tv_wechat:
                    WXApiHelper.get().doShareUrlToWeChat(storeName, title, mShareUrl, StoreCardDetailActivity.this);
                    break;
                case R.id.tv_timeline:
                    WXApiHelper.get().doShareUrlToTimeline(storeName, title, mShareUrl, StoreCardDetailActivity.this);
                    break;
            }
            shareDialog.dismiss();
        });

        shareDialog.show();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);
        initToolbar();
        mBanner = findViewById(R.id.banner);
        tvName = findViewById(R.id.tv_name);
        tvStore = findViewById(R.id.tv_store);
        tvAddress = findViewById(R.id.tv_address);
        tvDate = findViewById(R.id.tv_date);
        mScrollView = findViewById(R.id.scrollView);
        tvCardDesTip = findViewById(R.id.tv_card_des_tip);
        tvCardDesc = findViewById(R.id.tv_card_desc);
        tvCardDescStatus = findViewById(R.id.tv_card_desc_status);
        tvCardRules = findViewById(R.id.tv_card_rules);
        tvOrder = findViewById(R.id.tv_order);
        tvPrice = findViewById(R.id.tv_price);
        rvTagList = findViewById(R.id.rv_tag_list);

        // Circle indicators, String-only image loading, a click listener that does nothing, and a
        // 4000 ms gap between pages.
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        mBanner.setImageLoader(mImageLoader);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setFocusable(false);

        //轮播间隔总时间
        mBanner.setDelayTime(4000);

        tvStore.setOnClickListener(mClick);
        tvCardRules.setOnClickListener(mClick);
        tvOrder.setOnClickListener(mClick);

        // Tags scroll sideways in one row; turning off focus on the list and the banner keeps them
        // from taking focus inside the scroll view.
        rvTagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTagList.setFocusable(false);
        rvTagList.setAdapter(mTagAdapter);

        ImageView action = findViewById(R.id.iv_toolbar_action2);
        action.setOnClickListener(mClick);

        // The first load shows a progress dialog; later refreshes come through onEvent.
        getCardDetail(true);
    }

    private void initToolbar() {
        ImageView back = findViewById(R.id.iv_toolbar_back);
        back.setOnClickListener(mClick);
        setStatusBarMargin(back);
    }

    /**
     * Copies mDetail into the views and then rebuilds the tags, the description and the banner. It
     * expects getShopInfo() to be non-null.
     */
    private void configData() {
        if (mDetail == null) {
            return;
        }
        final String name = mDetail.getName();
        final StoreInfo info = mDetail.getShopInfo();
        final String address = info.getAddress();
        final String date = mDetail.getAvailableTime();
        final String store = info.getLimitName();
        final String des = mDetail.getDescription();
        final String tags = mDetail.getTags();
        final boolean isSale = mDetail.isPaid();
        final float price = mDetail.getPrice();
        List<String> mImageList = mDetail.getPictures();

        tvName.setText(name);
        tvStore.setText(store);
        tvAddress.setText(address);
        tvDate.setText(date);
        // A price of exactly 0 shows the free label; any other value gets a yen sign before the
        // number formatted by NumberFormatUtil.
        if (price == 0) {
            tvPrice.setText("免费");
        } else
            tvPrice.setText(Html.fromHtml("&yen") + NumberFormatUtil.zeroFormat(price + "", 0));
        // A card that is already paid gets a disabled order button, so mClick's order branch
        // cannot be reached from it.
        if (isSale) {
            tvOrder.setText("已购买");
            tvOrder.setEnabled(false);
        } else {
            tvOrder.setText("立即购买");
            tvOrder.setEnabled(true);
        }

        initTags(tags);
        initDes(des);
        startBanner(mImageList);
    }


    private void startBanner(List<String> imageList) {
        mBanner.setImages(imageList)
                .start();
    }

    /**
     * Rebuilds mTagList, which the adapter shares, in place. Each comma-separated piece becomes a
     * tag whose id and name are the same text, so "a,b" yields two tags. Staff users also get a
     * fixed tag at position 0 when the card needs commission. The row is hidden when no tags
     * remain.
     */
    private void initTags(String tags) {
        mTagList.clear();
        if (!TextUtils.isEmpty(tags)) {
            String[] array = tags.split(",");
            if (array != null) {
                for (String id : array) {
                    TagInfo t = new TagInfo();
                    t.setId(id);
                    t.setName(id);
                    mTagList.add(t);

                }
            }
        }
        UserInfo userInfo = getLocalUserInfo();
        if (userInfo != null && userInfo.isStaff()) {
            if (mDetail.isNeedCommission()) {
                TagInfo tt = new TagInfo();
                tt.setId("推广有礼");
                tt.setName("推广有礼");
                mTagList.add(0, tt);
            }
        }
        mTagAdapter.notifyDataSetChanged();
        if (mTagList.size() > 0) {
            rvTagList.setVisibility(View.VISIBLE);
        } else {
            rvTagList.setVisibility(View.GONE);
        }
    }


    /**
     * The line count is read inside post() so the TextView has laid out the new text first; before
     * that it would be stale. Text of five lines or fewer hides the toggle but keeps its space
     * (INVISIBLE).
     */
    private void initDes(String des) {
        tvCardDesc.setText(TextUtils.isEmpty(des) ? "" : des);
        tvCardDesc.post(new Runnable() {
            @Override
            public void run() {
                int lineCounts = tvCardDesc.getLineCount();

                boolean isShortText = lineCounts <= 5;
                tvCardDescStatus.setVisibility(isShortText ? View.INVISIBLE : View.VISIBLE);
                if (!isShortText) {
                    // Collapses long text to five lines and shows a down arrow; the label is left
                    // empty until the first toggle.
                    tvCardDesc.setMaxLines(5);
                    setRedArrow(tvCardDescStatus, true);
                    tvCardDescStatus.setText("");

                }
            }
        });

        tvCardDescStatus.setOnClickListener(v -> {
            // A max of exactly 5 lines is how the toggle tells the collapsed state from the
            // expanded one.
            if (tvCardDesc.getMaxLines() == 5) {
                tvCardDesc.setMaxLines(Integer.MAX_VALUE);
                setRedArrow(tvCardDescStatus, false);
                tvCardDescStatus.setText("收缩全文");
                // The 50 ms delay lets the expanded text lay out before scrolling, so the
                // description heading lands at the top of the scroll view.
                getHandler().postDelayed(() -> {
                    int top = tvCardDesTip.getTop();
                    mScrollView.smoothScrollTo(0, top);
                }, 50);
            } else {
                tvCardDesc.setMaxLines(5);
                setRedArrow(tvCardDescStatus, true);
                tvCardDescStatus.setText("展开全文");
            }

        });

        // Tapping the text toggles it only when the toggle is shown, so short text does not react.
        tvCardDesc.setOnClickListener(v -> {
            if (tvCardDescStatus.getVisibility() == View.VISIBLE) {
                tvCardDescStatus.callOnClick();
            }
        });
    }


    private void setRedArrow(TextView tv, boolean isDown) {
        if (isDown) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_down_red_50), null);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_up_red_50), null);
        }
    }

    private void getCardDetail(boolean isShow) {
        if (isShow)
            showProgress("正在加载...");
        // Sends only the part before the first space, for example "YYYY-MM-DD hh:mm:ss" gives
        // "YYYY-MM-DD". split always returns at least one element, even for "".
        String[] split = mDate.split(" ");
        String date = "";
        if (split.length > 0) {
            date = split[0];
        }

        String token = getAccessToken();
        // Read once here, so the share URL carries the user who was logged in when the request
        // started.
        String userId = getLocalUserId();
        ServiceClient.getService()
                .getTicketDetial(token, mCardId, date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TicketDetailInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<TicketDetailInfo> result) {
                        hideProgress();
                        TicketDetailInfo info = result.getResult();
                        mDetail = info;

                        // Removes the dashes, spaces and colons to give the 14-digit form that
                        // initData turns back into a full date when the link is opened.
                        String date = mDate.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
                        // The nested path query carries the card id, the compact date and the user
                        // id; initData reads these as id, date and userId.
                        mShareUrl = String.format("http://share.example:8888/elbevan/guide.html?path=elbevan://carddetail?id=%s&date=%s&userId=%s", mDetail.getId(), date, userId);
                        configData();


                    }

                    @Override
                    public void onError(String msg) {
                        // Hides the dialog and shows the server's message; mDetail keeps its
                        // previous value, so a failed refresh leaves the old data on screen.
                        super.onError(msg);
                        hideProgress();
                        ToastMaster.show( msg);
                    }
                });

    }


}
