/*
 * Displays days as multi-select toggles. The positions of chosen days live in mIndexs, the
 * caller's own list, which this adapter changes in place. Each tap moves a position into or out of
 * that list, redraws every row, then builds the getEnDate strings of the chosen days and passes
 * them to the Listener.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DatetimeInfo;

import java.util.ArrayList;
import java.util.List;

public class SportdayListAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private List<DatetimeInfo> mDatas;
    /**
     * Entries keep tap order, not day order, so the dates sent to the listener come in the order
     * the days were chosen.
     */
    private List<Integer> mIndexs;
    private Listener mListener;

    public void setmListener(Listener listener) {
        mListener = listener;
    }

    public SportdayListAdapter(Context context, List<DatetimeInfo> datas, List<Integer> indexs) {
        mInflater = LayoutInflater.from(context);

        mDatas = datas;
        mIndexs = indexs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_sport_date_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseViewHolder)viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder vh, int position) {
        DatetimeInfo item = mDatas.get(position);
        // contains compares Integer values, so the autoboxed position matches stored entries.
        boolean isChosed = mIndexs.contains(position);

        String dateStr = item.getDayOfTheWeek();
        vh.tvDay.setText(dateStr);
        vh.tvDay.setSelected(isChosed);
        vh.tvDay.setTextColor(Color.parseColor(isChosed ? "#FFFFFF" : "#333333"));

        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(mClick);

    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Kept as an Integer so that remove resolves to remove(Object) and deletes the value.
            // With an int it would call remove(int) and drop the entry at that index instead.
            Integer index = (Integer)(v.getTag());
            if (mIndexs.contains(index)) {
                mIndexs.remove(index);
            } else {
                mIndexs.add(index);
            }

            notifyDataSetChanged();

            // The list is rebuilt on every tap. For example, mIndexs [3, 0] yields the date of day
            // 3 and then day 0, and an empty selection sends an empty list.
            if (mListener != null) {
                List<String> dates = new ArrayList<>();
                for (Integer i : mIndexs) {
                    String item = mDatas.get(i).getEnDate();
                    dates.add(item);
                }
                mListener.chooseDates(dates);
            }
        }
    };

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDay;

        private BaseViewHolder(@NonNull View view) {
            super(view);
            tvDay = view.findViewById(R.id.tv_day);
        }

    }

    public interface Listener {
        void chooseDates(List<String> dates);
    }

}
