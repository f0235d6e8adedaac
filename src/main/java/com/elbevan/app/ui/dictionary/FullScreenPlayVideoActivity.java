/*
 * Plays a list of videos full screen. It starts at the position passed in and moves through the
 * list with previous and next buttons, or automatically when a video finishes. The current index
 * is shared by the click listener, the play listener and setVideo, which clamps the index and
 * enables only the valid navigation buttons. On back, the final index is returned to the caller as
 * the activity result.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.VideoInfo;
import com.elbevan.app.widget.videoview.MyFullScreenVideoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class FullScreenPlayVideoActivity extends BaseActivity {

    /**
     * Result extra that holds the index of the last video shown.
     */
    public static final String KEY_RETURN_DATA = "key_return_data";
    private static final String KEY_VIDEO_LIST = "key_video_list";
    private static final String KEY_VIDEO_POSITION = "key_video_position";

    private MyFullScreenVideoPlayerView mVideoView;

    private List<VideoInfo> mVideoList;
    private int mVideoPosition;

    /**
     * The caller receives the final index in onActivityResult under KEY_RETURN_DATA, with this
     * request code.
     */
    public static void show(Activity activity, int requestCode, ArrayList<VideoInfo> videoList, int position) {
        Intent intent = new Intent();
        intent.setClass(activity, FullScreenPlayVideoActivity.class);
        intent.putExtra(KEY_VIDEO_LIST, videoList);
        intent.putExtra(KEY_VIDEO_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without list or position extras.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FullScreenPlayVideoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mVideoList = getIntent().getParcelableArrayListExtra(KEY_VIDEO_LIST);
        // Defaults to the first video when no position is given.
        mVideoPosition = getIntent().getIntExtra(KEY_VIDEO_POSITION, 0);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mVideoView = findViewById(R.id.videoView);
        mVideoView.setPlayListener(mPlayListener);
        mVideoView.backButton.setOnClickListener(mClick);
        mVideoView.ivPrevious.setOnClickListener(mClick);
        mVideoView.ivNext.setOnClickListener(mClick);

        setVideo(false);
    }

    /**
     * isChange is false only for the first video and true for every navigation step.
     */
    private void setVideo(boolean isChange) {
        int count = mVideoList.size();
        // Past the end, the index is pulled back to the last entry and nothing new plays. For
        // example, with 5 videos, finishing index 4 bumps it to 5, it returns to 4 and playback
        // stops there. An empty list leaves the index at -1.
        if (mVideoPosition >= count) {
            mVideoPosition = count - 1;
            return;
        } else if (mVideoPosition < 0) {
            mVideoPosition = 0;
        }

        // Example: index 0 of 3 disables previous and enables next; index 2 disables next.
        boolean isPreviousValid = mVideoPosition > 0;
        boolean isNextValid = mVideoPosition < count - 1;

        mVideoView.ivPrevious.setEnabled(isPreviousValid);
        mVideoView.ivNext.setEnabled(isNextValid);

        if (mVideoPosition >= 0 && mVideoPosition < count) {
            VideoInfo videoInfo = mVideoList.get(mVideoPosition);
            String videoUrl = videoInfo.getVideos();
            mVideoView.startVideoWithChange(videoUrl, isChange);
        }
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.iv_my_video_view_previous:
                    mVideoPosition--;
                    setVideo(true);
                    break;
                case R.id.iv_my_video_view_next:
                    mVideoPosition++;
                    setVideo(true);
                    break;
            }
        }
    };

    private final MyFullScreenVideoPlayerView.OnPlayListener mPlayListener = new MyFullScreenVideoPlayerView.OnPlayListener() {
        @Override
        public void onPlaying() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onAutoComplete() {
            mVideoPosition++;
            setVideo(true);
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the current index.
        Intent intent = new Intent();
        intent.putExtra(KEY_RETURN_DATA, mVideoPosition);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player that was paused in onPause.
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_full_screen_play_video;
    }
}
