/*
 * Binds a list of CommunityNewsInfo items into rows that show a styled date, the item's first
 * photo and its text content. The caller's list is kept by reference, so getItemCount and each
 * bind read its current contents. Two text spans are built once and passed to the model on every
 * bind to style the date. Each bound row stores its position as its view tag, and one shared click
 * listener reads it back and reports it to the IOnListClickListener given to setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CommunityNewsInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class PersonalCommunityNewsListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final List<CommunityNewsInfo> mDatas;
    private final Context mContext;

    private IOnListClickListener mListClick;
    /**
     * Created once in the constructor and handed to getNewsDate on every bind instead of being
     * built per row.
     */
    private final ForegroundColorSpan mGrayColor;
    private final AbsoluteSizeSpan mTextSize;

    public PersonalCommunityNewsListAdapter(Context context, List<CommunityNewsInfo> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(context);

        mGrayColor = new ForegroundColorSpan(Color.parseColor("#999999"));
        // The true flag makes 12 a size in density-independent pixels.
        mTextSize = new AbsoluteSizeSpan(12, true);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_personal_community_news_list, parent, false);
        return new BaseViewHolder(view);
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

        CommunityNewsInfo item = mDatas.get(position);

        SpannableString date = item.getNewsDate(mGrayColor, mTextSize);

        List<String> photoList = item.getPhotoList();

        // An empty list falls back to an empty string so get(0) is never called on it; only the
        // first photo is ever shown.
        String photo = photoList.isEmpty() ? "" : photoList.get(0);
        // False for an empty photo list and for a first entry that is empty or null.
        boolean hasPhoto = !TextUtils.isEmpty(photo);

        String content = item.getContent();

        holder.tvDate.setText(date);
        // The loader is called even with an empty path; the next line hides the image in that
        // case.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivPhoto, photo);
        holder.ivPhoto.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        holder.tvContent.setText(content);
        // Set in both cases because a recycled holder may carry the other state: resource 0 clears
        // the background when a photo shows, otherwise the content gets the F1F1F1 color.
        holder.tvContent.setBackgroundResource(hasPhoto ? 0 : R.color.color_F1F1F1);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * Shared by all rows; clicks do nothing until a listener is set, and with only a default
     * branch every tagged view reports onItemClick.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                switch (v.getId()) {
                    default:
                        mListClick.onItemClick(position);
                        break;
                }
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private ImageView ivPhoto;
        private TextView tvContent;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_date);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvContent = itemView.findViewById(R.id.tv_content);

        }
    }

}
