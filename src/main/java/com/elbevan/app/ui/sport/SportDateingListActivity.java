/*
 * Runs the sport-dating list screen. A horizontal strip of sport types and a ViewPager of list
 * pages are kept in step by index. A drop-down popup chooses a sport type filter, and the keyboard
 * search action submits the keyword box. Filter and keyword changes are never pushed into the
 * pager directly: refreshData posts a RefreshSportListEvent on the default EventBus with the
 * current city, type and keyword. mCity and mSportType are set in initData and passed to the pager
 * adapter when setPager builds it.
 */
package com.elbevan.app.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshSportListEvent;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.SportTypeInfo;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.SportPagerAdapter;
import com.elbevan.app.ui.adapter.SportTypeListAdapter;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.widget.basepopup.MyPopupWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 约运动页面
 */
public class SportDateingListActivity extends BaseActivity {
    /**
     * Built on the first showSportPopWindow call and reused after that.
     */
    private MyPopupWindow mSportTypePopupWindow;
    private TextView tvToolbarAction, tvSelectedType;
    private EditText etKeyword;
    private ImageView ivToolbarBack;
    private ViewPager mViewPager;
    private SportPagerAdapter mPagerAdapter;
    /**
     * mSportType holds the chosen type name, or an empty string for all types. changeSportType
     * compares the new choice against it to skip refreshes that change nothing.
     */
    private String mCity, mSportType;
    private RecyclerView rvTypeList;
    private SportTypeListAdapter mTypeAdapter;
    private List<SportTypeInfo> mTypeList;
    /**
     * One tap moves both views: the strip scrolls to the item and the pager turns to the same
     * index. The pager then fires mPageChange, which marks the item as selected.
     */
    private IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            rvTypeList.smoothScrollToPosition(position);
            mViewPager.setCurrentItem(position);
        }
    };


    /**
     * Opens this screen from the given activity with an explicit intent and no extras.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SportDateingListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(Bundle save) {
        super.initView(save);
        initStatusBar(true);
        ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        tvToolbarAction = findViewById(R.id.tv_toolbar_action);
        rvTypeList = (RecyclerView) findViewById(R.id.rv_type_list);
        rvTypeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // mTypeAdapter is created in initData, so it is non-null here only if initData has already
        // run. The same holds for mCity and mSportType, which setPager reads below.
        rvTypeList.setAdapter(mTypeAdapter);
        etKeyword = (EditText) findViewById(R.id.et_keyword);
        tvSelectedType = (TextView) findViewById(R.id.tv_selected_type);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(mPageChange);
        tvToolbarAction.setOnClickListener(mClick);
        ivToolbarBack.setOnClickListener(mClick);
        tvSelectedType.setOnClickListener(mClick);
        etKeyword.setOnEditorActionListener(mEditorAction);
        etKeyword.addTextChangedListener(mTextWatcher);
        setPager();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_dateing_list;
    }

    @Override
    protected void initData() {
        super.initData();
        // Starts with no filter. changeSportType and the label treat an empty string as all types.
        mSportType = "";
        mCity = PrefUtils.getCurrentCity();
        mTypeList = SportTypeInfo.createList();
        mTypeAdapter = new SportTypeListAdapter(this, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);
    }

    private void setPager() {
        // The adapter gets the city and type as they are at this moment. Later changes reach the
        // pages only through the event posted by refreshData.
        mPagerAdapter = new SportPagerAdapter(getSupportFragmentManager(), mCity, mSportType);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. The back arrow closes the screen through onBackPressed, the
            // selected-type label opens the filter popup, and the toolbar action opens
            // ChooseSportActivity.
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_create_activity:
                    ChooseSportActivity.show(SportDateingListActivity.this);
                    break;
                case R.id.tv_selected_type:
                    showSportPopWindow();
                    break;
                case R.id.tv_toolbar_action:
                    ChooseSportActivity.show(SportDateingListActivity.this);
                    break;
            }
        }
    };

    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe updates the strip: it scrolls the page's item into view and marks it
            // selected. It then redraws every item so the previous highlight is cleared.
            rvTypeList.smoothScrollToPosition(position);
            mTypeAdapter.setSelectedPosition(position);
            mTypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * All three callbacks are empty, so typing alone starts no search. Only the keyboard search
     * action calls refreshData.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returning true consumes every editor action, including actions other than search, so the
     * keyboard's default handling for them does not run.
     */
    private final TextView.OnEditorActionListener mEditorAction = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData();
        }
        return true;
    };

    private void showSportPopWindow() {
        // On the first call the popup is inflated, configured and shown. Later calls show it again
        // only if it is not already on screen.
        if (mSportTypePopupWindow == null) {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_sport_type, null);
            TextView tvAll = (TextView) contentView.findViewById(R.id.tv_all),
                    tvRuning = (TextView) contentView.findViewById(R.id.tv_runing),
                    tvWalking = (TextView) contentView.findViewById(R.id.tv_walking),
                    tvCycling = (TextView) contentView.findViewById(R.id.tv_cycling);
            mSportTypePopupWindow = new MyPopupWindow(contentView);
            // At full-screen size contentView covers the window, so its click listener below works
            // as a tap-outside dismiss.
            mSportTypePopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mSportTypePopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            mSportTypePopupWindow.setFocusable(true);
            mSportTypePopupWindow.setOutsideTouchable(true);
            // 0xffffff has a zero alpha byte, so this background draws fully transparent. A
            // non-null background lets the popup react to outside touches.
            ColorDrawable dw = new ColorDrawable(0xffffff);
            mSportTypePopupWindow.setBackgroundDrawable(dw);
            contentView.setOnClickListener(v -> mSportTypePopupWindow.dismiss());
            tvAll.setOnClickListener(mChangeSportType);
            tvRuning.setOnClickListener(mChangeSportType);
            tvWalking.setOnClickListener(mChangeSportType);
            tvCycling.setOnClickListener(mChangeSportType);
            // Opens below tvSelectedType, shifted up by dip2px(15.0F) pixels so it overlaps the
            // label.
            mSportTypePopupWindow.showAsDropDown(tvSelectedType, 0, -DisplayUtils.dip2px(15.0F));
        } else {
            if (!mSportTypePopupWindow.isShowing()) {
                mSportTypePopupWindow.showAsDropDown(tvSelectedType, 0, -DisplayUtils.dip2px(15.0F));
            }
        }
    }

    private final View.OnClickListener mChangeSportType = v -> {
        // Returns early, leaving the popup open, when FastClick.isFastClick() reports true.
        if (FastClick.isFastClick()) {
            return;
        }
        // tv_all keeps this empty string, which means no filter. The other three items map to the
        // names that getSportTypeName returns for codes 1, 2 and 3.
        String sportType = "";
        switch (v.getId()) {
            case R.id.tv_all:
                break;
            case R.id.tv_runing:
                sportType = SportTypeBean.getSportTypeName(1);
                break;
            case R.id.tv_walking:
                sportType = SportTypeBean.getSportTypeName(2);
                break;
            case R.id.tv_cycling:
                sportType = SportTypeBean.getSportTypeName(3);
                break;
        }
        changeSportType(sportType);
        // Dismissed only after the label and any refresh have been handled.
        mSportTypePopupWindow.dismiss();
    };

    private void changeSportType(String sportType) {
        // The label is rewritten before the equality check, so it is set again even when the
        // filter does not change.
        if (TextUtils.isEmpty(sportType)) {
            tvSelectedType.setText("全部");
        } else {
            // Here getSportTypeName is given the name string, not the int code used in
            // mChangeSportType.
            tvSelectedType.setText(SportTypeBean.getSportTypeName(sportType));
        }
        // Example: mSportType starts as "", so choosing all matches and no event is posted.
        // Choosing running then posts one event, and choosing running again posts none.
        if (mSportType.equalsIgnoreCase(sportType)) {
            return;
        }
        mSportType = sportType;
        refreshData();
    }

    private void refreshData() {
        // The first event argument is always 0 here. A null editor text becomes an empty keyword,
        // so the keyword sent is never null.
        EventBus.getDefault().post(new RefreshSportListEvent(0, mCity, mSportType,
                etKeyword.getText() == null ? "" : etKeyword.getText().toString()));
    }
}
