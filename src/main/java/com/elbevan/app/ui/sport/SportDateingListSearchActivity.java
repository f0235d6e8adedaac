/*
 * Runs the sport-dating search screen. A horizontal strip of sport types and a ViewPager of list
 * pages stay in step by index. A drop-down popup chooses a sport type filter, and the keyboard
 * search action submits the typed keyword. Changes reach the list pages only as a
 * RefreshSportListEvent that refreshData posts on the default EventBus with the current city, type
 * and keyword. initData sets mCity and mSportType, and setPager passes both to the pager adapter
 * when it is built.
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
 * Des:搜索页面
 */
public class SportDateingListSearchActivity extends BaseActivity {
    /**
     * Created lazily by showSportPopWindow and kept for reuse.
     */
    private MyPopupWindow mSportTypePopupWindow;
    private EditText etKeyword;
    private ImageView ivToolbarBack;
    private TextView tvSelectedType;
    private ViewPager mViewPager;
    /**
     * mSportType is the chosen type name, or "" for all types. changeSportType tests against it so
     * that re-picking the same type posts nothing.
     */
    private String mCity, mSportType;
    private SportPagerAdapter mPagerAdapter;
    private RecyclerView rvTypeList;
    private SportTypeListAdapter mTypeAdapter;
    /**
     * The same position drives both views. The pager's page change then runs mPageChange, which
     * scrolls the strip again and updates its highlight.
     */
    private IOnListClickListener mTypeClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            rvTypeList.smoothScrollToPosition(position);
            mViewPager.setCurrentItem(position);
        }
    };
    private List<SportTypeInfo> mTypeList;

    /**
     * Starts this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SportDateingListSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_dateing_list_search;
    }

    @Override
    protected void initView(Bundle save) {
        super.initView(save);
        initStatusBar(true);
        ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        etKeyword = (EditText) findViewById(R.id.et_keyword);
        rvTypeList = (RecyclerView) findViewById(R.id.rv_type_list);
        rvTypeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // mTypeAdapter, mCity and mSportType are assigned in initData. They are non-null here and
        // in setPager only if initData has already run.
        rvTypeList.setAdapter(mTypeAdapter);
        tvSelectedType = (TextView) findViewById(R.id.tv_selected_type);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(mPageChange);
        etKeyword.setOnClickListener(mClick);
        ivToolbarBack.setOnClickListener(mClick);
        tvSelectedType.setOnClickListener(mClick);
        etKeyword.setOnEditorActionListener(mEditorAction);
        etKeyword.addTextChangedListener(mTextWatcher);
        setPager();
    }

    @Override
    protected void initData() {
        super.initData();
        // An empty type means no filter, both for the label and for changeSportType.
        mSportType = "";
        mCity = PrefUtils.getCurrentCity();
        mTypeList = SportTypeInfo.createList();
        mTypeAdapter = new SportTypeListAdapter(this, mTypeList);
        mTypeAdapter.setListClick(mTypeClick);
    }

    private void setPager() {
        // The pages get the city and type as they are at this moment. Later filter or keyword
        // changes travel only through refreshData's event.
        mPagerAdapter = new SportPagerAdapter(getSupportFragmentManager(), mCity, mSportType);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles views by id: the back arrow calls onBackPressed and the selected-type label
            // opens the filter popup.
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_create_activity:
                    ChooseSportActivity.show(SportDateingListSearchActivity.this);
                    break;
                case R.id.tv_selected_type:
                    showSportPopWindow();
                    break;
                case R.id.tv_toolbar_action:
                    ChooseSportActivity.show(SportDateingListSearchActivity.this);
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
            // On a page change the strip scrolls that index into view and marks it selected.
            // notifyDataSetChanged then redraws all items so the old highlight goes away.
            rvTypeList.smoothScrollToPosition(position);
            mTypeAdapter.setSelectedPosition(position);
            mTypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The watcher does nothing on any callback, so editing the keyword does not refresh the list
     * by itself.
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
     * Only IME_ACTION_SEARCH refreshes, but true is returned for every action, so the keyboard's
     * own handling of other actions is consumed.
     */
    private final TextView.OnEditorActionListener mEditorAction = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData();
        }
        return true;
    };

    private void showSportPopWindow() {
        // The first call builds, configures and shows the popup. After that it is only shown again
        // when it is not already showing.
        if (mSportTypePopupWindow == null) {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_sport_type, null);
            TextView tvAll = (TextView) contentView.findViewById(R.id.tv_all),
                    tvRuning = (TextView) contentView.findViewById(R.id.tv_runing),
                    tvWalking = (TextView) contentView.findViewById(R.id.tv_walking),
                    tvCycling = (TextView) contentView.findViewById(R.id.tv_cycling);
            mSportTypePopupWindow = new MyPopupWindow(contentView);
            // Full-screen width and height make contentView fill the window. Its click listener
            // below then dismisses on taps outside the choice rows.
            mSportTypePopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mSportTypePopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            mSportTypePopupWindow.setFocusable(true);
            mSportTypePopupWindow.setOutsideTouchable(true);
            // The colour has a zero alpha byte and so draws fully transparent. The non-null
            // background lets the popup take outside touches.
            ColorDrawable dw = new ColorDrawable(0xffffff);
            mSportTypePopupWindow.setBackgroundDrawable(dw);
            contentView.setOnClickListener(v -> mSportTypePopupWindow.dismiss());
            tvAll.setOnClickListener(mChangeSportType);
            tvRuning.setOnClickListener(mChangeSportType);
            tvWalking.setOnClickListener(mChangeSportType);
            tvCycling.setOnClickListener(mChangeSportType);
            // Anchored under tvSelectedType and raised by dip2px(15.0F) pixels so it overlaps the
            // label.
            mSportTypePopupWindow.showAsDropDown(tvSelectedType, 0, -DisplayUtils.dip2px(15.0F));
        } else {
            if (!mSportTypePopupWindow.isShowing()) {
                mSportTypePopupWindow.showAsDropDown(tvSelectedType, 0, -DisplayUtils.dip2px(15.0F));
            }
        }
    }

    private final View.OnClickListener mChangeSportType = v -> {
        // When FastClick.isFastClick() is true the tap is dropped and the popup stays open.
        if (FastClick.isFastClick()) {
            return;
        }
        // Stays empty for tv_all, meaning all types. Running, walking and cycling take the names
        // for codes 1, 2 and 3.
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
        // Closed after the label update and any refresh are done.
        mSportTypePopupWindow.dismiss();
    };

    private void changeSportType(String sportType) {
        // The label changes before the equality check, so it is rewritten even when the filter
        // stays the same.
        if (TextUtils.isEmpty(sportType)) {
            tvSelectedType.setText("全部");
        } else {
            // This getSportTypeName overload takes the name string rather than the int code.
            tvSelectedType.setText(SportTypeBean.getSportTypeName(sportType));
        }
        // Example: from the start value "", choosing all matches and returns early. Choosing
        // cycling differs, so it is stored and one event is posted, while choosing cycling again
        // returns early.
        if (mSportType.equalsIgnoreCase(sportType)) {
            return;
        }
        mSportType = sportType;
        refreshData();
    }

    private void refreshData() {
        // The first argument is always 0. A null editor text is sent as "", so the keyword passed
        // on is never null.
        EventBus.getDefault().post(new RefreshSportListEvent(0, mCity, mSportType,
                etKeyword.getText() != null ? etKeyword.getText().toString() : ""));
    }
}
