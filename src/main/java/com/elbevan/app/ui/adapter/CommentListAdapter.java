/*
 * Turns a list of CommentInfo entries into RecyclerView rows showing the member's avatar,
 * nickname, optional VIP badge, friendly time, and age with a sex icon, plus the comment text.
 * Rows are inflated in onCreateViewHolder, cached in BaseViewHolder and filled by bindItem. A tap
 * anywhere on a row goes through the shared mClick to the listener's onItemClick with the row
 * position.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference; the adapter shows whatever entries the list contains at bind time.
     */
    private List<CommentInfo> mDatas;
    /**
     * Stays null until setListClick; row taps are dropped while it is null.
     */
    private IOnListClickListener mListClick;

    public CommentListAdapter(Context context, List<CommentInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_comment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Safe cast, because onCreateViewHolder creates only BaseViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAvatar;
        private TextView tvName;
        private ImageView ivVip;
        private TextView tvDatetime;
        private TextView tvAge;
        private TextView tvComment;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            ivVip = itemView.findViewById(R.id.iv_vip);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvComment = itemView.findViewById(R.id.tv_comment);
        }
    }

    /**
     * Reads every value from the entry first, then writes the views; every view is set on each
     * bind so recycled rows keep no stale content.
     */
    private void bindItem(@NonNull BaseViewHolder holder, int position) {
        CommentInfo item = mDatas.get(position);

        String avatar = item.getMemberAvatarUrl();
        String name = item.getMemberNickname();
        int vipRes = item.getMemberVipsResourceId();
        String date = item.getFriendlyDatetime();
        int sexRes = item.getMemberSexResourceId();
        // Resolves the sex icon from a resource id; the null check below skips sizing when no
        // drawable comes back.
        Drawable sexDrawable = ContextCompat.getDrawable(mContext, sexRes);
        if (sexDrawable != null) {
            // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
            // variant, draws only within bounds already on the drawable.
            sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
        }
        // The int age is turned into text because setText(int) would treat the number as a string
        // resource id.
        String age = String.valueOf(item.getMemberAge());
        String comment = item.getContent();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);

        holder.tvName.setText(name);
        holder.ivVip.setImageResource(vipRes);
        // A resource id of 0 means no badge, so the view is hidden instead of showing an empty
        // image.
        holder.ivVip.setVisibility(vipRes == 0 ? View.GONE : View.VISIBLE);
        holder.tvDatetime.setText(date);
        // Date and age are set visible on every bind, whatever visibility the layout gives them.
        holder.tvDatetime.setVisibility(View.VISIBLE);
        holder.tvAge.setVisibility(View.VISIBLE);
        holder.tvAge.setText(age);
        holder.tvAge.setCompoundDrawables(sexDrawable, null, null, null);
        holder.tvComment.setText(comment);
        // The position tag is what mClick reads to know which entry was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * Shared by all rows; a tap on row 4 reports onItemClick(3).
     */
    private View.OnClickListener mClick = v -> {
        if (mListClick != null) {
            int position = (int) v.getTag();
            mListClick.onItemClick(position);
        }
    };

    public void setListClick(IOnListClickListener clickListener) {
        mListClick = clickListener;
    }
}
