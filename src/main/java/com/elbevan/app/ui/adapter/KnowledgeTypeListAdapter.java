/*
 * Shows category names in a RecyclerView as a single-choice list. It tracks one selected position
 * and marks that row's name view as selected when it is bound. A tap stores the tapped position,
 * rebinds every row so the highlight moves, and then reports the new position to the
 * IOnListClickListener. getSelectedPosition lets callers read the current choice.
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
import com.elbevan.app.model.DictionaryChildTypeInfo;

import java.util.List;

/**
 * 知识字典分类列表
 */
public class KnowledgeTypeListAdapter extends RecyclerView.Adapter {

    private final List<DictionaryChildTypeInfo> mDatas;

    private final LayoutInflater mInflater;

    private IOnListClickListener mListClick;

    public KnowledgeTypeListAdapter(Context context, List<DictionaryChildTypeInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_knowledge_type_list, parent, false));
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

        private BaseViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Starts at 0, so the first row is highlighted before any tap. It is not checked against the
     * list size, and with an empty list no row matches.
     */
    private int mSelectedPosition = 0;

    private void bindItem(BaseViewHolder holder, final int position) {

        DictionaryChildTypeInfo info = mDatas.get(position);
        String name = info.getName();
        // For example, with mSelectedPosition 2, only the row at index 2 gets selected=true, and
        // every other row is reset to false.
        boolean isSelected = mSelectedPosition == position;

        holder.tvName.setText(name);
        holder.tvName.setSelected(isSelected);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mListClick) {
                int position = (Integer) v.getTag();
                // The selection only moves while a listener is set. Without one, taps change
                // nothing.
                mSelectedPosition = position;
                // Rebinding every row clears the old highlight and sets the new one. It runs
                // before the callback, so the listener already sees the new value through
                // getSelectedPosition.
                notifyDataSetChanged();

                mListClick.onItemClick(mSelectedPosition);
            }
        }
    };


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    /**
     * Returns the last tapped position, or 0 if no tap has happened.
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }
}
