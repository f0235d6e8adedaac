/*
 * Builds a set of tabs from TabInfo entries, each tab with an icon, a label and an unread badge.
 * bindItem fills the views and tags the row with its position. mClick reads that tag back and
 * reports the tap twice to IOnListClickListener, once by position and once with the TabInfo
 * itself.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.TabInfo;

import java.util.List;

public class TabAdatper extends RecyclerView.Adapter {

    private LayoutInflater mInflater;

    private List<TabInfo> mDatas;

    public TabAdatper(Context context, List<TabInfo> datas) {
        this.mDatas = datas;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_tab, parent, false));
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

        TabInfo item = mDatas.get(position);

        int resId = item.getResourceId();
        String tab = item.getName();
        // The badge shows only for a positive count, and counts above 99 are capped: 150 shows
        // "99+", 7 shows "7", and 0 or a negative count hides the badge.
        if (item.getUnRead() > 0) {
            holder.tvUnread.setVisibility(View.VISIBLE);
            holder.tvUnread.setText(item.getUnRead() > 99 ? "99+" : "" + item.getUnRead());
        } else {
            holder.tvUnread.setVisibility(View.GONE);
        }
        // getResourceId is used directly as a drawable resource id for the icon.
        holder.ivTab.setImageResource(resId);
        holder.tvTab.setText(tab);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivTab;
        private TextView tvTab;
        private TextView tvUnread;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTab = (ImageView) itemView.findViewById(R.id.iv_tab);
            tvTab = (TextView) itemView.findViewById(R.id.tv_tab);
            tvUnread = (TextView) itemView.findViewById(R.id.tv_unread_number);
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
                // The TabInfo is looked up by the tagged position, so the list must still hold
                // that index when the tap arrives.
                TabInfo info = mDatas.get(position);
                // Both overloads are called in this order: the position first, then the entry.
                mListClick.onItemClick(position);
                mListClick.onItemClick(info);
            }
        }
    };
}
