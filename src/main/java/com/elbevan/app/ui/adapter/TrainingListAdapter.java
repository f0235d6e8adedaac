/*
 * Shows CoursePlanInfo entries in a RecyclerView as rows of item_training_list holding trainer
 * avatar, course name, training date and a booking button. onBindViewHolder passes each row and
 * position to bindItem, which reads the entry at that position and fills the views. Taps on the
 * row and on the price button go through one shared listener, mClick, which reads the position
 * from the view's tag and forwards it to the listener set by setListClick.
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

public class TrainingListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Held by reference, so items and count follow the caller's list; a null list fails in
     * getItemCount.
     */
    private List<CoursePlanInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * While null, mClick ignores every tap.
     */
    private IOnListClickListener mListClick;

    public TrainingListAdapter(Context context, List<CoursePlanInfo> list) {
        this.mContext = context;
        this.mDatas = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The viewType argument is unused because every row has the same layout.
        return new BaseViewHolder(this.mInflater.inflate(R.layout.item_training_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Safe cast: onCreateViewHolder creates nothing but BaseViewHolder.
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
        private TextView tvPrice;

        private BaseViewHolder(View view) {
            super(view);
            this.ivCover = (CircleImageView) view.findViewById(R.id.iv_cover);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            this.tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    private void bindItem(BaseViewHolder baseViewHolder, int i) {
        CoursePlanInfo courseListInfo = this.mDatas.get(i);
        String trainerAvatarUrl = courseListInfo.getTrainerAvatarUrl();
        String courseName = courseListInfo.getCourseName();
        String trainingDate = courseListInfo.getTrainingDate();
        boolean canBook = courseListInfo.canBook();
        String bookButtonText = courseListInfo.getBookButtonText();
        ImageLoaderFactory.getLoader().loadImage(this.mContext, baseViewHolder.ivCover, trainerAvatarUrl);
        baseViewHolder.tvName.setText(courseName);
        baseViewHolder.tvDatetime.setText(trainingDate);
        baseViewHolder.tvPrice.setText(bookButtonText);
        // Tags are rewritten on each bind so a recycled holder carries its current position, which
        // mClick unboxes as an int.
        baseViewHolder.tvPrice.setTag(i);
        baseViewHolder.tvPrice.setOnClickListener(this.mClick);
        // A disabled button passes no clicks to mClick, so only bookable entries reach onTagClick.
        baseViewHolder.tvPrice.setEnabled(canBook);
        baseViewHolder.itemView.setTag(i);
        baseViewHolder.itemView.setOnClickListener(this.mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int id = (int) view.getTag();
                // Price button taps, id tv_price, call onTagClick(0, position); taps anywhere else
                // on the row call onItemClick(position).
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
