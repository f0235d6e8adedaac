/*
 * Shows knowledge entries as large-picture cards with a cover, a name and either a price or a
 * paid-status label. bindItem builds the price text from getPrice and uses getPayState to show
 * either the price group or the status view. Taps go through one shared listener that reads the
 * row position from the view tag and passes it to the IOnListClickListener set with setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class DictionaryKnowledgeBigPictiureListAdapter extends RecyclerView.Adapter{
    private final Context mContext;
    private LayoutInflater mInflater;
    private final List<DictionaryKnowledgeInfo> mDatas;
    private IOnListClickListener mListClick;

    /**
     * Shared by all rows. It needs the Integer position tag set in bindItem.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int position = (Integer) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public DictionaryKnowledgeBigPictiureListAdapter(Context context, List<DictionaryKnowledgeInfo> list) {
        mContext = context;
        mDatas = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_dictionary_knoeledge_list_big_picture, parent, false);
        BaseViewHolder holder = new BaseViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        DictionaryKnowledgeInfo info = mDatas.get(position);

        String name = info.getName();
        String videosImgUrl = info.getVideosImgUrl();

        // The cover comes from the video image URL, not from a separate picture field.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, videosImgUrl);
        holder.tvTitle.setText(name);

        // A price of 0 shows a fixed literal label and an empty currency prefix. Any other price
        // is formatted by StringUtils.getRmbText and gets the "￥" prefix in its own view.
        holder.tvPrice.setText(0 == info.getPrice() ? "免费" : StringUtils.getRmbText(info.getPrice()));
        holder.tv_price_tips.setText(0 == info.getPrice() ? "" : "￥");
        // payState true hides the price group and shows the status view, and false does the
        // reverse, so exactly one of them is visible. Both are set on every bind, which keeps
        // reused rows correct.
        holder.priceGroup.setVisibility(info.getPayState() ? View.GONE : View.VISIBLE);
        holder.tvStatus.setVisibility(info.getPayState() ? View.VISIBLE : View.GONE);

        // Read back by mClick to report which row was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tv_price_tips;
        private Group priceGroup;
        private TextView tvStatus;

        private BaseViewHolder(View itemView) {
            super(itemView);

            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tv_price_tips = itemView.findViewById(R.id.tv_price_tips);
            priceGroup = itemView.findViewById(R.id.priceGroup);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
