/*
 * Lists staff commission detail records in a RecyclerView with a single row layout. The adapter
 * keeps its own list: setData replaces it and appendData extends it. Neither method notifies the
 * RecyclerView, so the caller must call a notify method after either one. Each row shows the order
 * title, the order time in a fixed date pattern, the commission, the order amount and the shop
 * name.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.StaffCommissionDetail;
import com.elbevan.app.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 佣金明细
 * </pre>
 */
public class MyPromissionCommissionDetailAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter. Callers' lists are copied in, so changes they make later do not reach
     * the rows.
     */
    private List<StaffCommissionDetail> dataList;
    private Context mContext;
    private LayoutInflater mInflater;

    public MyPromissionCommissionDetailAdapter(Context context) {
        dataList = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears before copying so earlier rows are dropped; passing null makes addAll throw.
     */
    public void setData(List<StaffCommissionDetail> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }

    /**
     * Adds after the existing rows, so their positions stay the same.
     */
    public void appendData(List<StaffCommissionDetail> dataList) {
        this.dataList.addAll(dataList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_staff_commission_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyPromissionCommissionDetailAdapter.BaseViewHolder itemViewHolder =
                (MyPromissionCommissionDetailAdapter.BaseViewHolder) holder;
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

        private TextView tvPrice;
        private TextView tvStore;


        public BaseViewHolder(View rootView) {
            super(rootView);
            mRootView = rootView;
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            tvAmount = mRootView.findViewById(R.id.tv_amount);
            tvDatetime = mRootView.findViewById(R.id.tv_datetime);
            tvPrice = mRootView.findViewById(R.id.tv_price);
            tvStore = mRootView.findViewById(R.id.tv_store);
        }

        public void bind(StaffCommissionDetail data) {
            tvName.setText(data.getOrderTitle());

            // Passes the order time to DateTimeUtils with a year-month-day pattern that uses
            // Chinese unit characters.
            String time = DateTimeUtils.longDateTimeToFormatDate(data.getOrderTime(), "yyyy年MM月dd日");
            tvDatetime.setText(time);
            // Commission and order amount are shown through toPlainString on the values the model
            // returns.
            tvAmount.setText(data.getCommission().toPlainString());
            tvPrice.setText(data.getOrderAmount().toPlainString());
            tvStore.setText(data.getShopName());
        }
    }

}
