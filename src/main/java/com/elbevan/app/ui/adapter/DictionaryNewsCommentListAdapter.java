/*
 * Shows comments with an avatar, a nickname, a time, the text and an optional count. A delete
 * button appears only on rows whose commenter id equals the user id given to the constructor. A
 * row tap reaches the IOnListClickListener as onItemClick(position), and a delete tap reaches it
 * as onTagClick(0, position). The caller can read an entry with getItemByPosition and drop it with
 * removeItemByPosition, which changes the list passed in and rebinds every row. setIsNewsComment
 * changes only rows bound after the call.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DictionaryNewsCommentInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DictionaryNewsCommentListAdapter extends RecyclerView.Adapter{
    private final Context mContext;
    private LayoutInflater mInflater;
    private final List<DictionaryNewsCommentInfo> mDatas;
    private IOnListClickListener mListClick;
    /**
     * Defaults to false, which keeps the count view hidden until setIsNewsComment(true) is called.
     */
    private boolean mIsNewsComment;
    /**
     * Compared with each comment's getCommentUserId to decide whether the delete button shows.
     */
    private String mUserId;

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int position = (Integer) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public DictionaryNewsCommentListAdapter(Context context, String userId, List<DictionaryNewsCommentInfo> list) {
        mContext = context;
        mUserId = userId;
        mDatas = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_dictionary_news_comment_list, parent, false);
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
        DictionaryNewsCommentInfo info = mDatas.get(position);

        String userAvatar = info.getUserAvatar();
        String userNickName = info.getUserNickName();
        String friendlyDatetime = info.getFriendlyDatetime();
        String content = info.getContent();
        String commentNum = info.getCommentNum();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, userAvatar);
        holder.tvName.setText(userNickName);
        holder.tvDatetime.setText(friendlyDatetime);
        holder.tvContent.setText(content);
        holder.tvNumber.setText(commentNum);
        // The count text is always set, and this flag only toggles its visibility.
        holder.tvNumber.setVisibility(mIsNewsComment ? View.VISIBLE : View.GONE);

        // equals is called on the comment's user id, so that id must not be null. A null mUserId
        // simply gives false and hides the button.
        boolean isSelf = info.getCommentUserId().equals(mUserId);
        holder.btnDelete.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        holder.btnDelete.setText("删除");
        // A new listener is made on every bind and captures this bind's position. It passes the
        // constant 0 and that position to onTagClick.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListClick != null) {
                    mListClick.onTagClick(0, position);
                }
            }
        });

        // Read back by mClick for row taps.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Uses List.get, so a position outside 0 to size-1 throws.
     */
    public DictionaryNewsCommentInfo getItemByPosition(int position) {
        DictionaryNewsCommentInfo info = mDatas.get(position);
        return info;
    }

    /**
     * The int overload of remove deletes by index. The full refresh rebinds every row, so the
     * position tags and delete listeners move to the new indexes. For example, removing index 1 of
     * three comments turns the old index 2 into index 1.
     */
    public void removeItemByPosition(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so rows already on screen change only when they are next bound.
     */
    public void setIsNewsComment(boolean isNewsComment) {
        mIsNewsComment = isNewsComment;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvDatetime;
        private TextView tvContent;
        private TextView tvNumber;
        private TextView btnDelete;

        private BaseViewHolder(View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvNumber = itemView.findViewById(R.id.tv_number);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
