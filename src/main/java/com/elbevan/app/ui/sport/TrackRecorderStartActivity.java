/*
 * Runs the live screen of a sport recording. It starts and binds a recorder service, tells it to
 * start, pause, resume or finish, and shows the distance, speed, calories, GPS count and elapsed
 * time the service reports. initView needs the voice id and service intent that initData sets, so
 * initData must run first. Once the binder arrives, recording starts, and both a scheduled
 * executor loop and an Rx one-second timer refresh the views on the main thread. Ending the
 * session posts the totals to the server; on success the completion screen opens and this one
 * closes.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.config.Constants;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportTraceSaveInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.service.TrackRecorderService;
import com.elbevan.app.service.binder.TrackRecorderBinder;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.FileUtils;
import com.elbevan.app.utils.PermissionsHelper;
import com.elbevan.app.utils.SDCardUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.utils.TrackRecorderUtils;
import com.elbevan.app.widget.SlideUnlockView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 开始记录
 */

public class TrackRecorderStartActivity extends BaseActivity {

    /**
     * Extra that carries the sport type. initData reads it and passes it on to the service as
     * "SPORT_TYPE".
     */
    private static final String KEY_TRACK_TYPE_TAG = "key_track_type_tag";
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 100;

    /**
     * Null until onServiceConnected runs, and null again after unBindRecordService.
     */
    private TrackRecorderBinder mBinder;
    private String mTypeTag;
    /**
     * Shared by the click handlers, the slide listener and both refresh loops. It is written on
     * the main thread and also read on the executor thread.
     */
    private boolean mIsPause = false;
    private boolean mIsConnect = false;
    /**
     * Service-reported start time, refreshed on each unpaused timer tick. Elapsed seconds are
     * computed by subtracting it from System.currentTimeMillis().
     */
    private long mStartTime;
    /**
     * Elapsed seconds shown in tvTime. It is seeded from syncTime, incremented by the executor
     * loop and overwritten by each Rx timer tick.
     */
    private int mTotalTime;
    private Intent mServiceIntent;
    /**
     * -1 means no start voice. Any sport tag other than the three handled in initData leaves it at
     * -1.
     */
    private int mVoiceId = -1;

    /**
     * Filled with the type and start time here, then with the end time, energy and distance when
     * the session is saved.
     */
    private SportTraceSaveInfo mSaveInfo;

    private TextView tvGps, tvDistance, tvSpeed, tvTime, tvKcal;
    private ImageView ivLock, ivTakePhoto;
    private TextView tvMap;
    private Group mToolsGroup;

    private TextView tvEnd, tvCarryOn;
    private Group mControlGroup;

    private TextView tvPause;
    private SlideUnlockView suvLock;

    private Handler mMainHandler;
    private Disposable mTimerDisposable;
    private ScheduledExecutorService mRefreshThread;
    /**
     * Target file for the pending photo. It is cleared once the media scan broadcast has been
     * sent.
     */
    private File mSaveFile;
    private String mSavePath;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Opens the recording screen for the given sport type tag, for example "RUNNING".
     */
    public static void show(Activity context, String tag) {
        Intent intent = new Intent();
        intent.setClass(context, TrackRecorderStartActivity.class);
        intent.putExtra(KEY_TRACK_TYPE_TAG, tag);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_track_recorder_start;
    }

