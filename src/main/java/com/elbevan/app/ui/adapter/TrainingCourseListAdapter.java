/*
 * Shows a list of CoursePlanInfo entries in a RecyclerView, one row per entry with trainer avatar,
 * course name, an optional hot marker, date text, remaining-quota text and a booking button.
 * RecyclerView gets rows of item_training_course_list from onCreateViewHolder, and
 * onBindViewHolder hands each row and its position to bindItem, which fills the views from the
 * entry at that position. The row and its price button both report taps through the shared mClick
 * listener, which passes the position stored in the tapped view's tag to the listener given to
 * setListClick.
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

public class TrainingCourseListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The caller's list is kept by reference, so getItemCount and bindItem read its current
     * contents; a null list fails on the first getItemCount.
     */
    private List<CoursePlanInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * Null until setListClick is called; taps before then are dropped by mClick.
     */
    private IOnListClickListener mListClick;

    public TrainingCourseListAdapter(Context context, List<CoursePlanInfo> list) {
        this.mContext = context;
        this.mDatas = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only one row type exists, so the viewType argument is ignored; attachToRoot is false
        // because RecyclerView adds the row itself, while the parent still supplies layout params.
        return new BaseViewHolder(this.mInflater.inflate(R.layout.item_training_course_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever builds BaseViewHolder.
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
     * Every view is set on each call, including the flag-dependent ones, because a recycled holder
     * still shows whatever the previous entry left in it.
     */
    private void bindItem(BaseViewHolder baseViewHolder, int i) {
        CoursePlanInfo courseListInfo = this.mDatas.get(i);
        String trainerAvatarUrl = courseListInfo.getTrainerAvatarUrl();
        String courseName = courseListInfo.getCourseName();
        String trainingAndCollegeDate = courseListInfo.getTrainingAndCollegeDate();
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
            // Without this clear, a row recycled from a hot course would keep the hot icon.
            baseViewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        baseViewHolder.tvDatetime.setText(trainingAndCollegeDate);
        baseViewHolder.tvQuota.setText(remainCountWithPointText);
        // GONE rather than INVISIBLE, so the quota text gives up its space when the course cannot
        // be booked.
        baseViewHolder.tvQuota.setVisibility(canBook ? View.VISIBLE : View.GONE);
        baseViewHolder.tvPrice.setText(bookButtonText);
        // The position is rewritten as the tag on every bind, so a recycled holder reports its new
        // position when mClick reads it back.
        baseViewHolder.tvPrice.setTag(i);
        baseViewHolder.tvPrice.setOnClickListener(this.mClick);
        // A disabled view does not deliver clicks to its listener, so onTagClick only fires for
        // bookable courses.
        baseViewHolder.tvPrice.setEnabled(canBook);
        baseViewHolder.itemView.setTag(i);
        baseViewHolder.itemView.setOnClickListener(this.mClick);
    }

    /**
     * The view id tells the two tapped views apart: tv_price goes to onTagClick with 0 and the
     * position, any other view goes to onItemClick. A tap on the button of row 3 calls
     * onTagClick(0, 3).
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int id = (int) view.getTag();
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
