/*
 * Shows one row per DatetimeInfo with exactly one row highlighted as selected. bindItem reads the
 * shared mSelectPostion to style each row, and the click handler changes that index, rebinds every
 * row and then reports the new index to the listener. The selection starts at 0, so the first
 * entry is highlighted before any tap. Taps do nothing until setListClick has supplied a listener,
 * and that includes changing the selection.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DatetimeInfo;

import java.util.List;

public class CourseDayListAdapter extends RecyclerView.Adapter {

    private List<DatetimeInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted row, compared against each bound position. With an empty list no
     * row matches it.
     */
    private int mSelectPostion = 0;
    private IOnListClickListener mListClick;

    public CourseDayListAdapter(Context context, List<DatetimeInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_course_day_list, viewGroup, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        bindItem(holder, i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        DatetimeInfo bean = mDatas.get(position);

        boolean isSelect = mSelectPostion == position;
        // Today's entry shows a fixed label instead of its weekday name.
        String day = bean.isToday() ? "今天" : bean.getDayOfTheWeek();
        // Only the selected row gets a second line holding the date without the year, so it reads
        // as the day label, a newline, then the date.
        String date = isSelect ? ("\n" + bean.getEnNotYearDate()) : "";

        String str = day + date;
        holder.tvDay.setText(str);
        // Every style is set in both branches because holders are reused. Resource 0 clears a red
        // circle left over from an earlier selected row, and without it an unselected row could
        // keep the old highlight.
        holder.tvDay.setTextSize(isSelect ? 10 : 12);
        holder.tvDay.setTextColor(Color.parseColor(isSelect ? "#FFFFFF" : "#333333"));
        holder.tvDay.setBackgroundResource(isSelect ? R.drawable.shape_bg_red_circle : 0);

        // The position is stored as the tag so the single shared mClick can tell which row was
        // tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                // The order is update selection, rebind all rows, then notify, so the listener
                // sees the list already showing the new choice.
                mSelectPostion = (int) view.getTag();
                notifyDataSetChanged();
                mListClick.onItemClick(mSelectPostion);
            }
        }
    };


    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDay;

        private BaseViewHolder(View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_day);
        }
    }

}
