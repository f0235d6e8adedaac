/*
 * Shows one user's profile header and a paged list of that user's posts, both filled from a single
 * community-page request that the pull-to-refresh header and the load-more footer trigger. The
 * user id comes from the launch intent, and it decides whether the follow button is visible and
 * whose data is fetched. The shared fields mPage and mNewsList carry paging state between
 * requests, and the adapter renders mNewsList directly. Follow and unfollow toggle the button's
 * selected state, and any follow change or a RESULT_OK coming back from a post detail is reported
 * to the caller as RESULT_OK.
 */
package com.elbevan.app.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.CommunityNewsInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.PersonalCommunityNewsListAdapter;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 个人主页, 包括个人页信息, 个人动态列表
 */
public class PersonalHomePageActivity extends BaseActivity {
    /**
     * Intent extra key holding the id of the user whose page is shown; show writes it and initData
     * reads it.
     */
    private static final String KEY_NEWS_USER_ID = "key_news_user_id";

    /**
     * Number of posts requested per page; a response with fewer items than this is treated as the
     * last page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Request code for opening a post detail, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_DETAIL = 100;

    private SmartRefreshLayout mRefreshLayout;
    private NestedScrollView mScrollView;
    private ImageView ivPhoto;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private ImageView ivVip;
    private TextView tvAge;
    private TextView tvFansNumber;
    private TextView tvAttentionNumber;
    private RecyclerView rvNewsList;
    private ConstraintLayout clAttention;
    private TextView tvAttention;
    private TextView tvTitle;
    private String mUserId;
    /**
     * Next page to request, 1-based; a refresh resets it to 1 and each full page advances it by
     * one.
     */
    private int mPage = 1;

    private List<CommunityNewsInfo> mNewsList;
    private PersonalCommunityNewsListAdapter mNewsAdapter;
    /**
     * One gray span reused for both the fans and the follow captions.
     */
    private ForegroundColorSpan mGrayColor;

    /**
     * Starts this screen for a result, through the fragment when one is given so the result
     * reaches that fragment, otherwise through the activity.
     */
    public static void show(Activity activity, Fragment fragment, final int requestCode,
                            String userId) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalHomePageActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen that is already on
        // the back stack instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_NEWS_USER_ID, userId);
        if (null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_home_page;
    }

    @Override
    protected void initData() {
        super.initData();
        mUserId = getIntent().getStringExtra(KEY_NEWS_USER_ID);
        mNewsList = new ArrayList<>();
        mNewsAdapter = new PersonalCommunityNewsListAdapter(this, mNewsList);
        mNewsAdapter.setListClick(mNewsClick);
        // Gray for the caption part of the fans and follow counts.
        mGrayColor = new ForegroundColorSpan(Color.parseColor("#999999"));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mScrollView = findViewById(R.id.scrollView);
        ivPhoto = findViewById(R.id.iv_photo);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        ivVip = findViewById(R.id.iv_vip);
        tvAge = findViewById(R.id.tv_age);
        tvFansNumber = findViewById(R.id.tv_fans_number);
        tvAttentionNumber = findViewById(R.id.tv_attention_number);
        rvNewsList = findViewById(R.id.rv_news_list);
        clAttention = findViewById(R.id.cl_attention_person_home);
        tvAttention = findViewById(R.id.tv_attention_person_home);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Both listeners use one loader; the flag decides whether paging restarts and whether the
        // header is rebuilt.
        mRefreshLayout.setOnRefreshListener(layout -> getPersonalPageInfo(true));
        mRefreshLayout.setOnLoadMoreListener(layout -> getPersonalPageInfo(false));
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Content is disabled during refresh and load-more, so the list cannot be touched while
        // mNewsList is cleared or appended.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        // The list sits inside the NestedScrollView, so its own nested scrolling is turned off and
        // the outer view does all scrolling.
        rvNewsList.setNestedScrollingEnabled(false);
        rvNewsList.setHasFixedSize(true);
        rvNewsList.setFocusable(false);
        rvNewsList.setLayoutManager(new LinearLayoutManager(this));
        rvNewsList.setAdapter(mNewsAdapter);

        showOrHideAttention();

        // Starts the first load through the refresh listener, so page 1 and the header arrive on
        // open.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Grows the title bar by the status bar height and pushes its text below the status bar. For
     * example, a 44 px title with a 24 px status bar becomes 68 px tall, with 24 px top padding
     * and 44 px padding on each side.
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        int statusHeight = DisplayUtils.getStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = tvTitle.getLayoutParams();
        int padding = layoutParams.height;
        layoutParams.height = padding + statusHeight;
        tvTitle.setPadding(padding, statusHeight, padding, 0);
    }

