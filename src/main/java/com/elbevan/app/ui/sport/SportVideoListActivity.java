/*
 * Lists warm-up videos for one sport type and opens a detail screen for the tapped item. The type
 * string arrives as an Intent extra, chooses the toolbar title, and is sent with the access token
 * to the server. The reply replaces the contents of mList, which the adapter displays. checkEmpty
 * switches between the empty layout and the list after setup and after each successful load.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryKnowledgeBigPictiureListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.dictionary.DictionaryKnowledgeDetailActivity;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 热身视频 列表
 */
public class SportVideoListActivity extends BaseActivity {

    private RecyclerView rvVideoList;
    private LinearLayout llEmpty;

    /**
     * Intent extra key written by show and read in initData; its value is the sport type string
     * passed to show.
     */
    private static final String KEY_SPORT_TYPR = "KEY_SPORT_TYPR";
    private String mSportType;

    private DictionaryKnowledgeBigPictiureListAdapter mAdapter;
    private List<DictionaryKnowledgeInfo>             mList;

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_video_list;
    }

    public static void show(final Activity activity, final String sportType) {
        Intent intent = new Intent();
        intent.setClass(activity, SportVideoListActivity.class);
        intent.putExtra(KEY_SPORT_TYPR, sportType);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // The list and adapter are created here and kept for the Activity's life; later loads
        // change only the contents of mList.
        mSportType = getIntent().getStringExtra(KEY_SPORT_TYPR);

        mList = new ArrayList<>();
        mAdapter = new DictionaryKnowledgeBigPictiureListAdapter(this, mList);
        mAdapter.setListClick(mVideoClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        llEmpty = findViewById(R.id.ll_empty);
        rvVideoList = findViewById(R.id.rv_video_list);
        //初始化recycleView,设置更新布局方式等等
        rvVideoList.setLayoutManager(new LinearLayoutManager(this));
        //装载适配器
        rvVideoList.setAdapter(mAdapter);

        // Runs before any data arrives, so the empty layout shows until the first successful load.
        checkEmpty();

        getSportVideoList(true);
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setOnClickListener(mClick);

        String title = "";
        // The title depends on the status SportTypeBean gives for the type, 1, 2 or 3; any other
        // status leaves the title empty.
        if (SportTypeBean.getSportTypeStatus(mSportType) == 1) {
            title = "跑前热身";
        } else if (SportTypeBean.getSportTypeStatus(mSportType) == 2) {
            title = "走前热身";
        } else if (SportTypeBean.getSportTypeStatus(mSportType) == 3) {
            title = "骑前热身";
        }
        tvToolbarTitle.setText(title);
    }

    /**
     * An empty list hides the RecyclerView and shows llEmpty; a list with at least one item does
     * the reverse.
     */
    private void checkEmpty() {
        if (mList.size() <= 0) {
            llEmpty.setVisibility(View.VISIBLE);
            rvVideoList.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            rvVideoList.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    /**
     * position indexes mList directly, so it relies on the adapter showing mList in the same
     * order; the tapped item's id is passed to the detail screen.
     */
    private IOnListClickListener mVideoClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            String id = mList.get(position).getId();
            DictionaryKnowledgeDetailActivity.show(SportVideoListActivity.this, id);
        }
    };

    /**
     * Fetches the videos for mSportType; the flag only controls whether a progress indicator is
     * shown, and the only caller passes true.
     */
    private void getSportVideoList(final boolean isShowProgress) {
        if (isShowProgress) {
            showProgress("加载中...");
        }
        String accessToken = getAccessToken();
        ServiceClient.getService()
                     .getSportVideoList(accessToken, mSportType)
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new MyObserver<ServiceResult<List<DictionaryKnowledgeInfo>>>() {
                         @Override
                         public void onSuccess(ServiceResult<List<DictionaryKnowledgeInfo>> listServiceResult) {
                             hideProgress();
                             // The list is cleared before the result is added, so a null result
                             // leaves it empty and checkEmpty then shows the empty layout;
                             // notifyDataSetChanged follows so the RecyclerView redraws.
                             mList.clear();
                             if (listServiceResult.getResult() != null) {
                                 mList.addAll(listServiceResult.getResult());
                             }
                             mAdapter.notifyDataSetChanged();
                             checkEmpty();
                         }

                         // On failure mList is left as it was and checkEmpty is not called, so the
                         // screen keeps its previous state while the message is toasted.
                         @Override
                         public void onError(String msg) {
                             super.onError(msg);
                             hideProgress();
                             ToastMaster.show(msg);
                         }
                     });
    }
}
