/*
 * Variant of the jzvd standard player for one full-screen video, exposing previous and next image
 * views as public fields for callers to wire up. startVideoWithChange either switches the running
 * player to a new URL from the start or sets up screen mode 2 and starts playback. The retry
 * button replays the stored URL through the switch path. Playback states go to an optional
 * OnPlayListener: preparing and playing are reported as playing, and normal, pause and error are
 * reported as stop.
 */
package com.elbevan.app.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.elbevan.app.R;

public class MyFullScreenVideoPlayerView extends JzvdStd {
    /**
     * The last URL passed in, reused by the retry button.
     */
    private String mCurrentUrl = "";
    private OnPlayListener mPlayListener;
    /**
     * Public so callers can attach their own handlers. setUp makes both views visible on every
     * setup, with no flags to hide them.
     */
    public ImageView ivPrevious;
    public ImageView ivNext;

    public MyFullScreenVideoPlayerView(Context context) {
        this(context, null);
    }

    public MyFullScreenVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayListener(OnPlayListener playListener) {
        mPlayListener = playListener;
    }

    public void startVideoWithChange(String mCurrentUrl, boolean isChange) {

        this.mCurrentUrl = mCurrentUrl;

        if (isChange) {
            Jzvd.clearSavedProgress(getContext(), mCurrentUrl);
            // The title is always empty here, and saved progress is cleared so the new URL starts
            // at 0.
            changeUrl(mCurrentUrl, "", 0);
        } else {
            //全屏模式
            setUp(mCurrentUrl, "", 2);
            startVideo();
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);

        ivPrevious = findViewById(R.id.iv_my_video_view_previous);
        ivNext = findViewById(R.id.iv_my_video_view_next);

        totalTimeTextView.setPadding(0, 0, 50, 0);

        fullscreenButton.setVisibility(View.GONE);
        // The fullscreen toggle and retry layout are hidden. A retry button click still reaches
        // onClick.
        mRetryLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        super.setUp(jzDataSource, screen);

        ivPrevious.setVisibility(VISIBLE);
        ivNext.setVisibility(VISIBLE);
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        //播放结束状态
        if (mPlayListener != null) {
            mPlayListener.onStop();
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        //播放缓冲状态
        if (mPlayListener != null) {
            // Buffering is reported as playing, the same as actual playback.
            mPlayListener.onPlaying();
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        //正在播放状态
        if (mPlayListener != null) {
            mPlayListener.onPlaying();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        //播放暂停状态
        if (mPlayListener != null) {
            mPlayListener.onStop();
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        //播放错误状态
        if (mPlayListener != null) {
            mPlayListener.onStop();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        //播放完成
        if (mPlayListener != null) {
            mPlayListener.onAutoComplete();
        }
    }

    @Override
    public void onAutoCompletion() {
        // In mode 2, completion only notifies the listener through onStateAutoComplete and skips
        // the library's default completion handling.
        if (currentScreen == 2) {//播放完成全屏视频
            onStateAutoComplete();
        } else {//播放完成列表视频
            super.onAutoCompletion();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.retry_btn) {
            // Restarts the stored URL from 0 through the switch path.
            startVideoWithChange(mCurrentUrl, true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_my_video_player_view;
    }

    public interface OnPlayListener {

        void onPlaying();

        void onStop();

        void onAutoComplete();

    }
}
