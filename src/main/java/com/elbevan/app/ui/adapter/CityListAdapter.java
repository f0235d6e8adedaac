/*
 * Presents cities with a check mark on the chosen one and keeps a single choice across the list.
 * Each CityInfo carries its own choose flag, and bindItem shows or hides the check from that flag.
 * A row tap, unless FastClick flags a quick repeat, sets choose on every entry whose id matches
 * the tapped one (ignoring case) and clears it on the rest. It then rebinds all rows and reports
 * the city to the Listener's selectedCity.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CityInfo;
import com.elbevan.app.utils.FastClick;

import java.util.List;

/**
 * 地址选择
 */

public class CityListAdapter extends RecyclerView.Adapter {

    private final List<CityInfo> mDatas;
    private final LayoutInflater mInflater;
    private Listener mListener;

    public Listener getmListener() {
        return mListener;
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public CityListAdapter(Context context, List<CityInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_city_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder viewHolder, int position) {
        CityInfo cityInfo = mDatas.get(position);
        String cityName = cityInfo.getName();
        viewHolder.itemView.setTag(position);
        viewHolder.tvName.setText(cityName);
        // INVISIBLE rather than GONE keeps the space of the check mark, so a row's layout does not
        // shift when its check toggles.
        if(cityInfo.getChoose()) {
            viewHolder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivCheck.setVisibility(View.INVISIBLE);
        }
        viewHolder.itemView.setOnClickListener((View view) -> {
            if (FastClick.isFastClick()) {
                return;
            }
            // The tag gives the index of the tapped row. The selection is then decided by id, so
            // every entry sharing that id, ignoring case, becomes chosen. Example: with ids "a1",
            // "A1" and "b2", tapping "a1" marks the first two.
            int i = (int) view.getTag();
            CityInfo info = mDatas.get(i);
            for (CityInfo ci : mDatas) {
                if(info.getId().equalsIgnoreCase(ci.getId())) {
                    ci.setChoose(true);
                } else {
                    ci.setChoose(false);
                }
            }
            // Rebinding all rows makes the previous check disappear and the new one appear.
            notifyDataSetChanged();
            if (null != mListener) {
                // This reports the entry captured when this row was last bound.
                mListener.selectedCity(cityInfo);
            }
        });
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        private ImageView ivCheck;

        private BaseViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            ivCheck = itemView.findViewById(R.id.iv_check);

            // The check starts hidden; bindItem then sets its real state from the choose flag.
            ivCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This adapter only ever calls selectedCity, but implementers must still provide both methods.
     */
    public interface Listener {
        void selectedProvice(CityInfo cityInfo);
        void selectedCity(CityInfo cityInfo);
    }
}
