/*
 * Backs a list of monthly commission totals, one row per StaffCommission, showing the staff
 * member's name, the month and the total commission. setData clears the adapter's own list and
 * copies the given elements into it. It calls no notify method, so the caller must notify the
 * adapter afterwards. The month string is reformatted from a dash-separated form into one with
 * Chinese year and month units.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.StaffCommission;

import java.util.ArrayList;
import java.util.List;

public class ShopPromissionCommissionTotalAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own copy, filled only by setData.
     */
    private List<StaffCommission> dataList = new ArrayList<>();

    private Context mContext;

    private LayoutInflater mInflater;

    public ShopPromissionCommissionTotalAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Because the list is cleared before copying, passing an empty list empties the adapter.
     */
    public void setData(List<StaffCommission> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_shop_commission_total, parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        if (position > dataList.size()) {
            return;
        }
        StaffCommission info = dataList.get(position);
        baseHolder.bind(info);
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

        public BaseViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            tvName = itemView.findViewById(R.id.tv_name);
            tvAmount = mRootView.findViewById(R.id.tv_amount);
            tvDatetime = mRootView.findViewById(R.id.tv_datetime);
        }

        public void bind(StaffCommission info) {
            tvName.setText(info.getUserName());
            // May be null, and a null value is passed to setText as it is.
            String commissionMonth = info.getCommissionMonth();
            if (commissionMonth != null) {
                // Every dash becomes the year unit and the month unit is appended. For example,
                // "YYYY-MM" becomes "YYYY年MM月". A value with two dashes would get two year units.
                commissionMonth = commissionMonth.replace("-", "年") + "月";
            }
            tvDatetime.setText(commissionMonth);
            // The total is printed in plain decimal form, without exponent notation.
            tvAmount.setText(info.getTotalCommission().toPlainString());
        }
    }

}
