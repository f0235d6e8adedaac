/*
 * Shows message types as a row of tabs with one selected at a time. It shows each tab's unread
 * count as a badge. The selected tab is drawn with larger text, a different color and a visible
 * point view. A tap stores the tapped position, rebinds all tabs, and then reports the position to
 * the IOnListClickListener set by setListClick.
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
import com.elbevan.app.model.MessageTypeInfo;

import java.util.List;

/**
 * 系统消息 顶部 消息类型列表
 */
public class MessageTypeListAdapter extends RecyclerView.Adapter {

    private final List<MessageTypeInfo> mDatas;

    private final LayoutInflater mInflater;

    private IOnListClickListener mListClick;

    public MessageTypeListAdapter(Context context, List<MessageTypeInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_message_type_list, parent, false));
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
        private TextView tvName;
        private View viewPoint;
//        未读数量
        private TextView tvUnreadNum;

        private BaseViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            viewPoint = view.findViewById(R.id.view_point);
            tvUnreadNum=view.findViewById(R.id.tv_unread_dot);
        }
    }

    /**
     * Index of the selected tab. It starts at 0 so the first tab is selected before any tap, and
     * it is not checked against the list size.
     */
    private int mSelectPosition = 0;

    private void bindItem(BaseViewHolder holder, final int position) {

        MessageTypeInfo info = mDatas.get(position);
        String name = info.getName();
        boolean isSelect = mSelectPosition == position;

        holder.tvName.setText(name);
        // setTextSize(float) uses sp units, so the selected tab gets 20 sp and the others 13 sp.
        holder.tvName.setTextSize(isSelect ? 20 :13);
        // The color strings are parsed again on every bind. The point view uses INVISIBLE rather
        // than GONE, so unselected tabs keep its space and the tab width stays the same.
        holder.tvName.setTextColor(Color.parseColor(isSelect ? "#262222" : "#999999"));
        holder.viewPoint.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);


        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
//        渲染未读消息数量 如果为0则隐藏
        holder.tvUnreadNum.setVisibility(info.getUnreadNum()<=0?View.GONE:View.VISIBLE);
        // Counts above 99 are capped, so 150 shows "99+" and 5 shows "5". Text is still set for
        // zero or negative counts, but the badge is hidden for those.
        holder.tvUnreadNum.setText(info.getUnreadNum()>99?"99+":""+info.getUnreadNum());
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mListClick) {
                // The selection changes only while a listener is set. notifyDataSetChanged then
                // restyles every tab before the listener gets the new position.
                mSelectPosition = (Integer) v.getTag();
                notifyDataSetChanged();

                mListClick.onItemClick(mSelectPosition);
            }
        }
    };


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }
}
