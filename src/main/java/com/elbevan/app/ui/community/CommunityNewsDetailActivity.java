/*
 * Shows one community post with its author header, text, photo grid, optional video, like and
 * comment counts, and a paged comment list, and lets the user follow the author, like the post,
 * add comments and delete them. All loading goes through the refresh layout: a refresh calls
 * getNewsDetail, whose success fills the page and then calls getCommentList(true) for page 1, and
 * pulling up loads the next comment page. Liking and commenting trigger another full refresh,
 * while following and deleting update the views in place. Each successful change sets RESULT_OK so
 * the screen that launched this one can tell something changed. The post id in mNewsId is shared
 * by every request and can be replaced through onNewIntent.
 */
package com.elbevan.app.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CommunityNewsCommentInfo;
import com.elbevan.app.model.CommunityNewsDetail;
import com.elbevan.app.model.CommunityNewsInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.VideoInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CommunityCommentListAdapter;
import com.elbevan.app.ui.adapter.CommunityPhotoListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.dictionary.FullScreenPlayVideoActivity;
import com.elbevan.app.utils.GlideEngine;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerGridItemDecoration;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.TipsAlertDialog;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.imageloader.ImageLoaderWrapper;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 发现消息 详情
 */
public class CommunityNewsDetailActivity extends BaseActivity {

    /**
     * Intent extra key that carries the post id from show() to initData() and onNewIntent().
     */
    private static final String KEY_COMMUNITY_NEWS_ID = "key_community_news_id";
    /**
     * Request codes let onActivityResult tell which child screen returned; the full-screen code is
     * sent but not handled there.
     */
    private static final int REQUEST_CODE_USER_DETAIL = 101;
    private static final int REQUEST_CODE_COMMENT_DETAIL = 102;
    private static final int REQUEST_CODE_FULL_SCREEN = 103;
    /**
     * Comments are requested ten per page, and a page that comes back with fewer than this count
     * marks the end of the list.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * The next comment page to request, starting at 1. It moves forward only after a full page
     * arrives, and a refresh resets it to 1.
     */
    private int mPage = 1;

    private SmartRefreshLayout mRefreshLayout;

    private ConstraintLayout clAvatar;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private ImageView ivVip;
    private TextView tvDatetime;
    private TextView tvAge;
    private TextView tvDistance;
    private ConstraintLayout clAttention;
    private ImageView ivAttention;
    private TextView tvAttention;
    private TextView tvContent;
    private RecyclerView rvPhotoList;
    private ImageView ivLike;
    private TextView tvLike;
    private TextView tvComment;
    private RecyclerView rvCommentList;
    private EditText etComment;

    private MyVideoPlayerView mVideoView;

    /**
     * Stays null until the first detail load succeeds. Handlers that read it either check for null
     * or are only reachable after that load.
     */
    private CommunityNewsInfo mNewInfo;
    private String mNewsId;
    private List<String> mPhotoList;
    private CommunityPhotoListAdapter mPhotoAdapter;
    private List<CommunityNewsCommentInfo> mCommentList;
    private CommunityCommentListAdapter mCommentAdapter;
    /**
     * Holds at most the single video of this post, in the list form the full-screen player takes.
     */
    private ArrayList<VideoInfo> mVideoList;

    @Override
    protected int getContentView() {
        return R.layout.activity_community_news_detail;
    }

