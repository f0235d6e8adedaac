/*
 * Turns a list of CommunityNewsCommentInfo entries into RecyclerView rows showing the commenter's
 * avatar, nickname, time and content, with a delete label only when the author id equals the
 * userId given at construction. The delete label reports onTagClick(0, position), and row taps go
 * through the shared mClick to onItemClick. getItemByPosition and removeItemByPosition let the
 * caller read the tapped entry and drop it from the shared list.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CommunityNewsCommentInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 社区新闻评论列表适配器
 */
public class CommunityNewsCommentListAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    /**
     * Final reference to the caller's list; entries can still be removed through
     * removeItemByPosition.
     */
    private final List<CommunityNewsCommentInfo> mDatas;
    /**
     * The only field changed after construction, through setListClick; null means taps are
     * ignored.
     */
    private IOnListClickListener mListClick;
    private final LayoutInflater mInflater;
    /**
     * Current user's id; null or empty hides the delete label on every row.
     */
    private String userId;

    public CommunityNewsCommentListAdapter(Context context, String userId, List<CommunityNewsCommentInfo> datas) {
        mContext = context;
        mDatas = datas;
        this.userId = userId;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_community_news_comment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Cast is safe because onCreateViewHolder creates only BaseViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView ivAvatar; //用户头像
        private final TextView tvName; //用户昵称
        private final TextView tvDatetime; //评论时间
        private final TextView tvContent; //评论内容
        private final TextView btnDelete;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvContent = itemView.findViewById(R.id.tv_content);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }

    /**
     * Fills a row from the entry at position and wires its delete label and row tap.
     */
    private void bindItem(@NonNull BaseViewHolder holder, int position) {
        CommunityNewsCommentInfo item = mDatas.get(position);

        String avatar = item.getCommentUserAvatar();
        String name = item.getCommentUserNickname();
        String date = item.getFriendlyDatetime();
        String content = item.getContent();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);

        holder.tvName.setText(name);
        holder.tvDatetime.setText(date);
        holder.tvContent.setText(content);

        // isEmpty guards the equals call against a null userId; only the author's own comments
        // pass.
        if (!TextUtils.isEmpty(userId) && userId.equals(item.getCommentUserId())) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnDelete.setText("删除");
            // Each bind installs a fresh listener that captures this bind's position and reports
            // it as onTagClick(0, position).
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListClick != null) {
                        mListClick.onTagClick(0, position);
                    }
                }
            });
        } else {
            // Needed for recycled rows, which may still show the label from an earlier bind.
            holder.btnDelete.setVisibility(View.GONE);
        }

        // The tag holds the position that mClick hands to onItemClick.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private final View.OnClickListener mClick = view -> {
        if (mListClick != null) {
            int position = (int) view.getTag();
            mListClick.onItemClick(position);
        }
    };

    /**
     * Direct index into the shared list; an out-of-range index throws IndexOutOfBoundsException.
     */
    public CommunityNewsCommentInfo getItemByPosition(int position) {
        return mDatas.get(position);
    }

    /**
     * After the removal every later entry shifts down one, and notifyDataSetChanged rebinds all
     * rows so their tags and captured delete positions match the new indices.
     */
    public void removeItemByPosition(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    public void setListClick(IOnListClickListener clickListener) {
        mListClick = clickListener;
    }
}
