/*
 * Single-layout RecyclerView adapter listing users, each with a circular avatar and a display
 * name. Each row stores its position as a tag when bound. One shared listener reads that tag back
 * and reports only the index through IOnListClickListener, so the caller looks the user up in its
 * own list. Clicks are ignored until setListClick is called.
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
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AttentionListAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Kept by reference from the constructor, so the caller's changes appear after it notifies the
     * adapter.
     */
    private final List<UserInfo> mDatas;
    private IOnListClickListener mListClick;

    public AttentionListAdapter(Context context, List<UserInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_attention_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The listener and tag are set again on every bind because recycled rows keep the values from
     * their previous position.
     */
    private void bindItem(BaseViewHolder holder, int position) {
        UserInfo info = mDatas.get(position);
        String image = info.getAvatar();
        String name = info.getAutoName();
        // The name comes from getAutoName, not a raw field, so whatever fallback UserInfo applies
        // shows here.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, image);
        holder.tvName.setText(name);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAvatar;
        private TextView tvName;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The index reaches the caller only when a listener is set; otherwise the click has no effect.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int i = (int) v.getTag();
                mListClick.onItemClick(i);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }
}
