/*
 * Shows a full-screen popup with one non-looping wheel of strings and cancel and confirm buttons.
 * setData loads the strings into both mDataList and the wheel. The wheel's selection callback
 * records the current index in mPosition, and confirm passes that index and its string to the
 * OnSelectedConfirm listener before the popup closes. Showing the popup tints the activity's
 * status bar, and dismissing it runs initStatusBar to reset the bar.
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
import com.elbevan.app.widget.loopview.LoopView;
import com.elbevan.app.widget.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择popup
 */

public class LoopSelectPopupWindow extends PopupWindow {

    /**
     * Callback for the confirm button. It receives the selected index and the string at that index
     * in the data last passed to setData.
     */
    public interface OnSelectedConfirm {
        void onConfirm(int position, String data);
    }

    private Activity mActivity;

    private View mRootView;

    private TextView tvCancel, tvConfirm;
    private LoopView mLoopView;
    private List<String> mDataList;
    /**
     * Index of the wheel's current item. It starts at 0, is changed only by the wheel listener,
     * and is reset to 0 by setData, which matches the wheel's initial position.
     */
    private int mPosition = 0;
    private OnSelectedConfirm mSelectedConfirm;

    public LoopSelectPopupWindow(Activity activity) {
        this.mActivity = activity;
        initData();
        initView();
    }

    private void initData() {
        mDataList = new ArrayList<>();

    }

    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.popup_loop_select, null);
        tvCancel = mRootView.findViewById(R.id.tv_cancel);
        tvConfirm = mRootView.findViewById(R.id.tv_confirm);
        mLoopView = (LoopView) mRootView.findViewById(R.id.loopView);

        OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mPosition = index;
            }

        };
        // Shared by the root view and both buttons. Every tap dismisses the popup, and only the
        // confirm button reports the selection first, so the callback runs before onDismiss resets
        // the status bar.
        View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_confirm) {
                    doConfirm();
                }
                dismiss();
            }
        };

        // The root fills the screen, so a tap outside the wheel and buttons reaches mClick and
        // cancels without confirming.
        mRootView.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);
        tvConfirm.setOnClickListener(mClick);

        mLoopView.setTextSize(16);
        mLoopView.setItemsVisibleCount(7);
        mLoopView.setListener(mItemSelected);
        mLoopView.setNotLoop();


        setContentView(mRootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // mDismiss is declared further down, but field initializers run before the constructor
        // body, so it is already assigned here.
        setOnDismissListener(mDismiss);
    }

    private PopupWindow.OnDismissListener mDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            //恢复状态栏
            initStatusBar(true);
        }
    };


    @TargetApi(Build.VERSION_CODES.M)
    private void initStatusBar(boolean isDark) {
        // Resets the window after the popup closes. On M and above the second block replaces the
        // flags and the black_overlay color set just before it, which ends with a transparent
        // status bar and, for true, light-status-bar icons.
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
        if (null != mSelectedConfirm) {
            // With data ["a","b","c"] and the wheel stopped on the second item, the callback
            // receives 1 and "b".
            String day = mDataList.get(mPosition);
            mSelectedConfirm.onConfirm(mPosition, day);
        }
    }


    /**
     * The position is reset and setInitPosition is called before setItems, so the wheel and
     * mPosition both start at the first item. A user who never scrolls confirms index 0.
     */
    public void setData(List<String> data) {
        mDataList.clear();
        mDataList.addAll(data);
        mPosition = 0;
        if (null != mLoopView) {
            mLoopView.setInitPosition(0);
            mLoopView.setItems(mDataList);
        }
    }

    /**
     * Replaces any previous confirm listener. With no listener set, confirm only closes the popup.
     */
    public void setItemSelected(OnSelectedConfirm listener) {
        mSelectedConfirm = listener;
    }
}
