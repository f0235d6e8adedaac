/*
 * Shows school types as tabs, each a quarter of the screen wide. The selected tab has larger,
 * colored text and a visible point view. A click stores the tapped position, redraws all rows and
 * then reports the position to IOnListClickListener. setSelectedPosition only changes the stored
 * index, so callers must refresh the adapter for it to show.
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
import com.elbevan.app.model.SportSchoolTypeInfo;
import com.elbevan.app.utils.DisplayUtils;

import java.util.List;

public class SportSchoolTypeListAdapter extends RecyclerView.Adapter {

    private final List<SportSchoolTypeInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    /**
     * Index of the highlighted row; it starts at 0, so the first item is selected before any
     * click.
     */
    private int mSelectPosition = 0;
    private int mWidth = 0;

    public SportSchoolTypeListAdapter(Context context, List<SportSchoolTypeInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);

        // Computed once in the constructor; for example, a 1080 px wide screen gives 270 px per
        // item, so four items fill the width.
        mWidth = DisplayUtils.getScreenWidth() / 4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_sport_school_type_list, viewGroup, false));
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
        SportSchoolTypeInfo item = mDatas.get(position);
        String name = item.getName();

        boolean isSelect = mSelectPosition == position;
        vh.tvName.setText(name);
        vh.tvName.setTextSize(isSelect ? 16 : 14);
        vh.tvName.setTextColor(Color.parseColor(isSelect ? "#ffeb4746" : "#999999"));
        vh.viewPoint.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);

        // The position is stored as the tag so the single shared mClick listener knows which row
        // was tapped.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(mClick);
    }
    
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the tap is ignored entirely, including the change of selection.
            if (mListClick != null) {
                mSelectPosition = (int)v.getTag();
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

            // The layout params exist here because the item was inflated against its parent.
            // Setting the width before layout makes every item exactly mWidth wide.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = mWidth;
        }

    }

}
