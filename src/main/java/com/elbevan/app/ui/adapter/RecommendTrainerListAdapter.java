/*
 * Shows recommended trainers in a RecyclerView, one row per SimpleTrainerInfo, with the avatar
 * loaded through the shared image loader, the nickname, the introduction and a follow label. The
 * list given to the constructor is kept by reference, so a caller that changes it must also notify
 * the adapter. Taps on a row and on its follow label both go through one shared listener. That
 * listener reads the row position from the tapped view's tag and forwards it to the
 * IOnListClickListener installed by setListClick. Until a listener is installed, taps do nothing.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RecommendTrainerListAdapter extends RecyclerView.Adapter {

    private final Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Backing rows, held by reference rather than copied, so getItemCount follows whatever the
     * caller puts in it.
     */
    private final List<SimpleTrainerInfo> mDatas;

    /**
     * Read at tap time rather than at bind time, so setListClick takes effect for rows that are
     * already bound.
     */
    private IOnListClickListener mListClick;

    public RecommendTrainerListAdapter(Context context, List<SimpleTrainerInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_recommend_trainer_list, parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Sets every view of the holder on each bind, because a recycled holder still shows the last
     * row it was bound to.
     */
    private void bindItem(BaseViewHolder holder, int position) {
        SimpleTrainerInfo info = mDatas.get(position);
        final String avatar = info.getAvatar();
        final String nickname = info.getNickname();
        final String introduction = info.getIntroduction();
        final boolean isFollow = info.isFollow();
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);
        holder.tvName.setText(nickname);
        holder.tvIntroduction.setText(introduction);

        // Chooses between the followed label and the follow label, so the text matches isFollow.
        holder.tvAttention.setText(isFollow ? "已关注" : "关注");
        // Puts the follow flag into the view's selected state, so any state-based style on
        // tv_attention matches the text above.
        holder.tvAttention.setSelected(isFollow);

        // The shared listener learns the row only from this tag, and it is rewritten on every bind
        // because recycled holders move between positions.
        holder.tvAttention.setTag(position);
        holder.tvAttention.setOnClickListener(mClick);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * One instance serves every row and every follow label. Views whose id is not tv_attention,
     * meaning the row itself, go to onItemClick. The follow label goes to onTagClick with 0 as its
     * first argument.
     */
    private final OnClickListener mClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick == null) {
                return;
            }
            // The tag is the Integer set in bindItem, so it is the position as of the last bind.
            int position = (int) view.getTag();
            int id = view.getId();
            if (id != R.id.tv_attention) {
                mListClick.onItemClick(position);
            } else {
                mListClick.onTagClick(0, position);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAvatar;

        private TextView tvName;

        private TextView tvIntroduction;

        private TextView tvAttention;

        private BaseViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvIntroduction = view.findViewById(R.id.tv_introduction);
            tvAttention = view.findViewById(R.id.tv_attention);
        }

    }

}
