/*
 * Adapter listing stores, each with a cover image, name, address and a distance text. The distance
 * is computed by StoreInfo from the coordinates given to setCoordinate, which stay 0.0 until set
 * and are read on every bind. A caller that updates the coordinates has to notify the adapter
 * before the distances change. A row click reports its position through IOnListClickListener.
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
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class BaseStoreListAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<StoreInfo> mDatas;
    private IOnListClickListener mListClick;
    /**
     * Plain doubles defaulting to 0.0; read only in bindItem, so setting them redraws nothing by
     * itself.
     */
    private double mCurrentLongitude;
    private double mCurrentLatitude;

    public BaseStoreListAdapter(Context context, List<StoreInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_base_store_list, parent, false));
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
        StoreInfo info = mDatas.get(position);
        String image = info.getImage();
        String name = info.getName();
        String address = info.getAddress();
        // Longitude is passed before latitude, the same order that setCoordinate takes them in.
        String distance = info.getDistance(mCurrentLongitude, mCurrentLatitude);
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, image);
        holder.tvName.setText(name);
        holder.tvAddress.setText(address);
        // TextUtils.isEmpty treats null and "" alike, so a missing distance hides the view;
        // visibility is set on every bind so a recycled row never keeps an old state.
        holder.tvDistance.setVisibility(TextUtils.isEmpty(distance) ? View.GONE : View.VISIBLE);
        holder.tvDistance.setText(distance);
        // The position tag is what mClick turns back into the index it reports.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivCover;
        private TextView tvName;
        private TextView tvDistance;
        private TextView tvAddress;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    /**
     * Reads the bind-time position from the tag and hands it to the caller, which resolves the
     * store itself.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int i = (int) v.getTag();
                mListClick.onItemClick(i);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Stores the pair for the next binds; call notifyDataSetChanged afterwards for visible rows to
     * show new distances.
     */
    public void setCoordinate(double currentLongitude, double currentLatitude) {
        mCurrentLongitude = currentLongitude;
        mCurrentLatitude = currentLatitude;
    }
}
