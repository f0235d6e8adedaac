/*
 * Shows up to nine photo URLs from a list shared with its owner, loading each into a cell through
 * the app's image loader, and reports taps to an IOnListClickListener. The owner refills the list
 * in place and calls notifyDataSetChanged. setNewsInfo changes what a tap reports.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CommunityNewsInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class CommunityPhotoListAdapter extends RecyclerView.Adapter {
    /**
     * Display cap: a post with 12 URLs shows only the first 9, because getItemCount returns 9.
     */
    private final static int MAX_SIZE = 9;
    private final Context mContext;
    /**
     * Held by reference; the owning row clears and refills this exact list before notifying.
     */
    private final List<String> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    private CommunityNewsInfo mNewsInfo;

    public CommunityPhotoListAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_community_photo_list, viewGroup, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(((BaseViewHolder) viewHolder), position);
    }

    @Override
    public int getItemCount() {
        int size = mDatas.size();
        if (size > MAX_SIZE) {
            size = MAX_SIZE;
        }
        return size;
    }

    /**
     * A tap reports the post when set; otherwise it makes two calls: onItemClick with the position,
     * and then the tapped URL.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                // The tag is the position set in bindItem, and it is used to read the URL before
                // either branch runs.
                int position = (int) v.getTag();
                String url = mDatas.get(position);
                if (mNewsInfo != null) {
                    mListClick.onItemClick(mNewsInfo);
                }else{
                    mListClick.onItemClick(position);
                    mListClick.onItemClick(url);
                }
            }
        }
    };

    /**
     * Tag and listener are set on every bind because a recycled cell can move to another position.
     */
    private void bindItem(BaseViewHolder vh, int position) {
        String url = mDatas.get(position);
        ImageLoaderFactory.getLoader().loadImage(mContext, vh.ivPhoto, url);
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Passing null switches taps back to reporting the photo position and URL.
     */
    public void setNewsInfo(CommunityNewsInfo newsInfo) {
        mNewsInfo = newsInfo;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }
}
