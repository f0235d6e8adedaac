/*
 * Lists plain strings as menu rows in a RecyclerView and reports which row was tapped. Each bound
 * row carries its position as a view tag. The shared click listener reads that tag and passes the
 * position to the IOnListClickListener from setListClick, doing nothing while none is set.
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

import java.util.List;

public class BottomMenuAdapter extends RecyclerView.Adapter {

    /**
     * The strings are shown exactly as given, and the list is kept by reference, so outside
     * changes appear only after the caller notifies the adapter.
     */
    private final List<String> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public BottomMenuAdapter(Context context, List<String> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_bottom_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder viewHolder, int position) {
        String name = mDatas.get(position);
        viewHolder.tvName.setText(name);

        // The position is stored on the row so the single shared listener can tell rows apart; it
        // is refreshed on every bind as rows are recycled.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mClick);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != mListClick) {
                // The cast expects the Integer tag set in bindItem.
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        private BaseViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
