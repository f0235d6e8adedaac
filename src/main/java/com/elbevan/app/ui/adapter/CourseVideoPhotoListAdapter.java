/*
 * Binds each VideoInfo to a row with a cover image and a title, and reports row taps by position.
 * bindItem loads the image through the shared loader using the stored context, sets the title, and
 * tags the row with its index. The single click handler reads that index back and calls
 * onItemClick, but only after setListClick has supplied a listener.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.VideoInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class CourseVideoPhotoListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<VideoInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public CourseVideoPhotoListAdapter(Context context, List<VideoInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_course_viedo_list, viewGroup, false);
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
        VideoInfo bean = mDatas.get(position);

        String imageUrl = bean.getVideosImgUrl();
        // The cover URL goes to the app-wide image loader with the kept context and the holder's
        // ImageView.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivPhoto, imageUrl);

        String videoName = bean.getVideoName();
        // A null or empty name becomes an empty string, so the title is always reset on reuse,
        // even when the name is missing.
        videoName = TextUtils.isEmpty(videoName) ? "" : videoName;
        holder.tvTitle.setText(videoName);

        // The position is saved as the tag so the shared mClick can report which row was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing happens until a listener is set, and there is no selection state to update.
            if (mListClick != null) {
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };


    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;
        private TextView tvTitle;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

}
