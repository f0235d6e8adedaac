/*
 * Shows the detail page for one sports base. The base id arrives as an intent extra set by show,
 * initData reads it into mBaseId, and initView binds the views and then calls getBaseDetail. That
 * request runs on the IO scheduler and delivers on the main thread, where onSuccess stores the
 * StoreInfo in mBaseInfo, fills the text views, loads the cover and a static map image, and only
 * then attaches the navigation click listener. Tapping navigation opens MapSelectDialog, and the
 * choice launches one of three external map apps with a route URI built from mBaseInfo's name and
 * coordinates.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.AppManager;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.MapSelectDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.imageloader.ImageLoaderWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BaseIntroductionActivity extends BaseActivity {

    /**
     * Intent extra key shared by show, which writes it, and initData, which reads it; if the two
     * used different keys, mBaseId would arrive null.
     */
    private static final String KEY_BASE_ID = "key_base_id";

    private String      mBaseId;
    /**
     * Null until getBaseDetail succeeds; the three map launchers dereference it, which is why the
     * navigation listener is attached only after it is set.
     */
    private StoreInfo   mBaseInfo;

    private ImageView   ivCover;
    private ImageView   ivMap;
    private TextView    tvName;
    private TextView    tvNavigation;
    private TextView    tvAddress;
    private TextView    tvIntroduction;
    private TextView    tvFacility;
    private TextView    tvDatetime;

    /**
     * One listener serves the toolbar back button and the navigation text; any other id falls to
     * default and does nothing.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override public void onClick(View view) {
            int viewId = view.getId();

            switch (viewId) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.tv_navigation:
                    showMapDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Entry point for other screens; the base id travels only through the intent extra, and this
     * activity loads nothing without it.
     */
    public static void show(Activity activity, String baseId) {
        Intent intent = new Intent();
        intent.setClass(activity, BaseIntroductionActivity.class);
        intent.putExtra(KEY_BASE_ID, baseId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base_introduction;
    }

    @Override
    protected void initData() {
        super.initData();
        // getStringExtra yields null when the extra is missing, and that null is passed straight
        // on to getBaseDetail.
        mBaseId = getIntent().getStringExtra(KEY_BASE_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);

        initToolbar();

        ivCover          = findViewById(R.id.iv_cover);
        tvName           = findViewById(R.id.tv_name);
        tvNavigation     = findViewById(R.id.tv_navigation);
        tvAddress        = findViewById(R.id.tv_address);
        tvDatetime       = findViewById(R.id.tv_datetime);
        tvFacility       = findViewById(R.id.tv_facility);
        ivMap            = findViewById(R.id.iv_map);
        tvIntroduction   = findViewById(R.id.tv_introduction);

        // Called last, after every view is bound, because onSuccess writes into these fields; it
        // also needs mBaseId to have been read by initData.
        getBaseDetail();
    }

    private void initToolbar() {
        View        backView    = findViewById(R.id.iv_toolbar_back);

        backView.setOnClickListener(mClick);

        // The cast relies on iv_toolbar_back being an ImageView in the layout; any other view type
        // would throw ClassCastException here.
        setStatusBarMargin((ImageView) backView);
    }

    /**
     * Each call builds a fresh dialog, and its listener routes the tapped view id to one of the
     * map launchers.
     */
    private void showMapDialog() {
        MapSelectDialog     dialog = new MapSelectDialog(this);

        dialog.setClick(view -> {
            switch (view.getId()) {
                case R.id.tv_ali_map:
                    toAliMap();
                    break;

                case R.id.tv_bd_map:
                    toBdMap();
                    break;

                case R.id.tv_google_map:
                    toGoogleMap();
                    break;
                default:
                    break;
            }

            // Dismissed after every tap, including ids the switch ignores, so the dialog never
            // stays open after a choice.
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * AMap launch path: first checks that the package is installed, then that an activity in it
     * resolves the amapuri route intent; either failure shows the same install-prompt toast.
     */
    private void toAliMap() {
        if (AppManager.checkApkExist(this, "com.autonavi.minimap")) {
            String      data = "amapuri://route/plan/?sid=BGVIS1&sname=&slon=&slat=&did=BGVIS2&dname=%s&dlon=%s&dlat=%s&dev=0&t=0";

            // Destination filled as name, longitude, latitude in that order; e.g. lng 118.78 and
            // lat 32.04 give dlon=118.78&dlat=32.04, while the start fields stay empty.
            data = String.format(
                data,
                mBaseInfo.getName(),
                String.valueOf(mBaseInfo.getLng()),
                String.valueOf(mBaseInfo.getLat())
            );

            Uri     uri = Uri.parse(data);

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setPackage("com.autonavi.minimap");
            intent.setData(uri);

            // Guards against an installed version that has no handler for this URI; startActivity
            // without a resolving activity would throw ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastMaster.show("请安装最新版高德地图");
            }
        } else {
            ToastMaster.show("请安装最新版高德地图");
        }
    }

    /**
     * Same two-step check as toAliMap, for Baidu Maps, with errorMsg shared by both failure
     * branches.
     */
    private void toBdMap() {
        String      errorMsg = "请安装最新版百度地图";

        if (AppManager.checkApkExist(this, "com.baidu.BaiduMap")) {
            String      name = mBaseInfo.getName();
            String      lng  = String.valueOf(mBaseInfo.getLng());
            // Here latlng takes latitude first, so the arguments are name, lat, lng; with lat
            // 32.04 and lng 118.78 the segment reads latlng:32.04,118.78.
            String      data =
                String.format(
                    "baidumap://map/direction?destination=name:%s|latlng:%s,%s&coord_type=gcj02&mode=driving&src=com.elbevan.app",
                    name,
                    String.valueOf(mBaseInfo.getLat()),
                    lng
                );
            Uri     uri = Uri.parse(data);

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setPackage("com.baidu.BaiduMap");
            intent.setData(uri);

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastMaster.show(errorMsg);
            }
        } else {
            ToastMaster.show(errorMsg);
        }
    }

    /**
     * Google Maps variant; only the coordinates go into the URI, and the base name is not sent.
     */
    private void toGoogleMap() {
        String      errorMsg = "请安装最新版谷歌地图";

        if (AppManager.checkApkExist(this, "com.google.android.apps.maps")) {
            String      lng  = String.valueOf(mBaseInfo.getLng());
            // q is latitude then longitude, e.g. q=32.04,118.78 for lat 32.04 and lng 118.78.
            String      data =
                String.format(
                    "google.navigation:q=%s,%s&mode=d",
                    String.valueOf(mBaseInfo.getLat()),
                    lng
                );
            Uri     uri = Uri.parse(data);

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setPackage("com.google.android.apps.maps");
            intent.setData(uri);

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastMaster.show(errorMsg);
            }
        } else {
            ToastMaster.show(errorMsg);
        }
    }

    /**
     * Loads the base by mBaseId with the user's access token; the progress shown here is hidden in
     * onSuccess only for a non-null result, and otherwise through onError.
     */
    private void getBaseDetail() {
        showProgress("加载中...");

        String      accessToken = getAccessToken();

        // Network call runs on Schedulers.io, and the callbacks run on the main thread, so the
        // view updates in onSuccess happen on the UI thread.
        ServiceClient.getService()
            .getBaseDetail(accessToken, mBaseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MyObserver<ServiceResult<StoreInfo>>() {

                @Override
                public void onSuccess(ServiceResult<StoreInfo> result) {
                    StoreInfo   baseInfo = result.getResult();

                    // A successful response with no result is treated as an error, so the progress
                    // is still hidden and a toast is shown.
                    if (baseInfo != null) {
                        mBaseInfo = baseInfo;

                        String      coverImageUrl = mBaseInfo.getImage();
                        String      baseName      = mBaseInfo.getName();
                        String      address       = mBaseInfo.getAddress();
                        // Coordinates are read once as doubles and reused in the static map URL,
                        // where both location and markers take lng then lat; %s formats each with
                        // Double.toString, so 118.78 stays "118.78".
                        double      lng = mBaseInfo.getLng(),
                                    lat = mBaseInfo.getLat();
                        //  AMap static map image centred on the base with a marker
                        String      mapUrl        = String.format(
                            "http://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=16&size=477*300&scale=1&markers=mid,0xFF4F4F,:%s,%s&key=YOUR_AMAP_KEY",
                            lng,
                            lat,
                            lng,
                            lat
                        );
                        String      introduction  = mBaseInfo.getDescription();
                        String      facility      = mBaseInfo.getShopDevice();
                        String      datetime      = mBaseInfo.getDatetimeText();

                        ImageLoaderWrapper  imageLoader = ImageLoaderFactory.getLoader();

                        // The cover and the map image are loaded by separate getLoader calls, each
                        // with this activity as context.
                        imageLoader.loadImage(BaseIntroductionActivity.this, ivCover, coverImageUrl);
                        ImageLoaderFactory.getLoader().loadImage(BaseIntroductionActivity.this, ivMap, mapUrl);

                        tvName.setText(baseName);
                        tvAddress.setText(address);
                        tvIntroduction.setText(introduction);
                        tvFacility.setText(facility);
                        tvDatetime.setText(datetime);

                        // Attached only here, so navigation cannot be tapped before mBaseInfo
                        // exists, and the map launchers never see a null mBaseInfo.
                        tvNavigation.setOnClickListener(mClick);

                        hideProgress();
                    } else {
                        // Routes the null case through the same onError below, which toasts the
                        // message and hides the progress.
                        onError("StoreInfo is null");
                    }
                }

                @Override
                public void onError(String message) {
                    // MyObserver's own onError runs first, then the message is toasted and the
                    // progress hidden.
                    super.onError(message);
                    ToastMaster.show(message);
                    hideProgress();
                }
            });
    }
}
