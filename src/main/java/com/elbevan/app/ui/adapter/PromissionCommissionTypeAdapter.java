/*
 * Two-entry tab selector with the fixed labels TOTAL and DETAIL, reusing the community type row
 * layout. The entry at mSelectPosition is drawn at 24 with dark text and a visible dot; the other
 * is drawn at 16 in gray with the dot hidden. A click moves the selection, rebinds both rows and
 * then tells the listener. setSelectedPosition only stores the index, so the caller has to trigger
 * a rebind for it to show.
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

import java.util.ArrayList;
import java.util.List;

public class PromissionCommissionTypeAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    /**
     * Label order in data below: index 0 is TOTAL, index 1 is DETAIL.
     */
    public static final String TOTAL = "汇总";
    public static final String DETAIL = "明细";
    /**
     * Starts at 0, so the first entry is highlighted until a click or setSelectedPosition changes
     * it.
     */
    private int mSelectPosition = 0;
    public PromissionCommissionTypeAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_community_type_list, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * The instance initializer of this anonymous ArrayList fills it during construction, so
     * getItemCount is always 2.
     */
    List<String> data = new ArrayList<String>() {
        {
            add(TOTAL);
            add(DETAIL);
        }
    };

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {

        String name = data.get(position);
        boolean isSelected = mSelectPosition == position;
        holder.tvName.setText(name);
        // setTextSize with a plain number uses scaled pixels.
        holder.tvName.setTextSize(isSelected ? 24 : 16);
        holder.tvName.setTextColor(Color.parseColor(isSelected ? "#262222" : "#999999"));
        // INVISIBLE keeps the dot's space, so rows do not shift when the selection moves.
        holder.viewPoint.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);

    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                // The selection only moves when a listener is set.
                mSelectPosition = (int) v.getTag();
                // Rebinding before the callback means the old entry has already lost its highlight
                // when onItemClick runs.
                notifyDataSetChanged();
                mListClick.onItemClick(mSelectPosition);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Does not call notifyDataSetChanged; rows already bound keep their old look until the next
     * rebind.
     */
    public void setSelectedPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private View viewPoint;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            viewPoint = itemView.findViewById(R.id.view_point);

        }
    }

}
