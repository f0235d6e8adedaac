/*
 * Shows the summary screen after a recorded workout. It reads every stored track point, takes the
 * totals from the last row, and writes the same text into two view sets: the main card and a share
 * card. The points are smoothed and drawn on a gesture-locked map as a polyline with start and end
 * markers, and the camera is fitted to their bounds. Opening the share dialog moves the map
 * centre, swaps in the share card and asks for a map snapshot after 100 ms. Sharing then captures
 * clContainer as a bitmap, and dismissing the dialog swaps the main card back.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.db.TrackRecorderDBHelper;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.TrackRecorderInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.PathSmoothTool;
import com.elbevan.app.utils.QrCodeHelper;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.utils.TrackRecorderUtils;
import com.elbevan.app.utils.ViewScreenshotUtils;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.wxapi.WXApiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动完成
 */
public class TrackRecorderCompleteActivity extends BaseActivity implements AMap.OnMapScreenShotListener {

    /**
     * Intent extra that carries the sport type from show() to initData().
     */
    private static final String KEY_SPORT_TYPE = "key_sport_type";

    private TextView tvStretch, tvShare;
    private ImageView ivMap, ivQrCode;
    private CircleImageView ivAvatar, ivShareAvatar;
    private TextView tvName, tvDatetime, tvDistance, tvSpeed, tvTime, tvKcal;
    private TextView tvShareName, tvShareDatetime, tvShareDistance, tvShareSpeed, tvShareTime, tvShareKcal;
    private TextView tvRunType;
    private ConstraintLayout clTrack, clTrackShare, clContainer;

    /**
     * Read from the launching intent, so it is null if the activity was started without the extra.
     */
    private String mSportType;
    private MapView mMapView;
    /**
     * Stays null if mMapView.getMap() returned null, in which case initView skips the map settings
     * and drawTrack draws nothing.
     */
    AMap mAMap;

    private TrackRecorderDBHelper mDBHelper;
    /**
     * Last row returned by the query, whose totals fill both cards.
     */
    private TrackRecorderInfo mRecord;

    /**
     * Decoded once in initData and reused for the start and end markers in drawTrack.
     */
    private BitmapDescriptor mStartIcon, mEndIcon;

