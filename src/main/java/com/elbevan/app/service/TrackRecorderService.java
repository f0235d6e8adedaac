/*
 * Runs a foreground service that records a workout track for bound clients, which drive it through
 * the binder and poll running totals with its sync methods. Starting a recording clears stored
 * points, shows the ongoing notification, requests a location fix every two seconds, takes a wake
 * lock and loops a sound. Each fix that arrives while not paused adds the leg distance, recomputes
 * pace and calories and saves a TrackRecorderInfo row. The binder and the location listener share
 * mIsPause, mDistance, mSpeed, mKcal and mGps, and finishing or destroying the service releases
 * the player, location updates and wake lock.
 */
package com.elbevan.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elbevan.app.R;
import com.elbevan.app.db.TrackRecorderDBHelper;
import com.elbevan.app.model.TrackRecorderInfo;
import com.elbevan.app.service.binder.TrackRecorderBinder;
import com.elbevan.app.utils.LocationHelper;

public class TrackRecorderService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String SPORT_TYPE = "SPORT_TYPE";
    private static final int NOTIFICATION_ID              = 100;
    private static final String CHANNEL_ID      = "track_recorder_channel_id";
    private static final String CHANNEL_NAME    = "track_recorder_channel_name";

    /**
     * Set once in onCreate, so elapsed time counts from service creation, not from startRecord,
     * and paused stretches are included.
     */
    private long mStartTime;
    private float mDistance;
    private float mSpeed;
    private float mKcal;

    private MediaPlayer mMediaPlayer;
    private LocationHelper mLocationHelper;
    private TrackRecorderDBHelper mDBHelper;

    /**
     * Starts true so fixes that arrive before startRecord are not stored.
     */
    private boolean mIsPause = true;
    private int mTotalTime;
    private String sportType;

    private Notification mNotification;
    private PowerManager.WakeLock wakeLock = null;
    private static final long TIME_PERIOD = 2000;
    /**
     * Last recorded position; it stays 0 until the first stored fix, which makes getDistance
     * return 0 for that first leg.
     */
    private double mLatitude;
    private double mLongitude;
    private int mGps;
    private PowerManager pm;

    @Override
    public void onCreate() {
        mDBHelper = new TrackRecorderDBHelper();
        mStartTime = System.currentTimeMillis();
        mLocationHelper = new LocationHelper(this)
                .setInterval(TIME_PERIOD)
                .setOnLocationListener(mLocation);
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPause = true;
        mLocationHelper.stopLocation();
        mDBHelper.closeDB();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        stopSelf(mStartId);
        stopForeground(true);
    }

    private int mStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so finishRecordNow and onDestroy can stop the service with the id of the latest
        // start request.
        mStartId = startId;
        String type = intent != null ? intent.getStringExtra(SPORT_TYPE) : null;
        // A missing or empty sport type (the map screen sends none) keeps the one already set, else
        // falls back to RUNNING, which caculateKar needs for its switch.
        if (!TextUtils.isEmpty(type)) {
            sportType = type;
        } else if (TextUtils.isEmpty(sportType)) {
            sportType = "RUNNING";
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Rebuilt on every start, pause and resume with the same NOTIFICATION_ID, so startForeground
     * replaces the shown text rather than adding a second notification.
     */
    private void setNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String text = mIsPause ? "已暂停记录运动数据运动词典" : "正在为你记录运动数据";
        Notification.Builder builder = new Notification.Builder(this);
        Intent nfIntent = new Intent();
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setContentTitle("运动词典")
                .setTicker("运动词典")
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH);

        // Notification channels exist only from API 26, and there a notification without a channel
        // is not shown.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID);
        }
        mNotification = builder.build();
        startForeground(NOTIFICATION_ID, mNotification);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    private TrackRecorderBinder mBinder = new TrackRecorderBinder() {

        @Override
        public void startRecord() {
            startRecordNow();
        }

        @Override
        public void finishRecord() {
            finishRecordNow();
        }

        @Override
        public void pauseRecord() {
            pauseRecordNow();
        }

        // Location updates kept running during the pause, so resuming only flips the flag; the
        // next fix then measures from the last point stored before the pause.
        @Override
        public void resumeRecord() {
            mIsPause = false;
            setNotification();
        }

        @Override
        public int syncTime() {
            return (int) getTotalTime();
        }

        @Override
        public float syncDistance() {
            return mDistance;
        }

        @Override
        public float syncSpeed() {
            return mSpeed;
        }

        @Override
        public float syncKcal() {
            return mKcal;
        }

        @Override
        public long getStartTime() {
            return mStartTime;
        }

        @Override
        public int syncGps() {
            return mGps;
        }
    };

    /**
     * 开始记录
     */
    private void startRecordNow() {
        mIsPause = false;
        // Must come before startLocate, which hands mNotification to LocationHelper.startLocation;
        // without it that value would still be null on the first start.
        setNotification();
        startLocate();
        // MediaPlayer.create returns null when the resource cannot be prepared, so playback is
        // guarded rather than assumed.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ll);
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.start(); //开始播放
        }
    }

    /**
     * 结束记录
     */
    private void finishRecordNow() {
        // Set first so any fix still delivered while updates shut down is not saved.
        mIsPause = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mLocationHelper.stopLocation();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        stopSelf(mStartId);
        stopForeground(true);
    }

    /**
     * 暂停记录
     */
    private void pauseRecordNow() {
        mIsPause = true;
        setNotification();
    }

    private void startLocate() {
        // Each start wipes previously stored points and zeroes time and distance; mSpeed and mKcal
        // are recomputed on the next fix.
        mDBHelper.deleteAll();

        mTotalTime = 0;
        mDistance = 0;
        mLocationHelper.startLocation(mNotification);
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The dim-screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when taken and keeps
        // it dimly lit until finishRecordNow or onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TrackRecorderService.class.getName());
        //保持屏幕微亮，获取时点亮屏幕
        wakeLock.acquire();
    }

    //计算距离
    private float getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // Any coordinate exactly 0 counts as "no position yet", so a leg from the unset start
        // point adds nothing instead of a jump from (0, 0).
        if ((longitude1 == 0.0) || (latitude1 == 0.0) || (longitude2 == 0.0) || (latitude2 == 0.0)) {
            return 0.0f;
        }
        LatLng latLng1 = new LatLng(latitude1, longitude1, true);
        LatLng latLng2 = new LatLng(latitude2, longitude2, true);
        // Straight-line distance in metres between the two points.
        float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
        return distance;
    }

    /**
     * 计算卡路里：卡路里 = 距离(米) * 运动类型系数
     */
    private void caculateKar() {
        // Unknown sport types keep the running factor; for example, 1000 m of RUNNING gives 1000 ×
        // 0.0728 = 72.8 kcal, and CYCLING gives 27.2.
        float param = 0.0728F;
        switch (sportType) {
            case "WALKING":
                param = 0.0638F;
                break;
            case "CYCLING":
                param = 0.0272F;
                break;
            case "RUNNING":
                param = 0.0728F;
                break;

        }
        mKcal = mDistance * param;
    }

    private final LocationHelper.OnLocationListener mLocation = new LocationHelper.OnLocationListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            // Updated even while paused, so clients polling syncGps still see the current signal
            // quality.
            mGps = location.getGpsAccuracyStatus();
            double longitude;
            double latitude;
            float distance;
            float mapSpeed;
            mapSpeed = location.getSpeed();
            long mTime = location.getTime();
            float bearing = location.getBearing();
            if (!mIsPause) {
                int gps = location.getGpsAccuracyStatus();
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                // Leg from the previous stored fix to this one; mDistance grows only while
                // recording.
                distance = getDistance(mLongitude, mLatitude, longitude, latitude);
                mDistance += distance;
                mSpeed = getSpeed(distance);
                caculateKar();
                getTotalTime();
                TrackRecorderInfo info = new TrackRecorderInfo();
                info.setStartTime(mStartTime);
                info.setTotalTime(mTotalTime);
                info.setTotalDistance(mDistance);
                info.setTotalKcal(mKcal);
                info.setLongitude(longitude);
                info.setLatitude(latitude);
                info.setSpeed(mSpeed);
                info.setBearing(bearing);
                info.setMapSpeed(mapSpeed);
                info.setTime(mTime);
                info.setGps(gps);


                Log.d("TrackRecorderInfo", "speed =" + location.getSpeed() + " lng=" + location.getLongitude() + " lag=" + location.getLatitude());
                Log.d("TrackRecorderInfo", "time=" + mTotalTime + "，speed=" + mSpeed + "，kcal=" + mKcal + "，totalDistance=" + mDistance);
                mDBHelper.save(info);
                // Saved only after the row is written, so the next fix measures its leg from this
                // point.
                mLongitude = longitude;
                mLatitude = latitude;
            }
            location.getTime();

        }

        @Override
        public void onError() {
            // A failed fix still refreshes mTotalTime, keeping the elapsed time current.
            getTotalTime();
        }
    };

    public long getTotalTime() {
        long now = System.currentTimeMillis();
        // Whole seconds since service creation; for example, 125,400 ms elapsed gives 125.
        mTotalTime = (int) ((now - mStartTime) / 1000);
        return mTotalTime;
    }

    private float getSpeed(float distance) {
        float speed;
        if (distance == 0) {
            return 0;
        } else
            speed = 2.0f / distance * 1000;
        // Paces slower than 1800 s/km (30 minutes per kilometre) are reported as 0, as is a
        // zero-length leg.
        if (speed > 1800.0f) {
            return 0.0f;
        } else {
            return speed;
        }
    }
}
