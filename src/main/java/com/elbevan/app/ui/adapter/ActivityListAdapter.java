/*
 * RecyclerView adapter that shows activities as cards in three layouts, chosen by each item's
 * activity type. getItemViewType returns the raw type, onCreateViewHolder turns 2 into the VIP
 * card and 1 into the MalaS card, and any other value into the normal card. onBindViewHolder
 * dispatches by holder class to that holder's bindDate, which fills the views from mDatas. Every
 * card stores its adapter position as a tag, and one shared listener reads the tag back, looks the
 * item up and passes it to Listener.gotoDetail. The caller's list is kept by reference, so changes
 * to it appear only after the caller notifies the adapter.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.ActivityListInfo;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter {

    /**
     * Compared with getActivityType values; 1 and 2 pick special layouts and every other type, 0
     * included, falls through to the normal card.
     */
    private static final int KEY_MALAS = 1;
    private static final int KEY_VIP = 2;
    private static final int KEY_NORMAL = 0;

    private Context mContext;
    private final LayoutInflater mInflater;
    private final List<ActivityListInfo> mDatas;
    /**
     * Stays null until setmListener is called; clicks before then are dropped.
     */
    private Listener mListener;

    public interface Listener {
        void gotoDetail(ActivityListInfo info);
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public ActivityListAdapter(Context context, List<ActivityListInfo> datas) {
        mContext = context;
        // The list is stored as passed, so the caller and the adapter share the same instance.
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the raw type means each distinct value outside 1 and 2 gets its own recycle
        // pool even though they all inflate the normal layout.
        int type = mDatas.get(position).getActivityType();
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == KEY_VIP) {
            return new VIPBaseViewHolder(mInflater.inflate(R.layout.item_activity_vip, parent, false));
        } else if (viewType == KEY_MALAS) {
            return new MalaSBaseViewHolder(mInflater.inflate(R.layout.item_activity_malas, parent, false));
        }
        return new NormalBaseViewHolder(mInflater.inflate(R.layout.item_activity_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder class, not the view type, so it always matches what
        // onCreateViewHolder built.
        if (holder instanceof VIPBaseViewHolder) {
            ((VIPBaseViewHolder) holder).bindDate(position);
        } else if (holder instanceof MalaSBaseViewHolder) {
            ((MalaSBaseViewHolder) holder).bindDate(position);
        } else {
            ((NormalBaseViewHolder) holder).bindDate(position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class VIPBaseViewHolder extends RecyclerView.ViewHolder {

        private CardView cvCard;
        private ImageView ivPhoto;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvDate;

        private VIPBaseViewHolder(@NonNull View itemView) {
            super(itemView);
            cvCard = (CardView) itemView.findViewById(R.id.cv_card);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        }

        /**
         * Formats start and end with the "yyyy-MM-dd" pattern, joins them with " ~ " and appends
         * the " 举行" suffix; the end time is parsed only when the start time is non-empty. tvType
         * is found but not set here.
         */
        private void bindDate(int position) {
            ActivityListInfo info = mDatas.get(position);
            String title = info.getName();
            String startTime = info.getStartTime();
            String endTime = info.getEndTime();
            String photo = info.getImgUrl();
            String date = TextUtils.isEmpty(startTime) ? startTime : DateTimeUtils.formatDate(DateTimeUtils.StringToDate(startTime), "yyyy-MM-dd") + " ~ " + DateTimeUtils.formatDate(DateTimeUtils.StringToDate(endTime), "yyyy-MM-dd");
            date = date + " 举行";
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, ivPhoto, photo, R.drawable.img_placeholder, R.drawable.img_placeholder);
            tvTitle.setText(title);
            tvDate.setText(date);
            // The tag holds the position from this bind and is the only link mClick has to the
            // item.
            cvCard.setTag(position);
            cvCard.setOnClickListener(mClick);
        }
    }

    private class MalaSBaseViewHolder extends RecyclerView.ViewHolder {

        private CardView cvCard;
        private ImageView ivPhoto;
        private TextView tvType;
        private TextView tvTitle;
        private LinearLayout llDate;
        private TextView tvDay;
        private TextView tvDate;
        private LinearLayout llAdress;
        private TextView tvAddress;

        private MalaSBaseViewHolder(@NonNull View itemView) {
            super(itemView);
            cvCard = (CardView) itemView.findViewById(R.id.cv_card);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            llDate = (LinearLayout) itemView.findViewById(R.id.ll_date);
            tvDay = (TextView) itemView.findViewById(R.id.tv_day);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            llAdress = (LinearLayout) itemView.findViewById(R.id.ll_adress);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        }

        private void bindDate(int position) {
            // Unlike the other two layouts this one shows a day count and only the start date,
            // with the "截止 · " prefix and the " 开赛" suffix.
            ActivityListInfo info = mDatas.get(position);
            String title = info.getName();
            String startTime = info.getStartTime();
            String address = info.getPlace();
            String photo = info.getImgUrl();
            // Example: an apart of 7 shows as "07" and 12 stays "12".
            int apart = info.getApart();
            // Days remaining, padded to two digits
            String day = (apart < 10 ? "0" : "") + apart;
            String date = TextUtils.isEmpty(startTime) ? startTime : DateTimeUtils.formatDate(DateTimeUtils.StringToDate(startTime), "yyyy-MM-dd");
            date = "截止" + " · " + date + " 开赛";
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, ivPhoto, photo, R.drawable.img_placeholder, R.drawable.img_placeholder);
            tvTitle.setText(title);
            tvDay.setText(day);
            tvDate.setText(date);
            tvAddress.setText(address);
            cvCard.setTag(position);
            cvCard.setOnClickListener(mClick);
        }
    }

    private class NormalBaseViewHolder extends RecyclerView.ViewHolder {

        private CardView cvCard;
        private ImageView ivPhoto;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvDate;
        private LinearLayout llAdress;
        private TextView tvAddress;

        private NormalBaseViewHolder(@NonNull View itemView) {
            super(itemView);
            cvCard = (CardView) itemView.findViewById(R.id.cv_card);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            llAdress = (LinearLayout) itemView.findViewById(R.id.ll_adress);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        }

        private void bindDate(int position) {
            // Same date text as the VIP card, and the address line is filled in as well.
            ActivityListInfo info = mDatas.get(position);
            String title = info.getName();
            String startTime = info.getStartTime();
            String endTime = info.getEndTime();
            String address = info.getPlace();
            String photo = info.getImgUrl();
            String date = TextUtils.isEmpty(startTime) ? startTime : DateTimeUtils.formatDate(DateTimeUtils.StringToDate(startTime), "yyyy-MM-dd") + " ~ " + DateTimeUtils.formatDate(DateTimeUtils.StringToDate(endTime), "yyyy-MM-dd");
            date = date + " 举行";
            ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, ivPhoto, photo, R.drawable.img_placeholder, R.drawable.img_placeholder);
            tvTitle.setText(title);
            tvDate.setText(date);
            tvAddress.setText(address);
            cvCard.setTag(position);
            cvCard.setOnClickListener(mClick);
        }
    }

    /**
     * Shared by every card in all three layouts; it reads the item at click time, using the index
     * stored at bind time.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position from the last bind, so the list must be rebound after it
            // changes for the index to match the card's item.
            int i = (int) v.getTag();
            ActivityListInfo info = mDatas.get(i);
            if (mListener != null) {
                mListener.gotoDetail(info);
            }
        }
    };
}
