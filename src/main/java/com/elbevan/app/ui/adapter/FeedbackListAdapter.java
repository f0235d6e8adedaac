/*
 * Shows feedback entries in a RecyclerView with user name, status, date, content text and an
 * optional picture. bindItem fills one shared holder layout from the item's prepared text getters.
 * It hides the picture view when the item has no image. Tapping a row sends its position, read
 * back from the row view's tag, to the IOnListClickListener set by setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.FeedbackInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

/**
 * 反馈列表
 */
public class FeedbackListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference. The caller must notify the adapter after changing it.
     */
    private final List<FeedbackInfo> mDatas;

    private final LayoutInflater mInflater;
    private final Context mContext;

    private IOnListClickListener mListClick;

    public FeedbackListAdapter(Context context, List<FeedbackInfo> datas) {
        mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_feedback_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvContent;
        private TextView tvDatetime;
        private ImageView ivPicture;

        private BaseViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
        }
    }

    private void bindItem(BaseViewHolder holder, final int position) {

        FeedbackInfo info = mDatas.get(position);
        String userNameText = info.getUserNameText();
        String statusStr = info.getStatusStr();
        String datetimeText = info.getDatetimeText();
        String contentText = info.getContentText();
        String image = info.getImage();

        holder.tvName.setText(userNameText);
        holder.tvStatus.setText(statusStr);
        holder.tvDatetime.setText(datetimeText);
        holder.tvContent.setText(contentText);
        // TextUtils.isEmpty is true for both null and an empty string, so either one hides the
        // picture with GONE, and its space in the layout is removed. Any other value shows it.
        holder.ivPicture.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);

        // The loader is called for every row, including rows whose picture is hidden, with the
        // item's image value as given.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivPicture, image);
        // The position is kept as the row's tag so the single shared mClick can find out which
        // item was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * Taps are ignored until a listener is set. Otherwise the tagged position goes to onItemClick.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mListClick) {
                int position = (Integer) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }
}