    /**
     * Passing a fragment sends the result to that fragment's onActivityResult; passing null sends
     * it to the activity.
     */
    public static void show(Activity activity, Fragment fragment, int requestCode, String newId) {
        Intent intent = new Intent();
        intent.setClass(activity, CommunityNewsDetailActivity.class);
        // With SINGLE_TOP and CLEAR_TOP together, an existing instance of this screen is reused
        // and gets the new id through onNewIntent instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_COMMUNITY_NEWS_ID, newId);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Read once at creation. Later ids arrive through onNewIntent, which overwrites this
        // field.
        mNewsId = getIntent().getStringExtra(KEY_COMMUNITY_NEWS_ID);

        // The adapters are built here around empty lists that the callbacks later fill in place,
        // and initView attaches them to the RecyclerViews, so this setup must run first.
        mPhotoList = new ArrayList<>();
        mPhotoAdapter = new CommunityPhotoListAdapter(this, mPhotoList);
        mPhotoAdapter.setListClick(mPhotoClick);

        mCommentList = new ArrayList<>();
        mCommentAdapter = new CommunityCommentListAdapter(this, getLocalUserId(), mCommentList);
        mCommentAdapter.setListClick(mCommentClick);

        mVideoList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        tvContent = findViewById(R.id.tv_content);
        rvPhotoList = findViewById(R.id.rv_photo_list);
        ivLike = findViewById(R.id.iv_like);
        tvLike = findViewById(R.id.tv_like);
        tvComment = findViewById(R.id.tv_comment);
        rvCommentList = findViewById(R.id.rv_comment_list);
        etComment = findViewById(R.id.et_comment);
        mVideoView = findViewById(R.id.videoView);
        // The play listener sends playback to the full-screen screen.
        mVideoView.setPlayListener(mPlayListener);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // A refresh reloads the post detail, and that load goes on to reload comment page 1. The
        // autoRefresh call at the end of initView fires this listener for the first load.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getNewsDetail());
        // Pull-up asks for the page held in mPage without resetting it.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getCommentList(false));
        // Load-more runs only when the user pulls, not automatically when the end of the list is
        // reached.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Content is blocked during refresh and load-more, so a tap cannot start an action while
        // the lists are being replaced.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        // Three-column photo grid. Nested scrolling is turned off so the grid scrolls with the
        // rest of the page instead of on its own.
        rvPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotoList.setNestedScrollingEnabled(false);
        rvPhotoList.setHasFixedSize(true);
        rvPhotoList.setFocusable(false);
        rvPhotoList.addItemDecoration(new DividerGridItemDecoration().size(8, 8));
        rvPhotoList.setAdapter(mPhotoAdapter);

        rvCommentList.setLayoutManager(new LinearLayoutManager(this));
        rvCommentList.setNestedScrollingEnabled(false);
        rvCommentList.setHasFixedSize(true);
        rvCommentList.setFocusable(false);
        // Two decorations are stacked on the comment list: an inset grey line that leaves out the
        // last item, and a separate size of 16.
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration().paddingLeft(64).color(Color.parseColor("#EBEBEB")).igonreLast());
        rvCommentList.addItemDecoration(new DividerLinearItemDecoration().size(16));
        rvCommentList.setAdapter(mCommentAdapter);

        // Comments are sent from the keyboard's send action; the layout has no send button for
        // this.
        etComment.setOnEditorActionListener(mEditorAction);

        //auto refresh
        mRefreshLayout.autoRefresh();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        clAvatar = findViewById(R.id.cl_avatar);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        ivVip = findViewById(R.id.iv_vip);
        tvDatetime = findViewById(R.id.tv_datetime);
        tvAge = findViewById(R.id.tv_age);
        tvDistance = findViewById(R.id.tv_distance);
        clAttention = findViewById(R.id.cl_attention);
        // The more button and the follow control start hidden. The follow control's selected
        // state, label and listener are still set once the detail loads.
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        clAttention.setVisibility(View.GONE);
        ivAttention = findViewById(R.id.iv_attention);
        tvAttention = findViewById(R.id.tv_attention);

