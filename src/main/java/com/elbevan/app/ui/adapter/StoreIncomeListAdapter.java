/*
 * Shows store income records as read-only rows, one StoreIncomeInfo per row. onCreateViewHolder
 * inflates item_store_income_list and BaseViewHolder looks up its eight text views once. bindItem
 * then copies the record's display texts into those views on each bind. No click handling is
 * attached, so rows only display data.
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
import com.elbevan.app.model.StoreIncomeInfo;

import java.util.List;

/**
 * 门店收入列表
 */
public class StoreIncomeListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    /**
     * Only the reference is stored; getItemCount and bindItem both read it directly, so it must
     * not be null and its size must match what the RecyclerView was last told.
     */
    private final List<StoreIncomeInfo> mDatas;

    public StoreIncomeListAdapter(Context context, List<StoreIncomeInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_store_income_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        // RecyclerView passes a position in the range 0 to getItemCount() minus 1.
        StoreIncomeInfo item = mDatas.get(position);
        String productName = item.getCourseName();
        // The getters return ready-made text, so no formatting happens in this adapter; the course
        // name goes into the name view.
        String income = item.getIncomeText();
        String courseDatetime = item.getCourseDatetime();
        String signNumber = item.getSignNumberText();
        String cardNumber = item.getCardNumberText();
        String payNumber = item.getPayNumberText();
        String price = item.getPriceText();
        String vipNumber = item.getVipCardNumberText();

        holder.tvName.setText(productName);
        holder.tvIncome.setText(income);
        holder.tvDatetime.setText(courseDatetime);
        holder.tvSignNumber.setText(signNumber);
        holder.tvCardNumber.setText(cardNumber);
        holder.tvPayNumber.setText(payNumber);
        holder.tvPrice.setText(price);
        holder.tvVipNumber.setText(vipNumber);
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row instead of on every bind.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvIncome;
        private TextView tvDatetime;
        private TextView tvSignNumber;
        private TextView tvCardNumber;
        private TextView tvPayNumber;
        private TextView tvPrice;
        private TextView tvVipNumber;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvIncome = (TextView) itemView.findViewById(R.id.tv_income);
            tvDatetime = (TextView) itemView.findViewById(R.id.tv_datetime);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvSignNumber = (TextView) itemView.findViewById(R.id.tv_sign_number);
            tvCardNumber = (TextView) itemView.findViewById(R.id.tv_card_number);
            tvPayNumber = (TextView) itemView.findViewById(R.id.tv_pay_number);
            tvVipNumber = (TextView) itemView.findViewById(R.id.tv_vip_number);
        }
    }
}
