/*
 * Shows experience cards in a RecyclerView, choosing one of two row layouts per item by its
 * disabled flag and filling the row's text views from the item's text getters. getItemViewType
 * picks the type, onCreateViewHolder inflates the matching layout, and bindItem fills the one
 * holder class that both layouts share, so both layouts need every id the holder looks up. Taps on
 * the tv_get view go through the shared listener mClick, which reads the row position back from
 * the view's tag and passes it to the IOnListClickListener set by setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.ExperienceCardInfo;

import java.util.List;

/**
 * 体验卡列表
 */
public class ExperienceCardListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference, not a copy, so the caller must call a notify method
     * after changing it.
     */
    private List<ExperienceCardInfo> mDatas;
    /**
     * View type for items that are not disabled; disabled items use type 0.
     */
    private static final int TYPE_CAN_GET = 1;

    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public ExperienceCardListAdapter(Context context, List<ExperienceCardInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        ExperienceCardInfo info = mDatas.get(position);
        // For example, a disabled card returns 0, so onCreateViewHolder inflates the disabled
        // layout for it.
        return info.isDisable() ? 0 : TYPE_CAN_GET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TYPE_CAN_GET, which here can only be 0, gets the disabled layout.
        if(TYPE_CAN_GET == viewType){
            return new BaseViewHolder(mInflater.inflate(R.layout.item_experience_card_list, parent, false));
        }else {
            return new BaseViewHolder(mInflater.inflate(R.layout.item_experience_card_list_disable, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns BaseViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvDatetime;
        private TextView tvStore;
        private TextView tvGet;
        private TextView tvQuota;

        private BaseViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            tvStore = (TextView) view.findViewById(R.id.tv_store);
            tvGet = (TextView) view.findViewById(R.id.tv_get);
            tvQuota = (TextView) view.findViewById(R.id.tv_quota);
        }
    }

    private void bindItem(BaseViewHolder holder, final int position) {

        ExperienceCardInfo info = mDatas.get(position);

        String title = info.getTitle();
        String originPriceText = info.getOriginPriceText();
        String remainCountText = info.getRemainCountText();
        String storeText = info.getStoreText();
        String datetimeText = info.getDatetimeText();
        boolean disable = info.isDisable();

        holder.tvName.setText(title);
        holder.tvPrice.setText(originPriceText);
        holder.tvQuota.setText(remainCountText);
        holder.tvStore.setText(storeText);
        holder.tvDatetime.setText(datetimeText);

        // The position is stored as the tag so the shared mClick can tell which row was tapped.
        // Rebinding a recycled view overwrites it.
        holder.tvGet.setTag(position);
        // Disabled rows get no click listener on tv_get, so tapping it on those rows reports
        // nothing.
        holder.tvGet.setOnClickListener(disable ? null : mClick);
    }


    /**
     * Clicks are dropped while no listener is set. The switch checks the id of the tapped view:
     * tv_get reports onTagClick with ITEM_TAG0 and the position, and any other id would fall
     * through to onItemClick.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mListClick) {
                int position = (Integer) v.getTag();
                switch (v.getId()) {
                    case R.id.tv_get:
                        mListClick.onTagClick(IOnListClickListener.ITEM_TAG0, position);
                        break;
                    default:
                        mListClick.onItemClick(position);
                        break;
                }
            }
        }
    };


    /**
     * mClick reads this field when a click happens, so the listener can be set or replaced after
     * binding.
     */
    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }
}
