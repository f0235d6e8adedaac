/*
 * Lists the members of a sport event with avatar, name, age, sex icon and a sign status line. The
 * status depends on the isSign flag given at construction. When it is set, a row shows the signed
 * time, else the sign-in time, else a plain signed label. When it is unset, every row shows the
 * not-signed label whatever times the item holds.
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
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SportSignListAdapter extends RecyclerView.Adapter {

    private final List<SportJoinMemberInfo> mDatas;
    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Fixed for the adapter's lifetime; the constructor unboxes the Boolean argument into it.
     */
    private boolean mIsSign = false;

    public SportSignListAdapter(Context context, List<SportJoinMemberInfo> datas, Boolean isSign) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        mIsSign = isSign;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_sport_sign_list, viewGroup, false));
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
        final SportJoinMemberInfo item = mDatas.get(position);
        String name = item.getName();
        String age = item.getAge();
        String avatar = item.getAvatar();
        String sign = item.getSignedTime();
        String signIn = item.getSignInTime();
        int sex = item.getSexResourceIdNotDefault();

        String split = "";
        // Unlike the recommend list, the separator also needs a non-empty name. For example, name
        // "" with age "20" gives an empty name text instead of a dangling " · ".
        if ((!TextUtils.isEmpty(age) || sex != 0) && !TextUtils.isEmpty(name)) {
            split = " · ";
        }

        vh.tvName.setText(name + split);
        // Avatars that do not start with http fall back to the placeholder, and resetting it also
        // clears an image left by a recycled holder.
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, vh.ivAvatar, avatar, R.drawable.img_placeholder, R.drawable.img_placeholder);
        } else {
            vh.ivAvatar.setImageResource(R.drawable.img_placeholder);
        }

        // Sex 0 means no icon; otherwise the value is a drawable resource id. Clearing the
        // drawables stops recycled rows from showing another member's icon.
        if (sex == 0) {
            vh.tvAge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            vh.tvAge.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(sex), null, null, null);
        }
        vh.tvAge.setCompoundDrawablePadding(DisplayUtils.dip2px(2));
        vh.tvAge.setText(age);

        // The signed time takes precedence over the sign-in time, and both are ignored when
        // mIsSign is false.
        if (!TextUtils.isEmpty(sign) && mIsSign) {
            vh.tvTime.setText("签到于 " + sign);
        } else if (!TextUtils.isEmpty(signIn) && mIsSign) {
            vh.tvTime.setText("签到于 " + signIn);
        } else if (mIsSign) {
            vh.tvTime.setText("已签到");
        } else {
            vh.tvTime.setText("未签到");
        }

    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvAge;
        private TextView tvTime;

        private BaseViewHolder(@NonNull View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvAge = view.findViewById(R.id.tv_age);
            tvTime = view.findViewById(R.id.tv_time);
        }

    }
}
