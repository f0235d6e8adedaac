/*
 * Lists experience cards near the user, lets them change the search radius, claim a card, and read
 * the usage rules. Setup builds the adapter over a shared card list, the radius options and a
 * location helper. Then either the stored coordinates or a fresh location fix, with a radius,
 * feeds getCardList. Each load refills the shared list in place, refreshes the adapter and toggles
 * the empty view. Claiming a card reloads the list. The rules text is fetched once and then served
 * from memory.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.DistanceInfo;
import com.elbevan.app.model.ExperienceCardInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.ExperienceCardListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ExperienceCardActivity extends BaseActivity {

    private TextView tvSubTitle;
    private LinearLayout llEmpty;
    private RecyclerView rvCardList;
    private ExperienceCardListAdapter mCardAdapter;

    private LoopSelectPopupWindow mPopupWindow;

    private LocationHelper mLocationHelper;
    /**
     * Search radius in meters, kept as a string and sent to the service as-is: "1000" after a
     * known position, "10000" after a failed fix, or the value of the radius picked in the popup.
     */
    private String mDistance;
    /**
     * Together with mLatitude, the position sent with every card query; initView treats a
     * non-positive stored value as "no position yet".
     */
    private double mLongitude;
    private double mLatitude;

    /**
     * Cached rules content; once non-null, getUserRule opens the rules page without another
     * request.
     */
    private ContentDataInfo mContentData;

    private List<DistanceInfo> mDistanceList;
    /**
     * The same instance is handed to the adapter, so loads clear and refill it in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<ExperienceCardInfo> mCardList;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ExperienceCardActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_experience_card;
    }

    @Override
    protected void initData() {
        super.initData();

        // The list must exist before the adapter is built over it.
        mCardList = new ArrayList<>();
        mCardAdapter = new ExperienceCardListAdapter(this, mCardList);
        mCardAdapter.setListClick(mListClick);

        // Radius options; their order defines the indices the popup reports back.
        mDistanceList = DistanceInfo.createList();
        mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);

        initToolbar();

        rvCardList = findViewById(R.id.rv_card_list);
        rvCardList.setLayoutManager(new LinearLayoutManager(this));
        rvCardList.setAdapter(mCardAdapter);

        llEmpty = findViewById(R.id.ll_empty);
        // Runs before any data arrives, so the empty view shows until the first load succeeds.
        checkEmpty();

        mLongitude = PrefUtils.getLongitude();
        mLatitude = PrefUtils.getLatitude();

        // Both stored coordinates must be positive to skip locating; for example, a stored
        // longitude of 0.0 sends the user through getLocation instead.
        if (mLongitude > 0 && mLatitude > 0) {
            mDistance = "1000";
            // Subtitle reads "nearby 1000 meters", built from the same radius string that is sent.
            String distance = "附近" + mDistance + "米";
            tvSubTitle.setText(distance);
            getCardList();
        } else {
            getLocation();
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        // Kept as a field because the location callbacks and the radius popup rewrite its text;
        // tapping it opens the radius picker.
        tvSubTitle = findViewById(R.id.tv_toolbar_subtitle);
        ImageView ivRule = findViewById(R.id.iv_toolbar_action1);

        ivBack.setOnClickListener(mClick);

        tvTitle.setText("体验卡");

        tvSubTitle.setOnClickListener(mClick);

        ivRule.setOnClickListener(mClick);
    }

    private void checkEmpty() {
        if (mCardList.size() <= 0) {
            llEmpty.setVisibility(View.VISIBLE);
            rvCardList.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            rvCardList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup is built once and reused. Labels are added in mDistanceList order, so the index
     * passed to onConfirm maps straight back to the matching DistanceInfo. For example, picking
     * the third label reads mDistanceList.get(2) and reloads with its distance.
     */
    private void showDistancePopupWindow() {
        if (mPopupWindow == null) {
            mPopupWindow = new LoopSelectPopupWindow(this);
            List<String> list = new ArrayList<>();
            for (DistanceInfo info : mDistanceList) {
                list.add(info.getText());
            }
            mPopupWindow.setData(list);
            mPopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {
                @Override
                public void onConfirm(int select, String selectValue) {
                    DistanceInfo info = mDistanceList.get(select);
                    mDistance = String.valueOf(info.getDistance());
                    tvSubTitle.setText(selectValue);
                    getCardList();
                }
            });
        }

        // Showing a popup on a finishing or destroyed activity can throw because its window token
        // is gone.
        if (!isFinishing() && !isDestroyed()) {
            mPopupWindow.showAtLocation(rvCardList, Gravity.BOTTOM, 0, 0);
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_toolbar_back) {
                onBackPressed();
            } else if (id == R.id.tv_toolbar_subtitle) {
                showDistancePopupWindow();
            } else if (id == R.id.iv_toolbar_action1) {
                getUserRule();
            }
        }
    };

    /**
     * Only tag 0 on a card row acts, as the claim action; taps on other tags are ignored.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tagPosition, int listPosition) {
            if (tagPosition == 0) {
                String cardId = mCardList.get(listPosition).getId();
                doReceiveCard(cardId);
            }
        }
    };

    private void getLocation() {
        // This progress stays up until getCardList, reached from either location callback, hides
        // it after its own request ends.
        showProgress("定位中...");
        mLocationHelper.startLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops any running location request before the activity is torn down.
        mLocationHelper.stopLocation();
        super.onDestroy();
    }

    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // One fix is enough, so updates stop at the first result.
            mLocationHelper.stopLocation();

            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            mDistance = "1000";

            String distance = "附近" + mDistance + "米";
            tvSubTitle.setText(distance);
            getCardList();
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();

            // On failure, fixed fallback coordinates are used with a wider 10000 m radius, and the
            // subtitle shows "same city" instead of a meter count.
            mLongitude = 113.247668;
            mLatitude = 23.034747;
            mDistance = "10000";

            String distance = "同城";
            tvSubTitle.setText(distance);
            getCardList();
        }
    };

    private void getCardList() {
        showProgress("加载中...");
        String token = getAccessToken();
        String user_id = getLocalUserId();
        String longitude = String.valueOf(mLongitude);
        String latitude = String.valueOf(mLatitude);
        Observable<ServiceResult<List<ExperienceCardInfo>>> observable = ServiceClient.getService().getExperienceCardList(token, user_id, longitude, latitude, mDistance);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<ExperienceCardInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<ExperienceCardInfo>> result) {
                        // A null or empty result still clears the list, so the empty view appears
                        // rather than stale cards.
                        List<ExperienceCardInfo> list = result.getResult();
                        mCardList.clear();
                        if (list != null && !list.isEmpty()) {
                            mCardList.addAll(list);
                        }
                        mCardAdapter.notifyDataSetChanged();
                        checkEmpty();
                        hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

    private void doReceiveCard(String cardId) {
        showProgress("请求中...");
        String token = getAccessToken();
        String user_id = getLocalUserId();
        Observable<ServiceResult> observable = ServiceClient.getService().doReceiveExperienceCard(token, user_id, cardId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // Progress is not hidden here: getCardList shows it again and its own
                        // callbacks hide it once the refreshed list arrives.
                        ToastMaster.show("领取成功");
                        getCardList();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

    private void getUserRule() {
        if (mContentData != null) {
            String content = mContentData.getContent();
            WebActivity.show(this, "使用规则", content);
            return;
        }

        showProgress("加载中...");
        // "RULE" is the content key the service uses to return the usage rules.
        Observable<ServiceResult<ContentDataInfo>> observable = ServiceClient.getService().getContentData("RULE");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ContentDataInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ContentDataInfo> result) {
                        mContentData = result.getResult();
                        if (mContentData != null) {
                            String content = mContentData.getContent();
                            WebActivity.show(ExperienceCardActivity.this, "使用规则", content);
                        } else {
                            // A successful response without content is routed to onError, which
                            // toasts and hides progress; the following hideProgress call runs as
                            // well.
                            onError("ContentDataInfo is null");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.show(error);
                        hideProgress();
                    }
                });
    }

}
