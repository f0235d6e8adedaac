/*
 * Lists dictionary knowledge entries for one top-level type passed as an argument, with a
 * horizontal strip of its child types and a vertical list of entries for the selected child type.
 * Pull-to-refresh and type taps both call getDictionaryKnowledgeList. That method allows one
 * request at a time through mIsLoading. If the selection changed while a request was out, it drops
 * the result and requests the newly selected type. Tapping an entry opens
 * DictionaryKnowledgeDetailActivity with that entry's id.
 */
package com.elbevan.app.ui.dictionary;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.DictionaryChildTypeInfo;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryKnowledgeListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.KnowledgeTypeListAdapter;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DictionaryKnowledgeListFragment extends BaseFragment {
    private static final String KEY_DICTIONARY_TYPE_INFO = "key_dictionary_type_info";
    private DictionaryTypeInfo mTypeInfo;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvTypeList, rvKnowledgeList;
    private List<DictionaryKnowledgeInfo> mKnowledgeList;
    private DictionaryKnowledgeListAdapter mKnowledgeAdapter;
    private List<DictionaryChildTypeInfo> mTypeList;
    private KnowledgeTypeListAdapter mTypeAdapter;

    private boolean mIsLoading = false;

    /**
     * Stores the type as a Parcelable argument so it is restored with the fragment; initData reads
     * it back.
     */
    public static DictionaryKnowledgeListFragment newInstance(DictionaryTypeInfo info) {
        DictionaryKnowledgeListFragment fragment = new DictionaryKnowledgeListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DICTIONARY_TYPE_INFO, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ignores the tapped position and reloads using the adapter's selected position.
     */
    private IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            getDictionaryKnowledgeList();
        }
    };

    /**
     * Opens the detail screen for the tapped entry's id.
     */
    private IOnListClickListener mKnowledgeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            DictionaryKnowledgeInfo info = mKnowledgeList.get(position);
            String id = info.getId();

            DictionaryKnowledgeDetailActivity.show(mActivity, id);
        }
    };

    @Override
    protected void initData() {
        super.initData();
        mTypeList = new ArrayList<>();
        mTypeAdapter = new KnowledgeTypeListAdapter(mActivity, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);
        // Child types come only from the argument. With no argument or no children, the strip
        // stays empty and every load finishes at once.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTypeInfo = bundle.getParcelable(KEY_DICTIONARY_TYPE_INFO);
            if (mTypeInfo != null) {
                List<DictionaryChildTypeInfo> typeList = mTypeInfo.getChildTypeList();
                if (typeList != null && !typeList.isEmpty()) {
                    mTypeList.addAll(typeList);
                }
                mTypeAdapter.notifyDataSetChanged();
            }
        }

        mKnowledgeList = new ArrayList<>();
        mKnowledgeAdapter = new DictionaryKnowledgeListAdapter(mActivity, mKnowledgeList);
        mKnowledgeAdapter.setListClick(mKnowledgeClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        rvTypeList = mFragmentView.findViewById(R.id.rv_type_list);
        rvKnowledgeList = mFragmentView.findViewById(R.id.rv_knowledge_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));

        mRefreshLayout.setOnRefreshListener(refreshLayout -> getDictionaryKnowledgeList());
        // Only pull-to-refresh is used; each load fetches the whole list with no paging.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableAutoLoadMore(false);
        // Content is blocked during a refresh so rows aren't touched while the list is replaced.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvTypeList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        rvTypeList.setAdapter(mTypeAdapter);

        rvKnowledgeList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvKnowledgeList.setAdapter(mKnowledgeAdapter);

        if (mKnowledgeList.isEmpty()) {
            // Starts the first load through the refresh header, whose listener calls
            // getDictionaryKnowledgeList.
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Requests entries for the selected child type. With no type info or no child types, it closes
     * the refresh header and returns.
     */
    private void getDictionaryKnowledgeList() {
        if (mTypeInfo == null) {
            mRefreshLayout.finishRefresh();
            return;
        }

        // Requests are dropped while one is in flight so responses can't overwrite each other out
        // of order; a type tapped meanwhile is loaded once the response arrives.
        if (mIsLoading) {
            return;
        }

        if (mTypeList.isEmpty()) {
            mRefreshLayout.finishRefresh();
            return;
        }

        mIsLoading = true;
        // The type id is captured so the callbacks can tell whether the selection moved while
        // waiting.
        int position = mTypeAdapter.getSelectedPosition();
        String typeId = mTypeList.get(position).getId();
        String token = getAccessToken();
        String userId = getUserId();
        ServiceClient.getService().getDictionaryKnowledgeList(token, userId, typeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DictionaryKnowledgeInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<DictionaryKnowledgeInfo>> objectServiceResult) {
                        // Example: type A is loading, and the user taps B, so that call is
                        // dropped. When A's response arrives it fails this check, the flag is
                        // cleared and B is requested. The header keeps refreshing until B's
                        // response ends it.
                        if (!isSelectedType(typeId)) {
                            mIsLoading = false;
                            getDictionaryKnowledgeList();
                            return;
                        }
                        List<DictionaryKnowledgeInfo> list = objectServiceResult.getResult();
                        // Replaced rather than appended, because each response is the full list
                        // for one type.
                        mKnowledgeList.clear();
                        if (list != null && !list.isEmpty()) {
                            mKnowledgeList.addAll(list);
                        }

                        mKnowledgeAdapter.notifyDataSetChanged();

                        mRefreshLayout.finishRefresh();
                        mIsLoading = false;
                    }

                    @Override
                    public void onError(String msg) {
                        // Errors always close the header; a follow-up request is made only if the
                        // selection changed.
                        super.onError(msg);
                        ToastMaster.show(msg);
                        mRefreshLayout.finishRefresh();
                        mIsLoading = false;
                        if (!isSelectedType(typeId)) {
                            getDictionaryKnowledgeList();
                        }
                    }
                });
    }

    private boolean isSelectedType(String typeId) {
        // Compares the captured id with the current selection's id without failing on null.
        return TextUtils.equals(typeId, mTypeList.get(mTypeAdapter.getSelectedPosition()).getId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dictionary_knowledge_list;
    }
}