    /**
     * A refresh requests page 1 and rebuilds the header; a load-more requests mPage and only
     * appends posts.
     */
    private void getPersonalPageInfo(boolean isRefresh) {
        if(isRefresh) {
            mPage = 1;
        }
        String token = getAccessToken();
        String userId = getLocalUserId();
        String pageStr = String.valueOf(mPage);
        String sizeStr = String.valueOf(PAGE_SIZE);
        // mUserId is the profile being viewed, while userId is the signed-in user, sent along with
        // the viewed id.
        ServiceClient.getService().getCommunityPersonalPage(token, mUserId, pageStr, sizeStr, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListData<CommunityNewsInfo>>>(){
                    @Override
                    public void onSuccess(ServiceResult<ListData<CommunityNewsInfo>> result) {
                        // Checks mPage rather than isRefresh, so the list is cleared and the
                        // no-more-data flag reset whenever page 1 comes back.
                        if(mPage == 1) {
                            mNewsList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        ListData<CommunityNewsInfo> listData = result.getResult();
                        if(null != listData) {
                            // Header views are filled only on refresh; load-more responses leave
                            // them as they are.
                            if(isRefresh) {
                                String avatarUrl  = listData.getAvatar();
                                String nickName = listData.getNickName();
                                int vipRes = listData.getVipsResourceId();
                                int sexRes = listData.getSexResourceId();
                                // sexRes is a drawable resource id given by the model; its bounds
                                // must be set by hand because setCompoundDrawables uses the
                                // drawable's own bounds.
                                Drawable drawable = ContextCompat.getDrawable(PersonalHomePageActivity.this, sexRes);
                                if (drawable != null) {
                                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                }
                                String age = listData.getAge();
                                String fansStr = String.valueOf(listData.getFansCount());
                                String attentionStr = String.valueOf(listData.getFollowCount());
                                SpannableString fans = new SpannableString(fansStr+"\n粉丝");
                                // Only the caption is gray: for a count of "12", the span runs
                                // from index 2 to 5 and covers the newline and the two-character
                                // label.
                                fans.setSpan(mGrayColor, fansStr.length(), fans.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                SpannableString attention = new SpannableString(attentionStr+"\n关注");
                                attention.setSpan(mGrayColor, attentionStr.length(), attention.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                boolean isAttention = listData.isFollow();
                                ImageLoaderFactory.getLoader().loadImage(PersonalHomePageActivity.this, ivPhoto, avatarUrl);
                                ImageLoaderFactory.getLoader().loadImage(PersonalHomePageActivity.this, ivAvatar, avatarUrl);
                                tvTitle.setText(nickName);
                                tvName.setText(nickName);
                                ivVip.setImageResource(vipRes);
                                // A vip resource id of 0 means there is no badge, so the view is
                                // hidden.
                                ivVip.setVisibility(0 == vipRes ? View.GONE : View.VISIBLE);
                                tvAge.setVisibility(View.VISIBLE);
                                tvAge.setText(age);
                                tvAge.setCompoundDrawables(drawable, null, null, null);
                                tvFansNumber.setText(fans);
                                tvAttentionNumber.setText(attention);
                                // The scroll fade and the click handlers are attached only after
                                // profile data arrives, so taps before the first successful
                                // refresh do nothing.
                                mScrollView.setOnScrollChangeListener(mScrollChange);
                                tvFansNumber.setOnClickListener(mClick);
                                tvAttentionNumber.setOnClickListener(mClick);
                                clAttention.setOnClickListener(mClick);
                                // The selected state records whether the signed-in user already
                                // follows this user; doAttentionOrCancel reads it to pick follow
                                // or unfollow.
                                clAttention.setSelected(isAttention);
                                tvAttention.setText(isAttention ? "已关注" : "关注");
                            }

                            List<CommunityNewsInfo> list = listData.getList();
                            if(null != list && !list.isEmpty()) {
                                mNewsList.addAll(list);
                                // A full page means more may exist: with 10 items page 2 is
                                // requested next, with 7 items the footer switches to no more data
                                // and mPage stays.
                                if(list.size() >= PAGE_SIZE) {
                                    mPage++;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }

                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Both finish calls run whichever gesture started the load, so the layout
                        // leaves either state.
                        mNewsAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure mPage is unchanged, so the next load-more retries the same
                        // page.
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Hides the follow button when the viewed id matches the signed-in id, ignoring case.
     */
    private void showOrHideAttention() {
        if(getLocalUserId().equalsIgnoreCase(mUserId)) {
            clAttention.setVisibility(View.GONE);
        } else {
            clAttention.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an unfollow when the button is selected and a follow otherwise; the button changes
     * only after the server reports success.
     */
    private void doAttentionOrCancel() {
        showProgress("请求中...");
        String token = getAccessToken();
        String userId = getLocalUserId();
        Observable<ServiceResult> attentionObservable;
        if(clAttention.isSelected()) {
            attentionObservable = ServiceClient.getService().doCancelAttention(token,
                    userId, mUserId);
        } else {
            attentionObservable = ServiceClient.getService().doAttention(token,
                    userId, mUserId);
        }
        attentionObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // Toggles the state that was read before the request, turning followed
                        // into not followed or the reverse.
                        boolean isAttention = !clAttention.isSelected();
                        clAttention.setSelected(isAttention);
                        tvAttention.setText(isAttention ? "已关注" : "关注");
                        // Marks the result so the caller knows the follow state changed.
                        setResult(RESULT_OK);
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
     * Dispatches by view id; fans and follow lists open for the viewed user, not the signed-in
     * one.
     */
    private View.OnClickListener mClick = v -> {
        switch(v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_fans_number:// 粉丝
                FansListActivity.show(PersonalHomePageActivity.this, mUserId);
                break;
            case R.id.tv_attention_number:// 关注
                AttentionListActivity.show(PersonalHomePageActivity.this, mUserId);
                break;
            case R.id.cl_attention_person_home:// 关注
                doAttentionOrCancel();
                break;
            default:
                break;
        }
    };

    /**
     * position indexes mNewsList, the same list the adapter shows, so it lines up with the tapped
     * row.
     */
    private IOnListClickListener mNewsClick = new OnListClickListener(){
        @Override
        public void onItemClick(int position) {
            String dtId = mNewsList.get(position).getId();
            CommunityNewsDetailActivity.show(PersonalHomePageActivity.this, null,
                    REQUEST_CODE_DETAIL, dtId);
        }
    };

    /**
     * Fades the toolbar title in over the first 500 px of scroll: scrollY 250 gives alpha 0.5, and
     * scrollY 800 gives 1.6, capped to 1.
     */
    private NestedScrollView.OnScrollChangeListener mScrollChange = (v, scrollX,
                                                                     scrollY, oldScrollX,
                                                                     oldScrollY) ->{
        float alpha = scrollY / 500f;
        alpha = alpha > 1 ? 1: alpha;
        tvTitle.setAlpha(alpha);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a RESULT_OK from a post detail on to this screen's caller, so the caller hears of
        // changes made inside the detail.
        if(RESULT_OK == resultCode) {
            if(REQUEST_CODE_DETAIL == requestCode) {
                setResult(RESULT_OK);
            }
        }
    }
}
