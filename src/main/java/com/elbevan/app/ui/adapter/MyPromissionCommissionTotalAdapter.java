/*
 * Lists monthly commission totals per shop in a RecyclerView with a single row layout. setData
 * replaces the adapter's own copy of the list without notifying the RecyclerView, so the caller
 * must call a notify method afterwards. Each row shows the shop name, the commission month
 * rewritten in Chinese year-month form, and the total commission.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.StaffCommission;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 佣金
 * </pre>
 */
public class MyPromissionCommissionTotalAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; setData copies items in, so the caller's list can change later without
     * affecting the rows.
     */
    private List<StaffCommission> dataList;
    private Context mContext;
    private LayoutInflater mInflater;

    public MyPromissionCommissionTotalAdapter(Context context) {
        dataList = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears first so earlier rows are dropped; passing null makes addAll throw.
     */
    public void setData(List<StaffCommission> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_staff_commission_total, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyPromissionCommissionTotalAdapter.BaseViewHolder itemViewHolder =
                (MyPromissionCommissionTotalAdapter.BaseViewHolder) holder;
        if (position > dataList.size()) {
            return;
        }
        itemViewHolder.bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    class BaseViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private TextView tvName;
        private TextView tvAmount;
        private TextView tvDatetime;


        public BaseViewHolder(View rootView) {
            super(rootView);
            mRootView = rootView;
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            tvAmount = mRootView.findViewById(R.id.tv_amount);
            tvDatetime = mRootView.findViewById(R.id.tv_datetime);

        }

        public void bind(StaffCommission data) {
            tvName.setText(data.getShopName());
            String datetime = data.getCommissionMonth();
            // Each '-' becomes 年 and 月 is appended, so "A-B" becomes "A年B月". A null month reaches
            // setText unchanged and the field shows as empty.
            if (datetime != null) {
                datetime = datetime.replace("-", "年") + "月";
            }
            tvDatetime.setText(datetime);
            // Total commission is shown through toPlainString on the value the model returns.
            tvAmount.setText(data.getTotalCommission().toPlainString());
        }
    }

}
