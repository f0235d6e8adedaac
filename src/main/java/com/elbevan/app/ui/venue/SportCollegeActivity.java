/*
 * Shows one store's cover and name above a horizontal strip of type tabs, kept in step with a
 * ViewPager of pages for that store. The store arrives in the intent from show. initData builds
 * the tab list and adapter, then initView wires the views and calls setBaseInfo, which loads the
 * cover and sets up the pager with the store id. A tab tap scrolls the strip and moves the pager,
 * and a page change scrolls the strip and moves the selection marker, so the code treats tab
 * position and page index as the same number.
 */
package com.elbevan.app.ui.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshStoreEvent;
import com.elbevan.app.model.SportSchoolTypeInfo;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.SportSchoolPagerAdapter;
import com.elbevan.app.ui.adapter.SportSchoolTypeListAdapter;
import com.elbevan.app.ui.sport.BaseIntroductionActivity;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SportCollegeActivity extends BaseActivity {
    private static final String KEY_STORE_INFO = "KEY_STORE_INFO";
    private ImageView ivCover;
    private TextView tvBase;
    private TextView tvBaseDetail;
    private RecyclerView rvTypeList;
    private ViewPager mViewPager;

    private SportSchoolPagerAdapter mPagerAdapter;
    private SportSchoolTypeListAdapter mTypeAdapter;
    private List<SportSchoolTypeInfo> mTypeList;
    /**
     * This is the store passed in by show; the detail click checks it for null before opening the
     * introduction.
     */
    private StoreInfo mBaseInfo;

    private IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The keyboard is hidden on both tab taps and page changes before the view moves.
            hideKeyboard();
            rvTypeList.smoothScrollToPosition(position);
            // Moving the pager fires onPageSelected when the page changes, and that updates the
            // tab selection, so the selection is not set here.
            mViewPager.setCurrentItem(position);
        }
    };

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            hideKeyboard();
            rvTypeList.smoothScrollToPosition(position);
            // The selection is kept in the adapter and redrawn with a full notify, so the
            // highlighted tab follows swipes as well as taps.
            mTypeAdapter.setSelectedPosition(position);
            mTypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        } else if (id == R.id.tv_base_detail) {
            if (mBaseInfo != null) {
                BaseIntroductionActivity.show(this, mBaseInfo.getId());
            } else {
                ToastMaster.show("前先选择基地");
            }
        }
    };

    public static void show(Activity activity, StoreInfo info) {
        Intent intent = new Intent();
        intent.setClass(activity, SportCollegeActivity.class);
        intent.putExtra(KEY_STORE_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mBaseInfo = getIntent().getParcelableExtra(KEY_STORE_INFO);
        mTypeList = SportSchoolTypeInfo.createList();
        mTypeAdapter = new SportSchoolTypeListAdapter(this, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_college;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);
        initToolbar();
        ivCover = findViewById(R.id.iv_cover);
        tvBase = findViewById(R.id.tv_base);
        tvBaseDetail = findViewById(R.id.tv_base_detail);
        rvTypeList = findViewById(R.id.rv_type_list);
        mViewPager = findViewById(R.id.viewPager);

        // The horizontal layout turns the type list into a scrollable tab strip.
        rvTypeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvTypeList.setAdapter(mTypeAdapter);
        mViewPager.addOnPageChangeListener(mPageChange);
        tvBase.setOnClickListener(mClick);
        tvBaseDetail.setOnClickListener(mClick);

        // Runs last so that the views and pager it fills have already been found.
        setBaseInfo(mBaseInfo);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(mClick);
        setStatusBarMargin(ivBack);
    }

    private void setPager(String baseId) {
        // The first call creates the pager adapter bound to baseId. Later calls keep that adapter
        // and post a RefreshStoreEvent with the new id on the default EventBus instead of
        // rebuilding the pages.
        if (mPagerAdapter == null) {
            mPagerAdapter = new SportSchoolPagerAdapter(getSupportFragmentManager(), baseId);
            mViewPager.setAdapter(mPagerAdapter);
        } else {
            EventBus.getDefault().post(new RefreshStoreEvent(baseId));
        }
    }

    private void setBaseInfo(StoreInfo info) {
        // info must be non-null; its id feeds setPager and its image URL is loaded into the cover.
        String baseId = info.getId();
        String name = info.getName();
        String imgUrl = info.getImage();
        ImageLoaderFactory.getLoader().loadImage(this, ivCover, imgUrl);
        tvBase.setText(name);
        setPager(baseId);
    }
}
