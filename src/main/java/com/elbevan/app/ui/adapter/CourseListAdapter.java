/*
 * Binds each CoursePlanInfo to a row showing the trainer avatar, the course name with an optional
 * hot icon, the date and time, the remaining quota and a booking button. A single click handler
 * serves both the whole row and the button. The handler tells them apart by view id, so a row tap
 * reaches onItemClick and a button tap reaches onTagClick. Clicks are dropped until setListClick
 * has been called.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class CourseListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CoursePlanInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public CourseListAdapter(Context context, List<CoursePlanInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_course_list, viewGroup, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        bindItem(holder, i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        CoursePlanInfo bean = mDatas.get(position);

        String imageUrl = bean.getTrainerAvatarUrl();
        String courseName = bean.getCourseName();
        String datetime = bean.getCourseDateAndTimeInterval();
        // canBook drives two things: whether the quota text is shown and whether the button is
        // enabled.
        boolean canBook = bean.canBook();
        String quota = bean.getRemainCountWithPointText();
        String btnText = bean.getBookButtonText();
        boolean isHot = bean.isHot();

        // The avatar goes through the app's shared image loader, using the context kept at
        // construction.
        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, imageUrl);
        holder.tvName.setText(courseName);
        // Both branches set the drawables, so a reused holder from a hot course doesn't keep the
        // icon on a row that isn't hot.
        if (isHot) {
            Drawable right = mContext.getResources().getDrawable(R.drawable.ic_hot_16);
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        } else {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        holder.tvDatetime.setText(datetime);
        holder.tvQuota.setText(quota);
        // GONE rather than INVISIBLE, so the quota text takes no space when booking isn't
        // possible.
        holder.tvQuota.setVisibility(canBook ? View.VISIBLE : View.GONE);
        holder.tvPrice.setText(btnText);
        // The button carries its own position tag because its clicks arrive at mClick with the
        // button as the view, not the row.
        holder.tvPrice.setTag(position);
        holder.tvPrice.setOnClickListener(mClick);
        // A disabled view still takes the touch but fires no click. So for a course that can't be
        // booked, tapping the button calls neither onTagClick nor the row's onItemClick.
        holder.tvPrice.setEnabled(canBook);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);

    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int position = (int) view.getTag();
                // The view id decides the route: tv_price is the booking button, and anything else
                // is the row's itemView.
                switch (view.getId()) {
                    case R.id.tv_price:
                        // The button reports through onTagClick with a first argument of 0 and the
                        // row index.
                        mListClick.onTagClick(0, position);
                        break;
                    default:
                        // Every view other than tv_price lands here, which in this adapter means
                        // the row itself.
                        mListClick.onItemClick(position);
                }
            }
        }
    };


    /**
     * Holds the row's child views, looked up once per holder so bindItem doesn't search the layout
     * on each bind.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivCover;
        private TextView tvName;
        private TextView tvDatetime;
        private TextView tvQuota;
        private AutofitTextView tvPrice;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvQuota = itemView.findViewById(R.id.tv_quota);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }

}
