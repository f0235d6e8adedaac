/*
 * Searches dictionary news by keyword within the type passed in the launch intent and lists the
 * results. A search starts only from the keyboard's search action. It sends one request for up to
 * 50 results, and any success replaces the list. Editing the keyword clears the shown results at
 * once, so the list never shows results for text that is no longer in the box.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryNewsListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DictionarySearchActivity extends BaseActivity {

    /**
     * One search asks for up to this many results; there is no paging, so this caps what can be
     * shown.
     */
    private static final int PAGE_SIZE = 50;
    private static final String KEY_SEARCH_TYPE = "key_search_type";

    private EditText etKeyword;

    private DictionaryNewsListAdapter mNewsAdapter;
    private RecyclerView rvResultList;

    private List<DictionaryNewsInfo> mNewsList;

    /**
     * Sent as the parent id of the news request; taken from the intent and never changed.
     */
    private String mSearchType;

    /**
     * No code here changes it, so every search requests page 1.
     */
    private int mPage = 1;

    public static void show(Activity activity, String typeId) {
        Intent intent = new Intent();
        intent.setClass(activity, DictionarySearchActivity.class);
        intent.putExtra(KEY_SEARCH_TYPE, typeId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_dictionary_search;
    }

    @Override
    protected void initData() {
        super.initData();
        // Null if the activity was started without the extra, for example from somewhere other
        // than show().
        mSearchType = getIntent().getStringExtra(KEY_SEARCH_TYPE);

        mNewsList = new ArrayList<>();
        mNewsAdapter = new DictionaryNewsListAdapter(this, mNewsList);
        mNewsAdapter.setListClick(mNewsClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();

        etKeyword = findViewById(R.id.et_keyword);
        rvResultList = findViewById(R.id.rv_result_list);

        etKeyword.setOnEditorActionListener(mEditorAction);
        etKeyword.addTextChangedListener(mTextWatcher);
        rvResultList.setLayoutManager(new LinearLayoutManager(this));
        rvResultList.setNestedScrollingEnabled(false);
        rvResultList.setHasFixedSize(true);
        rvResultList.setFocusable(false);
        rvResultList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .paddingLeft(16)
                .paddingRight(16)
                .color(Color.parseColor("#33939599")));
        rvResultList.setAdapter(mNewsAdapter);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("搜索");
    }

    private final View.OnClickListener mClick = v -> {
        int viewId = v.getId();
        if (viewId == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    };

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Results are cleared on every keystroke, so stale matches disappear before a new
            // search is run.
            mNewsList.clear();
            mNewsAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Returns true for every action, so the editor never handles any IME action itself; only the
     * search action runs a query.
     */
    private final TextView.OnEditorActionListener mEditorAction = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
        }
        return true;
    };

    private void doSearch() {
        hideKeyboard();
        String keyword = etKeyword.getText().toString();
        // An empty keyword shows a prompt and sends no request, so the progress dialog is never
        // shown for it.
        if (TextUtils.isEmpty(keyword)) {
            ToastMaster.show("请输入搜索内容");
            return;
        }
        showProgress("加载中...");

        String accessToken = getAccessToken();
        String page = mPage + "";
        String maxResult = PAGE_SIZE + "";
        ServiceClient.getService().getDictionaryNewsList(accessToken, mSearchType, keyword,
                maxResult, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DictionaryNewsInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<DictionaryNewsInfo>> response) {
                        List<DictionaryNewsInfo> list = response.getResult();
                        // Cleared on success even when the result is null or empty, so an empty
                        // search leaves an empty list plus the 'no results' toast.
                        mNewsList.clear();
                        if (null != list && !list.isEmpty()) {
                            mNewsList.addAll(list);
                        }
                        mNewsAdapter.notifyDataSetChanged();
                        if (mNewsList.isEmpty()) {
                            ToastMaster.show("暂无相关资讯");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        // On failure the list is not cleared; the keystroke handler has usually
                        // emptied it already.
                        ToastMaster.show(errMsg);
                        hideProgress();
                    }
                });

    }

    private final IOnListClickListener mNewsClick = new OnListClickListener() {
        @Override
        public void onItemClick(Object data) {
            // Same routing as the feed fragment: dynamic items open the video detail screen with
            // their name, and others open the plain detail screen.
            if (data instanceof DictionaryNewsInfo) {
                DictionaryNewsInfo newsInfo = (DictionaryNewsInfo) data;
                String id = newsInfo.getId();
                boolean isDynamic = newsInfo.isDynamic();
                String name = newsInfo.getName();
                if (isDynamic) {
                    DictionaryVideoNewsDetailActivity.show(DictionarySearchActivity.this, id, name);
                } else {
                    DictionaryNewsDetailActivity.show(DictionarySearchActivity.this, id);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher the activity added to etKeyword in initView, so the watcher is no
        // longer called once the activity is destroyed.
        etKeyword.removeTextChangedListener(mTextWatcher);
    }
}
