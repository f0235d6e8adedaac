/*
 * Draws a row of DictionaryTypeInfo names and highlights the one at mSelectPosition with larger
 * red text and a visible dot. A tap moves the selection, rebinds every row, and then reports the
 * new index to the listener. setSelectedPosition moves the highlight from outside without
 * rebinding.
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
import com.elbevan.app.model.DictionaryTypeInfo;

import java.util.List;

public class DictionaryTypeListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final List<DictionaryTypeInfo> mDatas;

    /**
     * Starts at the first row; a value outside the list leaves no row highlighted.
     */
    private int mSelectPosition = 0;
    private IOnListClickListener mListClick;

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The selection changes only when a listener is set, because the update sits inside
            // the null check.
            if (mListClick != null) {
                mSelectPosition = (int) v.getTag();
                // A full rebind is needed so the old row loses its highlight as well as the new
                // one gaining it.
                notifyDataSetChanged();
                mListClick.onItemClick(mSelectPosition);
            }
        }
    };

    public DictionaryTypeListAdapter(Context context, List<DictionaryTypeInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_dictionary_type_list, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        DictionaryTypeInfo info = mDatas.get(position);
        String name = info.getName();
        // For example, with mSelectPosition 2, row 2 gets 24sp red text and a visible dot, while
        // every other row gets 16sp grey text and an INVISIBLE dot that still keeps its space.
        boolean isSelect = mSelectPosition == position;

        holder.tvName.setText(name);
        holder.tvName.setTextSize(isSelect ? 24 : 16);
        holder.tvName.setTextColor(Color.parseColor(isSelect ? "#E9494B" : "#999999"));
        holder.viewPoint.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listener) {
        mListClick = listener;
    }

    /**
     * Does not notify, so the highlight moves only after the caller triggers a rebind.
     */
    public void setSelectedPosition(int position) {
        mSelectPosition = position;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private View viewPoint;

        private BaseViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            viewPoint = itemView.findViewById(R.id.view_point);
        }
    }
}
