/*
 * Builds a mixed feed of news, recommended-trainer rows and a competition header for one
 * dictionary type, with pull-to-refresh and pull-up paging. Each load runs a fixed chain of
 * requests: competitions, then one page of news for the type, then one page of recommended
 * trainers. The trainer step merges the queued news and trainers into mainList, inserting a
 * grouped trainer row at fixed positions. It then rebuilds viewList as one competition row
 * followed by all of mainList. The mIsLoading flag keeps a second chain from starting while one is
 * running, and a refresh resets the page counters and lists before the chain starts.
 */
package com.elbevan.app.ui.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.elbevan.app.R;
import com.elbevan.app.app.BaseFragment;
import com.elbevan.app.model.CompetitionInfo;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.PageData;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DictionaryNewsListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.community.PersonalHomePageActivity;
import com.elbevan.app.ui.me.ShopActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DictionaryNewsListFragment extends BaseFragment {

    private static final String KEY_DICTIONARY_TYPE_INFO = "key_dictionary_type_info";

    /**
     * Used twice: as the most trainers grouped into one trainer row, and as the mainList position
     * of the first trainer row.
     */
    private static final int EACH_TRAINER_PER_ROW = 3;

    /**
     * Sent as the news request size and also passed to addMainList as the number of news rows to
     * place per load, so one fetched page is normally used up in one pass.
     */
    private static final int PAGE_SIZE = 15;
    private static final int NEW_PAGE_SIZE = 15;
    private static final int REQUEST_CODE_TRAINER_LIST = 100;
    private static final int REQUEST_CODE_USER_DETAIL = 101;

    private static final int TRAINER_PAGE_SIZE = 10;
    /**
     * Number of news rows between two trainer rows; isTrainRowNumber steps by this value plus one.
     */
    private static final int TRAINER_ROW_INTERVAL = 10;

    /**
     * Set when a request chain starts and cleared only where that chain ends: after the trainer
     * step succeeds, or when the news or trainer request fails.
     */
    private boolean mIsLoading = false;

    private int mPage = 1;
    /**
     * newPage is the next news page to request and trainerPage the next trainer page. Each
     * advances only after its own request succeeds, and getRemoteData(true) resets both to 1.
     */
    private int newPage = 1;
    private int trainerPage = 1;

    private DictionaryTypeInfo mTypeInfo;

    private DictionaryNewsListAdapter mNewsAdapter;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvNewsList;

    /**
     * matchList is refilled on each load, while newsList and trainerList act as queues that
     * addMainList takes items from the front of. Anything not placed stays queued for the next
     * load-more. mainList keeps growing across load-more calls until a refresh replaces it.
     */
    private List<CompetitionInfo> matchList;
    private List<DictionaryNewsInfo> newsList;
    private List<SimpleTrainerInfo> trainerList;
    private List<DictionaryNewsInfo> mainList;
    /**
     * Backing list handed to the adapter; it is only cleared and refilled, so the adapter's
     * reference stays valid.
     */
    private List<DictionaryNewsInfo> viewList;

    public DictionaryNewsListFragment() {

    }

    public static DictionaryNewsListFragment newInstance(DictionaryTypeInfo typeInfo) {
        DictionaryNewsListFragment fragment = new DictionaryNewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DICTIONARY_TYPE_INFO, typeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dictionary_news_list;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (null != bundle) {
            mTypeInfo = bundle.getParcelable(KEY_DICTIONARY_TYPE_INFO);
        }

        // Created before initView runs so the adapter can be built around it and the emptiness
        // check there can read it.
        viewList = new ArrayList<>();

        mNewsAdapter = new DictionaryNewsListAdapter(mActivity, viewList);
        mNewsAdapter.setListClick(mNewsClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        rvNewsList = mFragmentView.findViewById(R.id.rv_news_list);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        // A pull down passes true, which resets all paging state; a pull up passes false and
        // appends to the existing feed.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getRemoteData(true));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getRemoteData(false));
        mRefreshLayout.setEnableLoadMore(true);
        // With auto load-more off, the next page is fetched only when the user pulls up past the
        // end.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rvNewsList.setLayoutManager(layoutManager);
        rvNewsList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .paddingLeft(16)
                .paddingRight(16)
                .color(Color.parseColor("#33939599")));
        rvNewsList.setAdapter(mNewsAdapter);

        // Starts the first load with the refresh animation, but only while nothing is shown, so an
        // existing feed is not replaced.
        if (viewList.isEmpty()) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Routes adapter clicks by the runtime type of the clicked item, because one list holds news,
     * trainers and competitions.
     */
    private IOnListClickListener mNewsClick = new OnListClickListener() {
        @Override
        public void onItemClick(Object data) {
            if (data instanceof DictionaryNewsInfo) {
                DictionaryNewsInfo newsInfo = (DictionaryNewsInfo) data;
                String id = newsInfo.getId();
                String name = newsInfo.getName();
                boolean isDynamic = newsInfo.isDynamic();
                // Dynamic news opens the video detail screen, which also receives the name; other
                // news opens the plain detail screen with the id only.
                if (isDynamic) {
                    DictionaryVideoNewsDetailActivity.show(mActivity, id, name);
                } else {
                    DictionaryNewsDetailActivity.show(mActivity, id);
                }
            } else if (data instanceof SimpleTrainerInfo) {
                String id = ((SimpleTrainerInfo) data).getId();
                // Started for a result so that a RESULT_OK return can refresh the feed; see
                // onActivityResult.
                PersonalHomePageActivity.show(mActivity, DictionaryNewsListFragment.this,
                        REQUEST_CODE_USER_DETAIL, id);
            } else if (data instanceof CompetitionInfo) {
                String competitionId = ((CompetitionInfo) data).getId();
                String title = ((CompetitionInfo) data).getTitle();
                DictionaryMatchDetailActivity.show(mActivity, competitionId, title);
            }
        }

        @Override
        public void onTagClick(int position, Object networkItemData) {
            // A tag tap on a trainer toggles following; any other item type is ignored.
            if (networkItemData instanceof SimpleTrainerInfo) {
                SimpleTrainerInfo trainerInfo = (SimpleTrainerInfo) networkItemData;
                doAttentionOrCancel(trainerInfo);
            }
        }

        @Override
        public void onTagClick(int parentIndex, int localIndex) {
            // When localIndex is 0, parentIndex 0 opens the activity list and parentIndex 1 opens
            // the shop. When localIndex is non-zero, only parentIndex 0 does anything: it opens
            // the trainer list for a result.
            if (localIndex == 0) {
                if (parentIndex == 0) {
                    DictionaryActivityListActivity.show(mActivity);
                }else if (parentIndex == 1){
                    ShopActivity.show(mActivity);
                }
            } else {
                if (parentIndex == 0) {
                    TrainerListActivity.show(mActivity, DictionaryNewsListFragment.this, REQUEST_CODE_TRAINER_LIST);
                }
            }
        }
    };

    /**
     * Appends up to infoPageSize news rows to mainList, inserting a trainer row wherever
     * isTrainRowNumber says so. Example with an empty mainList, 15 news and 10 trainers: news goes
     * to positions 0–2, trainers 1–3 to position 3, news to 4–13, trainers 4–6 to position 14, and
     * news to 15–16. That gives 17 rows; 4 trainers stay queued.
     */
    private void addMainList(List<DictionaryNewsInfo> mainList, List<DictionaryNewsInfo> newsList,
                             List<SimpleTrainerInfo> trainerList, int infoPage, int infoPageSize) {
        if (newsList.size() == 0) {
            return;
        }
        int current = mainList.size();

        // The loop ends early once the news queue is empty, so a short last page adds fewer rows
        // and no trailing trainer row.
        for (int i = infoPageSize; i > 0; i--) {
            if (newsList.size() == 0) {
                break;
            }
            // Decided from mainList's current size, so trainer rows fall at the same positions
            // across load-more calls. The competition row in viewList is not counted.
            boolean isTrainerRow = isTrainRowNumber(mainList.size());
            if (isTrainerRow) {
                // a trainer row does not count towards the news page size
                i++;
                addMainListWithTrainerInfo(mainList, newsList, trainerList);
            } else {
                addMainListWithNewInfo(mainList, newsList, trainerList);
            }
        }
    }

    private void addMainListWithNewInfo(List<DictionaryNewsInfo> mainList, List<DictionaryNewsInfo> newsList,
                                        List<SimpleTrainerInfo> trainerList) {

        if (newsList.size() == 0) {
            return;
        }
        // Removes from the front so newsList keeps server order and no item is placed twice.
        DictionaryNewsInfo newsInfo = newsList.remove(0);
        mainList.add(newsInfo);
    }

    /**
     * Packs up to EACH_TRAINER_PER_ROW trainers into one synthetic DictionaryNewsInfo that carries
     * only a trainer list. If no trainers are queued, a news row goes in that slot instead.
     */
    private void addMainListWithTrainerInfo(List<DictionaryNewsInfo> mainList, List<DictionaryNewsInfo> newsList,
                                            List<SimpleTrainerInfo> trainerList) {
        if (trainerList.size() == 0) {
            addMainListWithNewInfo(mainList, newsList, trainerList);
            return;
        }

        // Fewer than three trainers may be packed when the queue runs short; the row is still
        // added.
        List<SimpleTrainerInfo> tempTrainerList = new ArrayList<>();
        for (int i = 0; i < EACH_TRAINER_PER_ROW; i++) {
            if (trainerList.size() > 0) {
                SimpleTrainerInfo trainerInfo = trainerList.remove(0);
                tempTrainerList.add(trainerInfo);
            } else {
                break;
            }
        }

        DictionaryNewsInfo info = new DictionaryNewsInfo();
        info.setTrainerList(tempTrainerList);

        mainList.add(info);
    }

    /**
     * True for rowNumber 3 and then every 11 rows: 3, 14, 25 and so on. For example, 14 gives max
     * 11, and 11 % 11 is 0, so it is true; 13 gives 10, so it is false. Rows 0–2 are always news.
     */
    private boolean isTrainRowNumber(int rowNumber) {
        if (rowNumber > EACH_TRAINER_PER_ROW || rowNumber == EACH_TRAINER_PER_ROW) {
            int max = rowNumber - EACH_TRAINER_PER_ROW;
            if (0 == max || max % (TRAINER_ROW_INTERVAL + 1) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void getRemoteData(boolean isRefreshOrMore) {
        // The reset happens before the null and loading checks, so the lists exist even when no
        // request is started.
        if (isRefreshOrMore) {
            mPage = 1;
            newPage = 1;
            trainerPage = 1;
            matchList = new ArrayList<>();
            newsList = new ArrayList<>();
            trainerList = new ArrayList<>();
            mainList = new ArrayList<>();
        }
        if (null == mTypeInfo) {
            return;
        }
        // Prevents overlapping chains, which would append the same pages twice and move the page
        // counters out of step.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        String token = getAccessToken();
        // Competitions are always the first page of 6, whatever the news page is, so each load
        // replaces the header contents.
        String page = "1";
        String pageSize = "6";
        ServiceClient.getService().getCompetitionList(token, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PageData<CompetitionInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<PageData<CompetitionInfo>> response) {
                        // The old matches are kept if the response has no list.
                        if (null != response.getResult() && null != response.getResult().getList()) {
                            matchList.clear();
                            matchList.addAll(response.getResult().getList());
                        }
                        getDictionaryNewsList();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        // A failed competition request does not stop the load; news and trainers
                        // are still fetched, and the last matchList is shown.
                        getDictionaryNewsList();
                    }
                });
    }

    private void getDictionaryNewsList() {
        String accessToken = getAccessToken();
        String parentId = mTypeInfo.getId();
        String keyword = "";
        String maxResult = PAGE_SIZE + "";
        String page = newPage + "";
        ServiceClient.getService().getDictionaryNewsList(accessToken, parentId, keyword,
                maxResult, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DictionaryNewsInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<DictionaryNewsInfo>> response) {
                        // Appended to the queue rather than placed directly; placement waits until
                        // the trainer response arrives.
                        newsList.addAll(response.getResult());
                        // Advanced before the trainer step, so if that step fails, this page stays
                        // queued in newsList and the next load-more requests the following page.
                        newPage += 1;
                        getRecommendTrainerList();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        // Both finish calls are made because this chain may have been started by
                        // either a refresh or a load-more.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        mIsLoading = false;
                    }
                });
    }

    private void getRecommendTrainerList() {
        String accessToken = getAccessToken();
        String userId = getUserId();
        String page = trainerPage + "";
        String maxResult = TRAINER_PAGE_SIZE + "";
        ServiceClient.getService()
                .getTrainerList(accessToken, userId, page, maxResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SimpleTrainerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SimpleTrainerInfo>> response) {
                        trainerList.addAll(response.getResult());

                        // Places PAGE_SIZE news rows together with trainer rows. The mPage
                        // argument does not change which rows are placed.
                        addMainList(mainList, newsList, trainerList, mPage, PAGE_SIZE);
                        trainerPage += 1;

                        // viewList is rebuilt in full each time: one competition row at index 0,
                        // then all of mainList. Trainer rows therefore appear at viewList
                        // positions 4, 15 and so on.
                        viewList.clear();

                        DictionaryNewsInfo matchInfo = new DictionaryNewsInfo();
                        matchInfo.setMatchList(matchList);
                        viewList.add(matchInfo);

                        viewList.addAll(mainList);
                        mNewsAdapter.notifyDataSetChanged();

                        mIsLoading = false;
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.show(errMsg);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        mIsLoading = false;
                    }
                });
    }

    /**
     * Calls the unfollow API when the trainer is currently followed, and the follow API otherwise.
     * On success, only the local flag is flipped and the list redrawn; nothing is fetched again.
     */
    private void doAttentionOrCancel(SimpleTrainerInfo trainerInfo) {
        showProgress("请求中...");
        String accessToken = getAccessToken();
        String userId = getUserId();
        String fansId = trainerInfo.getId();
        boolean status = trainerInfo.isFollow();
        //请求api
        Observable<ServiceResult> observable;
        if (status) {
            observable = ServiceClient.getService().doCancelAttention(accessToken, userId, fansId);
        } else {
            observable = ServiceClient.getService().doAttention(accessToken, userId, fansId);
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult response) {
                        // Uses status as read before the request, so the flag becomes the opposite
                        // of what the user saw when tapping.
                        trainerInfo.setFollow(status ? "0" : "1");
                        mNewsAdapter.notifyDataSetChanged();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Returning with RESULT_OK from the trainer list or a user page triggers a full
            // refresh, so changed follow states are shown.
            if (REQUEST_CODE_TRAINER_LIST == requestCode || REQUEST_CODE_USER_DETAIL == requestCode) {
                getRemoteData(true);
            }
        }

    }
}
