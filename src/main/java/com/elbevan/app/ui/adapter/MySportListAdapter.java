/*
 * Shows the user's sports in a RecyclerView with two row kinds, picked by each item's
 * getSportClass(): 0 gives a team sport row and every other value gives a date sport row.
 * onBindViewHolder dispatches on the holder's class, and each holder reads its item from the
 * shared mDatas list by position. Both rows show a title and a center-cropped banner and mark
 * whether the user joined or started the sport. Tapping a row sends the item's id to the Listener
 * set through setmListener, as a team or date detail request.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.MySportInfo;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class MySportListAdapter extends RecyclerView.Adapter{

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so the caller must notify this adapter after
     * changing it.
     */
    private List<MySportInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * Navigation callback; while it is null, row taps do nothing.
     */
    private Listener mListener;

    public Listener getmListener() {
        return mListener;
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    private IOnListClickListener mListClick;

    public MySportListAdapter(Context context, List<MySportInfo> sportInfos) {
        mContext = context;
        mDatas = sportInfos;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 0 selects the team layout; every other class value, including unexpected ones, gets
        // the date layout.
        if (viewType==0){
            return new TeamSportBaseViewHolder(mInflater.inflate(R.layout.item_my_team_sport_list, parent, false));
        }else{
            return new DateSportBaseViewHolder(mInflater.inflate(R.layout.item_my_date_sport_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder that is not a team holder is bound as a date holder, matching the two
        // branches in onCreateViewHolder.
        if (holder instanceof TeamSportBaseViewHolder) {
            ((TeamSportBaseViewHolder) holder).bindView(position);
        } else {
            ((DateSportBaseViewHolder) holder).bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getSportClass();
    }

    private class TeamSportBaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivBanner;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvOriginazer;
        private TextView tvJoin;

        private TeamSportBaseViewHolder(View view) {
            super(view);

            ivBanner = view.findViewById(R.id.iv_banner);
            tvType = view.findViewById(R.id.tv_type);
            tvTitle = view.findViewById(R.id.tv_title);
            tvDate = view.findViewById(R.id.tv_date);
            tvOriginazer = view.findViewById(R.id.tv_originazer);
            tvJoin = view.findViewById(R.id.tv_join);

            // Both labels get fixed text once here because it never depends on the item; binding
            // only switches which one is visible.
            tvJoin.setText("参与");
            tvOriginazer.setText("发起");

        }

        public void bindView(int position) {

            MySportInfo sportInfo = mDatas.get(position);

            String title = sportInfo.getTitle();
            String datetime = sportInfo.getSportTimeRang();
            String banner = sportInfo.getBanner();

            boolean hadjoin = sportInfo.isJoin();
            String exerciseType = sportInfo.getSportType();

            // SportTypeBean maps the sport type string to the badge text and to a status number
            // that picks the badge colors below.
            String typeName = SportTypeBean.getSportTypeName(exerciseType);
            int typeStatus = SportTypeBean.getSportTypeStatus(exerciseType);

            tvTitle.setText(title);
            tvDate.setText(datetime);
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, ivBanner, banner, R.drawable.img_placeholder, R.drawable.img_placeholder);

            // Exactly one of the two labels is visible. INVISIBLE keeps the hidden one's space, so
            // the row layout does not shift between items.
            if(hadjoin){
                tvJoin.setVisibility(View.VISIBLE);
                tvOriginazer.setVisibility(View.INVISIBLE);
            }else{
                tvJoin.setVisibility(View.INVISIBLE);
                tvOriginazer.setVisibility(View.VISIBLE);
            }

            // Status 1, 2 and 3 select red, green and blue backgrounds and text colors. Any other
            // status changes neither, so the badge keeps whatever styling the view already had.
            if (typeStatus == 1) {
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_red_radius2));
                tvType.setTextColor(mContext.getResources().getColor(R.color.text_red_1));
            } else if (typeStatus == 2) {
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_green_radius2));
                tvType.setTextColor(mContext.getResources().getColor(R.color.text_green_1));
            } else if (typeStatus == 3) {
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_blue_radius2));
                tvType.setTextColor(mContext.getResources().getColor(R.color.text_blue_1));
            }

            tvType.setText(typeName);

            // A new listener is set on each bind and captures this bind's sportInfo, so a recycled
            // row opens the item it shows now. Taps that FastClick.isFastClick() reports as fast
            // are dropped before the listener is checked.
            itemView.setOnClickListener(view -> {
                if (FastClick.isFastClick()) return;
                if(mListener!=null){
                    mListener.gotoTeamSportDetail(sportInfo.getId());
                }
            });

        }

    }

    /**
     * Row for date sports: title, start address, banner and the joined/started labels, without the
     * type badge.
     */
    private class DateSportBaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivBanner;
        private TextView tvTitle;
        private TextView tvAddress;
        private TextView tvOriginazer;
        private TextView tvJoin;

        private DateSportBaseViewHolder(View view) {
            super(view);

            ivBanner = view.findViewById(R.id.iv_banner);
            tvTitle = view.findViewById(R.id.tv_title);
            tvAddress = view.findViewById(R.id.tv_address);
            tvOriginazer = view.findViewById(R.id.tv_originazer);
            tvJoin = view.findViewById(R.id.tv_join);

            tvJoin.setText("参与");
            tvOriginazer.setText("发起");

        }

        public void bindView(int position) {

            MySportInfo sportInfo = mDatas.get(position);

            String title = sportInfo.getTitle();
            String address = sportInfo.getStartAddress();
            String banner = sportInfo.getBanner();

            boolean hadjoin = sportInfo.isJoin();

            tvTitle.setText(title);
            tvAddress.setText(address);
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, ivBanner, banner, R.drawable.img_placeholder, R.drawable.img_placeholder);

            if(hadjoin){
                tvJoin.setVisibility(View.VISIBLE);
                tvOriginazer.setVisibility(View.INVISIBLE);
            }else{
                tvJoin.setVisibility(View.INVISIBLE);
                tvOriginazer.setVisibility(View.VISIBLE);
            }


            // Same rebinding and fast-click rule as team rows, but requests the date sport detail.
            itemView.setOnClickListener(view -> {
                if (FastClick.isFastClick()) return;
                if(mListener!=null){
                    mListener.gotoDateSportDetail(sportInfo.getId());
                }
            });

        }

    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Callback for row taps; each method receives the id of the tapped sport.
     */
    public interface Listener{
        public void gotoTeamSportDetail(String id);
        public void gotoDateSportDetail(String id);
    }
}
