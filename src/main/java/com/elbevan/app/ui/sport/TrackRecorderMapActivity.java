/*
 * Displays a recording in progress on a map, with elapsed time, distance, speed and GPS signal. It
 * starts the recorder service, binds to it while resumed and unbinds on pause. Once bound,
 * startLoop syncs the counters from the binder and schedules a one-second tick that is posted to
 * the main thread. Each tick refreshes the time; when the counter is a multiple of 5 it also
 * refreshes the binder values, and at a multiple of 10 it redraws the track. The track is read
 * from the local database, smoothed and drawn as a polyline with a marker at its latest point.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.db.TrackRecorderDBHelper;
import com.elbevan.app.model.TrackRecorderInfo;
import com.elbevan.app.service.TrackRecorderService;
import com.elbevan.app.service.binder.TrackRecorderBinder;
import com.elbevan.app.utils.PathSmoothTool;
import com.elbevan.app.utils.ThreadPoolUtils;
import com.elbevan.app.utils.TrackRecorderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>轨迹记录地图界面</p>
 */
public class TrackRecorderMapActivity extends BaseActivity {

    private MapView mMapView;
    private AMap mAMap;
    private TextView tvGps;
    private TextView tvTime;
    private TextView tvSpeed;
    private TextView tvDistance;

    private TrackRecorderDBHelper mDBHelper;
    /**
     * The refresh executor runs on background threads, so every view update it triggers is posted
     * through this main-thread handler.
     */
    private Handler mMainHandler;
    /**
     * Created anew on each connection in startLoop and shut down in onPause.
     */
    private ScheduledExecutorService mRefreshThread;

    private Intent mServiceIntent;
    private TrackRecorderBinder mBinder;
    /**
     * When true, every tick is skipped, so time, values and track stay frozen; in this class it is
     * only set from the launch intent.
     */
    private boolean mIsPause = false;
    private boolean mIsConnect = false;
    /**
     * Records whether bindService succeeded, so unbindService is only called for a live binding;
     * unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private boolean mIsBind = false;

    private BitmapDescriptor mCurrentIcon;

    /**
     * Elapsed seconds, used as the tick counter. The intent value is replaced by the binder's time
     * in startLoop and reset to 0 in onPause.
     */
    private int mTotalTime;
    private static final String KEY_TOTAL_TIME = "key_total_time";
    private static final String KEY_IS_PAUSE = "key_is_pause";

    /**
     * isPause decides whether the display ticks at all; totalTime is only an initial value that
     * the binder's time overrides once connected.
     */
    public static void show(Activity activity, int totalTime, boolean isPause) {
        Intent intent = new Intent();
        intent.setClass(activity, TrackRecorderMapActivity.class);
        intent.putExtra(KEY_TOTAL_TIME, totalTime);
        intent.putExtra(KEY_IS_PAUSE, isPause);
        activity.startActivity(intent);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_track_recorder_map;
    }

