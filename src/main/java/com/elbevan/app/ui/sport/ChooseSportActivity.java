/*
 * Start screen for publishing an activity. It shows the user's avatar and score and offers two
 * cards, one opening DateSportPublishActivity and one opening TeamSportPublishActivity.
 * getUserScore fetches a UserScoreInfo on IO, and configData stores it in mUserScoreInfo on the
 * main thread. The card clicks consult it through isShowDefaultTipDialog, which blocks publishing
 * and shows an alert when isIsDateAble is false. The activity registers with EventBus in initData
 * and unregisters in onDestroy, so a RefreshScoreEvent posted while it is alive reloads the score.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshScoreEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserScoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.DefaultAlertDialog;
import com.elbevan.app.widget.dialog.ScoreRulesDialog;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseSportActivity extends BaseActivity {

    private CardView           cvOrderSportCard;
    private CardView           cvTeamSportCard;
    private LinearLayout       llScore;
    private CircleImageView    civAvatar;
    private TextView          tvScore;
    private ImageView          ivTip;
    private LinearLayout       llAuth;

    /**
     * Last successfully loaded score; it is null until the first load, and during that time the
     * publish cards do nothing.
     */
    private UserScoreInfo mUserScoreInfo;

    /**
     * Created on first use and reused for later taps on the tip icon or the score.
     */
    private ScoreRulesDialog   mScoreRulesDialog;

    /**
     * After the fast-click filter, both publish cards pass through isShowDefaultTipDialog before
     * navigating, ll_auth opens IdentityAuthActivity with no check, and both iv_tip and tv_score
     * open the rules dialog.
     */
    private View.OnClickListener mClick = view -> {
        if (FastClick.isFastClick()) { return; }

        int    id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;

            case R.id.cv_order_sport_card:
                if (isShowDefaultTipDialog()) {
                    DateSportPublishActivity.show(ChooseSportActivity.this, null);
                }
                break;

            case R.id.cv_team_sport_card:
                if (isShowDefaultTipDialog()) {
                    TeamSportPublishActivity.show(ChooseSportActivity.this, null);
                }
                break;

            case R.id.ll_auth:
                IdentityAuthActivity.show(ChooseSportActivity.this);
                break;

            case R.id.iv_tip:
                showScoreRuleDialog();
                break;

            case R.id.tv_score:
                showScoreRuleDialog();
                break;

            default:
                break;
        }
    };

    /**
     * Delivered on the main thread; it reloads without the progress dialog, so the refresh is
     * silent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshScoreEvent event) {
        getUserScore(false);
    }

    public static void show(Activity activity) {
        Intent  intent = new Intent();
        intent.setClass(activity, ChooseSportActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_sport;
    }

    @Override
    protected void initData() {
        super.initData();

        // Registered here and unregistered in onDestroy; without the unregister, EventBus would
        // keep a reference to the destroyed activity.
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

        cvOrderSportCard = findViewById(R.id.cv_order_sport_card);
        cvTeamSportCard  = findViewById(R.id.cv_team_sport_card);
        llScore          = findViewById(R.id.ll_score);
        civAvatar        = findViewById(R.id.civ_avatar);
        tvScore          = findViewById(R.id.tv_score);
        ivTip            = findViewById(R.id.iv_tip);
        llAuth           = findViewById(R.id.ll_auth);

        cvOrderSportCard.setOnClickListener(mClick);
        cvTeamSportCard.setOnClickListener(mClick);
        llAuth.setOnClickListener(mClick);
        ivTip.setOnClickListener(mClick);
        tvScore.setOnClickListener(mClick);

        // The avatar is loaded only when it is non-empty and starts with "http", with the
        // placeholder used for both loading and error; otherwise civAvatar keeps its layout image.
        String      avatar = getAvatar();

        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")){
            ImageLoaderFactory.getLoader().loadImageCenterCrop(this,
                                                               civAvatar,
                                                               avatar,
                                                               R.drawable.img_placeholder,
                                                               R.drawable.img_placeholder);
        }

        // The first load shows the progress dialog; later reloads from onEvent do not.
        getUserScore(true);
    }

    private void initToolbar() {
        ImageView   backView  = findViewById(R.id.iv_toolbar_back);
        TextView    titleView = findViewById(R.id.tv_toolbar_title);

        backView.setOnClickListener(mClick);

        titleView.setText("发起活动");
    }

    private void configData(UserScoreInfo userScoreInfo) {
        // A null result is ignored, so the previous mUserScoreInfo and the score text stay as they
        // were.
        if (userScoreInfo == null) { return; }

        mUserScoreInfo = userScoreInfo;

        tvScore.setText(userScoreInfo.getScore());
    }

    //
    //  Network request
    //
    private void getUserScore(boolean isShowLoading) {
        if (isShowLoading) {
            showProgress("加载中...");
        }

        String      accessToken = getAccessToken();

        ServiceClient.getService()
                .getUserScore(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserScoreInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<UserScoreInfo> result) {
                        // Progress is hidden before configData, so it goes away even when the
                        // result is null.
                        hideProgress();

                        UserScoreInfo userScoreInfo = result.getResult();
                        configData(userScoreInfo);
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        hideProgress();
                        ToastMaster.show(message);
                    }
                });
    }

    //
    //  Common function
    //
    private void showScoreRuleDialog() {
        if (mScoreRulesDialog == null) {
            mScoreRulesDialog = new ScoreRulesDialog(this);
        }

        mScoreRulesDialog.show();
    }

    /**
     * Returns true only when a score is loaded and isIsDateAble is true. A loaded score that is
     * not date-able shows a TipsAlertDialog and returns false; a missing score returns false with
     * no dialog.
     */
    private Boolean isShowTipDialog() {
        if (mUserScoreInfo == null) { return false; }

        if (!mUserScoreInfo.isIsDateAble()) {
            TipsAlertDialog     tipsAlertDialog = new TipsAlertDialog(this);

            tipsAlertDialog.setMessage("您当前的认证评分未达到要求，无法发起活动！");

            tipsAlertDialog.setConfirmButton("确定", view -> {
                tipsAlertDialog.dismiss();
            });

            tipsAlertDialog.show();

            return false;
        }

        return true;
    }

    /**
     * Same rule, using a DefaultAlertDialog with a title; this is the check both publish cards
     * run. Before the first score load it returns false silently, so a tap on a card does nothing.
     */
    private Boolean isShowDefaultTipDialog() {
        if (mUserScoreInfo == null) { return false; }

        if (!mUserScoreInfo.isIsDateAble()) {
            DefaultAlertDialog     tipsAlertDialog = new DefaultAlertDialog(this);

            tipsAlertDialog.setTitle("提示");
            tipsAlertDialog.setMessage("您当前的认证评分未达到要求，无法发起活动！");

            // Confirm only dismisses the dialog; the user stays on this screen.
            tipsAlertDialog.setConfirmButton("确定", (DialogInterface dialogInterface, int which) -> {
                dialogInterface.dismiss();
            });

            tipsAlertDialog.showDialog();

            return false;
        }

        return true;
    }
}
