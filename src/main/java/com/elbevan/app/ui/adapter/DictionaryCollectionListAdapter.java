/*
 * Shows saved dictionary entries in one row layout, where each entry wraps either a news item or a
 * knowledge tutorial. bindItem uses isNews to choose which nested object supplies the cover URL
 * and the title. A play icon appears only for tutorials, and the entry's type name is shown for
 * both kinds. Taps go through one shared listener that reads the row position from the view tag
 * and passes it to the IOnListClickListener set with setListClick.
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
import com.elbevan.app.model.DictionaryCollectionInfo;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class DictionaryCollectionListAdapter extends RecyclerView.Adapter{
    private final Context mContext;
    private LayoutInflater mInflater;
    private final List<DictionaryCollectionInfo> mDatas;
    private IOnListClickListener mListClick;

    /**
     * Shared by all rows. It relies on the Integer position tag that bindItem sets.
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

    public DictionaryCollectionListAdapter(Context context, List<DictionaryCollectionInfo> list) {
        mContext = context;
        mDatas = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_dictionary_collection_list, parent, false);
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
        DictionaryCollectionInfo info = mDatas.get(position);

        boolean isNews = info.isNews();
        String typeName = info.getTypeName();

        // Starting from empty strings means a missing nested object yields a blank title and an
        // empty URL rather than values left over from another row.
        String imgUrl = "";
        String title = "";

        // A news entry reads cover and name from getInformation. Any other entry reads imgUrl and
        // name from getTutorial. For example, a tutorial entry whose tutorial is null shows an
        // empty title but still shows the play icon.
        if (isNews) {
            DictionaryNewsInfo newsInfo = info.getInformation();
            if (null != newsInfo) {
                imgUrl = newsInfo.getCover();
                title = newsInfo.getName();
            }
        } else {
            DictionaryKnowledgeInfo knowledgeInfo = info.getTutorial();
            if (null != knowledgeInfo) {
                imgUrl = knowledgeInfo.getImgUrl();
                title = knowledgeInfo.getName();
            }
        }

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, imgUrl);
        // Visibility is set in both directions on every bind, so a reused row never keeps the
        // previous entry's icon state.
        holder.ivPlay.setVisibility(isNews ? View.GONE : View.VISIBLE);
        holder.tvTitle.setText(title);
        holder.tvType.setText(typeName);

        // Read back by mClick to report which row was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private ImageView ivPlay;
        private TextView tvTitle;
        private TextView tvType;

        private BaseViewHolder(View itemView) {
            super(itemView);

            ivCover = itemView.findViewById(R.id.iv_cover);
            ivPlay = itemView.findViewById(R.id.iv_play);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.tv_type);
        }
    }
}
