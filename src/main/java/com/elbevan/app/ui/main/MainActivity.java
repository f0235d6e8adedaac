/*
 * Runs the app's main screen: a bottom tab bar in a RecyclerView grid whose clicks swap among five
 * fragments kept in a fixed array, starting on the dictionary tab. On start it subscribes to
 * logout events on the event bus, sets the push alias to the local user id, asks the server for a
 * newer version, requests one location fix and caches the user's card list on the application
 * object. Scan results that come back through onActivityResult go to doCheckQrCode, which picks
 * one server call. Each server call shows progress until its observer reports back. initView
 * relies on the tab list built in initData, because that list sets the grid's column count and the
 * size of the fragment array.
 */
package com.elbevan.app.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.elbevan.app.R;
import com.elbevan.app.app.APP;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.db.UserInfoDBHelper;
import com.elbevan.app.event.LogoutEvent;
import com.elbevan.app.model.BottomBarInfo;
import com.elbevan.app.model.CardSignType;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.model.ScanInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportSignType;
import com.elbevan.app.model.VersionInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.BottomBarAdatper;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.community.CommunityFragment;
import com.elbevan.app.ui.dictionary.DictionaryFragment;
import com.elbevan.app.ui.me.MeFragment;
import com.elbevan.app.ui.sport.DateSportDetailActivity;
import com.elbevan.app.ui.sport.SportFragment;
import com.elbevan.app.ui.sport.TeamSportDetailActivity;
import com.elbevan.app.ui.venue.VenueFragment;
import com.elbevan.app.utils.LocationHelper;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.utils.VersionUtils;
import com.elbevan.app.widget.dialog.DefaultAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks for scan results; only a result with this code,
     * RESULT_OK and non-null data reaches doCheckQrCode.
     */
    public static final int REQUEST_CODE_SCAN = 100;

    /**
     * Tab bar click handler: it switches to the tapped tab's fragment, and for position 2 it also
     * resets the dictionary fragment to its first inner page, so every click on that tab lands on
     * page 0.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            showFragment(position);
            if (2 == position) {
                DictionaryFragment fragment = (DictionaryFragment) mFragments[2];
                fragment.showPageFragment(0);
            }
        }
    };

    /**
     * Starts this activity from the given activity with an explicit intent and no extras.
     */
    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Tab descriptors from BottomBarInfo.create(). Their count sets the grid's column count in
     * initView and the length of mFragments in initFragment.
     */
    private List<BottomBarInfo> mTabList;
    private BottomBarAdatper mTabAdapter;

    /**
     * Builds the tab list and its adapter, subscribes to the event bus and tags this device for
     * push with the local user id as its alias. The event bus subscription is balanced by the
     * unregister call in onDestroy.
     */
    @Override
    protected void initData() {
        super.initData();
        mTabList = BottomBarInfo.create();
        mTabAdapter = new BottomBarAdatper(this, mTabList);
        mTabAdapter.setListClick(mListClick);

        EventBus.getDefault().register(this);

        String myAlias = getLocalUserId();
        // The same sequence argument, 1, is passed to deleteAlias in doLogout.
        JPushInterface.setAlias(getApplicationContext(), 1, myAlias);
    }

    private RecyclerView rvTabList;
    private LocationHelper mLocationHelper;
    /**
     * Stops location updates after the first callback, whether it succeeds or fails, so
     * startLocation in initView gives at most one fix. The fix itself is not stored.
     */
    private LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation aMapLocation) {
            mLocationHelper.stopLocation();
        }

        @Override
        public void onError() {
            mLocationHelper.stopLocation();
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initFragment(savedInstanceState);

        // Fragments are already set up at this point, so the dictionary tab is showing before the
        // tab bar gets its adapter.
        rvTabList = findViewById(R.id.rv_tab_list);
        // One grid column per tab puts every tab in a single row; for example, five entries from
        // create() give a 5-column grid.
        GridLayoutManager gm = new GridLayoutManager(this, mTabList.size());
        rvTabList.setLayoutManager(gm);
        rvTabList.setAdapter(mTabAdapter);

        getVersionInfo();

        // The helper is assigned before startLocation, so the listener's stopLocation calls have a
        // target when a callback fires.
        mLocationHelper = new LocationHelper(this).setOnLocationListener(mLocation);
        mLocationHelper.startLocation();

        getCardList();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * mFragment is the tab currently shown, null until the first showFragment call. mFragments
     * holds one fragment per tab, indexed venue 0, community 1, dictionary 2, sport 3 and me 4.
     */
    private Fragment mFragment;
    private Fragment[] mFragments;

    /**
     * Fills mFragments and then shows tab 2. After the activity is recreated, it reuses the
     * fragments the FragmentManager restored, so no second copy is added beside them. Every tab
     * that is still empty then gets a new instance.
     */
    private void initFragment(Bundle savedInstanceState) {
        int len = mTabList.size();
        // Indices 0 to 4 are written below, so the tab list must have at least five entries.
        mFragments = new Fragment[len];

        if (null != savedInstanceState) {

            // The framework will automatically save the Fragment,
            // and when the Activity is reused,
            // it will be automatically stored in
            // getSupportFragmentManager()
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trx = fm.beginTransaction();
            List<Fragment> list = fm.getFragments();
            // Restored instances are reused whenever the manager holds any, each matched to its
            // tab.
            if (!list.isEmpty()) {
                // Each restored fragment is placed by its class; a fragment of any other type is
                // skipped.
                for (Fragment item : list) {
                    if (item instanceof VenueFragment) {
                        mFragments[0] = item;
                        continue;
                    } else if (item instanceof CommunityFragment) {
                        mFragments[1] = item;
                        continue;
                    } else if (item instanceof DictionaryFragment) {
                        mFragments[2] = item;
                        continue;
                    } else if (item instanceof SportFragment) {
                        mFragments[3] = item;
                        continue;
                    } else if (item instanceof MeFragment) {
                        mFragments[4] = item;
                        continue;
                    }
                }
            }
            // All restored tabs are hidden in one transaction, so only the tab that
            // showFragment(2) then shows stays visible.
            for (Fragment item : mFragments) {
                if (null != item) {
                    trx.hide(item);
                }
            }
            trx.commit();
        }

        // Tabs that were not restored get new instances here; showFragment adds them to the
        // container only the first time each one is shown.
        if (null == mFragments[0]) {
            mFragments[0] = VenueFragment.newInstance();
        }
        if (null == mFragments[1]) {
            mFragments[1] = CommunityFragment.newInstance();
        }
        if (null == mFragments[2]) {
            DictionaryFragment fg = DictionaryFragment.newInstance();
            mFragments[2] = fg;
        }
        if (null == mFragments[3]) {
            mFragments[3] = SportFragment.newInstance();
        }
        if (null == mFragments[4]) {
            mFragments[4] = MeFragment.newInstance();
        }

        // Opens on the dictionary tab. mFragment is still null here, so this first call only adds
        // and shows that fragment.
        showFragment(2);
    }

    /**
     * Hides the current fragment and shows the one at position in a single transaction, adding it
     * to R.id.fl_fragment the first time. Fragments are hidden, not removed, so each keeps its
     * views and state between tab switches. A position at or beyond the array length only hides
     * the current fragment and leaves mFragment pointing at it.
     */
    private void showFragment(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trx = fm.beginTransaction();

        if (null != mFragment) {
            trx.hide(mFragment);
        }

        if (position < mFragments.length) {
            mFragment = mFragments[position];
            // isAdded keeps the same instance from being added twice, which FragmentManager
            // rejects with an exception.
            if (!mFragment.isAdded()) {
                trx.add(R.id.fl_fragment, mFragment);
            }
            trx.show(mFragment);
        }
        trx.commit();
    }

    /**
     * Offers an update. Confirming opens updateUrl in whatever app handles ACTION_VIEW for it.
     * Cancelling finishes this activity only when isForce is true; otherwise it just dismisses the
     * dialog.
     */
    private void showUpdateDialog(String updateUrl, boolean isForce) {
        DefaultAlertDialog dialog = new DefaultAlertDialog(this);
        dialog.setTitle("发现新版本");
        dialog.setCancelButton("取消", (dlg, which) -> {
            if (isForce) {
                finish();
            }
        });
        dialog.setConfirmButton("去更新", (dlg, which) -> {
            Uri uri = Uri.parse(updateUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this link.
            }
        });
        dialog.showDialog();
    }

    /**
     * Tests a scanned string against each known format in a fixed order, and the first match wins.
     * The order is team and date sport sign-ins, then sport share links that open the matching
     * detail screen, then course and ticket codes, and last ScanInfo parsing. A parsed ScanInfo of
     * type 3, 4 or 5 becomes a sign-in and type 2 opens a door. Any other type shows the raw text
     * in a toast, and a code that cannot be parsed shows an error toast.
     */
    private void doCheckQrCode(String qrCode) {
        if (SportSignType.isTeamSportSign(qrCode)) {
            doSignTeamSport(qrCode);
        } else if (SportSignType.isDateSportSign(qrCode)) {
            doSignDateSport(qrCode);
        } else if (SportSignType.isDateSportShare(qrCode)) {
            String id = SportSignType.dateSportId(qrCode);
            DateSportDetailActivity.show(this, id);
        } else if (SportSignType.isTeamSportShare(qrCode)) {
            String id = SportSignType.teamSportId(qrCode);
            TeamSportDetailActivity.show(this, id);
        } else if (CardSignType.isCourseSign(qrCode)) {
            doSignCourse(qrCode);
        } else if (CardSignType.isTicketSign(qrCode)) {
            doSignTicket(qrCode);
        } else {
            ScanInfo mInfo = ScanInfo.create(qrCode);
            if (null == mInfo) {
                ToastMaster.show("二维码错误");
                return;
            }
            int type = mInfo.getType();
            if (3 == type || 5 == type || 4 == type) {
                doScanSignin(mInfo);
            } else if (2 == type) {
                doScanOpenDoor(mInfo);
            } else {
                ToastMaster.show(qrCode);
            }
        }
    }

    /**
     * Posts a sign-in for the scanned id with the session token and user id. The request runs on
     * the io scheduler and the reply is handled on the main thread. There the server message, or
     * the error, is shown in a toast, and progress is hidden on both paths.
     */
    private void doScanSignin(ScanInfo mInfo) {
        showProgress("提交中...");
        String accessToken = this.getAccessToken();
        String userId = this.getLocalUserId();
        String signId = mInfo.getId();
        ServiceClient.getService().doScanSignin(accessToken, userId, signId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show(result.getMessage());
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

    /**
     * Same flow as doScanSignin, but it sends the raw scanned text as the team sport sign-in code
     * and needs no user id.
     */
    private void doSignTeamSport(String qrCode) {
        showProgress("正在签到团活动...");
        String accessToken = this.getAccessToken();
        ServiceClient.getService().signInTeamSport(accessToken, qrCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show(result.getMessage());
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

    /**
     * Date sport version of doSignTeamSport, also sending the raw scanned text.
     */
    private void doSignDateSport(String qrCode) {
        showProgress("正在签到约运动...");
        String accessToken = this.getAccessToken();
        ServiceClient.getService().signInDateSport(accessToken, qrCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show(result.getMessage());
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

    /**
     * Signs in to a course through the trainerSign endpoint with the raw scanned text.
     */
    private void doSignCourse(String qrCode) {
        showProgress("正在签到课程...");
        String accessToken = this.getAccessToken();
        ServiceClient.getService().trainerSign(accessToken, qrCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show(result.getMessage());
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

    /**
     * Writes off a ticket through ticketWriteOff with the raw scanned text and shows the server's
     * reply in a toast.
     */
    private void doSignTicket(String qrCode) {
        showProgress("正在核销次卡...");
        String accessToken = getAccessToken();
        ServiceClient.getService().ticketWriteOff(accessToken, qrCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show(result.getMessage());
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

    /**
     * Opens a door using the scan's id and device id plus the user's token and id. Unlike the
     * other handlers, it skips the toast when the server message is empty.
     */
    private void doScanOpenDoor(ScanInfo mInfo) {
        showProgress("开门中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        String openId = mInfo.getId();
        String deviceId = mInfo.getDeviceId();
        ServiceClient.getService().doOpenDoor(accessToken, userId, openId, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        String msg = result.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastMaster.show(msg);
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

    /**
     * Cached agreement content: once it is loaded, getUserRule opens it at once without another
     * request.
     */
    private ContentDataInfo mContentData;

    private void getUserRule() {
        if (null != mContentData) {
            WebActivity.show(this, "服务协议", mContentData.getContent());
            return;
        }

        showProgress("加载中...");
        ServiceClient.getService().getContentData("RULE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ContentDataInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ContentDataInfo> result) {
                        mContentData = result.getResult();
                        if (null != mContentData) {
                            String content = mContentData.getContent();
                            WebActivity.show(MainActivity.this, "服务协议", content);
                        } else {
                            // A null result is reported through this observer's own onError, which
                            // shows the text in a toast.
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

    // Check app version
    private void getVersionInfo() {
        // Sends the installed version code as a string. Only a result whose hasUpdate is "1" shows
        // the dialog, and a forceUpdate of "1" makes cancelling close the activity. There is no
        // onError override, so a failed check gets only MyObserver's default handling.
        String accessToken = getAccessToken();
        String versionCode = String.valueOf(VersionUtils.getVersionCode(this));
        ServiceClient.getService().getVersionInfo(accessToken, versionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<VersionInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<VersionInfo> result) {
                        VersionInfo info = result.getResult();
                        if (null != info) {
                            if ("1".equals(info.getHasUpdate())) {
                                String updateUrl = info.getUpdateUrl();
                                boolean isForce = "1".equals(info.getForceUpdate());
                                showUpdateDialog(updateUrl, isForce);
                            }
                        }
                    }
                });
    }

    /**
     * Handles LogoutEvent from the event bus and does nothing if this activity is already closing.
     * When a user is logged in, it clears the stored user rows, drops the push alias and the
     * cached cards, opens the login screen and finishes. When no user is logged in, nothing
     * happens.
     */
    @Subscribe
    public void doLogout(LogoutEvent logoutEvent) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        boolean logined = isLogin();
        if (logined) {
            UserInfoDBHelper helper = new UserInfoDBHelper();
            helper.deleteAll();
            helper.closeDB();

            JPushInterface.deleteAlias(getApplicationContext(), 1);
            APP.getInstance().setMyCard(null);

            LoginActivity.show(MainActivity.this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus after super, so the bus keeps no reference to the
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled or failed results fall through the switch and are
        // ignored.
        switch (resultCode) {
            case RESULT_OK:
                if (REQUEST_CODE_SCAN == requestCode && null != data) {
                    String qrCode = data.getStringExtra("SCAN_RESULT");
                    doCheckQrCode(qrCode);
                }
                break;
        }
    }

    /**
     * Stores the logged-in user's cards on the application object. With no login, no request is
     * sent and the stored value stays as it was. A failed request changes nothing.
     */
    private void getCardList() {
        if (isLogin()) {
            String accessToken = getAccessToken();
            String userId = getLocalUserId();
            ServiceClient.getService().getMyCardList(accessToken, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<List<OrderCardInfo>>>() {
                        @Override
                        public void onSuccess(ServiceResult<List<OrderCardInfo>> result) {
                            List<OrderCardInfo> list = result.getResult();
                            APP.getInstance().setMyCard(list);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
        }
    }

    private long mExitTime;// 上次点击返回键的时刻

    // 监听键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 判断用户是否点击了"返回键",
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 与上次点击返回键时刻作差
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                // 大于2000ms则认为是误操作，使用Toast进行提示
                Toast.makeText(this, "再按一次退出运动词", Toast.LENGTH_SHORT).show();
                // 并记录下本次点击"返回键"的时刻，以便下次进行判断
                mExitTime = System.currentTimeMillis();
            } else {
                // 小于2000ms则认为是用户确实希望退出程序，关闭当前页面
                finish();
            }
            // Returning true consumes the key, which stops the default back handling; the first
            // press only shows the toast.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
