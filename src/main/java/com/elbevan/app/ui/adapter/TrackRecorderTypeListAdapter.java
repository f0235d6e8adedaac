/*
 * Renders track type names in a RecyclerView and reports taps by adapter position to an
 * IOnListClickListener. Selection is read from TrackTypeInfo.isSelected at bind time. A selected
 * row gets larger text, the selected state on its name and a visible point marker. The adapter
 * never changes selection itself, so whoever handles onItemClick must update the data and notify
 * the adapter for the styling to move.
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
import com.elbevan.app.model.TrackTypeInfo;

import java.util.List;

public class TrackRecorderTypeListAdapter extends RecyclerView.Adapter{
    private final List<TrackTypeInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public TrackRecorderTypeListAdapter(Context context, List<TrackTypeInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_track_recorder_type_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        TrackTypeInfo info = mDatas.get(position);

        String name = info.getTypeName();
        boolean selected = info.isSelected();

        holder.tvName.setText(name);
        holder.tvName.setSelected(selected);
        // setTextSize(float) is in sp, so a selected name is 20sp and an unselected one is 16sp.
        holder.tvName.setTextSize(selected?20:16);
        holder.mViewPoint.setVisibility(selected?View.VISIBLE:View.GONE);

        // The tag is rewritten on every bind so a recycled row reports its current position;
        // mClick casts it back to int.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * One listener is shared by every row. Taps made before setListClick is called, or after it is
     * set to null, are dropped.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private View mViewPoint;
        private TextView tvName;

        private BaseViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            mViewPoint = itemView.findViewById(R.id.view_point);
        }
    }
}
