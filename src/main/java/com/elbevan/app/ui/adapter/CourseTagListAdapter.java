/*
 * Shows the name of each TagInfo in a row and forwards row taps as positions. Each bind stores the
 * row index as the view tag, and the shared click handler reads it back to call onItemClick. Taps
 * are ignored while no listener has been set through setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.TagInfo;

import java.util.List;

public class CourseTagListAdapter extends RecyclerView.Adapter {

    /**
     * The list reference is final, but its contents can still change elsewhere; getItemCount reads
     * its size on each call.
     */
    private final List<TagInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public CourseTagListAdapter(Context context, List<TagInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_course_tab_list, viewGroup, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        bindItem(holder, i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        TagInfo bean = mDatas.get(position);

        // Only the name is shown. The item view is reused, so setText replaces any earlier row's
        // text.
        holder.tvName.setText(bean.getName());


        // The tag carries the position because one listener instance serves every row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the tag set during the row's latest bind, so after scrolling
            // and reuse it matches the row currently shown.
            if (mListClick != null) {
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };


    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        private BaseViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

}
