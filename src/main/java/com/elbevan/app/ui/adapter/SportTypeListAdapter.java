/*
 * Renders sport types as a selectable list in which the chosen row uses larger, darker text and
 * shows a point marker. All rows share one click listener that reads the position from the view
 * tag, records it as selected, redraws every row and then notifies IOnListClickListener.
 * setSelectedPosition updates only the index, so the caller must refresh the adapter for the
 * change to appear.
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
import com.elbevan.app.model.SportTypeInfo;

import java.util.List;

public class SportTypeListAdapter extends RecyclerView.Adapter {

    private final List<SportTypeInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    /**
     * Starts at 0, so the first type is highlighted until a click or setSelectedPosition changes
     * it.
     */
    private int mSelectPosition = 0;

    public SportTypeListAdapter(Context context, List<SportTypeInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_sport_type_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder)viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder vh, int position) {
        SportTypeInfo item = mDatas.get(position);
        String name = item.getName();

        boolean isSelect = mSelectPosition == position;
        vh.tvName.setText(name);
        // Size, color and marker are set on every bind in both branches, so a recycled holder
        // never keeps the style of an earlier selection.
        vh.tvName.setTextSize(isSelect ? 24 : 16);
        vh.tvName.setTextColor(Color.parseColor(isSelect ? "#262222" : "#999999"));
        vh.viewPoint.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);

        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(mClick);
    }

    /**
     * Shared by all rows, with the tag set in bindItem supplying the position. With no listener
     * set, a tap does not change the selection either.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                mSelectPosition = (int)v.getTag();
                // A full refresh is needed because both the old and the new selected rows change
                // how they look.
                notifyDataSetChanged();
                mListClick.onItemClick(mSelectPosition);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    public void setSelectedPosition(int position) {
        mSelectPosition = position;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View viewPoint;

        private BaseViewHolder(@NonNull View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            viewPoint = view.findViewById(R.id.view_point);
        }

    }

}
