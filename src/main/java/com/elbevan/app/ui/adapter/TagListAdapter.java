/*
 * Shows tags as single-text rows, one TagInfo name per row, and reports taps by position. bindItem
 * writes the name and tags the row with its position. mClick passes that tagged position to the
 * listener set through setListClick, and does nothing when none is set.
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
import com.elbevan.app.model.TagInfo;

import java.util.List;

/**
 * Tag列表
 */
public class TagListAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;

    private List<TagInfo> mDatas;

    public TagListAdapter(Context context, List<TagInfo> datas) {
        this.mDatas = datas;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_tag_list, parent, false));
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

        TagInfo item = mDatas.get(position);

        String name = item.getName();

        holder.tvName.setText(name);
        // The tag carries the row's index to mClick, because the shared listener has no other way
        // to know which row was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        /**
         * Holds only the name view, found once per inflated row.
         */
        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };
}
