/*
 * Shows certificate photo URLs as images in a RecyclerView and reports taps by position. setDatas
 * swaps the whole list and refreshes. getItemCount treats a null list as empty, so the adapter can
 * exist before any data arrives. Each row's position is stored as its tag and read back by the
 * shared click listener, which forwards it to the IOnListClickListener if one is set.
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
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class CertificatePhotoListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<String> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public CertificatePhotoListAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * This replaces the list reference and rebinds every row. Passing null shows an empty list,
     * because getItemCount then returns 0.
     */
    public void setDatas(List<String> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_certificate_photo_list, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return null == mDatas ? 0 : mDatas.size();
    }

    private void bindItem(BaseViewHolder viewHolder, int position) {
        String photoURL = mDatas.get(position);
        // The URL string is handed unchanged to the shared image loader, which fills ivPhoto.
        ImageLoaderFactory.getLoader().loadImage(mContext, viewHolder.ivPhoto, photoURL);
        // The tag is the position read back by mClick; it is set again on each bind because rows
        // are recycled.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != mListClick) {
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;

        private BaseViewHolder(View itemView) {
            super(itemView);

            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }
}
