/*
 * Lists stores with a cover image, name, address and distance from the user, and reports row taps
 * through IOnListClickListener. bindItem reads one StoreInfo per row and asks it for a distance,
 * using the coordinates last given to setCoordinate. Each row's position is kept as a view tag,
 * which mClick reads back for the listener.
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

/**
 * 门店排列
 */
public class StoreListAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<StoreInfo> mDatas;
    /**
     * Both coordinates are 0.0 until setCoordinate is called; they are passed as longitude, then
     * latitude, to StoreInfo.getDistance.
     */
    private double mCurrentLongitude;
    private double mCurrentLatitude;

    public StoreListAdapter(Context context, List<StoreInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_store_list, parent, false));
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

        private ImageView ivCover;
        private TextView tvName;
        private TextView tvDistance;
        private TextView tvAddress;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvAddress = itemView.findViewById(R.id.tv_address);
        }
    }

    private void bindItem(BaseViewHolder holder, int position) {
        StoreInfo info = mDatas.get(position);
        String cover = info.getIcon();
        String name = info.getLimitName();
        String address = info.getAddress();
        // Whatever StoreInfo returns for the current coordinates is shown; an empty or null result
        // hides the distance view below.
        String distance = info.getDistance(mCurrentLongitude, mCurrentLatitude);

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, cover);
        holder.tvName.setText(name);
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the distance;
        // visibility is set on every bind to reset recycled rows.
        holder.tvDistance.setVisibility(TextUtils.isEmpty(distance) ? View.GONE : View.VISIBLE);
        holder.tvDistance.setText(distance);
        holder.tvAddress.setText(address);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored until setListClick supplies a listener.
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    /**
     * Only stores the values; rows already on screen keep their old distance until they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setCoordinate(double currentLongitude, double currentLatitude) {
        this.mCurrentLongitude = currentLongitude;
        this.mCurrentLatitude = currentLatitude;
    }
}
