/*
 * Runs a five-step countdown before recording, then opens TrackRecorderStartActivity with the same
 * type tag and finishes. A task scheduled every 1200 ms lowers the number off the UI thread and
 * posts the text update and animation restart through runOnUiThread. A voice clip plays at 5, 3, 2
 * and 1. Both the start button and the last tick lead to startExercising, and mIsCancel lets the
 * hand-off happen only once. Each clip gets its own MediaPlayer.
 */
package com.elbevan.app.ui.sport;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.utils.ThreadPoolUtils;

import java.util.concurrent.TimeUnit;

/**
 * 轨迹管理-轨迹记录-倒计时
 */
public class TrackRecorderCountDownActivity extends BaseActivity {

    private final static String KEY_TRACK_TYPE_TAG = "key_track_type_tag";

    private TextView tvStart;
    private TextView tvNumber;
    private AnimatorSet mAnimatorSet;
    /**
     * Starts at 5 and drops once per tick, so the fifth tick, about 6000 ms after start, reaches 0
     * and hands off.
     */
    private int mNumber = 5;
    /**
     * Set when the hand-off begins; it stops later ticks and blocks a second hand-off.
     */
    private boolean mIsCancel = false;

    private MediaPlayer mMediaPlayer;
    /**
     * Indexed by the countdown number 0 to 5; an entry of 0 means no clip for that number.
     */
    private int[] mVoiceId;

    private String mTypeTag;

    public static void show(Activity activity, String typeTag) {
        Intent intent = new Intent();
        intent.setClass(activity, TrackRecorderCountDownActivity.class);
        intent.putExtra(KEY_TRACK_TYPE_TAG, typeTag);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_track_recorder_count_down;
    }

    @Override
    protected void initData() {
        super.initData();
        mTypeTag = getIntent().getStringExtra(KEY_TRACK_TYPE_TAG);

        mAnimatorSet = new AnimatorSet();

        // 初始化语音文件
        mVoiceId = new int[6];
        mVoiceId[1] = R.raw.m_1;
        mVoiceId[2] = R.raw.m_2;
        mVoiceId[3] = R.raw.m_3;
        // Slot 5 receives the opening clip for the sport type; any other tag leaves it at 0, so
        // nothing plays at 5.
        switch (mTypeTag) {
            case "RUNNING":
                mVoiceId[5] = R.raw.m_run_practice;
                break;
            case "WALKING":
                mVoiceId[5] = R.raw.m_walk_practice;
                break;
            case "CYCLING":
                mVoiceId[5] = R.raw.m_ride_practice;
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);

        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvStart = (TextView) findViewById(R.id.tv_start);

        tvStart.setOnClickListener(mClick);

        // The countdown starts as soon as the views are bound.
        startAnimation();
    }

    @Override
    public void onBackPressed() {
        // 不需要此功能
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_start:
                    startExercising();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        ThreadPoolUtils.getInstache().scheduledShutDown(0);
        super.onDestroy();
        // Releases a player that is still playing when the activity is torn down.
        closeMedia();
    }

    /**
     * 数字补间动画
     */
    private void startAnimation() {
        mNumber = 5;
        tvNumber.setText(String.valueOf(mNumber));

        // mNumber is 5 here, so this plays the sport-type clip.
        playVoice();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(tvNumber, View.SCALE_X, 0.8f, 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvNumber, View.SCALE_Y, 1.1f, 1.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(tvNumber, View.ALPHA, 0.7f, 1.0f);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(tvNumber, View.ROTATION, 0f, 10f);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        // The four animators run together for 1000 ms, less than the 1200 ms tick, so each run
        // normally ends before the next restart.
        mAnimatorSet.play(scaleX).with(scaleY).with(alpha).with(rotate);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.start();

        // The first tick fires after 1200 ms and then every 1200 ms; it runs off the UI thread, so
        // view work is posted back.
        ThreadPoolUtils.getInstache().scheduledRate(new Runnable() {
            @Override
            public void run() {
                if (mIsCancel) return;

                mNumber--;
                if (mNumber > 0) {
                    // Only 3, 2 and 1 play clips; slot 4 is empty.
                    if (mNumber <= 3) playVoice();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvNumber.setText(String.valueOf(mNumber));
                            // Cancelling first lets the animation restart from its start values.
                            if (mAnimatorSet.isRunning()) mAnimatorSet.cancel();
                            mAnimatorSet.start();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startExercising();
                        }
                    });
                }
            }
        }, 1200, 1200, TimeUnit.MILLISECONDS);
    }

    private void playVoice() {
        // Guards the array index; slot 0 holds no clip.
        if (mNumber < 0) return;
        int id = mVoiceId[mNumber];
        if (id > 0) {
            // Each clip gets a fresh player, which is released on completion or error through
            // releasePlayer.
            mMediaPlayer = buildMediaPlayer(id);
            if (mMediaPlayer != null) mMediaPlayer.start();
        }
    }

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            releasePlayer(mediaPlayer);
            return true;
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            releasePlayer(mediaPlayer);
        }
    };

    private void releasePlayer(MediaPlayer player) {
        // If the finished player is the current one, closeMedia also clears the field; an older
        // player, replaced by a newer clip, is released directly.
        if (player == mMediaPlayer) {
            closeMedia();
        } else {
            player.release();
        }
    }

    private void closeMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void startExercising() {
        // Both the button and the final tick can reach this method, and the flag makes only the
        // first call navigate.
        if (!mIsCancel) {
            mIsCancel = true;
            mAnimatorSet.cancel();

            // 跳转界面
            TrackRecorderStartActivity.show(this, mTypeTag);
            finish();
        }
    }

    /**
     * Any failure while opening, configuring or synchronously preparing the resource releases the
     * player and returns null, so playVoice skips playback.
     */
    private MediaPlayer buildMediaPlayer(int resId) {
        MediaPlayer player = new MediaPlayer();

        try {
            AssetFileDescriptor fd = getResources().openRawResourceFd(resId);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                // The descriptor is closed whether or not setDataSource succeeds.
                fd.close();
            }
            player.setOnErrorListener(mErrorListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);

            player.setVolume(1, 1);
            player.prepare();
            return player;
        } catch (Exception ignored) {
            player.release();
            return null;
        }
    }
}