        // Back, avatar, follow and like all share the single mClick listener, which switches on
        // the view id.
        ivBack.setOnClickListener(mClick);
        clAvatar.setOnClickListener(mClick);
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, so views
     * can be touched in the callbacks.
     */
    private void getNewsDetail() {
        final String token = getAccessToken();
        final String uid = getLocalUserId();
        ServiceClient.getService()
                .getCommunityNewsDetail(token, uid, mNewsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<CommunityNewsDetail>>() {
                    @Override
                    public void onSuccess(ServiceResult<CommunityNewsDetail> result) {
                        CommunityNewsDetail newsDetail = result.getResult();
                        // A null detail or a null post inside it is routed to this observer's own
                        // onError, so it gets the same toast, progress hiding and refresh ending
                        // as a network failure.
                        if (null != newsDetail) {
                            boolean hasAttend = newsDetail.isFollow();//是否关注了此人
                            boolean hasLike = newsDetail.isGiveLike();//是否点过赞
                            CommunityNewsInfo newInfo = newsDetail.getPost();
                            // The follow control's selected flag holds the follow state from here
                            // on, and doAttentionOrCancel reads it to choose between follow and
                            // unfollow.
                            clAttention.setSelected(hasAttend);
                            tvAttention.setText(hasAttend ? "已关注" : "关注");
                            ivAttention.setVisibility(hasAttend ? View.GONE : View.VISIBLE);
                            if (null != newInfo) {
                                mNewInfo = newInfo;

                                // The user's saved coordinates are passed into the post so it can
                                // work out the distance text shown in the header.
                                double longitude = PrefUtils.getLongitude();
                                double latitude = PrefUtils.getLatitude();
                                String avatar = mNewInfo.getNewsUserAvatar();
                                String name = mNewInfo.getNewsUserNickname();
                                int vipIcon = mNewInfo.getNewsUserVipsResourceId();
                                int gender = mNewInfo.getNewsUserSexResourceId();
                                // getDrawable returns null for a resource that cannot be loaded,
                                // so bounds are set only on a non-null result.
                                Drawable genderDrawable = ContextCompat.getDrawable(CommunityNewsDetailActivity.this, gender);
                                if (null != genderDrawable) {
                                    // setCompoundDrawables draws nothing unless the drawable has
                                    // bounds, so they are set to its minimum size before use at
                                    // the age label.
                                    genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
                                }
                                String age = mNewInfo.getNewsUserAge();
                                String distance = mNewInfo.getDistance(longitude, latitude);
                                String dataTime = mNewInfo.getFriendlyDatetime();
                                String content = mNewInfo.getContent();
                                List<String> photoList = mNewInfo.getPhotoList();
                                String likeNum = mNewInfo.getLikeNumber();
                                String commentNum = mNewInfo.getCommentAndReadNumber();

                                String videoUrl = mNewInfo.getVideoUrl();
                                String videoImgUrl = mNewInfo.getVideoImgUrl();
                                // The player is shown only for a non-empty video URL. For a null
                                // or empty URL it is hidden and mVideoList keeps whatever it held
                                // before.
                                if (null != videoUrl && videoUrl.length() > 0) {
                                    mVideoView.setVisibility(View.VISIBLE);
                                    mVideoView.setVideoUrl(videoUrl);
                                    mVideoView.setCover(videoImgUrl);

                                    // The list is cleared first so repeated refreshes keep exactly
                                    // one entry.
                                    mVideoList.clear();
                                    VideoInfo videoInfo = new VideoInfo();
                                    videoInfo.setVideos(videoUrl);
                                    mVideoList.add(videoInfo);
                                } else {
                                    mVideoView.setVisibility(View.GONE);
                                }

                                ImageLoaderWrapper imgloader = ImageLoaderFactory.getLoader();
                                imgloader.loadImage(CommunityNewsDetailActivity.this, ivAvatar, avatar);
                                tvName.setText(name);
                                ivVip.setImageResource(vipIcon);
                                // A VIP resource id of 0 means no badge, so the image is hidden.
                                ivVip.setVisibility(vipIcon == 0 ? View.GONE : View.VISIBLE);
                                tvAge.setVisibility(View.VISIBLE);
                                tvAge.setText(age);
                                tvAge.setCompoundDrawables(genderDrawable,null,null,null);
                                tvDistance.setVisibility(View.VISIBLE);
                                tvDistance.setText(distance);
                                tvDatetime.setText(dataTime);
                                tvDatetime.setVisibility(View.VISIBLE);
                                tvContent.setText(content);

                                rvPhotoList.removeAllViews();
                                // The adapter's list is cleared and refilled in place so the
                                // adapter keeps the same list instance.
                                mPhotoList.clear();
                                mPhotoList.addAll(photoList);
                                mPhotoAdapter.notifyDataSetChanged();

                                ivLike.setSelected(hasLike);
                                // The like icon gets a click listener only while the post is not
                                // liked. Once liked, taps do nothing until a later load reports it
                                // as unliked.
                                ivLike.setOnClickListener(hasLike ? null : mClick);
                                tvLike.setSelected(hasLike);
                                tvLike.setText(likeNum);
                                tvComment.setText(commentNum);
                                // The follow listener is attached only here, after mNewInfo is
                                // set, so doAttentionOrCancel can read the author id without a
                                // null check.
                                clAttention.setOnClickListener(mClick);
                                // Progress is hidden here; the other branches hide it through
                                // onError.
                                hideProgress();
                                // Comments load only after the detail succeeds. That request's
                                // callbacks finish the refresh indicator that getNewsDetail left
                                // running.
                                getCommentList(true);
                            } else {
                                onError("CommunityNewsInfo is null");
                            }
                        } else {
                            onError("CommunityNewsDetail is null");
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                        // Both indicators are finished because this path can end either a refresh
                        // or a load-more.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    private void getCommentList(boolean refresh) {
        if (refresh) {
            // A refresh always starts again from page 1. A load-more keeps the page that the last
            // full response moved to.
            mPage = 1;
        }
        String token = getAccessToken();
        String uid = getLocalUserId();
        String pageStr = String.valueOf(mPage);
        String limitStr = String.valueOf(PAGE_SIZE);
        ServiceClient.getService()
                .getCommunityNewsCommentList(token, uid, mNewsId, "", "", pageStr, limitStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<CommunityNewsCommentInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListData<CommunityNewsCommentInfo>> result) {
                        // The list is cleared only when the answered request was page 1, and the
                        // no-more-data flag is reset so load-more works again after a refresh.
                        if (mPage == 1) {
                            mCommentList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        ListData<CommunityNewsCommentInfo> listData = result.getResult();
                        if (null != listData) {
                            List<CommunityNewsCommentInfo> list = listData.getList();
                            if (null != list && !list.isEmpty()) {
                                mCommentList.addAll(list);
                                // A full page means more may follow, so mPage moves forward. For
                                // example, 10 comments on page 1 set mPage to 2, then 4 comments
                                // on page 2 end loading and leave mPage at 2.
                                if (list.size() >= PAGE_SIZE) {
                                    mPage++;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                // An empty page or a null list also ends paging, so further
                                // pull-ups do not request more.
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // The adapter is notified once after the list is settled, and both
                        // indicators are ended because either gesture may have started this
                        // request.
                        mCommentAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.cl_avatar: {
                    // The avatar can be tapped before the first load succeeds, so this guard skips
                    // navigation until a post is present.
                    if (null == mNewInfo) {
                        break;
                    }
                    String userId = mNewInfo.getUser().getId();
                    // The user page is started for a result, and onActivityResult reloads this
                    // post when it returns RESULT_OK.
                    PersonalHomePageActivity.show(CommunityNewsDetailActivity.this, null, REQUEST_CODE_USER_DETAIL, userId);
                    break;
                }
                case R.id.cl_attention:
                    doAttentionOrCancel();
                    break;
                case R.id.iv_like:
                    doLikeOrCancel();
                    break;
            }
        }
    };

    private void doAttentionOrCancel() {
        showProgress("请求中...");
        final String token = getAccessToken();
        final String uid = getLocalUserId();
        final String targetId = mNewInfo.getNewsUserId();
        // The selected flag, set from the server at load and flipped after each success, decides
        // which request is sent: unfollow when selected, follow otherwise.
        boolean hasAttention = clAttention.isSelected();
        (hasAttention
                ? ServiceClient.getService().doCancelAttention(token, uid, targetId)
                : ServiceClient.getService().doAttention(token, uid, targetId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // RESULT_OK tells the launching screen the follow state changed.
                        setResult(Activity.RESULT_OK);
                        // The view is flipped locally from its current state instead of reloading
                        // the post.
                        boolean attention = !clAttention.isSelected();
                        clAttention.setSelected(attention);
                        tvAttention.setText(attention ? "已关注" : "关注");
                        ivAttention.setVisibility(attention ? View.GONE : View.VISIBLE);
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Sends a like for the current post id. The like listener is attached only while the post is
     * unliked, so this runs only from that state.
     */
    private void doLikeOrCancel() {
        showProgress("提交中...");
        final String token = getAccessToken();
        final String uid = getLocalUserId();
        final String newId = mNewsId;
        ServiceClient.getService()
                .doLike(token, uid, newId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        setResult(Activity.RESULT_OK);
                        // There is no hideProgress here. The refresh reloads the detail, which hides
                        // the progress and, on success, shows the new like state and count.
                        mRefreshLayout.autoRefresh();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Returns true for every action, so the editor treats any IME action as handled, but only SEND
     * posts the comment.
     */
    private TextView.OnEditorActionListener mEditorAction = (v, actionId, event) -> {
        if (EditorInfo.IME_ACTION_SEND == actionId) {
            doSendComment();
        }
        return true;
    };

    private void doSendComment() {
        String comment = etComment.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so a comment of only spaces is still
        // sent.
        if (TextUtils.isEmpty(comment)) {
            ToastMaster.show("请输入留言");
            return;
        }
        // The keyboard is closed before the progress dialog appears.
        hideKeyboard();
        showProgress("提交中...");
        String token = getAccessToken();
        String uid = getLocalUserId();
        ServiceClient.getService()
                .doCommunityNewsComment(token, uid, mNewsId, "", comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // The input is cleared only on success, so a failed send keeps the typed
                        // text for another try.
                        etComment.setText("");
                        setResult(Activity.RESULT_OK);
                        ToastMaster.show("提交成功");
                        // The refresh reloads the detail and comment page 1, so the new comment
                        // and updated count appear. The detail load hides the progress.
                        mRefreshLayout.autoRefresh();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    private IOnListClickListener mPhotoClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Every photo URL is wrapped as LocalMedia so the preview can swipe through the whole
            // set, opening at the tapped position.
            List<LocalMedia> mediaList = new ArrayList<>();
            for (String str : mPhotoList) {
                LocalMedia entity = new LocalMedia();
                entity.setPath(str);
                mediaList.add(entity);
            }
            PictureSelector.create(CommunityNewsDetailActivity.this)
                    .themeStyle(R.style.picture_default_style)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, mediaList);
        }
    };

    private final IOnListClickListener mCommentClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Opens the comment's own page for a result. A RESULT_OK from it triggers a reload
            // here.
            CommunityNewsCommentInfo item = mCommentList.get(position);
            CommunityNewsCommentDetailActivity.show(CommunityNewsDetailActivity.this, REQUEST_CODE_COMMENT_DETAIL, mNewsId, item);
        }

        @Override
        public void onTagClick(int type, final int position) {
            // tag 0 is the delete action
            if (type == 0) {
                // The confirm listener reads the effectively final dialog and position when it
                // runs, so the item deleted is the one at that position when the user confirms.
                TipsAlertDialog dialog = new TipsAlertDialog(CommunityNewsDetailActivity.this);
                dialog.setMessage("确定删除该评论？");
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The item is read from the adapter rather than mCommentList, at the
                        // moment of confirming.
                        CommunityNewsCommentInfo item = mCommentAdapter.getItemByPosition(position);
                        deleteComment(position, item);
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * The position is used to remove the row locally after the server confirms, instead of
     * reloading the list.
     */
    private void deleteComment(final int position, CommunityNewsCommentInfo item) {
        hideKeyboard();
        showProgress("删除中...");
        String token = getAccessToken();
        String uid = getLocalUserId();
        ServiceClient.getService()
                .deleteCommunityComment(token, uid, item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<String>>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("删除成功");
                        mCommentAdapter.removeItemByPosition(position);
                        hideProgress();

                        // The count is lowered locally and kept from going below zero. A count of
                        // 3 becomes 2, and a count of 0 stays 0.
                        int num = mNewInfo.getCommentNum();
                        num = Math.max(0, num - 1);
                        mNewInfo.setCommentNum(num);
                        // The label is rebuilt from the post model so it stays in the same format
                        // as after a full load.
                        tvComment.setText(mNewInfo.getCommentAndReadNumber());

                        // RESULT_OK lets the launching screen know the comment count changed.
                        setResult(Activity.RESULT_OK);
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * The inline player is used only as a trigger: starting playback hands off to the full-screen
     * screen.
     */
    private final MyVideoPlayerView.OnPlayListener mPlayListener = new MyVideoPlayerView.OnPlayListener() {
        @Override
        public void onPlaying() {
            // open the single video of this news in full screen
            FullScreenPlayVideoActivity.show(CommunityNewsDetailActivity.this, REQUEST_CODE_FULL_SCREEN, mVideoList, 0);
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onAutoComplete() {

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called when SINGLE_TOP reuses this instance. An empty id or the id already shown is
        // ignored; any other id replaces mNewsId and reloads everything.
        String newId = intent.getStringExtra(KEY_COMMUNITY_NEWS_ID);
        if(!TextUtils.isEmpty(newId) && !newId.equals(mNewsId)){
            mNewsId = newId;
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results cause any change here; cancelled returns leave the page as it is.
        if (Activity.RESULT_OK == resultCode) {
            // A RESULT_OK from the user page is passed on and followed by a reload, since the
            // follow state may have changed there. One from a comment's page reloads its reply
            // count.
            if (REQUEST_CODE_USER_DETAIL == requestCode) {
                // The result is passed on so the screen that opened this post also learns that the
                // follow state may have changed.
                setResult(RESULT_OK);
                mRefreshLayout.autoRefresh();
            } else if (REQUEST_CODE_COMMENT_DETAIL == requestCode) {
                mRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, for example to leave full screen, the
        // activity stays open.
        if(Jzvd.backPress()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All players are released on pause, so video does not keep playing after the screen is
        // covered or left.
        Jzvd.releaseAllVideos();
    }
}
