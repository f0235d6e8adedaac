/*
 * Shows a full-screen dialog listing users who share the same name and reports the id of the one
 * tapped. The caller shows the dialog first and then calls configData, because configData writes
 * to views found in onCreate. Each configData call copies the list, sets the tip text with the
 * count and builds a fresh adapter. Tapping a row passes its id to the Listener, if one is set,
 * and dismisses. Tapping the root layout dismisses without a pick.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CertUserInfo;
import com.elbevan.app.ui.adapter.CertUserListAdapter;
import com.elbevan.app.widget.DividerLinearItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CertUserListDialog extends AlertDialog {

    /**
     * Holds a copy of the list last passed to configData. The adapter is built over this list.
     */
    private List<CertUserInfo> mUserInfos = new ArrayList<>();
    private Context mContext;
    private RelativeLayout rootView;
    private ConstraintLayout llInvite;
    private TextView tvTip;
    private RecyclerView rvUserList;

    //adapter
    private CertUserListAdapter mAdapter;
    private Listener mListener;

    /**
     * The window is sized to fill the screen so the root layout covers it and can catch taps
     * outside the list content.
     */
    public CertUserListDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
        this.mContext = context;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            if (wl != null) {
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.gravity = Gravity.CENTER;
            }
        }
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cert_userlist);
        llInvite = (ConstraintLayout) findViewById(R.id.ll_invite);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        rvUserList = (RecyclerView) findViewById(R.id.rv_user_list);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        // The root layout fills the window, so a tap anywhere outside the inner views closes the
        // dialog.
        rootView.setOnClickListener(view -> {
            this.dismiss();
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void configData(List<CertUserInfo> list) {
        mUserInfos.clear();
        // list must be non-null, because addAll is called on it directly.
        mUserInfos.addAll(list);
        // The tip shows the copied count. For example, 3 users gives the count 3, then a line
        // break, then the prompt.
        tvTip.setText("查询到" + mUserInfos.size() + "个同名用户\n请选择查看");
        mAdapter = new CertUserListAdapter(mContext, mUserInfos);
        rvUserList.setLayoutManager(new LinearLayoutManager(mContext));
        rvUserList.setAdapter(mAdapter);
        rvUserList.addItemDecoration(new DividerLinearItemDecoration().size(1).color(Color.parseColor("#33939599")));
        // A row click always dismisses the dialog, even when no Listener is set.
        mAdapter.setmListener(id->{
            if(mListener!=null){
                mListener.clickUser(id);
            }
            this.dismiss();
        });
    }


    public interface Listener {
        void clickUser(String id);
    }
}
