/*
 * Shows a read-only list of trainer income entries. Each row shows a course name, a sign-in count
 * text, a course date-time and a store name, all read from TrainerIncomeInfo at bind time. Rows
 * have no click handling.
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
import com.elbevan.app.model.TrainerIncomeInfo;

import java.util.List;

public class TrainerIncomeListAdapter extends RecyclerView.Adapter{

    /**
     * The list is held by reference, so the caller must call a notify method on the adapter after
     * changing it.
     */
    private final List<TrainerIncomeInfo> mDatas;
    private final LayoutInflater mInflater;

    public TrainerIncomeListAdapter(Context context, List<TrainerIncomeInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_trainer_income_list, parent, false));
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
        TrainerIncomeInfo info = mDatas.get(position);

        String name = info.getCourseName();
        // The count comes from the model already formatted as text and is shown as is.
        String number = info.getSignInCountText();
        String datetime = info.getCourseDatetime();
        String store = info.getStoreName();

        holder.tvName.setText(name);
        holder.tvNumber.setText(number);
        holder.tvDatetime.setText(datetime);
        holder.tvStore.setText(store);

    }


    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvNumber;
        private TextView tvDatetime;
        private TextView tvStore;

        private BaseViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvStore = itemView.findViewById(R.id.tv_store);
        }
    }
}
