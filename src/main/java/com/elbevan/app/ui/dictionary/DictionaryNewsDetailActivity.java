/*
 * Shows one news article fetched by its id. The id comes from the launching intent, the detail
 * request fills the toolbar, the header texts, the HTML body in a WebView and the comment and like
 * controls, and a second request then loads random recommendations for the article's titleId.
 * Collect, uncollect and like/unlike each call the service; collect and like reload the whole
 * detail afterwards, while uncollect changes the local state and icon directly. mNewsInfo is the
 * shared state that the click handlers read, and each detail load replaces it. A detail load keeps
 * the progress dialog up until the recommendation call ends.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryNewsListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.WechatShareDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 项：体育业资讯 - 新闻详情界面
 */
public class DictionaryNewsDetailActivity extends BaseActivity {

    /**
     * Request code for the comment list; onActivityResult reloads the detail only when that screen
     * returns RESULT_OK with this code.
     */
    private static final int REQUEST_CODE_COMMENT = 100;

    /**
     * Intent extra key written by both show overloads and read back in initData.
     */
    private static final String KEY_NEWS_ID = "key_news_id";

    public static void show(Activity activity, String newsId) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryNewsDetailActivity.class);
        intent.putExtra(KEY_NEWS_ID, newsId);
        activity.startActivity(intent);
    }

    /**
     * Same launch as above but for a result; a caller receives RESULT_OK after an uncollect or a
     * like change here.
     */
    public static void show(Activity activity, int requestCode, String newsId) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryNewsDetailActivity.class);
        intent.putExtra(KEY_NEWS_ID, newsId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Null if the extra was absent; used for the detail request, the like calls, the comment
     * screen and the share URL.
     */
    private String mNewsId;

    /**
     * Null until a detail load returns a result, and replaced by each later load; the collection
     * click and the share dialog do nothing while it is null.
     */
    private DictionaryNewsInfo mNewsInfo;

    private TextView tvTitle;
    private ImageView ivCollection;

    private TextView tvName;
    private TextView tvDatetime;
    private TextView tvTips;
    private WebView mWebView;

    private RecyclerView recommendList;

    private View recommendView;

    /**
     * Backing list handed to the adapter; getRandRecommend clears and refills this same instance
     * so the adapter keeps seeing it.
     */
    private List<DictionaryNewsInfo> viewList;
    private DictionaryNewsListAdapter mNewsAdapter;

    private TextView tvComment;

    private ImageView ivLike;

    private TextView tvLike;

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        mNewsId = intent.getStringExtra(KEY_NEWS_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvName = findViewById(R.id.tv_name);
        tvDatetime = findViewById(R.id.tv_datetime);
        tvTips = findViewById(R.id.tv_tips);
        mWebView = findViewById(R.id.webView);
        recommendList = findViewById(R.id.recommendList);
        recommendView = findViewById(R.id.recommendView);
        tvComment = findViewById(R.id.tv_comment);
        ivLike = findViewById(R.id.iv_like);
        tvLike = findViewById(R.id.tv_like);

        // Wide viewport with overview mode fits the article page to the screen width, zoom is
        // fully disabled, and JavaScript, DOM storage and database are enabled for scripts inside
        // the article HTML.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        recommendList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the recommendation list does not handle scroll
        // gestures on its own.
        recommendList.setNestedScrollingEnabled(false);
        recommendList.addItemDecoration(new DividerLinearItemDecoration().size(1).paddingLeft(16).paddingRight(16).color(Color.parseColor("#33939599")));

        viewList = new ArrayList<>();
        mNewsAdapter = new DictionaryNewsListAdapter(this, viewList);
        mNewsAdapter.setListClick(mNewsClick);
        recommendList.setAdapter(mNewsAdapter);

        // First load; it shows the progress dialog that the detail and recommendation callbacks
        // later hide.
        getNewsDetail();
    }

    /**
     * Dynamic items open the video detail screen; other news items open a new instance of this
     * screen through the plain show, so no result comes back. SimpleTrainerInfo clicks and both
     * tag callbacks do nothing.
     */
    private IOnListClickListener mNewsClick = new OnListClickListener() {
        @Override
        public void onItemClick(Object object) {
            if (object instanceof DictionaryNewsInfo) {
                DictionaryNewsInfo newsInfo = (DictionaryNewsInfo)object;
                String newsId = newsInfo.getId();
                String newsName = newsInfo.getName();
                if(newsInfo.isDynamic()){
                    //动态、视频的详情
                    DictionaryVideoNewsDetailActivity.show(DictionaryNewsDetailActivity.this, newsId, newsName);
                }else{
                    //新闻详情界面
                    DictionaryNewsDetailActivity.show(DictionaryNewsDetailActivity.this, newsId);
                }
            }else if(object instanceof SimpleTrainerInfo){
            }
        }

        @Override
        public void onTagClick(int type, int position) {

        }

        @Override
        public void onTagClick(int type, Object object) {

        }
    };

    /**
     * Ends the progress started by getNewsDetail on both paths. A null or empty result hides the
     * whole recommendation block; for example, three returned items replace the old list and make
     * the block visible.
     */
    private void getRandRecommend(String titleId) {
        String accessToken = getAccessToken();
        ServiceClient.getService().randDictionaryNewsList(accessToken, titleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DictionaryNewsInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<DictionaryNewsInfo>> result) {
                        hideProgress();
                        viewList.clear();
                        if (result.getResult() != null) {
                            viewList.addAll(result.getResult());
                        }
                        recommendView.setVisibility(viewList.isEmpty() ? View.GONE : View.VISIBLE);
                        mNewsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        recommendView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Action slot 1 is the collection toggle and slot 2 is share; both use the same listener as
     * the back button.
     */
    private void initToolbar() {
        ImageView ivback = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        ivCollection = findViewById(R.id.iv_toolbar_action1);
        ImageView ivShare = findViewById(R.id.iv_toolbar_action2);

        ivback.setOnClickListener(mClick);
        ivCollection.setVisibility(View.VISIBLE);
        ivCollection.setImageResource(R.drawable.selector_icon_collection_selected);
        ivCollection.setOnClickListener(mClick);

        ivShare.setVisibility(View.VISIBLE);
        ivShare.setOnClickListener(mClick);
    }

    /**
     * Does nothing before the detail has loaded. The shared link carries the news id and the local
     * user id, and the description text is empty.
     */
    private void showSharePopupWindow() {
        if (mNewsInfo != null) {

            String title = mNewsInfo.getName();
            String text = "";

            String userId  = getLocalUserId();
            String url = String.format("http://share.example:8888/elbevan/article_detail.html?informationId=%s&userId=%s", mNewsId, userId);

            WechatShareDialog wechatShareDialog = new WechatShareDialog(this);
            wechatShareDialog.setClick(v -> {
                switch (v.getId()) {
                    case R.id.tv_wechat:
                        WXApiHelper.get().doShareUrlToWeChat(title, text, url, DictionaryNewsDetailActivity.this);
                        break;
                    case R.id.tv_timeline:
                        WXApiHelper.get().doShareUrlToTimeline(title, text, url, DictionaryNewsDetailActivity.this);
                        break;
                }
                // Runs for any click the dialog reports, so it closes after either share target.
                wechatShareDialog.dismiss();
            });
            wechatShareDialog.show();
        }
    }

    /**
     * The comment and like views only get this listener after a detail load succeeds, so before
     * that only the toolbar buttons respond.
     */
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_toolbar_action1:
                if (mNewsInfo != null) {
                    // Chooses the request from the last loaded state: an item not yet collected is
                    // collected, otherwise the collection is cancelled.
                    if (!mNewsInfo.isCollection()) {
                        doCollect();
                    } else {
                        doCancelCollect();
                    }
                }
                break;
            case R.id.iv_toolbar_action2:
                showSharePopupWindow();
                break;
            case R.id.tv_comment:
                //评论
                DictionaryNewsCommentListActivity.show(this, REQUEST_CODE_COMMENT, mNewsId);
                break;
            case R.id.iv_like:
            case R.id.tv_like:
                doLike();
                break;
            default:
                break;
        }
    };

    /**
     * Called on start, after collect, after like/unlike and after a comment result; each call
     * shows the progress dialog again.
     */
    private void getNewsDetail() {
        showProgress("加载中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().getDictionaryNewsDetail(token, mNewsId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<DictionaryNewsInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<DictionaryNewsInfo> result) {
                        // On success with a detail the progress stays visible, because
                        // getRandRecommend hides it; only a null result hides it here.
                        mNewsInfo = result.getResult();

                        if (mNewsInfo != null) {
                            String title = mNewsInfo.getName();
                            boolean isCollection = mNewsInfo.isCollection();
                            String datetimeText = mNewsInfo.getPublishDatetimeText();
                            SpannableString tipsSpan = mNewsInfo.getTipsSpan();
                            String contentHtml = mNewsInfo.getContentHtmlWithHead();
                            String commentButtonText= mNewsInfo.getCommentButtonText();
                            boolean isLiked = mNewsInfo.isGiveLike();
                            String likeText = String.valueOf(mNewsInfo.getGiveLikeCount());

                            tvTitle.setText(title);
                            ivCollection.setSelected(isCollection);

                            tvName.setText(title);
                            tvDatetime.setText(datetimeText);
                            tvTips.setText(tipsSpan);

                            //设置网页
                            mWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);

                            tvComment.setText(commentButtonText);
                            tvComment.setOnClickListener(mClick);

                            ivLike.setSelected(isLiked);
                            ivLike.setOnClickListener(mClick);
                            tvLike.setSelected(isLiked);
                            tvLike.setText(likeText);
                            tvLike.setOnClickListener(mClick);
                            // Chained here so recommendations use the titleId of the freshly
                            // loaded article.
                            getRandRecommend(mNewsInfo.getTitleId());
                        } else {
                            hideProgress();
                        }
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
     * Sends the article id and titleId from the loaded detail. On success it reloads the detail
     * instead of changing the icon locally, which also refreshes the collection id that
     * doCancelCollect later sends.
     */
    private void doCollect() {
        showProgress("提交中...");
        String tokenId = getAccessToken();
        String userId = getLocalUserId();
        String informationId = mNewsInfo.getId();
        String titleId = mNewsInfo.getTitleId();
        ServiceClient.getService().doCollect(tokenId, userId, informationId, titleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("已收藏");
                        getNewsDetail();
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
     * Cancels by the collection id from the last loaded detail. On success it clears the flag and
     * icon locally without reloading, and marks the result so a caller that started this screen
     * for a result can refresh.
     */
    private void doCancelCollect() {
        showProgress("提交中...");
        String tokenId = getAccessToken();
        String collectId = mNewsInfo.getCollectionId();
        ServiceClient.getService().doCancelCollect(tokenId, collectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        mNewsInfo.setCollection(false);
                        ivCollection.setSelected(false);
                        setResult(RESULT_OK);
                        ToastMaster.show("已取消收藏");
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

    private void doLike() {
        // The current like state picks the endpoint: if already liked the cancel call is used,
        // otherwise the like call, so each tap toggles.
        boolean isLiked = mNewsInfo.isGiveLike();
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        Observable<ServiceResult> observable;
        if (isLiked) {
            observable = ServiceClient.getService().doDictionaryNewsCancelLike(accessToken, userId, mNewsId);
        } else {
            observable = ServiceClient.getService().doDictionaryNewsLike(accessToken, userId, mNewsId);
        }

        showProgress("提交中...");
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        setResult(RESULT_OK);
                        // Reloads so the like icon and count come from the server rather than
                        // being changed locally; the reload's recommendation step hides the
                        // progress.
                        getNewsDetail();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onResume() {
        // WebView.pauseTimers and resumeTimers act on every WebView in the process, so they are
        // paired with this screen's pause and resume.
        mWebView.onResume();
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cache, history and form data are cleared before destroy, because the WebView must not be
        // used after destroy.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is ignored; a reload here refreshes the comment
        // button text after commenting.
        if (RESULT_OK == resultCode && REQUEST_CODE_COMMENT == requestCode) {
            getNewsDetail();
        }
    }

    /**
     * Layout that holds the toolbar ids and content views looked up in initView and initToolbar.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_news_detail;
    }
}
