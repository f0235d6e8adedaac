/*
 * Hosts a store's promotion commission screen: a month stepper, a header for the selected store, a
 * horizontal type list and a two-page ViewPager of fragments. It loads the user's stores once,
 * selects the first, and then lets the toolbar subtitle open a picker for choosing another. Each
 * change of month or store is broadcast as a CommissionSearchDataChangeEvent that carries the
 * month as yyyy-MM and the store id, so the pages reload through the event rather than through
 * direct calls. The type list and the pager mirror each other's selected position.
 */
package com.elbevan.app.ui.me.commission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.CommissionSearchDataChangeEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.PromissionCommissionTypeAdapter;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.popupwindow.LoopSelectPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StorePromissionComissionActivity extends BaseActivity {

    ImageView ivPrevious;
    ImageView ivNext;
    TextView tvDate;
    RecyclerView rvTyleList;
    private PromissionCommissionTypeAdapter typeAdapter;
    ViewPager mViewPager;
    private MyPageAdapter  myPageAdapter;
    private Calendar calendar;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
    private TextView tvSubTitle;
    private LoopSelectPopupWindow mStorePopupWindow;
    /**
     * Stores returned by getMyStoreList, in server order. Picker positions index straight into
     * this list.
     */
    private List<StoreInfo> mStoreList;
    private ImageView ivCover;
    private TextView tvName;
    private TextView tvAddress;
    /**
     * Null until setStoreInfo applies the first store, so month changes made before the store list
     * loads post a null store id.
     */
    private String mStoreId;


    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, StorePromissionComissionActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_store_promission_comission;
    }

    @Override
    protected void initData() {
        super.initData();
        mStoreList = new ArrayList<>();
        calendar = Calendar.getInstance();
        // Pins the calendar to the first day of the current month, so each later add of months
        // lands on the first of a month and the label moves by whole months.
        calendar.set(Calendar.DAY_OF_MONTH,1);
    }

    /**
     * Steps the month by amount (-1 or 1 from the arrow buttons) and broadcasts it. Stepping back
     * from the first month of a year moves both the label and the posted yyyy-MM string to the
     * twelfth month of the previous year, because Calendar carries the year.
     */
    void monthChange(int amount){
        calendar.add(Calendar.MONTH,amount);
        tvDate.setText(format.format(calendar.getTime()));
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM");
        EventBus.getDefault().post(new CommissionSearchDataChangeEvent(fm.format(calendar.getTime()),mStoreId));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Runs first because it binds the toolbar views, including tvSubTitle, which setStoreInfo
        // writes to later.
        initStatusBar(true);
        ivPrevious = (ImageView) findViewById(R.id.iv_previous);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        tvDate = (TextView) findViewById(R.id.tv_date);
        ivPrevious.setOnClickListener(mClick);
        ivNext.setOnClickListener(mClick);
        tvDate.setText(format.format(calendar.getTime()));

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(mPageChange);
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM");
        // Both pages are built here with the starting month. Later months reach them only through
        // events, not through this adapter.
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(),fm.format(calendar.getTime()));
        myPageAdapter.setSelectMonth(fm.format(calendar.getTime()));
        mViewPager.setAdapter(myPageAdapter);

        rvTyleList = (RecyclerView) findViewById(R.id.rv_type_list);
        typeAdapter = new PromissionCommissionTypeAdapter(this);
        rvTyleList.setAdapter(typeAdapter);
        rvTyleList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // Tapping a type scrolls it into view and switches the pager. The pager's page-change
        // listener then marks the type as selected, so tapping and swiping end in the same state.
        typeAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                rvTyleList.smoothScrollToPosition(position);
                mViewPager.setCurrentItem(position);
            }
        });

        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        getStoreList();
    }

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            rvTyleList.smoothScrollToPosition(position);
            typeAdapter.setSelectedPosition(position);
            typeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shared by the back button, both month arrows and the subtitle. The subtitle gets this
     * listener only after a non-empty store list has loaded, so the picker cannot open on an empty
     * list.
     */
    private View.OnClickListener mClick = v->{
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_previous:
                monthChange(-1);
                break;
            case R.id.iv_next:
                monthChange(1);
                break;
            case R.id.tv_toolbar_subtitle:
                showStorePopupWindow();
                break;
        }
    };


    @Override
    protected void initStatusBar(boolean isLightMode) {
        super.initStatusBar(isLightMode);
        ImageView ivBack = (ImageView) this.findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvSubTitle = (TextView) findViewById(R.id.tv_toolbar_subtitle);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("推广提成");
    }

    private void showStorePopupWindow(){
        // The popup and its confirm callback are created once and reused; only the popup's data is
        // rebuilt on each show.
        if (mStorePopupWindow == null) {
            mStorePopupWindow = new LoopSelectPopupWindow(this);
            mStorePopupWindow.setItemSelected(new LoopSelectPopupWindow.OnSelectedConfirm() {
                @Override
                public void onConfirm(int position, String label) {
                    // The confirmed position indexes mStoreList, which lines up because the labels
                    // below are built from that list in the same order.
                    StoreInfo storeInfo = StorePromissionComissionActivity.this.mStoreList.get(position);
                    setStoreInfo(storeInfo);
                }
            });
        }
        List<String> data = new ArrayList<>();
        for (StoreInfo storeInfo : this.mStoreList) {
            data.add(storeInfo.getName());
        }
        mStorePopupWindow.setData(data);
        // Skips showing while the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            mStorePopupWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
        }
    }

    private void getStoreList(){
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().getMyStoreList(accessToken,userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<StoreInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<StoreInfo>> result) {
                        hideProgress();
                        List<StoreInfo> storeList = result.getResult();
                        // Clears before adding, so a repeated load replaces the list instead of
                        // duplicating stores. A null or empty result leaves the list empty.
                        mStoreList.clear();
                        if (storeList != null && !storeList.isEmpty()) {
                            mStoreList.addAll(storeList);
                        }
                        // With no stores, the subtitle keeps no click listener and no store event
                        // is posted, so the pages keep a null shop id.
                        if (mStoreList.isEmpty()) {
                            ToastMaster.show("暂无我的店铺");
                        } else {
                            tvSubTitle.setOnClickListener(mClick);

                            // The first store is selected by default, and selecting it also posts
                            // the first data-change event.
                            StoreInfo storeInfo = StorePromissionComissionActivity.this.mStoreList.get(0);
                            setStoreInfo(storeInfo);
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
     * Applies a store to the header and broadcasts it with the month currently shown, so the pages
     * reload for this store without a change of month.
     */
    private void setStoreInfo(StoreInfo storeInfo) {
        mStoreId = storeInfo.getId();
        String icon = storeInfo.getIcon();
        String name = storeInfo.getName();
        String address = storeInfo.getAddress();
        ImageLoaderFactory.getLoader().loadImage(this, ivCover, icon);
        tvSubTitle.setText(name);
        tvName.setText(name);
        tvAddress.setText(address);

        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM");
        EventBus.getDefault().post(new CommissionSearchDataChangeEvent(fm.format(calendar.getTime()),mStoreId));
    }

    /**
     * Holds two fixed fragments, created eagerly in the constructor with the starting month.
     * getItem returns the same instance for a given position every time.
     */
    public static class  MyPageAdapter extends FragmentPagerAdapter{

        private String selectMonth;

        public void setSelectMonth(String selectMonth) {
            this.selectMonth = selectMonth;
        }

        private final List<Fragment> mFragmentList ;

        public MyPageAdapter(FragmentManager fm,String selectMonth) {
            super(fm);
            this.selectMonth = selectMonth;
            mFragmentList = new ArrayList<Fragment>() {
                {
                    add(ShopPromissionCommissionTotalFragment.newInstance(selectMonth));
                    add(ShopPromissionCommissionDetailFragment.newInstance(selectMonth));
                }
            };
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            // Fixed at 2 to match the two fragments added in the constructor, so adding a page
            // means changing both.
            return 2;
        }
    }
}
