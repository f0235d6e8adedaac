/*
 * Shows booking records, each with a member name, a message built from the start of the booked
 * time range and an avatar. The avatar is loaded center-cropped only when its value looks like a
 * web address, and otherwise the placeholder is shown.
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
import com.elbevan.app.model.SignInRecordInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TrainerSignInRecordAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    private final List<SignInRecordInfo> mDatas;
    private final LayoutInflater mInflater;

    public TrainerSignInRecordAdapter(Context context, List<SignInRecordInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_trainer_signin_record, parent, false));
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
        SignInRecordInfo info = mDatas.get(position);

        String name = info.getName();
        String avatar = info.getAvatar();
        String time = info.getTime();

        // The time must not be null. For example, "09:00-10:00" splits to ["09:00", "10:00"] and
        // sTime is "09:00". A time without "-" stays whole, and a lone "-" splits to an empty
        // array, so the fallback keeps the full string.
        String[] split = time.split("-");
        String sTime = split.length>0?split[0]:time;
        String message = "成功预约了 "+sTime+" 的课程";

        holder.tvName.setText(name);
        holder.tvTime.setText(message);

        // The avatar is loaded only for a non-empty value starting with "http". Otherwise ivAvatar
        // shows the placeholder.
        if(TextUtils.isEmpty(avatar) || !avatar.startsWith("http")){
            // Setting the placeholder explicitly also clears an avatar left over from a recycled
            // row.
            holder.ivAvatar.setImageResource(R.drawable.img_placeholder);
            return;
        }

        // The placeholder is passed for both drawable arguments, so that image appears in place of
        // the avatar whenever the loader does not show it.
        ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, holder.ivAvatar, avatar, R.drawable.img_placeholder, R.drawable.img_placeholder);
    }


    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvTime;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
