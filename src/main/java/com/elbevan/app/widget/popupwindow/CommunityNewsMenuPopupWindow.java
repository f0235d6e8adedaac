/*
 * Shows a small fixed-size menu popup with share, not-interested, report and delete entries, built
 * once in the constructor: initData computes the size, then initView inflates the layout, looks up
 * the views and configures the window. updatePopupWindow switches which of two view groups is
 * visible, and setClick sends every entry's taps to one listener supplied by the caller. Showing
 * the popup tints the activity's status bar, and the dismiss listener resets the status bar flags
 * and colors, so both steps act on the same activity window.
 */
package com.elbevan.app.widget.popupwindow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.elbevan.app.R;
import com.elbevan.app.utils.DisplayUtils;

/**
 * 资讯菜单弹窗 分享 不感兴趣 举报 删除
 */

public class CommunityNewsMenuPopupWindow extends PopupWindow {

    /**
     * Host activity, used to inflate the layout and to reach the window whose status bar is
     * changed on show and on dismiss.
     */
    private Activity mActivity;

    private View mRootView;

    private int mWidth, mHeight;
    private TextView tvShare, tvNotInterest, tvReport;
    private View viewDel;
    private TextView tvDel;
    private Group gpDel, gpNotInterest;

    /**
     * initData must run before initView, because initView passes mWidth and mHeight to setWidth
     * and setHeight.
     */
    public CommunityNewsMenuPopupWindow(Activity activity) {
        this.mActivity = activity;
        initData();
        initView();

    }

    /** 更新菜单显示状态 */
    public void updatePopupWindow(boolean isLoginUser) {
        // Either branch leaves exactly one of the two groups visible: true shows the
        // not-interested group and hides the delete group, and false does the reverse.
        if (isLoginUser) {
            gpDel.setVisibility(View.GONE);
            gpNotInterest.setVisibility(View.VISIBLE);
        } else {
            gpDel.setVisibility(View.VISIBLE);
            gpNotInterest.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // The fixed popup size of 130 by 120 is converted with DisplayUtils.dip2px before it is
        // used as the window size.
        mWidth = DisplayUtils.dip2px(130);
        mHeight = DisplayUtils.dip2px(120);

    }

    private void initView() {
        // The layout is inflated with a null parent because it becomes the popup's content rather
        // than part of an existing hierarchy.
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.popup_community_news_menu, null);
        tvShare = mRootView.findViewById(R.id.tv_share);
        tvNotInterest = mRootView.findViewById(R.id.tv_not_interest);
        tvReport = mRootView.findViewById(R.id.tv_report);
        viewDel = mRootView.findViewById(R.id.view_del);
        tvDel = mRootView.findViewById(R.id.tv_del);
        gpDel = mRootView.findViewById(R.id.gp_del);
        gpNotInterest = mRootView.findViewById(R.id.gp_not_interest);


        setContentView(mRootView);
        setWidth(mWidth);
        setHeight(mHeight);

        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        // This listener runs on every dismissal, so the status bar is reset however the popup
        // closes.
        setOnDismissListener(() -> {
            //恢复状态栏
            initStatusBar(true);
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initStatusBar(boolean isDark) {
        // Restores the activity window after the popup closes. It clears the translucent status
        // and navigation flags and requests a full-screen layout. Below M only the Lollipop block
        // applies, and the bar takes the black_overlay color. On M and above the later block
        // replaces both the visibility flags and that color, which leaves a transparent bar, with
        // light-status-bar icons when isDark is true.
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
        // The window is shown first. On M and above the status bar color is then set to the fixed
        // ARGB value 0x66000000, and only the dismiss listener changes it again.
        super.showAtLocation(parent, gravity, x, y);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = mActivity.getWindow();
            window.setStatusBarColor(0x66000000);
        }
    }


    /**
     * The same listener is attached to all four entries, so it must tell them apart by view id.
     * Calling this again replaces the previous listener on each entry.
     */
    public void setClick(View.OnClickListener listener) {
        tvShare.setOnClickListener(listener);
        tvNotInterest.setOnClickListener(listener);
        tvReport.setOnClickListener(listener);
        tvDel.setOnClickListener(listener);

    }
}
