/*
 * Turns a list of CommunityNewsCommentInfo entries into RecyclerView rows showing the commenter's
 * avatar, nickname, VIP badge, time, age with a sex icon, comment text and comment number. A
 * delete label is shown only on comments whose author id matches the userId given at construction;
 * tapping it calls onTagClick(0, position). Row taps go through mClick to onItemClick. The caller
 * can look an entry up with getItemByPosition and drop it with removeItemByPosition, which changes
 * the shared list and redraws the rows.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CommunityNewsCommentInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 社区评论列表适配器
 */
public class CommunityCommentListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CommunityNewsCommentInfo> mDatas;
    private IOnListClickListener mListClick;
    private LayoutInflater mInflater;
    /**
     * Id compared with each comment's author id; when null or empty, no delete label is shown on
     * any row.
     */
    private String userId;

    public CommunityCommentListAdapter(Context context, String userId, List<CommunityNewsCommentInfo> datas) {
        mContext = context;
        mDatas = datas;
        this.userId = userId;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_community_comment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because only BaseViewHolder is ever created.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAvatar; //用户头像
        private TextView tvName; //用户昵称
        private ImageView ivVip;
        private TextView tvDatetime; //评论时间
        private TextView tvAge; //年龄
        private TextView tvComment; //评论内容
        private TextView tvNumber; //评论编号
        /**
         * A TextView used as the delete control, shown only on the current user's own comments.
         */
        private TextView btnDelete;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            ivVip = itemView.findViewById(R.id.iv_vip);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvNumber = itemView.findViewById(R.id.tv_number);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }

    private void bindItem(@NonNull BaseViewHolder holder, int position) {
        CommunityNewsCommentInfo item = mDatas.get(position);

        String avatar = item.getCommentUserAvatar();
        String name = item.getCommentUserNickname();
        int vipRes = item.getCommentUserVipsResourceId();
        String date = item.getFriendlyDatetime();
        int sexRes = item.getCommentUserSexResourceId();
        // Resolves the sex icon; sizing is skipped when no drawable comes back.
        Drawable sexDrawable = ContextCompat.getDrawable(mContext, sexRes);
        if (sexDrawable != null) {
            // Needed before setCompoundDrawables, which draws the drawable only within bounds
            // already set.
            sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
        }
        // Age arrives as a String here, so it goes straight to setText.
        String age = item.getCommentUserAge();
        String comment = item.getContent();
        String number = item.getCommentNumberText();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);

        holder.tvName.setText(name);
        holder.ivVip.setImageResource(vipRes);
        // A VIP resource id of 0 hides the badge.
        holder.ivVip.setVisibility(vipRes == 0 ? View.GONE : View.VISIBLE);
        holder.tvDatetime.setText(date);
        holder.tvDatetime.setVisibility(View.VISIBLE);
        holder.tvAge.setVisibility(View.VISIBLE);
        holder.tvAge.setText(age);
        holder.tvAge.setCompoundDrawables(sexDrawable, null, null, null);
        holder.tvComment.setText(comment);
        holder.tvNumber.setText(number);

        // isEmpty comes first so a null userId never reaches equals; e.g. userId "u1" and author
        // "u1" show the label, and any other author hides it.
        if (!TextUtils.isEmpty(userId) && userId.equals(item.getCommentUserId())) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnDelete.setText("删除");
            // A new listener on each bind captures this bind's position, so after a rebind it
            // reports the row's current index.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListClick != null) {
                        mListClick.onTagClick(0, position);
                    }
                }
            });
        } else {
            // Hiding the label in this branch matters for recycled rows that last showed one of
            // the user's own comments.
            holder.btnDelete.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * Shared row listener; it takes the position from the tag set in bindItem.
     */
    private View.OnClickListener mClick = view -> {
        if (mListClick != null) {
            int position = (int) view.getTag();
            mListClick.onItemClick(position);
        }
    };

    /**
     * Plain index lookup into the shared list; an index outside 0 to size−1 throws
     * IndexOutOfBoundsException.
     */
    public CommunityNewsCommentInfo getItemByPosition(int position) {
        return mDatas.get(position);
    }

    public void setListClick(IOnListClickListener clickListener) {
        mListClick = clickListener;
    }

    /**
     * Removes from the list given to the constructor, then notifyDataSetChanged rebinds every row,
     * so tags and delete listeners get the shifted positions; e.g. after removing index 1 of 3,
     * the former index 2 is rebound as 1.
     */
    public void removeItemByPosition(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }
}
