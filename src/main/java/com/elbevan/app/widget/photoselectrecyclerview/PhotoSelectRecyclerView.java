/*
 * RecyclerView that lays out picked photo paths in a three-column grid, with an add cell, and caps
 * the count at mMaxCount (9 by default). It builds a PhotoSelectAdapter over its own mPhotoList
 * and hands image loading, photo picking, full-size viewing, and the all-deleted event to a
 * host-supplied PhotoAction. Changes to the list come through addPhotoList and delete taps. Each
 * change is followed by notifyDataSetChanged, because the adapter reads the same list instance.
 * getUploadPhotoList exports the current paths.
 */
package com.elbevan.app.widget.photoselectrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.model.UploadPhotoInfo;
import com.elbevan.app.ui.adapter.OnListClickListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectRecyclerView extends RecyclerView {
    private PhotoAction mPhotoAction;

    public interface PhotoAction {
        void clearAllPhoto();

        void selectPhoto(int maxCount);

        void showPhoto(List<String> data, int position);

        void setPhotoToImageView(ImageView imageView, String photoPath);
    }

    private List<String> mPhotoList;
    private PhotoSelectAdapter mPhotoAdapter;
    private int mMaxCount = 9;

    public PhotoSelectRecyclerView(Context context) {
        this(context, null);
    }

    public PhotoSelectRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoSelectRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPhotoList = new ArrayList<>();
        // The adapter gets this exact list instance, so later mutations here are what it displays.
        mPhotoAdapter = new PhotoSelectAdapter(getContext(), mPhotoList) {
            @Override
            void setPhoto(ImageView ivPhoto, String photoPath) {
                if (mPhotoAction != null) {
                    mPhotoAction.setPhotoToImageView(ivPhoto, photoPath);
                }
            }
        };
        // The field initializers for mMaxCount and mPhotoClick have already run by now, because
        // init is called from the constructor body after super.
        mPhotoAdapter.setMaxCount(mMaxCount);
        mPhotoAdapter.setListClick(mPhotoClick);
        final GridLayoutManager layoutManager =
                new GridLayoutManager(getContext(), 3);
        setLayoutManager(layoutManager);
        setAdapter(mPhotoAdapter);
    }

    private final OnListClickListener mPhotoClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            if (mPhotoAction == null) {
                return;
            }
            final boolean photoItem = position < mPhotoList.size();
            if (photoItem) {
                //Show Photo;
                mPhotoAction.showPhoto(mPhotoList, position);
            } else {
                //Add Photo;
                final int maxCount = mMaxCount - mPhotoList.size();
                mPhotoAction.selectPhoto(maxCount);
            }
        }

        @Override
        public void onTagClick(int tag, int position) {
            if (tag == 0) {
                //Delete Photo
                mPhotoList.remove(position);
                mPhotoAdapter.notifyDataSetChanged();
                // clearAllPhoto fires only when this deletion empties the list.
                if (mPhotoList.size() == 0 && mPhotoAction != null) {
                    mPhotoAction.clearAllPhoto();
                }
            }
        }
    };

    /**
     * Builds a new UploadPhotoInfo per path, in display order; only the path is set.
     */
    public List<UploadPhotoInfo> getUploadPhotoList() {
        final List<UploadPhotoInfo> list = new ArrayList<>();
        for (String photoPath : mPhotoList) {
            final UploadPhotoInfo info = new UploadPhotoInfo();
            info.setPhotoPath(photoPath);
            list.add(info);
        }
        return list;
    }

    /**
     * Lowering the max does not trim mPhotoList; the adapter then shows only the first maxCount
     * photos.
     */
    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        mPhotoAdapter.setMaxCount(mMaxCount);
        mPhotoAdapter.notifyDataSetChanged();
    }

    public void setPhotoAction(PhotoAction photoAction) {
        mPhotoAction = photoAction;
    }

    public void addPhotoList(List<String> photoList) {
        // For example, a max of 9 with 7 held and 5 offered adds only the first 2.
        final int maxCount = mMaxCount - mPhotoList.size();
        final List<String> newPhotos;
        if (photoList.size() > maxCount) {
            // subList is a view of the caller's list; addAll copies its elements into mPhotoList.
            newPhotos = photoList.subList(0, maxCount);
        } else {
            newPhotos = photoList;
        }
        mPhotoList.addAll(newPhotos);
        mPhotoAdapter.notifyDataSetChanged();
    }
}
