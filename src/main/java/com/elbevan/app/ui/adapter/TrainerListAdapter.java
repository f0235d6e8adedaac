/*
 * Lists trainers with avatar, nickname, introduction and a follow button. The follow button's
 * selected state, label and icon come from isFollow. The adapter never flips that flag itself. One
 * click listener serves both the follow button and the whole row, and tells them apart by view id:
 * the button leads to onTagClick and anything else to onItemClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TrainerListAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    private final List<SimpleTrainerInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public TrainerListAdapter(Context context, List<SimpleTrainerInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_trainer_list, parent, false));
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
        SimpleTrainerInfo info = mDatas.get(position);

        String avatar = info.getAvatar();
        String name = info.getNickname();
        String description = info.getIntroduction();
        boolean attention = info.isFollow();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);
        holder.tvName.setText(name);
        holder.tvDescription.setText(description);

        // A followed trainer gets a selected button labelled "已关注" with the icon hidden. An
        // unfollowed one shows "关注" with the icon visible.
        holder.clAttention.setSelected(attention);
        holder.tvAttention.setText(attention?"已关注":"关注");
        holder.ivAttention.setVisibility(attention?View.GONE:View.VISIBLE);

        // Both views carry the position because the shared listener reads it from whichever view
        // was clicked.
        holder.clAttention.setTag(position);
        holder.clAttention.setOnClickListener(mClick);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                // Android sends a tap to the innermost clickable view, so a tap on the follow
                // button reaches only its own listener. That tap takes the cl_attention branch and
                // never reaches the row's default branch.
                switch (v.getId()) {
                    case R.id.cl_attention:
                        mListClick.onTagClick(0, position);
                        break;
                    default:
                        mListClick.onItemClick(position);
                        break;
                }
            }
        }
    };


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvDescription;
        private ConstraintLayout clAttention;
        private ImageView ivAttention;
        private TextView tvAttention;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDescription = itemView.findViewById(R.id.tv_description);
            clAttention = itemView.findViewById(R.id.cl_attention);
            ivAttention = itemView.findViewById(R.id.iv_attention);
            tvAttention = itemView.findViewById(R.id.tv_attention);
        }
    }
}
