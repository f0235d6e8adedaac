/*
 * Shows team sport activities as cards with a banner, a sport type badge, a title, a time range
 * and the originator's avatar and name. bindItem reads one TeamSportInfo and maps its sport type
 * through SportTypeBean to a display name and a style code, which picks the badge's background and
 * text colour. Row taps go to the Listener set by setmListener, which receives the TeamSportInfo
 * bound to that row. A tap is passed on only when FastClick lets it through.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SportTypeBean;
import com.elbevan.app.model.TeamSportInfo;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.SportTimeUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 团队运动列表
 */
public class TeamSportListAdapter extends RecyclerView.Adapter {

    /**
     * Receives the tapped activity; while it is null, taps are ignored.
     */
    private Listener mListener;

    public Listener getmListener() {
        return mListener;
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private List<TeamSportInfo> mDatas;

    public TeamSportListAdapter(Context context, List<TeamSportInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_team_sport_list, parent, false));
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

        TeamSportInfo item = mDatas.get(position);

        String banner = item.getBanner();
        // Puts three ideographic spaces (U+3000) and one ordinary space before the title, so the
        // text starts indented.
        String title = "\u3000\u3000\u3000 " + item.getTitle();
        String originatorHeader = item.getOriginatorHeader();
        String activityStartTime = item.getActivityStartTime();
        String activityEndTime = item.getActivityEndTime();
        String sportType = item.getSportType();

        String sportTypeName = SportTypeBean.getSportTypeName(sportType);
        // getSportTypeStatus returns the code that selects the badge style below; getSportTypeName
        // gives the label for the same type.
        int iconType = SportTypeBean.getSportTypeStatus(sportType);

        String originatorName = item.getOriginatorName();

        // Banner and avatar both load with center-crop, and img_placeholder is passed for both
        // drawable arguments.
        ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, holder.ivPhoto, banner, R.drawable.img_placeholder, R.drawable.img_placeholder);
        ImageLoaderFactory.getLoader().loadImageCenterCrop(mContext, holder.civAvatar, originatorHeader, R.drawable.img_placeholder, R.drawable.img_placeholder);
        // Without a name, only the suffix "发起" is shown, with no colour span.
        if (TextUtils.isEmpty(originatorName)) {
            holder.tvName.setText("发起");
        } else {
            String nameText = originatorName + "发起";
            SpannableStringBuilder ssb = new SpannableStringBuilder(nameText);
            // The span runs from 0 to length minus 2, so it colours the name and leaves the
            // two-character suffix plain; for the name "Ann", nameText has length 5 and the span
            // covers indices 0 to 2.
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red_ffeb4746)), 0, nameText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvName.setText(ssb);
        }
        holder.tvTitle.setText(title);
        // SportTimeUtils builds the displayed range from the start and end time strings.
        holder.tvTime.setText(SportTimeUtils.getTimeStrUseline(activityStartTime, activityEndTime));
        // Codes 1, 2 and 3 select the red, green and blue named background drawables and text
        // colours; any other code sets neither, and only the badge text is updated.
        if (iconType == 1) {
            holder.tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_red_radius2));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.text_red_1));
        } else if (iconType == 2) {
            holder.tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_green_radius2));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.text_green_1));
        } else if (iconType == 3) {
            holder.tvType.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_blue_radius2));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.text_blue_1));
        }
        holder.tvType.setText(sportTypeName);
        // The lambda captures the item bound now, so the listener receives this row's
        // TeamSportInfo without reading a position tag.
        holder.itemView.setOnClickListener(v -> {
            // When FastClick.isFastClick returns true, the tap is dropped before it reaches the
            // listener.
            if (FastClick.isFastClick()) {
                return;
            }
            if (mListener != null) {
                mListener.clickItem(item);
            }
        });
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CardView cvCard;
        private ImageView ivPhoto;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvTime;
        private CircleImageView civAvatar;
        private TextView tvName;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            cvCard = (CardView) itemView.findViewById(R.id.cv_card);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            civAvatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    /**
     * Callback for a tapped activity card; clickItem receives the TeamSportInfo the card was bound
     * to.
     */
    public interface Listener {
        void clickItem(TeamSportInfo teamSportInfo);
    }
}
