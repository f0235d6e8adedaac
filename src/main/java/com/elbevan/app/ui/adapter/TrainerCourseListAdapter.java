/*
 * Lists trainer courses with a cover image, a name and a unit price shown behind a yen sign. A tap
 * passes the matching TrainerCourseInfo object, not its position, to a Listener. The tap is
 * ignored when FastClick.isFastClick reports it, so rapid repeat taps do not trigger duplicate
 * callbacks.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.TrainerCourseInfo;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class TrainerCourseListAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    private final List<TrainerCourseInfo> mDatas;
    private final LayoutInflater mInflater;
    private Listener mListener;
    /**
     * With no listener set, taps are still checked against FastClick but go nowhere.
     */
    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }
    public TrainerCourseListAdapter(Context context, List<TrainerCourseInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_course_trainer, parent, false));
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
        TrainerCourseInfo info = mDatas.get(position);

        String cover = info.getCover();
        String name = info.getName();
        String price = info.getUnitPrice();

        // The same placeholder resource is passed for both drawable arguments of the loader.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, cover, R.drawable.img_placeholder, R.drawable.img_placeholder);
        holder.tvCourseName.setText(name);
        // Html.fromHtml turns the yen entity into the currency sign, which goes in its own
        // TextView ahead of the price text.
        holder.tvPriceIcon.setText(Html.fromHtml("&yen"));
        holder.tvPrice.setText(price);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
}

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The early return comes before the position lookup, so a repeat tap does no list
            // access at all.
            if (FastClick.isFastClick()) {
                return;
            }
            // The position comes from the tag set in bindItem, and the item is fetched at click
            // time, so the listener gets whatever object is at that index now.
            int position = (int)v.getTag();
            TrainerCourseInfo info = mDatas.get(position);
            if(mListener != null){
                mListener.clickItem(info);
            }
        }
    };

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvCourseName;
        private TextView tvPriceIcon;
        private TextView tvPrice;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvCourseName = itemView.findViewById(R.id.tv_course_name);
            tvPriceIcon = itemView.findViewById(R.id.tv_price_icon);
            tvPrice = itemView.findViewById(R.id.tv_price);

        }
    }

    public interface Listener{
        void clickItem(TrainerCourseInfo info);
    }
}
