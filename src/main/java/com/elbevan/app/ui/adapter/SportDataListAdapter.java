/*
 * Shows sport records, one row per SportDataInfo, with a name, a datetime line and a store line,
 * each line carrying an icon. The record type selects both icons on every bind. Types 4, 5 and 6
 * get their own datetime icons, and any other type gets the time icon. Types of 4 and above get
 * the position icon on the store line, and lower types get the home icon. The list passed in is
 * kept by reference, so the caller notifies the adapter after changing it.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SportDataInfo;

import java.util.List;

public class SportDataListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;

    /**
     * Held by reference, so getItemCount reflects the caller's list.
     */
    private final List<SportDataInfo> mDatas;

    private Drawable runningDrawable;
    private Drawable timeDrawable;
    private Drawable walkDrawable;
    private Drawable rideDrawable;

    private Drawable localDrawable;
    private Drawable shopDrawable;

    public SportDataListAdapter(Context context, List<SportDataInfo> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);

        runningDrawable = context.getResources().getDrawable(R.drawable.ic_sport_run_gray_20, null);
        timeDrawable = context.getResources().getDrawable(R.drawable.ic_time_16, null);

        walkDrawable = context.getResources().getDrawable(R.drawable.ic_sport_walk_gray_20, null);
        rideDrawable = context.getResources().getDrawable(R.drawable.ic_sport_ride_gray_20, null);

        localDrawable = context.getResources().getDrawable(R.drawable.ic_position, null);
        shopDrawable = context.getResources().getDrawable(R.drawable.ic_home_16, null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_sport_data_list, parent, false);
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
     * Each branch below sets an image, because a recycled holder would otherwise keep the icon of
     * the row it showed before.
     */
    private void bindItem(BaseViewHolder holder, int position) {
        SportDataInfo dataInfo = mDatas.get(position);
        // The strings come preformatted from the model and are shown as they are.
        String name = dataInfo.getNameText();
        String datetime = dataInfo.getDatetimeText();
        String storeName = dataInfo.getStoreName();

        holder.tvName.setText(name);

        // types 4, 5 and 6 are running, walking and riding; the rest show a time icon
        if (dataInfo.getType() == 4) {
            holder.ivDatetime.setImageResource(R.drawable.ic_sport_run_gray_20);
        } else if (dataInfo.getType() == 5) {
            holder.ivDatetime.setImageResource(R.drawable.ic_sport_walk_gray_20);
        } else if (dataInfo.getType() == 6) {
            holder.ivDatetime.setImageResource(R.drawable.ic_sport_ride_gray_20);
        } else {
            holder.ivDatetime.setImageResource(R.drawable.ic_time_16);
        }
        holder.tvDatetime.setText(datetime);

        holder.tvStore.setText(storeName);
        // The threshold covers every type from 4 upward. For example, type 5 gets the walk icon
        // and the position icon, type 7 gets the time icon and the position icon, and type 2 gets
        // the time icon and the home icon.
        if (dataInfo.getType() >= 4) {
            holder.ivStore.setImageResource(R.drawable.ic_position);
        } else {
            holder.ivStore.setImageResource(R.drawable.ic_home_16);
        }
    }

    /**
     * Holds the three texts and the two icon views that bindItem rewrites on each bind.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        private TextView tvDatetime;

        private TextView tvStore;

        private ImageView ivDatetime;

        private ImageView ivStore;

        private BaseViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvDatetime = view.findViewById(R.id.tv_datetime);
            tvStore = view.findViewById(R.id.tv_store);
            ivDatetime = view.findViewById(R.id.iv_datetime);
            ivStore = view.findViewById(R.id.iv_store);
        }

    }

}
