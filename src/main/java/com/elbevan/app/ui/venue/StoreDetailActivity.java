/*
 * Shows one store's detail screen: a banner, the store name and address, a row of selectable days,
 * and four lists (tickets, courses, trainers, training courses). initData builds the lists and
 * adapters, and initView binds them to views and starts two request chains. One chain loads the
 * store detail and then the banner ads. The other runs tickets → courses → trainers → training,
 * with each step starting the next on success or error, so a progress dialog shown at the start is
 * hidden only at the end. Picking a day changes mDate and reruns the ticket chain, and a
 * RefreshStoreCardList event reruns it without the dialog.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshStoreCardList;
import com.elbevan.app.listener.MyBannerListener;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.DatetimeInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.TicketInfo;
import com.elbevan.app.model.TicketpaymentInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.CourseDayListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.PersonalTrainerCardAdapter;
import com.elbevan.app.ui.adapter.StoreCardListAdapter;
import com.elbevan.app.ui.adapter.StoreCourseListAdapter;
import com.elbevan.app.ui.adapter.TrainingListAdapter;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreDetailActivity extends BaseActivity {
    /**
     * Extra key that show() writes the store id under and initData reads it back from.
     */
    private static final String KEY_STORE_ID = "key_store_id";
    /**
     * Sent with every request in both chains and passed on to the screens opened from clicks;
     * getStringExtra yields null if the extra was never put.
     */
    private String mStoreId;
    private Banner mBanner;
    private TextView tvName, tvAddress, tvStore;
    private RecyclerView rvDayList;
    // Tag of dayList
    private List<DatetimeInfo> mDayList;
    private CourseDayListAdapter mDayAdapter;
    // Tag of CourseList
    private List<CoursePlanInfo> mCourseList;
    private RecyclerView rvCourseList;
    private StoreCourseListAdapter mCourseAdapter;
    private Group clgCourse;
    // Tag of Card List
    private List<TicketInfo> mTicketList;
    private RecyclerView rvCardList;
    private StoreCardListAdapter mCardListAdapter;
    private Group clgCard;

    // Tag of trainer list
    private List<SimpleTrainerInfo> mTrainerList;
    private RecyclerView rvTrainerList;
    private TextView tvMoreTrainer;
    private PersonalTrainerCardAdapter mTrainerAdapter;
    private Group clgTrainer;
    // Tag of training list
    private List<CoursePlanInfo> mTrainingList;
    private RecyclerView rvTrainingList;
    private TextView tvMoreTraining;
    private TrainingListAdapter mTrainingAdapter;
    private Group clgTraining;
    //========================================================================================

    private String mDate = "";
    /**
     * Shared by the banner click listener and both banner-filling requests; a clicked banner
     * position indexes into this list, so it must hold the same items last handed to
     * mBanner.setImages.
     */
    private List<BannerInfo> mBannerList;

    @Override
    protected int getContentView() {
        return R.layout.activity_store_detail;
    }

    /**
     * Delivered on the main thread because the handler touches views; refreshes tickets without a
     * progress dialog, but the rest of the chain (courses, trainers, training) still reloads
     * behind it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshStoreCardList event) {
        getTicketList(false);
    }

    /**
     * Starts this screen for one store; the id travels as an Intent extra under KEY_STORE_ID.
     */
    public static void show(Activity activity, String storeId) {
        Intent intent = new Intent();
        intent.setClass(activity, StoreDetailActivity.class);
        intent.putExtra(KEY_STORE_ID, storeId);
        activity.startActivity(intent);
    }

    /**
     * Unregistering pairs with the register call in initData, and stopping auto play keeps the
     * banner from scrolling after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 停止自动轮播
        mBanner.stopAutoPlay();
    }

    /**
     * Builds the backing lists and adapters; initView attaches these adapters and fires requests
     * that read mStoreId and mDate, so both rely on this having run first.
     */
    @Override
    protected void initData() {
        super.initData();
        // Needed for onEvent to receive RefreshStoreCardList; balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        mStoreId = intent.getStringExtra(KEY_STORE_ID);
        mDate = DateTimeUtils.getEnLongDateTime();
        // Day entries for the day row are derived from the starting date; the day adapter shares
        // mDayList, so mDayClick's positions index into it.
        List<DatetimeInfo> dateTimeList = DatetimeInfo.create(mDate);
        mBannerList = new ArrayList<>();
        mDayList = new ArrayList<>();
        mDayList.clear();
        mDayList.addAll(dateTimeList);
        mDayAdapter = new CourseDayListAdapter(this, mDayList);
        mDayAdapter.setListClick(mDayClick);
        mCourseList = new ArrayList<>();
        mCourseAdapter = new StoreCourseListAdapter(this, mCourseList);
        mCourseAdapter.setListClick(mCourseClick);
        mTicketList = new ArrayList<>();
        // The card adapter also receives the locally stored user info along with the shared ticket
        // list.
        mCardListAdapter = new StoreCardListAdapter(this, mTicketList, getLocalUserInfo());
        mCardListAdapter.setmListener(mCardClick);

        mTrainerList = new ArrayList<>();
        mTrainerAdapter = new PersonalTrainerCardAdapter(this, mTrainerList);
        mTrainerAdapter.setmListener(mTrainerClick);

        mTrainingList = new ArrayList<>();
        mTrainingAdapter = new TrainingListAdapter(this, mTrainingList);
        mTrainingAdapter.setListClick(mTrainingClick);
    }

    /**
     * Binds views, configures every RecyclerView with its adapter from initData, then starts both
     * request chains.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);
        initToolbar();
        mBanner = findViewById(R.id.banner);
        tvName = findViewById(R.id.tv_name);
        tvStore = findViewById(R.id.tv_store);
        tvAddress = findViewById(R.id.tv_address);
        rvDayList = findViewById(R.id.rv_day_list);
        rvCourseList = findViewById(R.id.rv_course_list);
        // trainer list
        tvMoreTrainer = findViewById(R.id.tv_more_trainer);
        rvTrainerList = findViewById(R.id.rv_trainer_list);
        // training list
        tvMoreTraining = findViewById(R.id.tv_more_training);
        rvTrainingList = findViewById(R.id.rv_training_list);
        // group
        clgCard = findViewById(R.id.clg_card);
        clgCourse = findViewById(R.id.clg_course);
        clgTrainer = findViewById(R.id.clg_trainer);
        clgTraining = findViewById(R.id.clg_training);
        // card list
        rvCardList = findViewById(R.id.rv_card_list);

        /*The above is to declare control. The following is to initialize control*/
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(mImageLoader);
        mBanner.setOnBannerListener(mBannerClick);
        mBanner.setFocusable(false);
        // Four seconds between automatic slides once start() is called in getBannerList.
        mBanner.setDelayTime(4000);
        // Seven columns, so the day entries lay out seven per row.
        rvDayList.setLayoutManager(new GridLayoutManager(this, 7));
        // Each list has nested scrolling turned off and a fixed size, so it does not scroll on its
        // own inside its parent.
        rvDayList.setNestedScrollingEnabled(false);
        rvDayList.setHasFixedSize(true);
        rvDayList.setFocusable(false);
        rvDayList.setAdapter(mDayAdapter);
        //card list
        rvCardList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvCardList.setNestedScrollingEnabled(false);
        rvCardList.setHasFixedSize(true);
        rvCardList.setFocusable(false);
        rvCardList.setAdapter(mCardListAdapter);
        rvCardList.addItemDecoration(new DividerLinearItemDecoration().size(10));

        //course list
        rvCourseList.setLayoutManager(new LinearLayoutManager(this));
        rvCourseList.setNestedScrollingEnabled(false);
        rvCourseList.setHasFixedSize(true);
        rvCourseList.setFocusable(false);
        rvCourseList.setAdapter(mCourseAdapter);
        rvCourseList.addItemDecoration(new DividerLinearItemDecoration().size(10));
        // trainer list
        rvTrainerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTrainerList.setNestedScrollingEnabled(false);
        rvTrainerList.setHasFixedSize(true);
        rvTrainerList.setFocusable(false);
        rvTrainerList.setAdapter(mTrainerAdapter);
        rvTrainerList.addItemDecoration(new DividerLinearItemDecoration().size(10));
        // training list
        rvTrainingList.setLayoutManager(new LinearLayoutManager(this));
        rvTrainingList.setNestedScrollingEnabled(false);
        rvTrainingList.setHasFixedSize(true);
        rvTrainingList.setFocusable(false);
        rvTrainingList.setAdapter(mTrainingAdapter);
        rvTrainingList.addItemDecoration(new DividerLinearItemDecoration().size(10));

        // The tv_store click is attached later, in getStoreDetail, only after the store detail
        // arrives.
        tvMoreTrainer.setOnClickListener(mClick);
        tvMoreTraining.setOnClickListener(mClick);
        // Both chains start here; the banner starts playing only once getBannerList answers.
        getStoreDetail();
        getTicketList(true);
    }

    /**
     * The back icon shares mClick, and setStatusBarMargin offsets it for the status bar.
     */
    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        ivToolbarBack.setOnClickListener(mClick);
        setStatusBarMargin(ivToolbarBack);
    }

    //----------------------------------- Banner set ---------------------------------------------
    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (path instanceof BannerInfo) {
                BannerInfo bannerInfo = (BannerInfo) path;
                String pic = bannerInfo.getPicture();
                ImageLoaderFactory.getLoader().loadImage(context, imageView, pic);
            }
        }
    };
    /**
     * Maps a clicked banner position to its BannerInfo in mBannerList and supplies this activity
     * to the base listener.
     */
    private MyBannerListener mBannerClick = new MyBannerListener() {
        @Override
        protected BannerInfo getBannerInfo(int position) {
            return mBannerList.get(position);
        }

        @Override
        protected Activity getActivity() {
            return StoreDetailActivity.this;
        }
    };
    //========================================================================================
    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_store:
                StoreIntroductionActivity.show(StoreDetailActivity.this, mStoreId);
                break;
            case R.id.tv_more_trainer:
                PersonalTrainerListActivity.show(StoreDetailActivity.this, mStoreId);
                break;
            case R.id.tv_more_training:
                TrainingListActivity.show(StoreDetailActivity.this, mStoreId);
                break;
            default:
        }
    };
    /**
     * Switching day stores the chosen date and reloads the whole ticket chain with the progress
     * dialog.
     */
    private IOnListClickListener mDayClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            DatetimeInfo dateTimeInfo = mDayList.get(position);
            mDate = dateTimeInfo.getEnLongDateTime();
            getTicketList(true);
        }
    };
    /**
     * clickItem opens the ticket detail for the current date. orderStoreCard builds the payment
     * info from the ticket, mDate and the address text on screen, so the address is whatever
     * tvAddress shows, empty if the store detail has not loaded yet.
     */
    private StoreCardListAdapter.Listener mCardClick = new StoreCardListAdapter.Listener() {
        @Override
        public void clickItem(TicketInfo ticketInfo) {
            StoreCardDetailActivity.show(StoreDetailActivity.this, ticketInfo.getId(), mDate);
        }

        @Override
        public void orderStoreCard(TicketInfo ticketInfo) {
            TicketpaymentInfo paymentInfo = new TicketpaymentInfo();
            paymentInfo.setDate(mDate);
            paymentInfo.setPrice(ticketInfo.getPrice());
            paymentInfo.setId(ticketInfo.getId());
            paymentInfo.setAddress(tvAddress.getText().toString());
            paymentInfo.setName(ticketInfo.getName());
            StoreAdmissionTickerOrder.show(StoreDetailActivity.this, paymentInfo, ticketInfo, null);
        }
    };
    /**
     * Item clicks open the course detail and tag clicks open order confirmation; both index
     * mCourseList by position and ignore viewPosition.
     */
    private IOnListClickListener mCourseClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            CoursePlanInfo coursePlanInfo = mCourseList.get(position);
            String courseId = coursePlanInfo.getId();
            CourseDetailActivity.show(StoreDetailActivity.this, courseId);
        }

        @Override
        public void onTagClick(int viewPosition, int position) {
            CoursePlanInfo coursePlanInfo = mCourseList.get(position);
            CourseOrderConfirmationActivity.show(StoreDetailActivity.this, coursePlanInfo);
        }
    };
    /**
     * Opens the trainer's course list for this store.
     */
    private PersonalTrainerCardAdapter.Listener mTrainerClick = info -> PersonalTrainerCourseListActivity.show(this, info.getId(), mStoreId);
    /**
     * Same as mCourseClick but reads mTrainingList and opens the training detail or training order
     * screens.
     */
    private IOnListClickListener mTrainingClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            CoursePlanInfo coursePlanInfo = mTrainingList.get(position);
            String courseId = coursePlanInfo.getId();
            TrainingCourseDetailActivity.show(StoreDetailActivity.this, courseId);
        }

        @Override
        public void onTagClick(int viewPosition, int position) {
            CoursePlanInfo coursePlanInfo = mTrainingList.get(position);
            TrainingOrderConfirmationActivity.show(StoreDetailActivity.this, coursePlanInfo);
        }
    };
    //========================================================================================

    private void getStoreDetail() {
        String token = getAccessToken();
        ServiceClient.getService().getStoreDetail(token, mStoreId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<StoreInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<StoreInfo> result) {
                        StoreInfo storeInfo = result.getResult();
                        if (storeInfo != null) {
                            storeInfo.getIcon();
                            String name = storeInfo.getName();
                            String address = storeInfo.getAddress();
                            List<String> pictures = storeInfo.getBanners();
                            // A null picture list keeps mBannerList unchanged rather than clearing
                            // it.
                            if (pictures != null) {
                                mBannerList.clear();
                                for (String picture : pictures) {
                                    BannerInfo bannerInfo = new BannerInfo();
                                    bannerInfo.setPicture(picture);
                                    mBannerList.add(bannerInfo);
                                }
                                mBanner.setImages(mBannerList);
                            }

                            tvName.setText(name);
                            tvAddress.setText(address);
                            tvStore.setOnClickListener(mClick);
                            getBannerList();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                    }
                });
    }

    /**
     * Ad results win when non-empty: with 3 store pictures and 2 ads, the banner shows the 2 ads.
     * With 3 store pictures and an empty or null ad list, the 3 pictures stay. If both are empty,
     * the list is reset to empty and set again. start() runs in every success case.
     */
    private void getBannerList() {
        String token = getAccessToken();
        ServiceClient.getService().getShopAd(token, mStoreId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<BannerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<BannerInfo>> serviceResult) {
                        List<BannerInfo> result = serviceResult.getResult();
                        if ((result != null && result.size() > 0)
                                || mBannerList.size() == 0) {
                            mBannerList.clear();
                            if (result != null) {
                                mBannerList.addAll(result);
                            }
                            mBanner.setImages(mBannerList);
                        }
                        mBanner.start();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        // After an error the banner starts only when store pictures are already
                        // there to show.
                        if (mBannerList.size() > 0) {
                            mBanner.start();
                        }
                    }
                });

    }

    /**
     * First step of the list chain; isShow decides whether the progress dialog opens, and the last
     * step (getTrainingList) closes it.
     */
    private void getTicketList(boolean isShow) {
        if (isShow) {
            showProgress("加载中...");
        }
        // Only the part before the first space is sent: "a b" gives "a", and a string with no
        // space is sent whole.
        String[] array = mDate.split(" ");
        String date = "";
        if (array.length > 0) {
            date = array[0];
        }
        ServiceClient.getService().getTicketList(getAccessToken(), mStoreId, date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<TicketInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<TicketInfo>> result) {
                        List<TicketInfo> tickets = result.getResult();
                        // Cleared before adding so tickets from the previous date disappear even
                        // when the new result is null or empty.
                        mTicketList.clear();
                        if (tickets != null && !tickets.isEmpty()) {
                            mTicketList.addAll(tickets);
                        }
                        mCardListAdapter.notifyDataSetChanged();
                        // The whole card section, header included, is hidden when no tickets came
                        // back.
                        if (mTicketList.size() == 0) {
                            clgCard.setVisibility(View.GONE);
                        } else {
                            clgCard.setVisibility(View.VISIBLE);
                        }
                        // Called on both success and error so one failed request does not stop the
                        // later lists from loading.
                        getCourseList();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        getCourseList();
                    }
                });
    }

    /**
     * Second step; "0" as the last argument asks for courses, the same endpoint with "1" gives the
     * training list. It sends the full mDate and no access token.
     */
    private void getCourseList() {
        ServiceClient.getService().getCourseList(mStoreId, mDate, "", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> result) {
                        List<CoursePlanInfo> courses = result.getResult();
                        mCourseList.clear();
                        if (courses != null && !courses.isEmpty()) {
                            mCourseList.addAll(courses);
                        }
                        mCourseAdapter.notifyDataSetChanged();
                        // Hides the course section when the list is empty, as with the cards.
                        if (mCourseList.size() == 0) {
                            clgCourse.setVisibility(View.GONE);
                        } else {
                            clgCourse.setVisibility(View.VISIBLE);
                        }
                        getTrainerList();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        getTrainerList();
                    }
                });
    }

    /**
     * Third step; trainers are requested by store only, so changing the day reloads the same list.
     */
    private void getTrainerList() {
        String token = getAccessToken();
        ServiceClient.getService().getTrainerPlanList(token, mStoreId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SimpleTrainerInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SimpleTrainerInfo>> result) {
                        List<SimpleTrainerInfo> trainers = result.getResult();
                        mTrainerList.clear();
                        if (trainers != null && !trainers.isEmpty()) {
                            mTrainerList.addAll(trainers);
                        }
                        mTrainerAdapter.notifyDataSetChanged();
                        // Hides the trainer section when the list is empty, as with the cards.
                        if (mTrainerList.size() == 0) {
                            clgTrainer.setVisibility(View.GONE);
                        } else {
                            clgTrainer.setVisibility(View.VISIBLE);
                        }
                        getTrainingList();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        getTrainingList();
                    }
                });
    }

    /**
     * Last step of the chain; both outcomes call hideProgress, ending the dialog opened by
     * getTicketList.
     */
    private void getTrainingList() {
        ServiceClient.getService().getCourseList(mStoreId, mDate, "", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<CoursePlanInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<CoursePlanInfo>> result) {
                        List<CoursePlanInfo> courses = result.getResult();
                        mTrainingList.clear();
                        if (courses != null && !courses.isEmpty()) {
                            mTrainingList.addAll(courses);
                        }
                        mTrainingAdapter.notifyDataSetChanged();
                        if (mTrainingList.size() == 0) {
                            clgTraining.setVisibility(View.GONE);
                        } else {
                            clgTraining.setVisibility(View.VISIBLE);
                        }
                        // Runs even when the chain started with isShow false and no dialog was
                        // opened.
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        hideProgress();
                    }
                });
    }

}
