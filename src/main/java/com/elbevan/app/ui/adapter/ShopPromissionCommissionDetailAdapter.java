/*
 * Backs a list of per-order commission details. Each row shows the order title, the order time
 * formatted as a date, the commission, the order amount, the shop name and the staff member's
 * name. setData replaces the rows and appendData adds rows after the current ones. Both copy the
 * given elements into the adapter's own list. Neither method calls a notify method, so the caller
 * must notify the adapter after each call for the change to be drawn.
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
import com.elbevan.app.model.StaffCommissionDetail;
import com.elbevan.app.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopPromissionCommissionDetailAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list and fills it only from setData and appendData, so later changes
     * to a list passed in do not reach it.
     */
    private List<StaffCommissionDetail> dataList = new ArrayList<>();

    private Context mContext;

    private LayoutInflater mInflater;

    public ShopPromissionCommissionDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears first, so an empty list empties the adapter.
     */
    public void setData(List<StaffCommissionDetail> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    /**
     * Keeps the existing rows and adds the new ones at the end, for loading further results page
     * by page.
     */
    public void appendData(List<StaffCommissionDetail> list) {
        dataList.addAll(list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_shop_cmmission_detail, parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        if (position > dataList.size()) {
            return;
        }
        // The position indexes the adapter's own copy, which matches getItemCount as long as the
        // caller has notified the adapter of every change.
        StaffCommissionDetail info = dataList.get(position);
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
        private TextView tvPrice;
        private TextView tvStore;
        private TextView tvStaff;

        public BaseViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            tvName = itemView.findViewById(R.id.tv_name);
            tvAmount = mRootView.findViewById(R.id.tv_amount);
            tvDatetime = mRootView.findViewById(R.id.tv_datetime);
            tvPrice = mRootView.findViewById(R.id.tv_price);
            tvStore = mRootView.findViewById(R.id.tv_store);
            tvStaff = mRootView.findViewById(R.id.tv_staff);
        }

        /**
         * Reads all six fields on each bind, so a recycled holder is fully overwritten.
         */
        public void bind(StaffCommissionDetail info) {
            tvName.setText(info.getOrderTitle());
            // The order time goes to the project's date helper together with a pattern of year,
            // month and day, each followed by its Chinese unit character.
            String time = DateTimeUtils.longDateTimeToFormatDate(info.getOrderTime(), "yyyy年MM月dd日");
            tvDatetime.setText(time);
            // toPlainString prints the commission in plain decimal form, without exponent
            // notation.
            tvAmount.setText(info.getCommission().toPlainString());
            // The order amount is printed the same way as the commission above.
            tvPrice.setText(info.getOrderAmount().toPlainString());
            tvStore.setText(info.getShopName());
            tvStaff.setText(info.getUserName());
        }
    }

}
