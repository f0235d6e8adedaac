/*
 * Shows one dictionary knowledge entry: it fetches the entry by the id passed in the launch
 * intent, renders its name and HTML introduction, and plays its tutorial videos one at a time. The
 * fetched video list and the current index mVideoPosition are shared state. Every navigation path
 * (arrows, recommendation taps, auto-complete, full-screen return) only changes that index and
 * then calls setVideo, which refreshes the counter, the arrows, the description, the player and
 * the recommendation strip. The arrows are enabled only when the entry is paid for or free, and a
 * successful purchase reloads the entry.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.VideoInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CourseVideoPhotoListAdapter;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DictionaryKnowledgeDetailActivity extends BaseActivity {
    /**
     * Request codes keep the two results apart: the purchase screen's result reloads the entry,
     * and the full-screen player's result carries a video index back.
     */
    private final static int REQUEST_CODE_TO_BUY = 100;
    private final static int REQUEST_CODE_FULL_SCREEN = 101;
    private final static String KEY_KNOWLEDGE_ID = "key_knowledge_id";
    private String mKnowledgeId;
    private Group mBuyTipsGroup;
    private TextView tvBuyTips;
    private TextView tvToBuy;
    private TextView tvName;
    private WebView mWebView;
    /**
     * Collapsed toolbar height in pixels, the status bar height plus 44dp, set in initData. The
     * play listener switches the collapsing layout's minimum height between this value and the
     * player's height.
     */
    private int mToolbarHeight;
    private MyVideoPlayerView mVideoView;
    private CollapsingToolbarLayout mToolbarLayout;

    private ImageView ivPrevious, ivNext;
    private TextView tvNumber;

    private View tvStoreTips;
    private RecyclerView rvStoreList;
    private View recommendView;

    private List<VideoInfo> mRecommendList;
    private CourseVideoPhotoListAdapter mAdapter;

    private DictionaryKnowledgeInfo mKnowledgeInfo;
    /**
     * True when the entry is paid for or its price is zero. It gates the previous/next arrows and
     * hides the buy prompt.
     */
    private boolean mIsBuy = false;
    private ArrayList<VideoInfo> mVideoList;
    /**
     * Index into mVideoList of the video in the player. Every navigation path changes it, and
     * setVideo clamps it.
     */
    private int mVideoPosition;

    /**
     * Launches the screen for one entry id. FLAG_ACTIVITY_CLEAR_TOP clears the activities above
     * any existing instance of this screen in the task rather than stacking above them.
     */
    public static void show(Activity context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, DictionaryKnowledgeDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_KNOWLEDGE_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mKnowledgeId = getIntent().getStringExtra(KEY_KNOWLEDGE_ID);
        mToolbarHeight = DisplayUtils.getStatusBarHeight() + DisplayUtils.dip2px(44f);
        mVideoList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(false);
        initToolbar();

        mToolbarLayout = findViewById(R.id.toolbarLayout);
        mVideoView = findViewById(R.id.videoView);

        tvBuyTips = findViewById(R.id.tv_buy_tips);
        tvToBuy = findViewById(R.id.tv_to_buy);
        mBuyTipsGroup = findViewById(R.id.buyTipsGroup);

        tvName = findViewById(R.id.tv_name);
        mWebView = findViewById(R.id.webView);

        ivPrevious = findViewById(R.id.iv_previous);
        tvNumber = findViewById(R.id.tv_number);
        ivNext = findViewById(R.id.iv_next);

        tvStoreTips = findViewById(R.id.tv_store_tips);
        rvStoreList = findViewById(R.id.rv_store_list);
        recommendView = findViewById(R.id.recommendView);

        // Starts collapsed at toolbar height; the play listener enlarges it while a video plays.
        mToolbarLayout.setMinimumHeight(mToolbarHeight);

        mVideoView.setPlayListener(mPlayListener);
        mVideoView.showFullScreenButton(true);

        // The adapter must exist before the detail callback runs setVideo, because setVideo fills
        // and notifies it.
        initRecommendVideo();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //适应手机屏幕
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        //不显示webview缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //允许 WebView 使用 File 协议
        webSettings.setAllowFileAccess(true);
        //允许 JS 自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        // 开启 Application Caches 功能


        ivPrevious.setEnabled(false);
        // Both arrows stay disabled until setVideo decides from the loaded list and the purchase
        // state. Their click listeners are attached only when the entry has videos.
        ivNext.setEnabled(false);

        // The player's own full-screen button is routed to mClick, which opens the whole list in a
        // separate full-screen activity.
        mVideoView.fullscreenButton.setOnClickListener(mClick);

        setStatusBarMargin(tvBuyTips);

        getKnowledgeDetail();
    }

    private void initRecommendVideo() {
        mRecommendList = new ArrayList<>();
        mAdapter = new CourseVideoPhotoListAdapter(this, mRecommendList);
        mAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                // Recommendations leave out the current video, so their positions don't match
                // mVideoList. The video is found by id, and its index there becomes the new
                // position.
                VideoInfo videoInfo = mRecommendList.get(position);
                for (int index = 0; index < mVideoList.size(); index++) {
                    VideoInfo info = mVideoList.get(index);
                    if (videoInfo.getId().equals(info.getId())) {
                        mVideoPosition = index;
                        setVideo(true);
                        break;
                    }
                }
            }
        });
        rvStoreList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvStoreList.setFocusable(false);
        rvStoreList.setAdapter(mAdapter);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);

        ivBack.setOnClickListener(mClick);

        setStatusBarMargin(ivBack);
    }

    /**
     * Clamps mVideoPosition, redraws everything for that video and optionally starts playback.
     * Stepping past the end resets the index to the last one and returns without redrawing, so the
     * current video stays. Stepping below zero is clamped to the first video, which is then
     * redrawn.
     */
    private void setVideo(boolean isPlay) {
        int size = mVideoList.size();
        if (mVideoPosition >= size) {
            mVideoPosition = size - 1;
            return;
        } else if (mVideoPosition < 0) {
            mVideoPosition = 0;
        }

        boolean isFirst = false;
        boolean isLast = false;
        if (mVideoPosition <= 0) {
            isFirst = true;
        }

        if (mVideoPosition >= size - 1) {
            isLast = true;
        }

        // The counter is one-based: position 1 of 3 videos shows "2/3", and both arrows are
        // enabled if mIsBuy is true.
        String number = "0/0";
        if (size != 0) {
            number = (mVideoPosition + 1) + "/" + size;
        }

        boolean isPreEnabled = !isFirst && mIsBuy;
        boolean isNextEnabled = !isLast && mIsBuy;

        ivPrevious.setEnabled(isPreEnabled);
        ivNext.setEnabled(isNextEnabled);
        tvNumber.setText(number);

        if (mVideoPosition >= 0 && mVideoPosition < size) {
            VideoInfo videoInfo = mVideoList.get(mVideoPosition);

            String name = videoInfo.getVideoName();
            String content = videoInfo.getIntroduce();
            String html = videoInfo.getIntroductionHtmlWithHead();
            String cover = videoInfo.getVideosImgUrl();
            String url = videoInfo.getVideos();

            if (!TextUtils.isEmpty(name)) {
                tvName.setText(name);
            }

            // Only the introduce text decides whether the HTML is shown. When that text is empty,
            // the page is cleared, which also replaces the entry introduction loaded in
            // getKnowledgeDetail.
            if (!TextUtils.isEmpty(content)) {
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }

            mVideoView.setCover(cover);
            mVideoView.setVideoUrl(url);

            // Rebuilt on every switch so the strip always lists the other videos.
            setRecommendVideoList();

            if (isPlay) {
                mVideoView.startVideo();
            }
        }
    }

    /**
     * Fetches the entry on the io scheduler and handles the result on the main thread. It runs
     * again after a successful purchase to refresh the pay state.
     */
    private void getKnowledgeDetail() {
        showProgress("加载中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        String knowledgeId = mKnowledgeId;
        ServiceClient.getService().getDictionaryKnowledgeDetail(token, knowledgeId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<DictionaryKnowledgeInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<DictionaryKnowledgeInfo> knowledgeInfoServiceResult) {
                        mKnowledgeInfo = knowledgeInfoServiceResult.getResult();
                        if (mKnowledgeInfo != null) {
                            String name = mKnowledgeInfo.getName();
                            String content = mKnowledgeInfo.getIntroductionHtmlWithHead();
                            String tips = mKnowledgeInfo.getBuyTips();
                            float price = mKnowledgeInfo.getPrice();
                            boolean isBuy = mKnowledgeInfo.getPayState();
                            List<VideoInfo> list = mKnowledgeInfo.getTutorialVideo();

                            // A zero price counts as purchased, so free entries get navigation
                            // without buying.
                            mIsBuy = isBuy || price == 0f;

                            tvName.setText(name);
                            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

                            mBuyTipsGroup.setVisibility(mIsBuy ? View.GONE : View.VISIBLE);
                            tvBuyTips.setText(tips);
                            tvToBuy.setOnClickListener(mClick);

                            // Cleared first because a reload after purchase replaces the whole
                            // list.
                            mVideoList.clear();
                            if (list != null && !list.isEmpty()) {
                                mVideoList.addAll(list);

                                ivPrevious.setOnClickListener(mClick);
                                ivNext.setOnClickListener(mClick);

                                // The recommendation area appears only with two or more videos,
                                // because the current one is excluded from it.
                                if (mVideoList.size() > 1) {
                                    recommendView.setVisibility(View.VISIBLE);
                                } else {
                                    recommendView.setVisibility(View.GONE);
                                }
                            } else {
                                recommendView.setVisibility(View.GONE);
                            }

                            // Resets to the first video without autoplay. If that video has
                            // introduce text, its HTML overwrites the entry introduction just
                            // loaded.
                            mVideoPosition = 0;
                            setVideo(false);
                        }

                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Fills the recommendation list with every video except the one at mVideoPosition. It hides
     * the strip and its label when nothing remains, for example with a single video.
     */
    private void setRecommendVideoList() {
        mRecommendList.clear();
        if (mVideoList != null && !mVideoList.isEmpty()) {
            for (int index = 0; index < mVideoList.size(); index++) {
                if (index != mVideoPosition) {
                    mRecommendList.add(mVideoList.get(index));
                }
            }
        }
        if (mRecommendList == null || mRecommendList.isEmpty()) {
            tvStoreTips.setVisibility(View.GONE);
            rvStoreList.setVisibility(View.GONE);
        } else {
            tvStoreTips.setVisibility(View.VISIBLE);
            rvStoreList.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * A single listener serves every clickable view, dispatched by view id. Previous and next each
     * accept two ids and only shift the index, leaving the bounds to setVideo.
     */
    private final View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_to_buy:
                DictionaryKonwledgeOrderConfirmationActivity.show(this, REQUEST_CODE_TO_BUY, mKnowledgeInfo);
                break;
            case R.id.iv_my_video_view_previous:
            case R.id.iv_previous:
                mVideoPosition--;
                setVideo(true);
                break;
            case R.id.iv_my_video_view_next:
            case R.id.iv_next:
                mVideoPosition++;
                setVideo(true);
                break;
            case R.id.fullscreen:
                // Passes the whole list and the current index; the chosen index comes back in
                // onActivityResult.
                FullScreenPlayVideoGroupActivity.show(this, REQUEST_CODE_FULL_SCREEN, mVideoList, mVideoPosition);
                break;
        }
    };

    @Override
    public void onBackPressed() {
        // Lets the video library consume the back press first, for example to leave its
        // full-screen mode.
        if (Jzvd.backPress()) return;

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all players whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_TO_BUY == requestCode) {
                getKnowledgeDetail();
            } else if (REQUEST_CODE_FULL_SCREEN == requestCode) {
                if (data != null) {
                    // The index reported by the full-screen player under "key_return_data",
                    // defaulting to the first video; setVideo clamps it.
                    mVideoPosition = data.getIntExtra("key_return_data", 0);
                    setVideo(true);
                }
            }
        }
    }

    /**
     * Keeps the collapsing toolbar at the player's height while a video plays and lets it collapse
     * to toolbar height otherwise. On completion it advances to the next video; after the last
     * video, setVideo leaves the player as it is.
     */
    private final MyVideoPlayerView.OnPlayListener mPlayListener = new MyVideoPlayerView.OnPlayListener() {
        @Override
        public void onPlaying() {
            mToolbarLayout.setMinimumHeight(mVideoView.getHeight());
        }

        @Override
        public void onStop() {
            mToolbarLayout.setMinimumHeight(mToolbarHeight);
        }

        @Override
        public void onAutoComplete() {
            mToolbarLayout.setMinimumHeight(mToolbarHeight);
            mVideoPosition++;
            setVideo(true);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_knowledge_detail_n;
    }
}
