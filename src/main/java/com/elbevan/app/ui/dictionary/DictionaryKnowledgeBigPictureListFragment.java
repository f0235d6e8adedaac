/*
 * Shows the paged knowledge list for one category passed in as a fragment argument, loading it
 * through pull-to-refresh and load-more. A refresh resets mPage to 1, and the first page replaces
 * the list. Each full page of 16 advances mPage, while a short or empty page turns load-more off.
 * Tapping an item opens its detail screen by id.
 */
package com.elbevan.app.ui.dictionary;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryKnowledgeBigPictiureListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DictionaryKnowledgeBigPictureListFragment extends BaseFragment {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvKnowledgeList;

    private DictionaryKnowledgeBigPictiureListAdapter mKnowledgeAdapter;
    private List<DictionaryKnowledgeInfo> mKnowledgeList;
    private static final String KEY_DICTIONARY_TYPE_INFO = "key_dictionary_type_info";
    private DictionaryTypeInfo mTypeInfo;
    /**
     * 1-based page to request next; it advances only after a full page arrives.
     */
    private int mPage = 1;
    private static final int PAGE_SIZE = 16;

    /**
     * The category travels as a Parcelable argument, so it comes back when the fragment is
     * recreated; getDictionaryKnowledgeList needs it to be non-null.
     */
    public static DictionaryKnowledgeBigPictureListFragment newInstance(DictionaryTypeInfo info) {
        DictionaryKnowledgeBigPictureListFragment fragment = new DictionaryKnowledgeBigPictureListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DICTIONARY_TYPE_INFO, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dictionary_run_knowledge_list;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTypeInfo = bundle.getParcelable(KEY_DICTIONARY_TYPE_INFO);
            if (mTypeInfo != null) {
                mTypeInfo.getChildTypeList();
            }
        }

        mKnowledgeList = new ArrayList<>();
        mKnowledgeAdapter = new DictionaryKnowledgeBigPictiureListAdapter(mActivity, mKnowledgeList);
        mKnowledgeAdapter.setListClick(mKnowledgeClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        rvKnowledgeList = mFragmentView.findViewById(R.id.rv_knowledge_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getDictionaryKnowledgeList(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getDictionaryKnowledgeList(false));

        mRefreshLayout.setEnableAutoLoadMore(false);
        // Content is locked during refresh and load-more, so items are not tapped while the list
        // may be cleared.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);
        rvKnowledgeList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvKnowledgeList.setAdapter(mKnowledgeAdapter);

        // Auto-refresh happens only while the list is empty; if the view is rebuilt and the list
        // still holds items, they are shown without reloading.
        if (mKnowledgeList.isEmpty()) mRefreshLayout.autoRefresh();
    }

    /**
     * For example, 40 items load as pages of 16, 16 and 8, with mPage going 1, 2, 3, and the short
     * third page ends load-more. Errors leave mPage unchanged, so a retry asks for the same page.
     */
    private void getDictionaryKnowledgeList(boolean isRefresh) {
        if (isRefresh) mPage = 1;

        String token = getAccessToken();
        String page = String.valueOf(mPage);
        String rows = String.valueOf(PAGE_SIZE);

        ServiceClient.getService().getDictionaryKnowledgeListByParentId(token, getUserId(), mTypeInfo.getId(), page, rows)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DictionaryKnowledgeInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<DictionaryKnowledgeInfo>> result) {
                        if (mPage == 1) {
                            mKnowledgeList.clear();
                            // A fresh first page re-enables the load-more that an earlier short
                            // page switched off.
                            mRefreshLayout.setNoMoreData(false);
                        }

                        List<DictionaryKnowledgeInfo> data = result.getResult();
                        if (data == null || data.isEmpty()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mKnowledgeList.addAll(data);

                            if (data.size() < PAGE_SIZE) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mPage++;
                            }
                        }

                        // Both finish calls run whichever gesture started the request, so neither
                        // indicator is left spinning.
                        mKnowledgeAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    private IOnListClickListener mKnowledgeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Position indexes mKnowledgeList directly, the same list the adapter displays.
            String knowledgeId = mKnowledgeList.get(position).getId();

            DictionaryKnowledgeDetailActivity.show(mActivity, knowledgeId);
        }
    };
}
