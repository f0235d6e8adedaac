/*
 * Shows one row per DatetimeInfo as a month list with a single selected row. bindItem and the
 * click handler share mSelectPostion: bindItem styles each row from it, and a tap replaces it,
 * rebinds every row and reports the new index. Selection starts at 0. No tap has any effect,
 * including moving the highlight, until setListClick has supplied a listener.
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

public class CourseMonthListAdapter extends RecyclerView.Adapter {

    private List<DatetimeInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * Position of the highlighted month. It starts at 0, so the first month is selected at first
     * bind.
     */
    private int mSelectPostion = 0;
    private IOnListClickListener mListClick;

    public CourseMonthListAdapter(Context context, List<DatetimeInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_course_month_list, viewGroup, false);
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
        // The selected row shows year and month, and the others show only the month.
        String str = isSelect ? bean.getYearAndMonth() : bean.getMonth();
        holder.tvDay.setText(str);
        // Size, colour and background are set for both states so reused holders never carry a
        // previous row's highlight. Resource 0 removes the red circle.
        holder.tvDay.setTextSize(isSelect ? 10 : 12);
        holder.tvDay.setTextColor(Color.parseColor(isSelect ? "#FFFFFF" : "#333333"));
        holder.tvDay.setBackgroundResource(isSelect ? R.drawable.shape_bg_red_circle : 0);

        // The tag carries the position to the shared mClick.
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
                // The selection is only moved when a listener exists. The list is rebound before
                // the callback so the listener sees the new highlight already drawn.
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
