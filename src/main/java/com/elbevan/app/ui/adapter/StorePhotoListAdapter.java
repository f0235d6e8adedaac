/*
 * Shows store photos as rows of images, loading each StoreInfo's icon URL into an image view and
 * reporting taps by position. bindItem tags each row with its position and attaches the shared
 * mClick. mClick forwards that position to the listener set by setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

/**
 * 门店相册
 */
public class StorePhotoListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<StoreInfo> mDatas;

    public StorePhotoListAdapter(Context context, List<StoreInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_store_photo_list, parent, false));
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

        StoreInfo item = mDatas.get(position);
        // The icon of each StoreInfo is the photo shown in the row.
        String photo = item.getIcon();

        // The image goes through the loader from ImageLoaderFactory, with no placeholder passed
        // here.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivPhoto, photo);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the tap is dropped.
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };
}
