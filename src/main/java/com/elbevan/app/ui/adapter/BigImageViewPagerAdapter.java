/*
 * PagerAdapter that shows each image URL as a zoomable PhotoView page filling the pager. Each page
 * view is created when the pager asks for it and removed when the pager discards it. The view
 * itself serves as the page key, which isViewFromObject relies on. Every page shares the one click
 * listener passed in.
 */
package com.elbevan.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.luck.picture.lib.photoview.PhotoView;
import com.elbevan.app.R;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class BigImageViewPagerAdapter extends PagerAdapter {

    private List<String> mList;
    private View.OnClickListener mClick;

    public BigImageViewPagerAdapter(List<String> list, View.OnClickListener click) {
        mList = list;
        mClick = click;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of an exception.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // A new view is built for every page, and none is reused after destroyItem removes it.
        PhotoView photo = new PhotoView(container.getContext());
        photo.setOnClickListener(mClick);
        ImageLoaderFactory.getLoader().loadImageFitCenter(container.getContext(), photo, mList.get(position), R.drawable.img_placeholder, R.drawable.img_placeholder);
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning the view makes it the key object that isViewFromObject compares against.
        return photo;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

    }
}
