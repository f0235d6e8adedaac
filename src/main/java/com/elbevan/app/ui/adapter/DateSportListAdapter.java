/*
 * Shows DateSportInfo entries as cards with a banner, a title, a location line and a sport-type
 * badge whose colours depend on the type's status. RecyclerView calls onCreateViewHolder to
 * inflate item_date_sport_list into a BaseViewHolder, and onBindViewHolder to fill that holder
 * from the list entry at the given position. A tap on a card passes a fast-click check and then
 * goes to the Listener set with setmListener. The constructor keeps the caller's list object
 * itself, so later changes to that list show only after the caller notifies the adapter.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DateSportInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class DateSportListAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Read directly by getItemCount and bindItem, so it must not be null.
     */
    private List<DateSportInfo> mDatas;
    private IOnListClickListener mListClick;
    /**
     * Receives card taps; while it is null, taps are ignored.
     */
    private Listener mListener;

    public Listener getmListener() {
        return mListener;
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public DateSportListAdapter(Context context, List<DateSportInfo> list) {
        mContext = context;
        mDatas = list;
        // Built once from the context and reused by every onCreateViewHolder call.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View convertView = mInflater.inflate(R.layout.item_date_sport_list, parent, false);
        BaseViewHolder holder = new BaseViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BaseViewHolder instances.
        bindItem((BaseViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        DateSportInfo info = mDatas.get(position);

        String title = info.getTitle();
        String city = info.getCity();
        String startAddress = info.getStartAddress();
        String banner = info.getBanner();
        String sportType = info.getSportType();
        // The display name and the status are both looked up from the same raw sportType string,
        // and the status picks the colour branch below.
        String sportTypeName = SportTypeBean.getSportTypeName(sportType);
        int sportTypeStatus = SportTypeBean.getSportTypeStatus(sportType);

        holder.tvTitle.setText(title);
        // City and start address are joined with no separator, so a city "A" and an address "B"
        // show as "AB".
        holder.tvAddress.setText(city + startAddress);

        // The same placeholder drawable is passed for both drawable arguments of the loader.
        ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, holder.ivBanner, banner, R.drawable.img_placeholder, R.drawable.img_placeholder);

        holder.tvJoin.setText("报名");
        // Status 1 gives red, 2 gives green and 3 gives blue for the badge background, the badge
        // text and the card background. Any other value leaves all three views unstyled by this
        // method.
        if (sportTypeStatus == 1) {
            holder.tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_red_radius2));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.text_red_1));
            holder.clBg.setBackgroundColor(mContext.getResources().getColor(R.color.bg_red_1));
        } else if (sportTypeStatus == 2) {
            holder.tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_green_radius2));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.text_green_1));
            holder.clBg.setBackgroundColor(mContext.getResources().getColor(R.color.bg_green_1));
        } else if (sportTypeStatus == 3) {
            holder.tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_blue_radius2));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.text_blue_1));
            holder.clBg.setBackgroundColor(mContext.getResources().getColor(R.color.bg_blue_1));
        }
        holder.tvType.setText(sportTypeName);

        // The lambda captures the entry bound in this call, so a tap reports that DateSportInfo
        // rather than looking it up by position.
        holder.itemView.setOnClickListener((View v) -> {
            // A tap for which FastClick.isFastClick returns true is dropped before it reaches the
            // listener.
            if (FastClick.isFastClick()) {
                return;
            }
            if (mListener != null) {
                mListener.clickItem(info);
            }
        });
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Looks up the card's six child views once per inflated row, so binding does no further
     * findViewById calls.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clBg;
        private ImageView ivBanner;
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvAddress;
        private TextView tvJoin;

        private BaseViewHolder(View itemView) {
            super(itemView);

            clBg = itemView.findViewById(R.id.cl_bg);
            ivBanner = itemView.findViewById(R.id.iv_banner);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.tv_type);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvJoin = itemView.findViewById(R.id.tv_join);
        }
    }

    /**
     * Callbacks that hand the caller the DateSportInfo of the card involved.
     */
    public interface Listener {
        void joinSport(DateSportInfo info);

        void clickItem(DateSportInfo info);
    }
}