    @Override
    protected void initData() {
        super.initData();

        mTotalTime = getIntent().getIntExtra(KEY_TOTAL_TIME, 0);
        mIsPause = getIntent().getBooleanExtra(KEY_IS_PAUSE, false);
        mServiceIntent = new Intent(this, TrackRecorderService.class);
        mMainHandler = new Handler(getMainLooper());
        mDBHelper = new TrackRecorderDBHelper();

        // Decoded once and reused for every current-position marker that drawTrack adds.
        mCurrentIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_position_current));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        mMapView = findViewById(R.id.mapView);
        tvGps = findViewById(R.id.tv_gps);
        tvTime = findViewById(R.id.tv_time);
        tvSpeed = findViewById(R.id.tv_speed);
        tvDistance = findViewById(R.id.tv_distance);

        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        if (mAMap != null) {
            mAMap.setMyLocationEnabled(false);
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
        }

        // Starting the service, not only binding to it, keeps it alive after this activity unbinds
        // in onPause. Android O and later require startForegroundService for a service meant to
        // run in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mServiceIntent);
        } else {
            startService(mServiceIntent);
        }

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        setStatusBarMargin(ivBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Closes the database helper that drawTrack reads from.
        mDBHelper.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Binding happens on every resume; the matching unbind is in onPause.
        bindRecordService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Stops the tick executor and drops any ticks already posted, so no time update or redraw
        // runs between unbinding here and the next connection.
        ThreadPoolUtils.getInstache().setShutDown(mRefreshThread, 0);
        mMainHandler.removeCallbacksAndMessages(null);
        unBindRecordService();
        // The next connection restores the counter from the binder in startLoop.
        mTotalTime = 0;
    }

    private final View.OnClickListener mClick = v -> {
        if (v.getId() == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    };

    private void bindRecordService() {
        if (!mIsBind) {
            // bindService returns false if binding failed; the flag then stays false and the next
            // resume tries again.
            mIsBind = bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    private void unBindRecordService() {
        if (mIsBind) {
            unbindService(mConnection);
            mBinder = null;
            mIsConnect = false;
            mIsBind = false;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a TrackRecorderBinder starts the loop; any other binder leaves the screen
            // without updates.
            if (service instanceof TrackRecorderBinder) {
                mIsConnect = true;
                mBinder = (TrackRecorderBinder) service;

                startLoop();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBinder is kept here; only unBindRecordService clears it.
            mIsConnect = false;
        }
    };

    private void startLoop() {
        // Runs on the main thread with mBinder set. It writes views and calls drawTrack directly,
        // so the screen is filled before the first tick.
        mTotalTime = mBinder.syncTime();
        tvDistance.setText(TrackRecorderUtils.getDistanceText(mBinder.syncDistance()));
        tvSpeed.setText(TrackRecorderUtils.getSpeedText(mBinder.syncSpeed()));
        drawTrack();

        mRefreshThread = Executors.newScheduledThreadPool(2);
        // Fixed rate of 1000 ms after a 100 ms delay. Example: if syncTime returns 23, ticks 23
        // and 24 update the time only, 25 also refreshes distance, speed and GPS, and 30 does that
        // and redraws the track.
        mRefreshThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!mIsPause) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTotalTime % 5 == 0) {//5s更新一次距离/速度/信号
                                if (mBinder != null) {
                                    float distance = mBinder.syncDistance();
                                    float speed = mBinder.syncSpeed();
                                    int gpsCount = mBinder.syncGps();

                                    tvDistance.setText(TrackRecorderUtils.getDistanceText(distance));
                                    tvSpeed.setText(TrackRecorderUtils.getSpeedText(speed));
                                    tvGps.setText(TrackRecorderUtils.getGpsText(gpsCount));
                                    tvTime.setText(TrackRecorderUtils.getTimeText(mTotalTime));
                                }

                            }

                            tvTime.setText(TrackRecorderUtils.getTimeText(mTotalTime));

                            if (mTotalTime % 10 == 0) {//10s更新一次轨迹
                                drawTrack();
                            }

                            // Incremented after the checks, so each tick displays and tests the
                            // count reached before it.
                            mTotalTime++;
                        }
                    });
                }
            }
        }, 100, 1000, TimeUnit.MILLISECONDS);
    }

    private void drawTrack() {
        // Runs on the main thread and reads every stored point on each call; when the smoothed
        // path is empty, the map keeps its previous drawing.
        List<TrackRecorderInfo> queryList = mDBHelper.queryAll();

        PathSmoothTool mSmoothTool = new PathSmoothTool();
        mSmoothTool.setIntensity(5);

        List<LatLng> originList = new ArrayList<>();
        for (TrackRecorderInfo info : queryList) {
            originList.add(new LatLng(info.getLatitude(), info.getLongitude()));
        }

        List<LatLng> pathOptimized = mSmoothTool.pathOptimize(originList);

        if (mAMap != null && !pathOptimized.isEmpty()) {
            // clear removes the previous polyline and marker, so each redraw replaces the track
            // rather than stacking copies.
            mAMap.clear();
            mAMap.addPolyline(new PolylineOptions()
                    .addAll(pathOptimized)
                    .width(20)
                    .color(Color.argb(255, 235, 71, 70)));

            // The last smoothed point is treated as the current position; the marker goes there
            // and the camera jumps to it at zoom 20.
            LatLng latLng = pathOptimized.get(pathOptimized.size() - 1);
            mAMap.addMarker(new MarkerOptions().position(latLng).icon(mCurrentIcon).setFlat(true));
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
        }
    }
}
