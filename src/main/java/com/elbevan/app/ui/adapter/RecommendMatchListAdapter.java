/*
 * Shows CompetitionInfo entries as cards with a banner image and a title. Card size is computed
 * once in the constructor: half of the screen width after subtracting the result of dip2px(15 *
 * 2), with a 16:9 height. Every view holder applies that size to its freshly inflated row. Each
 * row stores its position as a tag, and the shared click listener reports it to the
 * IOnListClickListener given to setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CompetitionInfo;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class RecommendMatchListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final List<CompetitionInfo> mDatas;
    private final Context mContext;

    private IOnListClickListener mListClick;

    /**
     * Pixel size applied to every card; it is not recomputed if the screen width changes later.
     */
    private int mWidth;
    private int mHeight;

    public RecommendMatchListAdapter(Context context, List<CompetitionInfo> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(context);

        //设置宽度，图片16:9
        mWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(15 * 2)) / 2;
        // Integer math truncates: if the screen is 1080 wide and dip2px(30) returns 90, the width
        // is (1080 - 90) / 2 = 495 and the height is 495 * 9 / 16 = 278.
        mHeight = mWidth * 9 / 16;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recommend_match_list, parent, false);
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

        CompetitionInfo item = mDatas.get(position);

        String banner = item.getBanner();
        String title = item.getTitle();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, banner);
        holder.tvTitle.setText(title);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, card taps do nothing.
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

        private ImageView ivCover;
        private TextView tvTitle;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);

            // Layout params exist here because the row was inflated with its parent; setting them
            // in the holder constructor sizes each row once, before it is laid out.
            itemView.getLayoutParams().width = mWidth;
            itemView.getLayoutParams().height = mHeight;
        }
    }

}
