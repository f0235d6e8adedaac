/*
 * Lists VIP activity cards the user can choose, one row per OrderCardInfo. Each row shows the
 * nested ActivityCardInfo's title, price text, store-list text and datetime text, plus an avatar
 * image whose URL comes from the order wrapper. The avatar is loaded through the shared image
 * loader, which is why the context is kept. The list is held by reference, so the caller is
 * responsible for notifying the adapter of changes. Each holder carries its own click listener,
 * which turns a tap into onItemClick with the position stored in the row's tag at bind time.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.ActivityCardInfo;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SelectVipCardListAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;

    /**
     * Passed to the image loader on each bind. Inflation uses mInflater instead.
     */
    private Context mContext;

    private List<OrderCardInfo> mDatas;

    /**
     * Read when a row is tapped, so it can be set before or after binding.
     */
    private IOnListClickListener mListClick;

    public SelectVipCardListAdapter(Context context, List<OrderCardInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_select_vip_card, parent, false);
        return new VipCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates VipCardViewHolder.
        VipCardViewHolder baseHolder = (VipCardViewHolder) holder;
        baseHolder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class VipCardViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvDatetime;
        private TextView tvStore;

        private VipCardViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvPrice = view.findViewById(R.id.tv_price);
            tvDatetime = view.findViewById(R.id.tv_datetime);
            tvStore = view.findViewById(R.id.tv_store);

            ivAvatar = view.findViewById(R.id.iv_avatar);
        }

        /**
         * Rewrites the avatar and all four texts on every bind, so a recycled holder does not keep
         * the previous row's content.
         */
        private void setData(int position) {
            OrderCardInfo orderInfo = mDatas.get(position);
            // The texts come from the nested activity card, while the avatar URL on the next lines
            // comes from the outer order object.
            ActivityCardInfo info = orderInfo.getActivityCard();
            String courseName = info.getTitle();
            // Uses the activity card's price text, not an original-price text.
            String price = info.getPriceText();
            String store = info.getStoreListText();
            String datetime = info.getDatetimeText();
            String icon = orderInfo.getVipActivityAvatarUrl();
            // Starts the load through whichever loader the factory returns.
            ImageLoaderFactory.getLoader().loadImage(mContext, ivAvatar, icon);
            tvName.setText(courseName);
            tvPrice.setText(price);
            tvStore.setText(store);
            tvDatetime.setText(datetime);

            // The position is stored on the row so the shared per-holder listener can report which
            // row was tapped.
            itemView.setTag(position);
            itemView.setOnClickListener(mClick);
        }

        private OnClickListener mClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while no listener is installed.
                if (mListClick == null) {
                    return;
                }
                int position = (int) view.getTag();
                int id = view.getId();
                mListClick.onItemClick(position);
            }
        };

    }

}
