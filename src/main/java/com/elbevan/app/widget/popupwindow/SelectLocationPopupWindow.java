/*
 * Shows a full-screen popup with two linked non-looping wheels, cities and their areas, plus
 * cancel and confirm buttons. setData loads the city list and the first city's children. Turning
 * the city wheel either asks an external Listener for the areas, which it passes back through
 * updateAreaList, or, when no Listener is set, loads the selected city's children directly. The
 * wheel callbacks keep mCityPosition and mAreaPosition current, and confirm reports those two
 * indexes rather than the objects. Showing the popup tints the status bar, and dismissing it
 * resets the bar.
 */
package com.elbevan.app.widget.popupwindow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elbevan.app.R;
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.widget.loopview.LoopView;
import com.elbevan.app.widget.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区popup
 */

public class SelectLocationPopupWindow extends PopupWindow {
    /**
     * Receives indexes only. The caller maps cityPosition into the list given to setData, and
     * areaPosition into that city's children or into the list last given to updateAreaList.
     */
    public interface OnLocationSelected {
        void onConfirm(int cityPosition, int areaPosition);
    }

    /**
     * Lets the caller supply the areas for a city instead of the popup using that city's own
     * children.
     */
    public interface Listener {
        void updateAreas(int cityPosition);
    }

    private Listener mListener;

    private Activity mActivity;

    private View mRootView;

    private TextView tvCancel, tvConfirm;
    private LoopView lvCity, lvArea;
    /**
     * These lists hold the wheel contents as objects, while the wheels hold only the names.
     * setAreaList rebuilds mAreaList whenever new areas are loaded.
     */
    private List<LocationInfo> mCityList, mAreaList;
    /**
     * Selected indexes into the two wheels. Both are reset to 0 when new cities are loaded, and
     * the area index is reset when new areas are loaded.
     */
    private int mCityPosition = 0, mAreaPosition = 0;
    private OnLocationSelected mLocationSelected;


    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }
    public SelectLocationPopupWindow(Activity activity) {
        this.mActivity = activity;
        initData();
        initView();
    }

    private void initData() {
        mCityList = new ArrayList<>();
        mAreaList = new ArrayList<>();

    }

    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_location, null);
        tvCancel = mRootView.findViewById(R.id.tv_cancel);
        tvConfirm = mRootView.findViewById(R.id.tv_confirm);
        lvCity = (LoopView) mRootView.findViewById(R.id.lv_city);
        lvArea = (LoopView) mRootView.findViewById(R.id.lv_area);

        // mClick and the other handlers used below are field initializers, which run before the
        // constructor body, so they are already set when initView runs.
        mRootView.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);
        tvConfirm.setOnClickListener(mClick);

        lvCity.setTextSize(16);
        lvCity.setItemsVisibleCount(7);
        lvCity.setListener(mCitySelected);
        lvCity.setNotLoop();

        lvArea.setTextSize(16);
        lvArea.setItemsVisibleCount(7);
        lvArea.setListener(mAreaSelected);
        lvArea.setNotLoop();

        setContentView(mRootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(mDismiss);
    }


    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                doConfirm();
            }
            dismiss();
        }
    };


    private PopupWindow.OnDismissListener mDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            //恢复状态栏
            initStatusBar(true);
        }
    };


    private OnItemSelectedListener mCitySelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // When mListener is set, mAreaPosition and the area wheel keep their current values
            // until the caller responds through updateAreaList, which resets the area index.
            mCityPosition = position;
            if (mListener != null) {
                mListener.updateAreas(position);
                return;
            }
            // This check matters when the wheel shows only the blank placeholder and mCityList is
            // empty. mAreaPosition is reset on this path, so the area wheel opens at the first
            // area of the new city.
            if (mCityPosition < mCityList.size()) {
                LocationInfo location = mCityList.get(mCityPosition);
                mAreaPosition = 0;
                setAreaList(location.getChildren());
            }

        }
    };
    private OnItemSelectedListener mAreaSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            mAreaPosition = position;
        }
    };


    @TargetApi(Build.VERSION_CODES.M)
    private void initStatusBar(boolean isDark) {
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.black_overlay));
        }
        if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //改变状态栏字体颜色
            int options = isDark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | options);

            //设置窗口颜色 透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = mActivity.getWindow();
            window.setStatusBarColor(0x66000000);
        }
    }

    /** 确认 */
    private void doConfirm() {
        if (null != mLocationSelected) {
            mLocationSelected.onConfirm(mCityPosition, mAreaPosition);
        }
    }


    public void setData(List<LocationInfo> data) {
        mCityList.clear();
        mCityPosition = 0;
        mAreaPosition = 0;
        List<String> stringList = new ArrayList<>();
        if (null != data && !data.isEmpty()) {
            mCityList.addAll(data);
            for (LocationInfo obj : mCityList) {
                stringList.add(obj.getName());
            }
            // The area wheel is filled before the city wheel, with mAreaPosition already at 0, so
            // both wheels start at their first entry. For example, data [A with children a1 and
            // a2, B] gives a city wheel of A and B and an area wheel of a1 and a2.
            setAreaList(mCityList.get(mCityPosition).getChildren());
        } else {
            // A null or empty list gives one blank city entry and leaves the area wheel's items
            // unchanged.
            stringList.add("");
        }
        if (null != lvCity) {
            lvCity.setInitPosition(mCityPosition);
            lvCity.setItems(stringList);
        }
    }

    public void updateAreaList(List<LocationInfo> children) {
        // An empty children list is ignored, so the area wheel and mAreaPosition keep their
        // previous values.
        if (children.size() > 0) {
            mAreaPosition = 0;
            setAreaList(children);
        }
    }


    /**
     * Copies the objects into mAreaList and their names into the wheel. A null or empty list gives
     * a single blank entry so the wheel is never empty, while mAreaList stays empty. The wheel
     * opens at mAreaPosition, which callers set to 0 beforehand.
     */
    private void setAreaList(List<LocationInfo> data) {
        mAreaList.clear();
        List<String> stringList = new ArrayList<>();
        if (null != data && !data.isEmpty()) {
            mAreaList.addAll(data);
            for (LocationInfo obj : mAreaList) {
                stringList.add(obj.getName());
            }
        } else {
            stringList.add("");
        }
        lvArea.setInitPosition(mAreaPosition);
        lvArea.setItems(stringList);
    }


    /**
     * Replaces any previous listener. With no listener set, confirm only closes the popup.
     */
    public void setLocationSelected(OnLocationSelected locationSelected) {
        this.mLocationSelected = locationSelected;
    }
}
