/*
 * Binds each CommentInfo from a caller-owned list to a comment row with avatar, nickname, optional
 * vip badge, time, age beside a sex icon, and the comment text. Every row sends taps through one
 * shared handler, which reads the row's position from its tag and passes it to
 * IOnListClickListener.onItemClick. Item data is read only during binding, so after the caller
 * changes the list it must notify the adapter for rows to update.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CourseCommentListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The same list object the caller passed; its size and items are read directly on each call.
     */
    private List<CommentInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public CourseCommentListAdapter(Context context, List<CommentInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_course_comment_list, viewGroup, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(((BaseViewHolder) viewHolder), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * One listener instance serves all rows, so the position comes from the view's tag rather than
     * from the holder.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set.
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    private void bindItem(BaseViewHolder vh, int position) {
        CommentInfo info = mDatas.get(position);
        String avatarUrl = info.getUserAvatarUrl();
        String userName = info.getUserNickname();
        int vipResId = info.getMemberVipsResourceId();
        String datetime = info.getFriendlyDatetime();
        int sexResId = info.getUserSexResourceId();
        // Bounds come from the drawable's minimum size because setCompoundDrawables draws nothing
        // for a drawable without bounds.
        Drawable drawable = ContextCompat.getDrawable(mContext, sexResId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // Converted with String.valueOf before display, e.g. an age of 25 becomes the text "25".
        String age = String.valueOf(info.getUserAge());
        String content = info.getContent();
        ImageLoaderFactory.getLoader().loadImage(mContext, vh.ivAvatar, avatarUrl);
        vh.tvName.setText(userName);
        vh.ivVip.setImageResource(vipResId);
        // A resource id of 0 hides the badge; any other id shows it.
        vh.ivVip.setVisibility(vipResId == 0 ? View.GONE : View.VISIBLE);
        vh.tvDatetime.setText(datetime);
        // Visibility is set again on every bind so a recycled row always shows the time and age.
        vh.tvDatetime.setVisibility(View.VISIBLE);
        vh.tvAge.setVisibility(View.VISIBLE);
        vh.tvAge.setText(age);
        vh.tvAge.setCompoundDrawables(drawable, null, null, null);
        vh.tvComment.setText(content);
        // The position is stored at bind time, so a row that moves without being rebound reports
        // its old index.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Looks up each child view once per inflated row, so bindItem only writes to the stored
     * references.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private ImageView ivVip;
        private TextView tvDatetime;
        private TextView tvAge;
        private TextView tvComment;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            ivVip = itemView.findViewById(R.id.iv_vip);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvComment = itemView.findViewById(R.id.tv_comment);
        }
    }
}
