/*
 * Shows a full-screen time picker with three non-looping wheels, for the part of the day, the hour
 * and the minute, plus cancel and confirm buttons. initData builds the fixed wheel lists, initView
 * binds them with every wheel at index 0, and each wheel's callback stores its current index. On
 * confirm the three indexes are combined into a 24-hour HH:mm string for the OnTimeSelected
 * listener, and then the popup closes. Showing the popup tints the status bar, and dismissing it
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
import com.elbevan.app.widget.loopview.LoopView;
import com.elbevan.app.widget.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择时间 上午/下午 时 分
 */

public class SelectTimePopupWindow extends PopupWindow {
    /**
     * Receives the chosen time as zero-padded 24-hour text, from "00:00" to "23:59".
     */
    public interface OnTimeSelected {
        void onConfirm(String time);
    }


    private Activity mActivity;

    private View mRootView;

    private TextView tvCancel, tvConfirm;

    private LoopView lv1, lv2, lv3;
    /**
     * Current indexes of the three wheels. All start at 0, so the picker opens on the first entry
     * of each list, which is 0:00 in the first part of the day.
     */
    private int mTimePosition = 0, mHourPosition = 0, mMinPosition = 0;
    private OnTimeSelected listener;

    /**
     * Fixed contents: two part-of-day labels, hours 0 to 11 and minutes 0 to 59, all unpadded.
     * Padding is added only in doConfirm.
     */
    private List<String> mTimeList, mHourList, mMinList;

    public SelectTimePopupWindow(Activity activity) {
        this.mActivity = activity;
        initData();
        initView();
    }

    private void initData() {
        mTimeList = new ArrayList<>();
        mTimeList.add("上午");
        mTimeList.add("下午");

        mHourList = new ArrayList<>();
        // Twelve hours per part of the day. The offset of 12 added in doConfirm extends the range
        // to 23.
        for (int i = 0; i < 12; i++) {
            mHourList.add(String.valueOf(i));
        }

        mMinList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            mMinList.add(String.valueOf(i));
        }
    }

    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_course_arrange, null);
        tvCancel = mRootView.findViewById(R.id.tv_cancel);
        tvConfirm = mRootView.findViewById(R.id.tv_confirm);
        lv1 = mRootView.findViewById(R.id.lv_1);
        lv2 = mRootView.findViewById(R.id.lv_2);
        lv3 = mRootView.findViewById(R.id.lv_3);


        // mClick, mDismiss and the wheel listeners are field initializers, which run before the
        // constructor body, so they are already set here.
        mRootView.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);
        tvConfirm.setOnClickListener(mClick);

        lv1.setTextSize(16);
        lv1.setItemsVisibleCount(7);
        lv1.setListener(mTimeSelected);
        lv1.setNotLoop();
        // Each wheel gets its initial position before its items, matching the stored index of 0.
        lv1.setInitPosition(mTimePosition);
        lv1.setItems(mTimeList);

        lv2.setTextSize(16);
        lv2.setItemsVisibleCount(7);
        lv2.setListener(mHourSelected);
        lv2.setNotLoop();
        lv2.setInitPosition(mHourPosition);
        lv2.setItems(mHourList);

        lv3.setTextSize(16);
        lv3.setItemsVisibleCount(7);
        lv3.setListener(mMinSelected);
        lv3.setNotLoop();
        lv3.setInitPosition(mMinPosition);
        lv3.setItems(mMinList);

        setContentView(mRootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(mDismiss);
    }


    /**
     * Any tap on the root or on either button closes the popup. Only the confirm button builds and
     * reports the time first.
     */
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


    private OnItemSelectedListener mTimeSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mTimePosition = index;
        }
    };
    private OnItemSelectedListener mHourSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mHourPosition = index;

        }
    };
    private OnItemSelectedListener mMinSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mMinPosition = index;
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
        if (null != listener) {
            String hour;
            // Index 0 of the part-of-day wheel keeps the hour as shown, and any other index adds
            // 12. For example, hour index 3 gives "3" at index 0 and "15" at index 1.
            if (mTimePosition == 0) {
                hour = mHourList.get(mHourPosition);
            } else {
                hour = String.valueOf(Integer.parseInt(mHourList.get(mHourPosition)) + 12);
            }

            String min = mMinList.get(mMinPosition);

            StringBuilder builder = new StringBuilder();
            // Single-digit values get a leading zero. Index 1 with hour 3 and minute 5 gives
            // "15:05", and index 0 with hour 0 and minute 30 gives "00:30".
            builder.append(hour.length() == 2 ? hour : ("0" + hour))
                    .append(":")
                    .append(min.length() == 2 ? min : ("0" + min));

            listener.onConfirm(builder.toString());
        }
    }


    /**
     * Replaces any previous listener. With no listener set, confirm only closes the popup.
     */
    public void setTimeSelected(OnTimeSelected listener) {
        this.listener = listener;
    }

}
