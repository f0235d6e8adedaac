/*
 * Shows knowledge entries as compact rows with a cover, a name and a price text. bindItem copies
 * those three fields from the entry at each position. Taps go through one shared listener that
 * reads the row position from the view tag and passes it to the IOnListClickListener set with
 * setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class DictionaryKnowledgeListAdapter extends RecyclerView.Adapter{
    private final Context mContext;
    private LayoutInflater mInflater;
    private final List<DictionaryKnowledgeInfo> mDatas;
    private IOnListClickListener mListClick;

    /**
     * Shared by all rows. It needs the Integer position tag that bindItem writes.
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

    public DictionaryKnowledgeListAdapter(Context context, List<DictionaryKnowledgeInfo> list) {
        mContext = context;
        mDatas = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_dictionary_knoeledge_list, parent, false);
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
        // The price arrives already formatted from the model. The big-picture adapter instead
        // formats it from getPrice.
        String priceText = info.getPriceText();

        // The cover uses the video image URL.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, videosImgUrl);
        holder.tvTitle.setText(name);
        holder.tvPrice.setText(priceText);

        // Refreshed on each bind, so a reused row reports its current position to mClick.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Caches the cover, title and price views once per inflated row.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitle;
        private TextView tvPrice;

        private BaseViewHolder(View itemView) {
            super(itemView);

            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
