/*
 * Shows a plain list of strings, one per row, and reports taps by row index. bindItem sets the
 * text and stores the position as the row's tag. The one shared click handler reads the tag back
 * and calls onItemClick once setListClick has provided a listener.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;

import java.util.List;

public class DataListAdapter extends RecyclerView.Adapter {

    private final List<String> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public DataListAdapter(Context context, List<String> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_data_list, viewGroup, false);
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
        // Each entry is shown as is. setText replaces the text of a reused holder.
        String name = mDatas.get(position);
        holder.tvName.setText(name);

        // The tag ties the row back to its index, and it is refreshed on every bind, so reuse of
        // the holder keeps it correct.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                // The tag was set as an int in bindItem, so the cast back to int recovers the
                // tapped row's index.
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };


    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        private BaseViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

}
