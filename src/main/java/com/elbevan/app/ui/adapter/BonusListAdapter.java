/*
 * Shows a list of BonusInfo entries in a RecyclerView, one row per entry, with the entry's content
 * text and friendly datetime. Rows are inflated from item_bonus_list and filled by bindItem, which
 * also stores the row position as the view's tag and attaches one shared click listener. That
 * listener reads the tag back and forwards the position to the IOnListClickListener set through
 * setListClick; taps before one is set do nothing.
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
import com.elbevan.app.model.BonusInfo;

import java.util.List;

public class BonusListAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference, so later changes to it show only after the caller
     * notifies this adapter.
     */
    private final List<BonusInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public BonusListAdapter(Context context, List<BonusInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bonus_list, parent, false);
        return new BaseViewHolder(view);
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
        BonusInfo info = mDatas.get(position);
        String content = info.getContent();
        String datetime = info.getFriendlyDatetime();
        viewHolder.tvContent.setText(content);
        viewHolder.tvDatetime.setText(datetime);
        // The tag holds the position at bind time, and the click handler casts it back to int, so
        // the tag must stay an Integer.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mClick);
    }

    /**
     * A single listener instance serves every row; which row was tapped comes from the view's tag,
     * not from anything captured here.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != mListClick) {
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvContent;
        private TextView tvDatetime;


        private BaseViewHolder(View itemView) {
            super(itemView);

            tvContent = itemView.findViewById(R.id.tv_content);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
        }
    }
}
