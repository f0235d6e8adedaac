/*
 * Shows a list of users in a RecyclerView, each row with a round avatar loaded by the app's image
 * loader and a display name. Every row uses the same layout and holder. Tapping anywhere on a row
 * sends its position to the IOnListClickListener set by setListClick. The position comes back from
 * the row view's tag.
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

/**
 * 粉丝或者关注人列表
 */
public class FansListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference. Changes made to it show only after the caller notifies
     * the adapter.
     */
    private final List<UserInfo> mDatas;

    private final LayoutInflater mInflater;
    private final Context mContext;

    private IOnListClickListener mListClick;

    public FansListAdapter(Context context, List<UserInfo> datas) {
        mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_fans_list, parent, false));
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
        private CircleImageView ivAvatar;
        private TextView tvName;

        private BaseViewHolder(View view) {
            super(view);
            ivAvatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    private void bindItem(BaseViewHolder holder, final int position) {

        UserInfo info = mDatas.get(position);
        String avatar = info.getAvatar();
        String autoName = info.getAutoName();

        // The avatar is loaded into the holder's image view on every bind, so a recycled row gets
        // the image of its new item.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);
        holder.tvName.setText(autoName);

        // The tag carries the position that mClick reads back. It is rewritten each time a
        // recycled row is bound.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * One listener is shared by all rows. If no IOnListClickListener has been set, taps do
     * nothing.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mListClick) {
                int position = (Integer) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }
}
