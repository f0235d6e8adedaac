/*
 * Plays a list of videos full screen through a group player view that draws its own navigation
 * controls. setVideo clamps the shared index and hands the view the previous/next validity, the
 * index and the count, then the URL and name to play. The index moves on previous and next clicks
 * and when a video finishes. On back, the final index is returned to the caller as the activity
 * result.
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
import com.elbevan.app.widget.videoview.MyFullScreenVideoGroupPlayerView;

import java.util.ArrayList;
import java.util.List;

public class FullScreenPlayVideoGroupActivity extends BaseActivity {

    public static final String KEY_RETURN_DATA = "key_return_data";
    private static final String KEY_VIDEO_LIST = "key_video_list";
    private static final String KEY_VIDEO_POSITION = "key_video_position";

    private MyFullScreenVideoGroupPlayerView mVideoView;

    private List<VideoInfo> mVideoList;
    private int mVideoPosition;

    /**
     * The caller receives the final index in onActivityResult under KEY_RETURN_DATA, with this
     * request code.
     */
    public static void show(Activity activity, int requestCode, ArrayList<VideoInfo> videoList, int position) {
        Intent intent = new Intent();
        intent.setClass(activity, FullScreenPlayVideoGroupActivity.class);
        intent.putExtra(KEY_VIDEO_LIST, videoList);
        intent.putExtra(KEY_VIDEO_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FullScreenPlayVideoGroupActivity.class);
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
        // The view's own previous and next controls report to the same click listener, matched by
        // id.
        mVideoView.setCustomViewListener(mClick);

        setVideo(false);
    }

    private void setVideo(boolean isChange) {
        int count = mVideoList.size();
        // Past the end, the index returns to the last entry and nothing new plays. For example,
        // with 3 videos, finishing index 2 makes it 3, then 2 again, and playback stops. An empty
        // list leaves the index at -1.
        if (mVideoPosition >= count) {
            mVideoPosition = count - 1;
            return;
        } else if (mVideoPosition < 0) {
            mVideoPosition = 0;
        }

        // Example: index 1 of 3 makes both previous and next valid; index 0 makes only next valid.
        boolean isPreviousValid = mVideoPosition > 0;
        boolean isNextValid = mVideoPosition < count - 1;

        if (mVideoPosition >= 0 && mVideoPosition < count) {
            VideoInfo videoInfo = mVideoList.get(mVideoPosition);
            String videoUrl = videoInfo.getVideos();
            String videoName = videoInfo.getVideoName();
            // The navigation state is handed to the view before playback starts, so the view has
            // it for the new video.
            mVideoView.setData(isPreviousValid, isNextValid, mVideoPosition, count);
            mVideoView.startVideoWithChange(videoUrl, videoName, isChange);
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

    private final MyFullScreenVideoGroupPlayerView.OnPlayListener mPlayListener = new MyFullScreenVideoGroupPlayerView.OnPlayListener() {
        @Override
        public void onPlaying() {

        }

        @Override
        public void onProgress(int progress) {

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
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_full_screen_play_video_group;
    }
}
