/*
 * Binds recommended users into invite rows. Each row shows a circular avatar, a name, an age label
 * with an optional sex icon, and an invite button. Button taps are debounced through FastClick and
 * passed to the Listener with the user's id, and nothing happens when no listener is set. The list
 * is held by reference, so the caller must notify the adapter after changing it.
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
import com.elbevan.app.model.SportRecommendUserInfo;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SportRecommendListAdapter extends RecyclerView.Adapter {

    /**
     * Optional and can be set at any time; it is read when a tap happens, not when the row is
     * bound.
     */
    private Listener mListener;
    private final LayoutInflater mInflater;
    private final List<SportRecommendUserInfo> mDatas;
    private Context mContext;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public SportRecommendListAdapter(Context context, List<SportRecommendUserInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_sport_recommend_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder)viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder vh, int position) {
        final SportRecommendUserInfo item = mDatas.get(position);
        String name = item.getNameWithNotNull();
        String age = item.getAge();
        String avatar = item.getAvatar();
        int sex = item.getSexResourceIdNotDefault();

        // The separator is added only when something follows the name. For example, name "Lin",
        // age "20" and sex 0 give "Lin · ", while an empty age with sex 0 gives just "Lin".
        String split = "";
        if (!TextUtils.isEmpty(age) || sex != 0) {
            split = " · ";
        }

        vh.tvName.setText((TextUtils.isEmpty(name) ? "" : name + split));
        // Avatars that do not start with http fall back to the placeholder, and setting it also
        // clears any image a recycled holder showed for an earlier row.
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, vh.ivAvatar, avatar, R.drawable.img_placeholder, R.drawable.img_placeholder);
        } else {
            vh.ivAvatar.setImageResource(R.drawable.img_placeholder);
        }

        // A sex value of 0 means no icon; any other value is used directly as a drawable resource
        // id. Clearing the drawables stops a recycled row from keeping an old icon.
        if (sex == 0) {
            vh.tvAge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            vh.tvAge.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(sex), null, null, null);
        }
        vh.tvAge.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
        vh.tvAge.setText(age);

        // The lambda captures this row's item, so the id sent is the one bound here; FastClick
        // drops quick repeat taps.
        vh.tvInvite.setOnClickListener(view -> {
            if (FastClick.isFastClick()) return;
            if (mListener != null) {
                mListener.inviteUser(item.getId());
            }
        });

    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvAge;
        private TextView tvInvite;

        private BaseViewHolder(@NonNull View view) {
            super(view);

            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvAge = view.findViewById(R.id.tv_age);
            tvInvite = view.findViewById(R.id.tv_invite);
        }

    }

    public interface Listener {
        void inviteUser(final String userId);
    }

}
