/*
 * Shows DictionaryChildTypeInfo entries as rows inflated from item_dictionary_child_type_list and
 * reports taps by position. Each bind stores the row's position in the view tag and attaches one
 * shared click listener. That listener reads the tag back and passes it to the
 * IOnListClickListener set with setListClick. No entry fields are written into the row views.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DictionaryChildTypeInfo;

import java.util.List;

public class DictionaryChildTypeListAdapter extends RecyclerView.Adapter{
    private LayoutInflater mInflater;
    private final List<DictionaryChildTypeInfo> mDatas;
    private IOnListClickListener mListClick;

    /**
     * One listener instance serves every row. It needs the Integer tag that bindItem sets, because
     * the cast and unboxing fail on any other tag.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Until setListClick is called, taps do nothing.
            if (mListClick != null) {
                int position = (Integer) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public DictionaryChildTypeListAdapter(Context context, List<DictionaryChildTypeInfo> list) {
        mDatas = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_dictionary_child_type_list, parent, false);
        BaseViewHolder holder = new BaseViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        DictionaryChildTypeInfo info = mDatas.get(position);


        // The tag is rewritten on every bind, so a reused row reports the position it now shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private BaseViewHolder(View itemView) {
            super(itemView);


        }
    }
}
