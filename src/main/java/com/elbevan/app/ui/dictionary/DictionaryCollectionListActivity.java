/*
 * Shows the current user's saved news and knowledge entries in one list that is not paged, and
 * opens the matching detail screen on tap. initView attaches the adapter and loads the list
 * straight away behind a progress dialog; each success replaces the contents of mCollectionList.
 * News details are started for a result, and a RESULT_OK return reloads the list. Knowledge
 * details are started without a request code, so returning from them leaves the list as it was.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DictionaryCollectionInfo;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryCollectionListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的列表页
 */
public class DictionaryCollectionListActivity extends BaseActivity{

    /**
     * Marks news-detail launches so onActivityResult can tell them apart and reload only after
     * those.
     */
    private static final int REQUEST_CODE_NEWS_DETAIL = 100;

    private RecyclerView rvCollectionList;
    private DictionaryCollectionListAdapter mCollectionAdapter;
    /**
     * Shared by reference with mCollectionAdapter; click positions index straight into it.
     */
    private List<DictionaryCollectionInfo> mCollectionList;

    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_collection;
    }

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionaryCollectionListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mCollectionList = new ArrayList<>();
        mCollectionAdapter = new DictionaryCollectionListAdapter(this, mCollectionList);
        mCollectionAdapter.setListClick(mCollectionClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        rvCollectionList = findViewById(R.id.rv_collection_list);

        rvCollectionList.setLayoutManager(new LinearLayoutManager(this));
        rvCollectionList.setAdapter(mCollectionAdapter);

        // This screen has no pull-to-refresh, so the list loads here and again only after a
        // news-detail result.
        getCollectionList();
    }

    /**
     * 显示标题栏
     */
    private void initToolbar() {
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarBack.setOnClickListener(mClick);

        tvToolbarTitle.setText("收藏夹");
    }

    /**
     * 返回按钮
     */
    private View.OnClickListener mClick = v -> {
        int vId = v.getId();
        if (vId == R.id.iv_toolbar_back) {
            onBackPressed();

        }
    };

    /**
     * 收藏的点击
     */
    private IOnListClickListener mCollectionClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position comes from the adapter that renders this same list, so it indexes the
            // row that was tapped.
            DictionaryCollectionInfo info = mCollectionList.get(position);
            // News rows carry their data in getInformation and all others in getTutorial; if that
            // nested object is null the tap does nothing.
            if (info.isNews()) {
                DictionaryNewsInfo newsInfo = info.getInformation();
                if (newsInfo != null) {
                    String newsId = newsInfo.getId();
                    // Started with a request code so a RESULT_OK return triggers a reload.
                    DictionaryNewsDetailActivity.show(DictionaryCollectionListActivity.this, REQUEST_CODE_NEWS_DETAIL, newsId);
                }
            } else {
                DictionaryKnowledgeInfo knowledgeInfo = info.getTutorial();
                if (knowledgeInfo != null) {
                    String knowledgeId = knowledgeInfo.getId();
                    // Started without a request code, so no reload follows the return.
                    DictionaryKnowledgeDetailActivity.show(DictionaryCollectionListActivity.this, knowledgeId);
                }
            }
        }
    };

    /**
     * 获取收藏夹列表
     */
    private void getCollectionList() {
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        // The list is requested per user, using the access token and the locally stored user id.
        ServiceClient.getService().getCollectionList(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DictionaryCollectionInfo>>>(){
                    @Override
                    public void onSuccess(ServiceResult<List<DictionaryCollectionInfo>> result) {
                        List<DictionaryCollectionInfo> collectionList = result.getResult();
                        // Clearing before adding makes the list match the server reply; a null or
                        // empty result leaves it empty.
                        mCollectionList.clear();
                        if (collectionList != null && !collectionList.isEmpty()) {
                            mCollectionList.addAll(collectionList);
                        }

                        mCollectionAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // On failure the rows from the last successful load stay visible.
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return causes a reload; a cancelled detail screen leaves the list
        // untouched.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_NEWS_DETAIL == requestCode) {
                //从资讯详情页返回时刷新收藏列表
                getCollectionList();
            }
        }
    }
}
