/*
 * Extends the jzvd standard player for full-screen playback of one video out of a group, adding
 * previous and next arrows, a current/total counter, and a segmented progress indicator. Callers
 * store group data with setData and the arrow click listener with setCustomViewListener, then
 * start playback with startVideoWithChange. setUp and each changeUiTo* override reapply arrow and
 * counter visibility whenever the library switches UI state, but only in screen mode 2, the mode
 * the start path labels full screen. Playback state changes go to an optional OnPlayListener as
 * playing, stop, auto-complete and progress events.
 */
package com.elbevan.app.widget.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.elbevan.app.R;
import com.elbevan.app.widget.indicator.MoreProgressView;

public class MyFullScreenVideoGroupPlayerView extends JzvdStd {
    /**
     * Kept so the retry button can restart the same URL and title.
     */
    private String mCurrentUrl = "";
    private String title = "";
    private OnPlayListener mPlayListener;

    private View ivPrevious;
    private View ivNext;
    private View tvPosition;
    private TextView tvCurrent;
    private TextView tvTotal;
    private MoreProgressView moreProgress;

    private boolean isShowPrevious = true;
    private boolean isShowNext = false;
    /**
     * The counter displays position + 1, so callers pass a zero-based index: position 2 with total
     * 5 shows 3 and 5.
     */
    private int position = 1;
    private int total = 1;

    /**
     * setCustomViewListener attaches this directly once the arrow views exist, and init attaches
     * it when it runs after the listener is set.
     */
    private OnClickListener listener;

    public MyFullScreenVideoGroupPlayerView(Context context) {
        this(context, null);
    }

    public MyFullScreenVideoGroupPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayListener(OnPlayListener playListener) {
        mPlayListener = playListener;
    }

    public void setData(boolean isShowPrevious, boolean isShowNext, int position, int total) {

        this.isShowPrevious = isShowPrevious;
        this.isShowNext = isShowNext;
        this.position = position;
        this.total = total;

    }

    /**
     * isChange true switches the running player to the new URL. False sets up screen mode 2 and
     * starts playback. In both cases the counter and the segmented bar are then refreshed from the
     * stored position and total.
     */
    public void startVideoWithChange(String mCurrentUrl, String title, boolean isChange) {

        this.mCurrentUrl = mCurrentUrl;
        // A null title is stored as an empty string so setUp and later retries never get null.
        this.title = TextUtils.isEmpty(title) ? "" : title;

        if (isChange) {
            // Saved progress for this URL is dropped so the switched video starts from 0 instead
            // of resuming.
            Jzvd.clearSavedProgress(getContext(), mCurrentUrl);
            changeUrl(mCurrentUrl, this.title, 0);
        } else {
            //全屏模式
            setUp(mCurrentUrl, this.title, 2);
            startVideo();
        }

        if (tvPosition != null) {
            tvCurrent.setText(String.valueOf(position + 1));
            tvTotal.setText(String.valueOf(total));
        }

        if (moreProgress != null) {
            // Takes the segment count first and the current index second, for example 5 segments
            // with index 2 for the third video.
            moreProgress.setTotalProgress(total, position);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);

        ivPrevious = findViewById(R.id.iv_my_video_view_previous);
        ivNext = findViewById(R.id.iv_my_video_view_next);
        tvPosition = findViewById(R.id.tv_position);
        tvCurrent = findViewById(R.id.tv_current);
        tvTotal = findViewById(R.id.tv_total);
        moreProgress = findViewById(R.id.more_progress);

        // The listener may still be null at this point; setCustomViewListener attaches it again
        // when it is set later.
        ivNext.setOnClickListener(listener);
        ivPrevious.setOnClickListener(listener);

        tvCurrent.setText(String.valueOf(position + 1));
        tvTotal.setText(String.valueOf(total));
        moreProgress.setTotalProgress(total, position);

        totalTimeTextView.setPadding(0, 0, 50, 0);

        // The fullscreen toggle and the library's retry layout are hidden. A retry button click is
        // still handled in onClick below.
        fullscreenButton.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
    }

