/*
 * Lets the user pick one VIP card from a list supplied by the caller and reports the choice back
 * through the activity result. A caller starts it with show, which puts the cards into the intent.
 * initData copies them into the list that the adapter already holds, so one notify is enough to
 * display them. Tapping a card returns RESULT_OK with that card under KEY_RETURN_DATA. The toolbar
 * action returns RESULT_OK with no data to mean no card, and back leaves the result unset.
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
import com.elbevan.app.ui.adapter.SelectVipCardListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectVipCardListActivity extends BaseActivity {
    /**
     * Public so the caller can read the chosen card from the result intent; if it is absent on
     * RESULT_OK, the user chose no card.
     */
    public static final String KEY_RETURN_DATA = "key_return_data";
    private static final String KEY_VIP_CARD_LIST = "key_vip_card_list";
    private RecyclerView rvCardList;
    private SelectVipCardListAdapter mVipCardAdapter;
    private List<OrderCardInfo> mCardList;

    private View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        } else if (id == R.id.tv_toolbar_action) {
            //不使用vip卡
            setResult(Activity.RESULT_OK);
            finish();
        }
    };
    private IOnListClickListener mCardClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes mCardList, which is the same list instance handed to the adapter,
            // so rows and list entries stay aligned.
            OrderCardInfo cardInfo = mCardList.get(position);
            Intent intent = new Intent();
            intent.putExtra(KEY_RETURN_DATA, cardInfo);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * The list is read back with getParcelableArrayListExtra, so OrderCardInfo travels as a
     * Parcelable; the result comes back to the caller's onActivityResult under requestCode.
     */
    public static void show(Activity activity, int requestCode, ArrayList<OrderCardInfo> cardInfos) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectVipCardListActivity.class);
        intent.putExtra(KEY_VIP_CARD_LIST, cardInfos);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        super.initData();
        mCardList = new ArrayList<>();
        mVipCardAdapter = new SelectVipCardListAdapter(this, mCardList);
        mVipCardAdapter.setListClick(mCardClick);

        // A missing or empty extra leaves the list empty, and the screen then shows no rows.
        List<OrderCardInfo> cardInfos = getIntent().getParcelableArrayListExtra(KEY_VIP_CARD_LIST);
        if (cardInfos != null && !cardInfos.isEmpty()) {
            mCardList.addAll(cardInfos);
            mVipCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_select_vip_card_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        rvCardList = findViewById(R.id.rv_card_list);
        rvCardList.setLayoutManager(new LinearLayoutManager(this));
        rvCardList.setAdapter(mVipCardAdapter);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("选择VIP卡");
        tvAction.setText("不使用VIP卡");
        tvAction.setOnClickListener(mClick);
    }
}
