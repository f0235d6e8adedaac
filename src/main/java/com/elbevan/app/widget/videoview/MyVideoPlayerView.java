/*
 * Plays a video inline in screen mode 0 on the jzvd standard player. The fullscreen, back and
 * retry controls are hidden at init, and a cover image is loaded into the library's thumbnail
 * view. showFullScreenButton lets callers bring the fullscreen toggle back. Playback states go to
 * an optional OnPlayListener, collapsed into playing, stop and auto-complete.
 */
package com.elbevan.app.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;

import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

public class MyVideoPlayerView extends JzvdStd {
    private OnPlayListener mPlayListener;

    public MyVideoPlayerView(Context context) {
        this(context, null);
    }

    public MyVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFullScreenButton(boolean val) {
        fullscreenButton.setVisibility(val ? VISIBLE : GONE);
    }

    public void setVideoUrl(String url) {
        //普通窗口模式
        setUp(url, "", 0);
    }

    public void setCover(String coverUrl) {
        if (coverUrl.contains("\\")) {
            coverUrl = coverUrl.replace("\\", "");
        }

        // The loader center-crops the cover into the thumbnail view the superclass provides.
        ImageLoaderFactory.getLoader().loadImageCenterCrop(getContext(), thumbImageView, coverUrl);
    }

    public void setPlayListener(OnPlayListener playListener) {
        mPlayListener = playListener;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        totalTimeTextView.setPadding(0, 0, 50, 0);

        fullscreenButton.setVisibility(View.GONE);
        // Back is hidden because this player is embedded inline; showFullScreenButton restores
        // only the fullscreen toggle, never back.
        backButton.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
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
            // Buffering is reported as playing, so the listener sees no separate preparing state.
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
            // Pause, normal and error all map to onStop, so the listener cannot tell them apart.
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

    public interface OnPlayListener {

        void onPlaying();

        void onStop();

        void onAutoComplete();

    }
}
