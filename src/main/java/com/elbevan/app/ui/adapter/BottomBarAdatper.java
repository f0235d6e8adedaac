/*
 * Renders a bottom tab bar as a RecyclerView, where each BottomBarInfo becomes an icon with an
 * optional label. The adapter tracks one selected position. bindItem compares each row's position
 * to it to pick the selected or normal icon and a red or gray label color. A tap stores the tapped
 * position, rebinds all rows so the highlight moves, and then reports the position to the listener
 * given to setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.BottomBarInfo;

import java.util.List;

public class BottomBarAdatper extends RecyclerView.Adapter {
    private List<BottomBarInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    /**
     * Index 2 starts selected, so with five tabs the middle one is highlighted before any tap;
     * with fewer than three tabs no tab starts highlighted.
     */
    private int mSelectPosition = 2;

    public BottomBarAdatper(Context context, List<BottomBarInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bottom_bar, parent, false);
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
        BottomBarInfo model = mDatas.get(position);
        boolean isSelected = (mSelectPosition == position);
        String tab = model.getName();
        int resourceId = isSelected ? model.getSelectedResourceId() : model.getNormalResourceId();
        viewHolder.ivTab.setImageResource(resourceId);
        viewHolder.tvTab.setText(tab);
        // A null or empty name hides the label, leaving only the icon.
        viewHolder.tvTab.setVisibility(TextUtils.isEmpty(tab) ? View.GONE : View.VISIBLE);
        // Example: with mSelectPosition at 2, row 2 gets its selected icon and #EB4746 text, while
        // rows 0, 1, 3 and 4 get their normal icons and #5C5C5C text.
        viewHolder.tvTab.setTextColor(Color.parseColor(isSelected ? "#EB4746" : "#5C5C5C"));
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The selection moves only while a listener is set; without one, a tap leaves the
            // highlight where it was.
            if (null != mListClick) {
                mSelectPosition = (int) view.getTag();
                // Rebinding every row makes the old tab lose its selected look and the new tab
                // gain it before the listener is told.
                notifyDataSetChanged();
                mListClick.onItemClick(mSelectPosition);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivTab;
        private TextView tvTab;

        private BaseViewHolder(View itemView) {
            super(itemView);

            ivTab = itemView.findViewById(R.id.iv_tab);
            tvTab = itemView.findViewById(R.id.tv_tab);
        }
    }
}