    public static void show(Activity activity, String sportType) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SPORT_TYPE, sportType);
        intent.setClass(activity, TrackRecorderCompleteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_track_recorder_complete;
    }

    @Override
    protected void initData() {
        super.initData();

        mSportType = getIntent().getStringExtra(KEY_SPORT_TYPE);
        mDBHelper = new TrackRecorderDBHelper();

        mStartIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_sport_point_start));
        mEndIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_sport_point_end));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        clContainer = (ConstraintLayout) findViewById(R.id.cl_container);
        mMapView = (MapView) findViewById(R.id.mapView);
        clTrack = (ConstraintLayout) findViewById(R.id.cl_track);
        tvStretch = (TextView) findViewById(R.id.tv_stretch);

        ivAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDatetime = (TextView) findViewById(R.id.tv_datetime);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvKcal = (TextView) findViewById(R.id.tv_kcal);
        tvShare = (TextView) findViewById(R.id.tv_share);

        clTrackShare = (ConstraintLayout) findViewById(R.id.cl_track_share);
        ivShareAvatar = (CircleImageView) findViewById(R.id.iv_share_avatar);
        tvShareName = (TextView) findViewById(R.id.tv_share_name);
        tvShareDatetime = (TextView) findViewById(R.id.tv_share_datetime);
        tvShareDistance = (TextView) findViewById(R.id.tv_share_distance);
        tvShareSpeed = (TextView) findViewById(R.id.tv_share_speed);
        tvShareTime = (TextView) findViewById(R.id.tv_share_time);
        tvShareKcal = (TextView) findViewById(R.id.tv_share_kcal);
        tvRunType = (TextView) findViewById(R.id.tv_run_type);
        ivQrCode = (ImageView) findViewById(R.id.iv_qrCode);
        ivMap = (ImageView) findViewById(R.id.iv_map);

        // The MapView needs onCreate with the saved state before getMap; onResume, onPause and
        // onDestroy below pass on the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        // With every gesture and control turned off, the map acts as a static picture of the
        // route.
        if (mAMap != null) {
            mAMap.setMyLocationEnabled(false);
            // 获取 UI 设置类
            UiSettings mUiSettings = mAMap.getUiSettings();
            // 是否禁用任何手势
            mUiSettings.setAllGesturesEnabled(false);
            // 是否显示缩放按钮
            mUiSettings.setZoomControlsEnabled(false);
            // 是否显示指南针
            mUiSettings.setCompassEnabled(false);
            // 是否显示比例尺
            mUiSettings.setScaleControlsEnabled(false);
        }

        tvStretch.setOnClickListener(mClick);
        tvShare.setOnClickListener(mClick);

        // initRecordData runs last because it writes into the views found above and draws on
        // mAMap, which must already be set up.
        initUserData();
        initSportType();
        initQrCode();
        initRecordData();
    }

    private void initToolbar() {
        ConstraintLayout clToolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);
        tvTitle.setText("运动完成");

        setStatusBarMargin(clToolbar);
    }

    private void initUserData() {
        // When there is no local user, the avatar and name views keep their layout defaults on
        // both cards.
        UserInfo userInfo = getLocalUserInfo();
        if (userInfo != null) {
            String avatar = userInfo.getAvatar();
            String name = userInfo.getAutoName();

            ImageLoaderFactory.getLoader().loadImage(this, ivAvatar, avatar);
            tvName.setText(name);

            ImageLoaderFactory.getLoader().loadImage(this, ivShareAvatar, avatar);
            tvShareName.setText(name);
        }
    }

    private void initSportType() {
        // Status 1, 2 and 3 choose the run, walk and ride icons; any other value sets the name but
        // leaves the drawable unchanged.
        int type = SportTypeBean.getSportTypeStatus(mSportType);
        String typeText = SportTypeBean.getSportTypeName(mSportType);
        if (type == 1) {
            tvRunType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sport_run_gray_20), null, null, null);
        } else if (type == 2) {
            tvRunType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sport_walk_gray_20), null, null, null);
        } else if (type == 3) {
            tvRunType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sport_ride_gray_20), null, null, null);
        }
        tvRunType.setText(typeText);
    }

    private void initQrCode() {
        if (ivQrCode != null) {
            // Builds a 500 by 500 QR bitmap for the fixed share page, and skips this when the
            // layout has no iv_qrCode view.
            QrCodeHelper qrCodeHelper = new QrCodeHelper.Builder()
                    .text("http://share.example:8888/app/index.html")
                    .size(500, 500)
                    .bulid();
            Bitmap bitmap = qrCodeHelper.createQrCodeBitmap();
            ivQrCode.setImageBitmap(bitmap);
        }
    }

    private void initRecordData() {
        // The whole list is used as the route, and its last row is read as the holder of the
        // totals for distance, time, calories and start time.
        List<TrackRecorderInfo> list = mDBHelper.queryAll();
        if (list == null || list.isEmpty()) {
            ToastMaster.show("数据已丢失");
            return;
        }

        ToastMaster.show("数据点：" + list.size());

        TrackRecorderInfo info = list.get(list.size() - 1);
        float totalDistance = info.getTotalDistance();
        int totalTime = info.getTotalTime();
        // Pace is derived from the total time and distance (see getSpeed); zero distance gives 0.
        float speed = getSpeed(totalTime, totalDistance);
        float totalKcal = info.getTotalKcal();
        final long startTime = info.getStartTime();

        this.mRecord = info;

        // The share card receives exactly the same strings, so a screenshot of it matches what the
        // user saw.
        tvDatetime.setText(DateTimeUtils.getCnNotYearDateEnShortTime(startTime));
        tvTime.setText(TrackRecorderUtils.getTimeText(totalTime));
        tvDistance.setText(TrackRecorderUtils.getDistanceText(totalDistance));
        tvSpeed.setText(TrackRecorderUtils.getSpeedText(speed));
        tvKcal.setText(TrackRecorderUtils.getKcalText(totalKcal));

        tvShareDatetime.setText(DateTimeUtils.getCnNotYearDateEnShortTime(startTime));
        tvShareTime.setText(TrackRecorderUtils.getTimeText(totalTime));
        tvShareDistance.setText(TrackRecorderUtils.getDistanceText(totalDistance));
        tvShareSpeed.setText(TrackRecorderUtils.getSpeedText(speed));
        tvShareKcal.setText(TrackRecorderUtils.getKcalText(totalKcal));

        // The route is drawn only when records exist, because the empty case returns above.
        drawTrack(list);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_stretch:
                    ToastMaster.show("跑后拉伸");
                    break;
                case R.id.tv_share:
                    showSharePopupWindow();
                    break;
            }
        }
    };

    // 处理采集到的轨迹
    private void drawTrack(List<TrackRecorderInfo> list) {
        final PathSmoothTool pathSmoothTool = new PathSmoothTool();
        pathSmoothTool.setIntensity(5);

        List<LatLng> tracePoints = new ArrayList<>();
        for (TrackRecorderInfo info : list) {
            tracePoints.add(new LatLng(info.getLatitude(), info.getLongitude()));
        }
        // 轨迹纠偏
        List<LatLng> points = pathSmoothTool.pathOptimize(tracePoints);

        if (mAMap != null) {
            // Returning here prevents get(0) and a bounds build on an empty list; the map is then
            // left without a track.
            if (points.isEmpty()) return;

            LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
            int size = points.size();
            for (int i = 0; i < size; i++) {
                latLngBounds.include(points.get(i));
            }

            // Removes earlier overlays, so drawing again does not stack polylines or markers.
            mAMap.clear();

            final PolylineOptions options = new PolylineOptions();
            options.addAll(points);

            options.width(20);// 线宽
            options.color(Color.argb(0xFF, 0xEB, 0x47, 0x46));
            mAMap.addPolyline(options);

            final LatLng start = points.get(0);
            final LatLng end = points.get(points.size() - 1);
            // Insets are converted from dp to pixels: 96 at the top, 240 at the bottom and 24 on
            // each side.
            final int topPadding = DisplayUtils.dip2px(96);
            final int bottomPadding = DisplayUtils.dip2px(240);
            final int padding = DisplayUtils.dip2px(24);
            mAMap.addMarker(
                    new MarkerOptions()
                            .position(start)
                            .icon(mStartIcon)
                            .setFlat(true));

            mAMap.addMarker(
                    new MarkerOptions()
                            .position(end)
                            .icon(mEndIcon)
                            .setFlat(true));

            // The camera is fitted so that every smoothed point fits inside the map area minus the
            // insets: 24 dp left and right, 96 dp top and 240 dp bottom.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(
                    latLngBounds.build(), padding, padding, topPadding, bottomPadding));
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        ivMap.setImageBitmap(bitmap);
    }

    private void showSharePopupWindow() {
        // The listeners are attached before show(), so the show listener fires for this dialog.
        WechatShareDialog dialog = new WechatShareDialog(this);
        // dialog设置监听器
        View.OnClickListener dialogClick = view -> {
            switch (view.getId()) {
                case R.id.tv_wechat:
                    // clContainer is captured at click time, after the show listener has already
                    // swapped in the share card.
                    WXApiHelper.get().doShareImgToWeChat(ViewScreenshotUtils.loadBitmapFromViewBySystem(clContainer), this);
                    break;
                case R.id.tv_timeline:
                    WXApiHelper.get().doShareImgToTimeline(ViewScreenshotUtils.loadBitmapFromViewBySystem(clContainer), this);
                    break;
            }
            // Dismissing after either choice runs the dismiss listener, which restores the main
            // card and the map centre.
            dialog.dismiss();
        };
        // 设置dialog消失监听器
        dialog.setOnDismissListener(dialogInterface -> {
            // Puts the map centre back at the middle of the screen.
            mAMap.setPointToCenter(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2);
            clTrack.setVisibility(View.VISIBLE);
            clTrackShare.setVisibility(View.GONE);
        });
        // 设置dialog显示监听器
        dialog.setOnShowListener(dialogInterface -> {
            // The map centre is placed 100 dp below the middle of the screen, which moves the
            // route down while the share card is showing.
            mAMap.setPointToCenter(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2 + DisplayUtils.dip2px(100));
            clTrack.setVisibility(View.GONE);
            clTrackShare.setVisibility(View.VISIBLE);

            // The 100 ms delay gives the visibility swap and centre shift time to apply before the
            // snapshot is taken.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAMap.getMapScreenShot(TrackRecorderCompleteActivity.this);
                }
            },100);
        });
        // 给dialog设置监听器
        dialog.setClick(dialogClick);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // The database helper is closed after the map view has been destroyed.
        mDBHelper.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {}

    /**
     * 根据里程和时间计算配速
     */
    private float getSpeed(int time, float distance) {
        float speed = 0;
        if (distance == 0f) return speed;

        speed = (float) time / distance * 1000.0f;
        if (speed > 30 * 60) {
            speed = 0f;
        }
        return speed;
    }
}
