/*
 * Turns a list of CoursePlanInfo entries into RecyclerView rows, each showing the trainer avatar,
 * the course name with a hot icon when flagged, the date, the remaining quota and a price or
 * booking label. onCreateViewHolder inflates a row and BaseViewHolder caches its child views.
 * onBindViewHolder hands each holder to bindItem, which fills it from the entry at that position.
 * The row and its price view share one click listener, mClick, which reads the position stored in
 * the view's tag and passes it to the IOnListClickListener registered through setListClick.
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
 * 学院课程列表适配器
 */
public class CollegeCourseListAdapter extends RecyclerView.Adapter {

    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held as passed in, not copied, so its current size is the row count and bindItem reads
     * entries straight from it.
     */
    private List<CoursePlanInfo> mDatas;
    /**
     * Null until setListClick is called; while it is null, mClick ignores taps.
     */
    private IOnListClickListener mListClick;

    public CollegeCourseListAdapter(Context context, List<CoursePlanInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params are applied.
        return new BaseViewHolder(mInflater.inflate(R.layout.item_college_course_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, since onCreateViewHolder builds only BaseViewHolder whatever the
        // viewType.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the child views once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivCover;
        private TextView tvName;
        private TextView tvDatetime;
        private TextView tvQuota;
        private AutofitTextView tvPrice;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvQuota = itemView.findViewById(R.id.tv_quota);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }

    private void bindItem(@NonNull BaseViewHolder holder, int position) {
        CoursePlanInfo item = mDatas.get(position);

        String imageUrl = item.getTrainerAvatarUrl();
        String title = item.getCourseName();
        String date = item.getTrainingAndCollegeDate();
        // One flag drives two views: whether the quota is shown and whether the price view is
        // enabled.
        boolean enable = item.canBook();
        String quota = item.getRemainCountWithPointText();
        String price = item.getCollegeCourseBookButtonText();
        boolean hot = item.isHot();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivCover, imageUrl);

        holder.tvName.setText(title);
        // Both branches set the end drawable because rows are recycled; without the else branch, a
        // non-hot course bound into a row used for a hot one would keep the icon.
        if (hot) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_hot_16), null);
        } else {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.tvDatetime.setText(date);
        holder.tvQuota.setText(quota);
        holder.tvQuota.setVisibility(enable ? View.VISIBLE : View.GONE); //enable=true的时候才显示

        holder.tvPrice.setText(price);
        holder.tvPrice.setTag(position);
        holder.tvPrice.setOnClickListener(mClick);
        // A disabled view does not fire its click listener, so when booking isn't possible a tap
        // on the price never reaches mClick.
        holder.tvPrice.setEnabled(enable);

        // The whole row carries the same tag and listener; mClick tells the two apart by view id.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * Routes by id: a tap on tv_price calls onTagClick(0, position), and any other view calls
     * onItemClick(position); e.g. tapping the price on the third row gives onTagClick(0, 2).
     */
    private View.OnClickListener mClick = v -> {
        if (mListClick != null) {
            int position = (int) v.getTag();
            if (v.getId() == R.id.tv_price) { //label
                mListClick.onTagClick(0, position);
            } else {
                mListClick.onItemClick(position);
            }
        }
    };

    /**
     * Can be set before or after binding, since mClick reads the field only when a tap happens.
     */
    public void setListClick(IOnListClickListener clickListener) {
        mListClick = clickListener;
    }
}
