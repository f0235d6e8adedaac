/*
 * Lets the user pick one experience card from a list, or choose no card, and hands the choice back
 * as an activity result. show() fills a static list that the adapter displays directly, then
 * starts the screen for a result. Tapping an item returns that card under KEY_RETURN_DATA with
 * RESULT_OK, and the toolbar action returns RESULT_OK with no data.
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

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.SelectExperienceCardListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectExperienceCardListActivity extends BaseActivity {

    private RecyclerView rvCardList;
    private SelectExperienceCardListAdapter mCardAdapter;
    /**
     * Filled by show() before the activity starts, shared with the adapter, and emptied when the
     * activity finishes; a screen made anew after a rotation shows it again.
     */
    private static List<OrderCardInfo> mCardList = new ArrayList<>();
    private static final String KEY_CARD_LIST = "key_card_list";
    /**
     * Extra that carries the picked card back to the caller; it is absent when the user chose no
     * card.
     */
    public static final String KEY_RETURN_DATA = "key_return_data";

    /**
     * Always empties the static list first, so a null ocList shows an empty list rather than cards
     * left from an earlier call.
     */
    public static void show(Activity activity, int requestCode, ArrayList<OrderCardInfo> ocList) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectExperienceCardListActivity.class);
        mCardList.clear();
        if (ocList != null) {
            mCardList.addAll(ocList);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real close from a recreation, such as after rotation.
        if (isFinishing()) {
            mCardList.clear();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter gets the static list itself, so the position passed to onItemClick indexes
        // the same list.
        mCardAdapter = new SelectExperienceCardListAdapter(this, mCardList);
        mCardAdapter.setListClick(mCardClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        rvCardList = findViewById(R.id.rv_card_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvCardList.setLayoutManager(manager);
        rvCardList.setAdapter(mCardAdapter);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("选择体验卡");
        tvAction.setText("不使用体验卡");
        tvAction.setOnClickListener(mClick);
    }

    private IOnListClickListener mCardClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            OrderCardInfo oc = mCardList.get(position);
            Intent intent = new Intent();
            intent.putExtra(KEY_RETURN_DATA, oc);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back: {
                onBackPressed();
                break;
            }
            case R.id.tv_toolbar_action: {
                // The result has no intent, so it carries no card extra.
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_select_experience_card_list;
    }
}
