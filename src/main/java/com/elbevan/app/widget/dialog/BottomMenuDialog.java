/*
 * Shows a bottom-anchored dialog that lists string menu entries in a RecyclerView above a cancel
 * button. The list, adapter and layout manager are created in the constructor and attached in
 * onCreate, so setMenuList works before or after show(). Item clicks are forwarded by the adapter
 * to the listener given to setListClick. The cancel button reports -1 to that same listener.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.adapter.BottomMenuAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuDialog extends AlertDialog {

    private RecyclerView rvMenuList;
    private TextView tvCancel;

    private LinearLayoutManager mLayoutManager;
    private BottomMenuAdapter mMenuAdapter;

    private List<String> mMenuList;

    private IOnListClickListener mListClick;
    /**
     * Only the cancel view is wired to this listener. Reporting -1 lets the caller tell cancel
     * apart from a list position, and nothing is reported when no listener is set.
     */
    private final View.OnClickListener mClick = (view) -> {
        if (mListClick != null && view.getId() == R.id.tv_cancel) {
            mListClick.onItemClick(-1);
        }
    };

    public BottomMenuDialog(Context context) {
        super(context, R.style.DefalutDialogStyle);

        mLayoutManager = new LinearLayoutManager(context);
        mMenuList = new ArrayList<>();
        mMenuAdapter = new BottomMenuAdapter(context, mMenuList);

        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            WindowManager.LayoutParams wl = window.getAttributes();
            if (wl != null) {
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wl.gravity = Gravity.BOTTOM;
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_menu);
        rvMenuList = (RecyclerView) findViewById(R.id.rv_menu_list);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        rvMenuList.setLayoutManager(mLayoutManager);
        rvMenuList.addItemDecoration(new DividerLinearItemDecoration().size(1));
        rvMenuList.setAdapter(mMenuAdapter);

        tvCancel.setOnClickListener(mClick);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setMenuList(List<String> menuList) {
        // The list is cleared and refilled in place, so the object handed to the adapter in the
        // constructor stays the one that changes. A null or empty argument leaves the menu empty.
        mMenuList.clear();
        if (menuList != null && !menuList.isEmpty()) {
            mMenuList.addAll(menuList);
        }
        mMenuAdapter.notifyDataSetChanged();
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
        // The same listener is kept here for the cancel button and passed to the adapter for item
        // clicks.
        mMenuAdapter.setListClick(listClick);
    }

}