    @Override
    protected void initData() {
        super.initData();
        mSaveInfo = new SportTraceSaveInfo();
        // The extra must be present, because a switch on a null String throws
        // NullPointerException.
        mTypeTag = getIntent().getStringExtra(KEY_TRACK_TYPE_TAG);
        mSaveInfo.setType(mTypeTag);
        mSaveInfo.setStartTime(DateTimeUtils.getEnLongDateTime());
        switch (mTypeTag) {
            case "WALKING":
                mVoiceId = R.raw.m_walk_start;
                break;
            case "RUNNING":
                mVoiceId = R.raw.m_run_start;
                break;
            case "CYCLING":
                mVoiceId = R.raw.m_ride_start;
                break;
            default:
                break;
        }
        // The same intent is used to start, bind and stop the service, so all three refer to one
        // service instance.
        mServiceIntent = new Intent(this, TrackRecorderService.class);
        mServiceIntent.putExtra("SPORT_TYPE", mTypeTag);
        mMainHandler = new Handler(getMainLooper());

        // Photos are stored under the DCIM path. The directory is created up front so takePhoto
        // can point the camera straight at a file inside it.
        mSavePath = SDCardUtils.getDcimPath() + Constants.PATH_TRACK_RECORDER;
        FileUtils.createdirectory(mSavePath);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        tvGps = (TextView) findViewById(R.id.tv_gps);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvKcal = (TextView) findViewById(R.id.tv_kcal);
        ivLock = (ImageView) findViewById(R.id.iv_lock);
        tvMap = (TextView) findViewById(R.id.tv_map);
        ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
        mToolsGroup = (Group) findViewById(R.id.toolsGroup);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        tvCarryOn = (TextView) findViewById(R.id.tv_carry_on);
        mControlGroup = (Group) findViewById(R.id.controlGroup);
        tvPause = (TextView) findViewById(R.id.tv_pause);
        suvLock = (SlideUnlockView) findViewById(R.id.suv_lock);

        ivLock.setOnClickListener(mClick);
        tvMap.setOnClickListener(mClick);
        ivTakePhoto.setOnClickListener(mClick);
        tvEnd.setOnClickListener(mClick);
        tvCarryOn.setOnClickListener(mClick);
        tvPause.setOnClickListener(mClick);
        suvLock.setOnSlideListener(mSlideListener);

        // Plays the start voice only when initData matched one of the three known sport tags.
        if (mVoiceId != -1) {
            playStartVoice();
        }
        // From Android 8.0 the service is started as a foreground service, and the service must
        // then call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mServiceIntent);
        } else {
            startService(mServiceIntent);
        }
        // Keeps the display on for as long as this window is shown during recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds only when no binder is held, so returning to the screen does not bind a second
        // time.
        if (mBinder == null) {
            bindRecordService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the binder is still null, so onServiceConnected starts the timer
        // instead. Later resumes restart the timer that onPause disposed.
        if (mBinder != null && mTimerDisposable == null) {
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the Rx timer is stopped here; the executor loop keeps running while the screen is
        // hidden.
        if (mTimerDisposable != null) {
            mTimerDisposable.dispose();
            mTimerDisposable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Order matters for shutdown. The loop stops first, then the service is unbound and
        // stopped; a started service that is also bound ends only once both are undone.
        if (mRefreshThread != null) {
            mRefreshThread.shutdownNow();
        }
        unBindRecordService();
        recycleWakeLock();
        stopService(mServiceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
                // Checks the file exists so that a result from the camera that wrote nothing does
                // not trigger a media scan.
                if (mSaveFile != null && mSaveFile.exists()) {
                    Uri uri = Uri.fromFile(mSaveFile);
                    // The scan broadcast makes the new photo appear in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    ToastMaster.show("已保存到：" + mSaveFile.getAbsolutePath());
                    mSaveFile = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // When request 12020 is cancelled, a toast asks the user to turn on ignoring battery
            // optimisation.
            if (12020 == requestCode) {
                ToastMaster.show(this, "请开启忽略电池优化~");
            }
        }
    }

    /**
     * Seeds the counters and views from the binder, then starts a one-second refresh loop on a
     * fresh executor.
     */
    private void startLoop() {
        mTotalTime = mBinder.syncTime();
        tvDistance.setText(TrackRecorderUtils.getDistanceText(mBinder.syncDistance()));
        tvSpeed.setText(TrackRecorderUtils.getSpeedText(mBinder.syncSpeed()));
        tvKcal.setText(TrackRecorderUtils.getKcalText(mBinder.syncKcal()));
        // Shuts down any earlier executor so that only one loop keeps posting updates.
        if (mRefreshThread != null) {
            mRefreshThread.shutdownNow();
        }
        mRefreshThread = Executors.newScheduledThreadPool(2);
        // The first tick comes after 100 ms and the rest every 1000 ms. Each unpaused tick posts
        // its work to the main thread so the views are touched only there.
        mRefreshThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (mIsPause) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Distance, speed, calories and GPS are refreshed only when mTotalTime is
                        // a multiple of 5, such as 0, 5 or 10. At 12, only the time label changes
                        // before the counter moves to 13.
                        if (mTotalTime % 5 == 0 && mBinder != null) {
                            float speed = mBinder.syncSpeed();
                            float kcal = mBinder.syncKcal();
                            float dis = mBinder.syncDistance();
                            tvDistance.setText(TrackRecorderUtils.getDistanceText(dis));
                            tvSpeed.setText(TrackRecorderUtils.getSpeedText(speed));
                            tvKcal.setText(TrackRecorderUtils.getKcalText(kcal));

                            int gpsCount = mBinder.syncGps();
                            tvGps.setText(TrackRecorderUtils.getGpsText(gpsCount));
                        }
                        tvTime.setText(TrackRecorderUtils.getTimeText(mTotalTime));
                        mTotalTime++;
                    }
                });
            }
        }, 100, 1000, TimeUnit.MILLISECONDS);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Lock mode hides every control, leaving only the slide-to-unlock view.
                case R.id.iv_lock:
                    mToolsGroup.setVisibility(View.GONE);
                    mControlGroup.setVisibility(View.GONE);
                    tvPause.setVisibility(View.GONE);
                    suvLock.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_map:
                    // Passes the current elapsed seconds and pause state to the map screen.
                    TrackRecorderMapActivity.show(TrackRecorderStartActivity.this, mTotalTime, mIsPause);
                    break;
                case R.id.iv_take_photo:
                    takePhoto();
                    break;
                case R.id.tv_end:
                    // The service is told to finish before the upload, and the loading dialog is
                    // shown during the save.
                    if (mBinder != null) {
                        mBinder.finishRecord();
                    }
                    saveSportTrace(true);
                    break;
                case R.id.tv_carry_on:
                    // Clearing the flag lets both refresh loops update the views again, and the
                    // service takes fixes again.
                    mIsPause = false;
                    if (mBinder != null) {
                        mBinder.resumeRecord();
                    }
                    mToolsGroup.setVisibility(View.VISIBLE);
                    mControlGroup.setVisibility(View.GONE);
                    tvPause.setVisibility(View.VISIBLE);
                    suvLock.setVisibility(View.GONE);
                    break;
                case R.id.tv_pause:
                    // The flag is set before the service pauses, so neither loop reads binder
                    // values from then on.
                    mIsPause = true;
                    mToolsGroup.setVisibility(View.VISIBLE);
                    mControlGroup.setVisibility(View.VISIBLE);
                    tvPause.setVisibility(View.GONE);
                    suvLock.setVisibility(View.GONE);
                    if (mBinder != null) {
                        mBinder.pauseRecord();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 播放开始运动
     */
    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        // Releases the failed player. Returning true marks the error as handled, so MediaPlayer
        // does not also call the completion listener.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp != null) {
                mp.release();
            }
            return true;
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Each start voice gets its own player, and the player is released once playback ends.
            if (mp != null) {
                mp.release();
            }
        }
    };

    /**
     * Any exception while loading or preparing releases the player, so no voice plays and
     * recording carries on.
     */
    private void playStartVoice() {
        final MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(mVoiceId);
            try {
                // The descriptor is closed in the finally block whether setDataSource succeeds or
                // throws.
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                fileDescriptor.close();
            }
            player.setOnErrorListener(mErrorListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);
            player.setVolume(1.0f, 1.0f);
            // prepare is synchronous, so start can follow right away.
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
        }
    }

    private final SlideUnlockView.OnSlideListener mSlideListener = new SlideUnlockView.OnSlideListener() {
        @Override
        public void unLock() {
            // Restores the controls that match the current state: Continue and End while paused,
            // the Pause button while running.
            mToolsGroup.setVisibility(View.VISIBLE);
            suvLock.setVisibility(View.GONE);
            if (mIsPause) {
                mControlGroup.setVisibility(View.VISIBLE);
                tvPause.setVisibility(View.GONE);
            } else {
                mControlGroup.setVisibility(View.GONE);
                tvPause.setVisibility(View.VISIBLE);
            }
        }
    };

    private void takePhoto() {
        // Uses the current time in milliseconds as the file name, for example 1700000000000.jpg.
        mSaveFile = new File(mSavePath, System.currentTimeMillis() + ".jpg");
        Uri uri = PermissionsHelper.getFileUri(this, mSaveFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The camera is launched only when an app can handle the intent. Otherwise nothing
        // happens, and mSaveFile keeps the unused path.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // startRecord is called before startLoop and startTimer, so their first sync reads
            // already come from a running recording.
            if (service instanceof TrackRecorderBinder) {
                mIsConnect = true;
                mBinder = (TrackRecorderBinder) service;

                mBinder.startRecord();
                startLoop();
                startTimer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here. mBinder stays set, so bindRecordService will not bind
            // again.
            mIsConnect = false;
        }
    };

    private void bindRecordService() {
        if (!mIsConnect && mBinder == null) {
            bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    private void unBindRecordService() {
        // Unbinding happens only while connected, so repeated calls after a disconnect do nothing.
        if (mIsConnect) {
            unbindService(mConnection);
            mBinder = null;
            mIsConnect = false;
        }
    }

    /**
     * Energy and distance are taken from the text shown on screen, so the server receives the
     * strings formatted by TrackRecorderUtils.
     */
    private void saveSportTrace(boolean isShowLoading) {
        mSaveInfo.setEndTime(DateTimeUtils.getEnLongDateTime());
        mSaveInfo.setEnergy(tvKcal.getText().toString());
        mSaveInfo.setKm(tvDistance.getText().toString());
        if (isShowLoading) {
            showProgress("正在保存数据...");
        }
        String token = getAccessToken();
        ServiceClient.getService().sportTraceSave(
                token,
                mSaveInfo.getStartTime(),
                mSaveInfo.getEndTime(),
                mSaveInfo.getKm(),
                mSaveInfo.getEnergy(),
                mSaveInfo.getStep(),
                mSaveInfo.getType()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Object>>() {
                    @Override
                    public void onSuccess(ServiceResult<Object> result) {
                        hideProgress();
                        //完成
                        TrackRecorderCompleteActivity.show(TrackRecorderStartActivity.this, mTypeTag);
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure the screen stays open with the progress dialog hidden, so End
                        // can be pressed again.
                        super.onError(errorMsg);
                        hideProgress();
                        ToastMaster.show(errorMsg);
                    }
                });
    }

    /**
     * The empty body ignores the system back press, so this screen closes only through finish()
     * after a successful save.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Reseeds the views from the binder, then subscribes a one-second Rx interval on the main
     * thread. onPause disposes it and onResume restarts it.
     */
    private void startTimer() {
        mTotalTime = mBinder.syncTime();
        tvDistance.setText(TrackRecorderUtils.getDistanceText(mBinder.syncDistance()));
        tvSpeed.setText(TrackRecorderUtils.getSpeedText(mBinder.syncSpeed()));
        tvKcal.setText(TrackRecorderUtils.getKcalText(mBinder.syncKcal()));
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stores the disposable so onPause can cancel the timer and onResume can
                        // tell that it is no longer running.
                        mTimerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Binder values, including the start time, are read only while not paused
                        // and a binder is held.
                        if (!mIsPause && mBinder != null) {
                            float speed = mBinder.syncSpeed();
                            float kcal = mBinder.syncKcal();
                            float dis = mBinder.syncDistance();
                            int gpsCount = mBinder.syncGps();
                            mStartTime = mBinder.getStartTime();

                            tvDistance.setText(TrackRecorderUtils.getDistanceText(dis));
                            tvSpeed.setText(TrackRecorderUtils.getSpeedText(speed));
                            tvKcal.setText(TrackRecorderUtils.getKcalText(kcal));
                            tvGps.setText(TrackRecorderUtils.getGpsText(gpsCount));
                        }
                        // Runs on every tick, paused or not, using the last start time read. For
                        // example, a start of 1,000,000 ms and a current time of 1,065,400 ms give
                        // 65 seconds.
                        mTotalTime = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
                        tvTime.setText(TrackRecorderUtils.getTimeText(mTotalTime));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setWakeLock() {
    }

    private void recycleWakeLock() {
    }

}
