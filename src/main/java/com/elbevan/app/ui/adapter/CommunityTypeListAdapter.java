/*
 * Renders the community types as tabs, with one selected index shown with its own text size and
 * color and its marker view visible. A tap stores the new index and redraws every row, so the old
 * tab loses its style, then reports the index to the listener. setSelectedPosition changes the
 * index without redrawing.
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
import com.elbevan.app.model.CommunityTypeInfo;

import java.util.List;

public class CommunityTypeListAdapter extends RecyclerView.Adapter {
    private final List<CommunityTypeInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    /**
     * Starts at 0, so the first type is drawn as selected before any tap.
     */
    private int mSelectPosition = 0;

    public CommunityTypeListAdapter(Context context, List<CommunityTypeInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_community_type_list, viewGroup, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(((BaseViewHolder) viewHolder), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, a tap does nothing, not even move the selection.
            if (mListClick != null) {
                int position = (int) v.getTag();
                mSelectPosition = position;
                // A full redraw is needed because both the old and the new selected rows change
                // style.
                notifyDataSetChanged();
                mListClick.onItemClick(mSelectPosition);
            }
        }
    };

    private void bindItem(BaseViewHolder vh, int position) {
        CommunityTypeInfo info = mDatas.get(position);
        String typeName = info.getName();
        boolean isSelect = (mSelectPosition == position);
        vh.tvName.setText(typeName);
        // setTextSize(float) uses scaled pixels, so the selected tab is 24sp and the others are
        // 16sp.
        vh.tvName.setTextSize(isSelect ? 24 : 16);
        vh.tvName.setTextColor(Color.parseColor(isSelect ? "#262222" : "#999999"));
        // INVISIBLE rather than GONE keeps the marker's space, so a tab's layout does not shift
        // when its selection changes.
        vh.viewPoint.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Only stores the index; rows change when the caller notifies the adapter, and an index
     * outside the list leaves every tab unselected.
     */
    public void setSelectedPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View viewPoint;

        private BaseViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            viewPoint = itemView.findViewById(R.id.view_point);
        }
    }
}
