/*
 * Abstract grid adapter for selected photo paths, followed by one "add photo" cell while fewer
 * than mMaxCount photos exist. Subclasses decide how a path is drawn through setPhoto. Taps go to
 * an IOnListClickListener: the delete icon reports onTagClick(0, position), and any cell reports
 * onItemClick(position). The listener must tell the add cell from photos by comparing position
 * with the data size. The data list is held by reference, so the owner changes it and then
 * notifies the adapter.
 */
package com.elbevan.app.widget.photoselectrecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.adapter.IOnListClickListener;

import java.util.List;

public abstract class PhotoSelectAdapter extends RecyclerView.Adapter {
    private final LayoutInflater mInflater;
    private final List<String> mDatas;
    /**
     * Defaults to 0 until setMaxCount is called, and then getItemCount returns 0, so nothing is
     * shown.
     */
    private int mMaxCount;

    private IOnListClickListener mListClick;

    public PhotoSelectAdapter(Context context, List<String> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_photo_select, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseViewHolder baseHolder = (BaseViewHolder) holder;
        bindItem(baseHolder, position);
    }

    @Override
    public int getItemCount() {
        int itemCount;
        final int dataCount = mDatas.size();
        // For example, a max of 9 with 4 photos gives 5 items, one of them the add cell; 9 photos
        // give 9 items and no add cell.
        if (dataCount < mMaxCount) {
            itemCount = dataCount + 1;
        } else {
            itemCount = mMaxCount;
        }
        return itemCount;
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick == null) {
                return;
            }
            // Both delete icons and cells carry their adapter position as the tag, set in
            // bindItem.
            final int viewPosition = (int) v.getTag();
            final int id = v.getId();
            // Tag 0 is the delete action that the owning view checks for.
            if (id == R.id.iv_delete) {
                //Delete
                mListClick.onTagClick(0, viewPosition);
            } else {
                //Click Item.
                mListClick.onItemClick(viewPosition);
            }
        }
    };

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;
        private ImageView ivDelete;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    private void bindItem(BaseViewHolder holder, int position) {
        final boolean showPhotoItem = position < mDatas.size();
        if (showPhotoItem) {
            final String photoPath = mDatas.get(position);
            // Clears any image left from a previous binding of this recycled holder before
            // setPhoto fills it.
            holder.ivPhoto.setImageResource(0);
            setPhoto(holder.ivPhoto, photoPath);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setTag(position);
            holder.ivDelete.setOnClickListener(mClick);
        } else {
            holder.ivPhoto.setImageResource(R.drawable.ic_add_photo);
            holder.ivDelete.setVisibility(View.GONE);
        }
        // Re-tagged on every bind, so a recycled cell always reports its current position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * Package-private, so only subclasses in this package can supply the image loading.
     */
    abstract void setPhoto(ImageView ivPhoto, String photoPath);

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }
}
