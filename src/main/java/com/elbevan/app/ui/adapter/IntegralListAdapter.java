/*
 * Shows points-history entries in a RecyclerView, one row per item with its date, type name and
 * points text. All rows share one layout and holder. Tapping a row sends its position, read back
 * from the row view's tag, to the IOnListClickListener set by setListClick.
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
import com.elbevan.app.model.IntegralInfo;

import java.util.List;

/**
 * 积分明细列表
 */
public class IntegralListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference, so changes to it appear only after the adapter is
     * notified.
     */
    private List<IntegralInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public IntegralListAdapter(Context context, List<IntegralInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_integral_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDatetime;
        private TextView tvType;
        private TextView tvIntegral;

        public BaseViewHolder(View view) {
            super(view);
            tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvIntegral = (TextView) view.findViewById(R.id.tv_integral);
        }
    }

    private void bindItem(BaseViewHolder holder, final int position) {

        IntegralInfo info = mDatas.get(position);

        String datetime = info.getDatetimeText();
        String name = info.getTypeName();
        String integral = info.getIntegralText();

        holder.tvDatetime.setText(datetime);
        holder.tvType.setText(name);
        holder.tvIntegral.setText(integral);

        // Tagging the row with its position lets the one shared mClick serve every row. The tag is
        // rewritten whenever a recycled view is bound.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }


    /**
     * The switch has only a default branch, so a tap reports onItemClick whatever the tapped
     * view's id. If no listener is set, the tap is dropped.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mListClick) {
                int position = (Integer) v.getTag();
                switch (v.getId()) {
                    default:
                        mListClick.onItemClick(position);
                        break;
                }
            }
        }
    };


    /**
     * The field is read when a click happens, so setting the listener after the list is shown
     * still works.
     */
    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }
}