    public void setCustomViewListener(OnClickListener listener) {
        this.listener = listener;
        if (ivNext != null) {
            ivNext.setOnClickListener(listener);
            ivPrevious.setOnClickListener(listener);
        }
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        super.setUp(jzDataSource, screen);

        // INVISIBLE rather than GONE keeps the arrows' layout space, so the rest of the controls
        // do not shift when an arrow is off.
        ivPrevious.setVisibility(isShowPrevious ? VISIBLE : INVISIBLE);
        ivNext.setVisibility(isShowNext ? VISIBLE : INVISIBLE);

        // The library's battery and clock area is hidden on every setup.
        batteryTimeLayout.setVisibility(INVISIBLE);

        // The counter is rewritten on every setup so it matches whatever setData stored last.
        tvCurrent.setText(String.valueOf(position + 1));
        tvTotal.setText(String.valueOf(total));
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
            // Preparing is reported as playing, so the listener treats buffering as active
            // playback.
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
        // In mode 2, completion only runs onStateAutoComplete, which notifies the listener; the
        // library's default completion handling is skipped. Other modes keep the default.
        if (currentScreen == 2) {//播放完成全屏视频
            onStateAutoComplete();
        } else {//播放完成列表视频
            super.onAutoCompletion();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (moreProgress != null) {
            // Each video's progress fills only the current segment of the multi-segment bar.
            moreProgress.setCurrentProgressbar(progress);
        }

        if (null != mPlayListener) {
            mPlayListener.onProgress(progress);
        }
    }

    @Override
    public void resetProgressAndTime() {
        // A reset also sends 0 to the listener, so any external progress display restarts together
        // with the segment.
        super.resetProgressAndTime();
        if (moreProgress != null) {
            moreProgress.setCurrentProgressbar(0);
        }

        if (null != mPlayListener) {
            mPlayListener.onProgress(0);
        }
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();

        // Only mode 2 touches the group controls. The states that show controls (normal,
        // playing-show, pause-show, complete, error) show the arrows according to the stored flags
        // along with the counter and bar. The preparing and clear states hide all four.
        if (currentScreen == 2) {
            ivPrevious.setVisibility(isShowPrevious ? VISIBLE : INVISIBLE);
            ivNext.setVisibility(isShowNext ? VISIBLE : INVISIBLE);

            tvPosition.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();

        if (currentScreen == 2) {
            ivPrevious.setVisibility(INVISIBLE);
            ivNext.setVisibility(INVISIBLE);

            tvPosition.setVisibility(INVISIBLE);
            moreProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();

        if (currentScreen == 2) {
            ivPrevious.setVisibility(isShowPrevious ? VISIBLE : INVISIBLE);
            ivNext.setVisibility(isShowNext ? VISIBLE : INVISIBLE);

            tvPosition.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();

        if (currentScreen == 2) {
            ivPrevious.setVisibility(INVISIBLE);
            ivNext.setVisibility(INVISIBLE);

            tvPosition.setVisibility(INVISIBLE);
            moreProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();

        if (currentScreen == 2) {
            ivPrevious.setVisibility(isShowPrevious ? VISIBLE : INVISIBLE);
            ivNext.setVisibility(isShowNext ? VISIBLE : INVISIBLE);

            tvPosition.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();

        if (currentScreen == 2) {
            ivPrevious.setVisibility(INVISIBLE);
            ivNext.setVisibility(INVISIBLE);

            tvPosition.setVisibility(INVISIBLE);
            moreProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();

        if (currentScreen == 2) {
            ivPrevious.setVisibility(isShowPrevious ? VISIBLE : INVISIBLE);
            ivNext.setVisibility(isShowNext ? VISIBLE : INVISIBLE);

            tvPosition.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();

        if (currentScreen == 2) {
            ivPrevious.setVisibility(isShowPrevious ? VISIBLE : INVISIBLE);
            ivNext.setVisibility(isShowNext ? VISIBLE : INVISIBLE);

            tvPosition.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();

        // Posted to the view's queue so the hiding runs after the superclass's own dismissal work.
        // Unlike the changeUiTo* overrides, it applies in every screen mode.
        post(() -> {
            ivPrevious.setVisibility(INVISIBLE);
            ivNext.setVisibility(INVISIBLE);

            tvPosition.setVisibility(INVISIBLE);
            moreProgress.setVisibility(INVISIBLE);
        });
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.retry_btn) {
            // Retry takes the switch path, so the same URL restarts from 0 with its saved progress
            // cleared.
            startVideoWithChange(mCurrentUrl, title, true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_my_video_player_view_group;
    }

    /**
     * Receives playback state and the per-video progress value passed to onProgress.
     */
    public interface OnPlayListener {

        void onPlaying();

        void onStop();

        void onAutoComplete();

        void onProgress(int progress);
    }
}
