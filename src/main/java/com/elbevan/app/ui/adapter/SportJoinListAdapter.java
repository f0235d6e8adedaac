/*
 * Shows the members who joined a sport, one row per SportJoinMemberInfo, with an avatar, a name
 * line and an age line. Avatars are loaded only for URLs that start with "http", and every other
 * value shows the placeholder image. The model supplies a drawable resource id for the sex icon,
 * where 0 means no icon. That id decides whether an icon is drawn to the left of the age text. The
 * list passed in is kept by reference, so the caller notifies the adapter after changing it.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SportJoinListAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Held by reference, so getItemCount reflects the caller's list.
     */
    private final List<SportJoinMemberInfo> mDatas;

    public SportJoinListAdapter(Context context, List<SportJoinMemberInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_join_list, parent, false);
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
     * Every view is set in every branch, so recycled holders show nothing from their previous row.
     */
    private void bindItem(BaseViewHolder holder, int position) {
        SportJoinMemberInfo info = mDatas.get(position);
        String name = info.getName();
        String age = info.getAge();
        String avatar = info.getAvatar();
        // Used below as a drawable resource id, with 0 meaning no sex icon.
        int sex = info.getSexResourceIdNotDefault();
        String split = " · ";
        // The separator is dropped when there is neither an age nor a sex icon to separate from,
        // or when there is no name. For example, name "A" with age "20" shows " · A", while name
        // "A" with an empty age and sex 0 shows "A".
        if ((TextUtils.isEmpty(age) && sex == 0) || TextUtils.isEmpty(name)) {
            split = "";
        }
        holder.tvName.setText(split + name);
        // Only avatars starting with "http" are loaded. Otherwise the image view shows the placeholder.
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            // The same placeholder resource is passed for both drawable arguments of the loader
            // call.
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, holder.ivAvatar, avatar, R.drawable.img_placeholder, R.drawable.img_placeholder);
        } else {
            holder.ivAvatar.setImageResource(R.drawable.img_placeholder);
        }

        // With 0 the compound drawables are cleared, so a recycled row does not keep the previous
        // member's icon.
        if (sex == 0) {
            holder.tvAge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The resource id from the model is resolved against the context's resources without a
            // theme.
            Drawable drawable = mContext.getResources().getDrawable(sex);
            holder.tvAge.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // The spacing of 2dp is converted to pixels before it is applied.
        holder.tvAge.setCompoundDrawablePadding(DisplayUtils.dip2px(2f));
        holder.tvAge.setText(age);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAvatar;

        private TextView tvName;

        private TextView tvAge;

        private BaseViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvAge = view.findViewById(R.id.tv_age);
        }

    }

}
