/*
 * Shows course plans as rows with a trainer avatar, course name, date, remaining seats and a price
 * or booking button, and reports taps to an IOnListClickListener. onCreateViewHolder inflates a
 * row, onBindViewHolder hands it to bindItem, and bindItem reads one CoursePlanInfo and fills the
 * holder's views. bindItem also stores the row position as a tag on both the row and the button.
 * The shared mClick reads that tag back to tell the listener which item was tapped.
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
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 课程列表
 */
public class StoreCourseListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Only the reference is stored, so getItemCount and bindItem read the caller's list directly;
     * it must not be null.
     */
    private List<CoursePlanInfo> mDatas;

    public StoreCourseListAdapter(Context context, List<CoursePlanInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_store_course_list, parent, false));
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

        CoursePlanInfo item = mDatas.get(position);

        String trainingAvatarUrl = item.getTrainerAvatarUrl();
        String courseName = item.getCourseName();
        String date = item.getCourseDateAndTimeInterval();
        // canBook decides both whether the seat count is visible and whether the button is
        // enabled.
        boolean enableSign = item.canBook();
        String remainingSeats = item.getRemainCountWithPointText();
        String priceOrBookText = item.getBookButtonText();
        boolean hot = item.isHot();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, trainingAvatarUrl);
        holder.tvName.setText(courseName);
        // Both branches set the right-hand drawable because rows are recycled; without the else, a
        // row that once showed a hot course would keep the icon when rebound to one that is not
        // hot.
        if (hot) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.ic_hot_16), null);
        } else {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.tvDatetime.setText(date);
        holder.tvQuota.setText(remainingSeats);
        // Remaining seats show only for bookable courses; visibility is set on every bind so a
        // recycled row does not keep an old state.
        holder.tvQuota.setVisibility(enableSign ? View.VISIBLE : View.GONE);
        holder.tvPrice.setText(priceOrBookText);
        // Tagging the button with the position lets mClick report which row's button was pressed.
        holder.tvPrice.setTag(position);
        holder.tvPrice.setOnClickListener(mClick);
        // A disabled view does not deliver clicks, so onTagClick can only fire for courses whose
        // canBook returned true.
        holder.tvPrice.setEnabled(enableSign);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivCover;
        private TextView tvName;
        private TextView tvDatetime;
        private TextView tvQuota;
        private AutofitTextView tvPrice;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = (CircleImageView) itemView.findViewById(R.id.iv_cover);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDatetime = (TextView) itemView.findViewById(R.id.tv_datetime);
            tvQuota = (TextView) itemView.findViewById(R.id.tv_quota);
            tvPrice = (AutofitTextView) itemView.findViewById(R.id.tv_price);
        }
    }

    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    /**
     * One listener serves both views: a tap on the view with id tv_price calls onTagClick with 0
     * and the position, and any other view (the row itself) calls onItemClick. Nothing happens
     * until setListClick supplies a listener.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                // The tag is the position recorded at the last bind, which always runs before the
                // listener is attached.
                int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.tv_price:
                        mListClick.onTagClick(0, position);
                        break;
                    default:
                        mListClick.onItemClick(position);
                        break;
                }
            }
        }
    };
}
