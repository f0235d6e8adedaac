/*
 * Shows certified users in a RecyclerView; each row has an avatar, an age label with a sex icon, a
 * name, and an invite button. bindItem gets the sex icon from SportSexInfo, decides whether the
 * name gets a leading middle-dot separator, loads the avatar through ImageLoaderFactory, and wires
 * the invite button. A tap on invite passes the user's id to the Listener set via setmListener,
 * unless FastClick reports a quick repeat.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CertUserInfo;
import com.elbevan.app.model.SportSexInfo;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 认证用户
 */
public class CertUserListAdapter extends RecyclerView.Adapter{
    private final List<CertUserInfo> mDatas;
    private final LayoutInflater mInflater;
    private Listener mListener;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    /**
     * The context is used both to load avatars and to resolve the sex drawable, and it is held for
     * as long as the adapter lives.
     */
    private Context mContext;

    public CertUserListAdapter(Context context, List<CertUserInfo> datas){
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CertUserListAdapter.BaseViewHolder(mInflater.inflate(R.layout.item_cert_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CertUserListAdapter.BaseViewHolder viewHolder = (CertUserListAdapter.BaseViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(CertUserListAdapter.BaseViewHolder viewHolder, int position) {
        CertUserInfo certUserInfo = mDatas.get(position);
        String name = certUserInfo.getName();//用户名
        String age = certUserInfo.getAge();//年龄
        String sex = certUserInfo.getSex();//性别
        String avatar = certUserInfo.getAvatar();//头像

        // A result of 0 means no icon for this sex value; the same 0 also drives the dot decision
        // and the drawable branch below.
        int resourceId = SportSexInfo.getSexResourceIdNotDefault(sex);
        // The dot separates the age-and-icon part from the name. It is dropped only when the age
        // is empty and there is no icon, so the name never starts with a bare separator.
        boolean showDot = true;
        if(TextUtils.isEmpty(age) && resourceId == 0) {
            showDot = false;
        }
        String nameString = "";
        if(!TextUtils.isEmpty(name)) {
            // Example: age "25" and name "abc" give " · abc"; an empty age, no icon and name "abc"
            // give "abc". An empty name leaves the text empty whatever the dot says.
            nameString = (showDot ? " \u00B7 " : "") + name;
        }
        viewHolder.tvName.setText(nameString);

        // Only values starting with "http" are loaded. For any other value, the placeholder is
        // shown.
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")) {
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, viewHolder.ivAvatar, avatar,
                    R.drawable.img_placeholder, R.drawable.img_placeholder);
        } else {
            viewHolder.ivAvatar.setImageResource(R.drawable.img_placeholder);
        }
        // Clearing the drawables explicitly keeps a recycled row from still showing the previous
        // user's sex icon.
        if (resourceId == 0) {
            viewHolder.tvAge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(resourceId);
            viewHolder.tvAge.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // The 2dp gap between icon and age text is converted to pixels for the current screen
        // density.
        viewHolder.tvAge.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0f));
        viewHolder.tvAge.setText(age);
        // A fresh listener is attached on each bind and captures this row's certUserInfo, so the
        // id sent is that of the user currently shown in the row.
        viewHolder.tvInvite.setOnClickListener((View.OnClickListener) v -> {
            if (FastClick.isFastClick()) {
                return;
            }
            if(null != mListener) {
                mListener.checkUserCert(certUserInfo.getId());
            }
        });

    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAvatar;
        private TextView tvAge;
        private TextView tvName;
        private TextView tvInvite;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInvite = itemView.findViewById(R.id.tv_invite);
        }
    }

    /**
     * Callback for the invite button; it receives the id of the user in the tapped row.
     */
    public interface Listener {

        void checkUserCert(String userId);
    }
}
