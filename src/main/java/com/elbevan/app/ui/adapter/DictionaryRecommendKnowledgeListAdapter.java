/*
 * Shows a list of DictionaryKnowledgeInfo as rows with a cover image and a name, using a single
 * view type, and reports taps to an optional listener as plain positions. The list is kept by
 * reference, so changes to it need a notify call to appear.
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

public class DictionaryRecommendKnowledgeListAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<DictionaryKnowledgeInfo> mDatas;

    /**
     * Null until setListClick is called; taps before then are ignored.
     */
    private IOnListClickListener mListClick;

    /**
     * Passes only the index, so the listener has to look the item up in the same list it handed to
     * this adapter.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public DictionaryRecommendKnowledgeListAdapter(Context context, List<DictionaryKnowledgeInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_dictionary_recommend_knowledge_list, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BaseViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        DictionaryKnowledgeInfo info = mDatas.get(position);
        String cover = info.getImgUrl();
        String name = info.getName();

        // The cover URL is handed to the app's image loader, which puts the result into the
        // recycled ImageView.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, cover);
        holder.tvName.setText(name);

        // The tag is set again on every bind because recycled views keep the previous row's
        // position; mClick unboxes it as an int.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listener) {
        mListClick = listener;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivCover;
        private TextView tvName;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
