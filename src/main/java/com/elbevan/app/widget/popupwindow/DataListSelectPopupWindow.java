/*
 * Shows a full-screen popup that lists strings in a RecyclerView with divider lines between rows.
 * The constructor creates the backing list and the adapter first, then builds the views that use
 * them. setDataList refills that list, and setListClick passes item taps through to the adapter's
 * listener. Tapping the root view dismisses the popup.
 */
package com.elbevan.app.widget.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.adapter.DataListAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表选择
 */

public class DataListSelectPopupWindow extends PopupWindow {

    private Activity mActivity;

    private View mRootView;

    private RecyclerView rvDataList;
    /**
     * This list is handed to the adapter once in initData. setDataList clears and refills this
     * same instance instead of assigning a new list.
     */
    private List<String> mDataList;
    private DataListAdapter mDataAdapter;

    public DataListSelectPopupWindow(Activity activity) {
        this.mActivity = activity;
        initData();
        initView();
    }

    private void initData() {
        mDataList = new ArrayList<>();
        mDataAdapter = new DataListAdapter(mActivity, mDataList);
    }

    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.popup_data_list_select, null);
        rvDataList = mRootView.findViewById(R.id.rv_data_list);

        rvDataList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvDataList.setHasFixedSize(true);
        rvDataList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .paddingLeft(16)
                .paddingRight(16)
                .color(Color.parseColor("#EBEBEB")));
        rvDataList.setAdapter(mDataAdapter);

        // The root fills the screen, so taps on the area around the list reach this listener and
        // close the popup.
        mRootView.setOnClickListener(v -> dismiss());

        setContentView(mRootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }


    /**
     * Null input and empty input both leave the list empty. The adapter is notified in every case,
     * so its rows follow the refilled list.
     */
    public void setDataList(List<String> data) {
        mDataList.clear();
        if (null != data && !data.isEmpty()) {
            mDataList.addAll(data);
        }
        mDataAdapter.notifyDataSetChanged();
    }

    public void setListClick(IOnListClickListener listener) {
        mDataAdapter.setListClick(listener);
    }
}
