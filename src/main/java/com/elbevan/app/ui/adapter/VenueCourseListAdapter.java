/*
 * Shows CoursePlanInfo entries in a RecyclerView using the item_sport_course_list row, with
 * trainer avatar, course name, an optional hot marker, a date and time interval, remaining-quota
 * text and a booking button. RecyclerView takes rows from onCreateViewHolder, and onBindViewHolder
 * hands each row and position to bindItem, which fills every view from the entry at that position.
 * The row and its price button share the mClick listener, which reads the position from the tapped
 * view's tag and forwards it to whatever listener setListClick installed.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class VenueCourseListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Kept by reference, so getItemCount and bindItem see the caller's current list; a null list
     * fails on the first getItemCount.
     */
    private List<CoursePlanInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * Null until setListClick runs; mClick drops taps while it is null.
     */
    private IOnListClickListener mListClick;

    public VenueCourseListAdapter(Context context, List<CoursePlanInfo> list) {
        this.mContext = context;
        this.mDatas = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so viewType is ignored; attachToRoot is false because
        // RecyclerView attaches rows itself.
        return new BaseViewHolder(this.mInflater.inflate(R.layout.item_sport_course_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds since onCreateViewHolder builds only BaseViewHolder.
        bindItem((BaseViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return this.mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivCover;
        private TextView tvDatetime;
        private TextView tvName;
        private TextView tvQuota;
        private AutofitTextView tvPrice;

        private BaseViewHolder(View view) {
            super(view);
            this.ivCover = (CircleImageView) view.findViewById(R.id.iv_cover);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            this.tvQuota = (TextView) view.findViewById(R.id.tv_quota);
            this.tvPrice = (AutofitTextView) view.findViewById(R.id.tv_price);
        }
    }

    /**
     * All views are reset on each bind, flag-dependent ones included, because a recycled holder
     * keeps the state left by its previous entry.
     */
    private void bindItem(BaseViewHolder baseViewHolder, int i) {
        CoursePlanInfo courseListInfo = this.mDatas.get(i);
        String trainerAvatarUrl = courseListInfo.getTrainerAvatarUrl();
        String courseName = courseListInfo.getCourseName();
        String courseListDateAndTimeInterval = courseListInfo.getCourseListDateAndTimeInterval();
        boolean canBook = courseListInfo.canBook();
        String remainCountWithPointText = courseListInfo.getRemainCountWithPointText();
        String bookButtonText = courseListInfo.getBookButtonText();
        boolean isHot = courseListInfo.isHot();
        ImageLoaderFactory.getLoader().loadImage(this.mContext, baseViewHolder.ivCover, trainerAvatarUrl);
        baseViewHolder.tvName.setText(courseName);
        if (isHot) {
            baseViewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.ic_hot_16), null);
        } else {
            // Clearing here stops a row recycled from a hot course from keeping the hot icon.
            baseViewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        baseViewHolder.tvDatetime.setText(courseListDateAndTimeInterval);
        baseViewHolder.tvQuota.setText(remainCountWithPointText);
        // GONE lets the quota text give up its space when booking is not possible.
        baseViewHolder.tvQuota.setVisibility(canBook ? View.VISIBLE : View.GONE);
        baseViewHolder.tvPrice.setText(bookButtonText);
        // Rewriting the tag on each bind keeps a recycled holder's position current for mClick.
        baseViewHolder.tvPrice.setTag(i);
        baseViewHolder.tvPrice.setOnClickListener(this.mClick);
        // A disabled button delivers no clicks to its listener, so onTagClick fires only for
        // bookable entries.
        baseViewHolder.tvPrice.setEnabled(canBook);
        baseViewHolder.itemView.setTag(i);
        baseViewHolder.itemView.setOnClickListener(this.mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int id = (int) view.getTag();
                // A tap on tv_price calls onTagClick(0, position); any other view calls
                // onItemClick(position). A button tap on row 5 gives onTagClick(0, 5).
                if (view.getId() != R.id.tv_price) {
                    mListClick.onItemClick(id);
                } else {
                    mListClick.onTagClick(0, id);
                }

            }
        }
    };

    public void setListClick(IOnListClickListener iOnListClickListener) {
        this.mListClick = iOnListClickListener;
    }
}
