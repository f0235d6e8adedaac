/*
 * Lists CoursePeriodInfo time slots. Each row holds two cards, one for valid periods and one for
 * invalid ones, and bindItem shows exactly one of them. mPosition holds the chosen slot, with -1
 * meaning none. Tapping the valid card sets mPosition, rebinds all rows and hands the slot's bean
 * to Listener.clickItem. refresh clears the choice and reports it through unChoose. Listener is
 * optional, and the selection still changes without it.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CoursePeriodInfo;

import java.util.List;

public class CoursePeriodAdapter extends RecyclerView.Adapter {

    private final List<CoursePeriodInfo> mDatas;
    private Context mContext;
    private final LayoutInflater mInflater;
    private Listener mListener;
    /**
     * -1 means nothing is chosen, which isChoose tests for. Any value of 0 or more is a row index.
     */
    private int mPosition = -1;

    public CoursePeriodAdapter(Context context, List<CoursePeriodInfo> datas) {
        mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_course_period, viewGroup, false);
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
        CoursePeriodInfo bean = mDatas.get(position);

        String time = bean.getPeriod();
        int statusResId = bean.getCourseStatusResourceId();

        holder.tvTime.setText(time);
        // Both cards get the time so that whichever one is visible shows it.
        holder.tvTimeInvalid.setText(time);
        // Only cvPeriod receives a click listener below, so a slot shown through the invalid card
        // can't be selected.
        if (bean.isInvalid()) {
            holder.cvPeriodInvalid.setVisibility(View.VISIBLE);
            holder.cvPeriod.setVisibility(View.GONE);
        } else {
            holder.cvPeriodInvalid.setVisibility(View.GONE);
            holder.cvPeriod.setVisibility(View.VISIBLE);
        }

        // -1 means no status image. In that case the image view is left untouched instead of being
        // set.
        if (statusResId != -1) {
            holder.ivStatus.setImageResource(statusResId);
        }

        // The selected state goes on the layout, and the text turns white when selected and black
        // otherwise. Both branches run on every bind because holders are reused.
        if (mPosition == position) {
            holder.rlPeriod.setSelected(true);
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.rlPeriod.setSelected(false);
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        holder.cvPeriod.setTag(position);
        holder.cvPeriod.setOnClickListener(mClick);

    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the other adapters, the selection and rebind happen before the listener
            // check, so a tap moves the highlight even with no listener set.
            int position = (int) view.getTag();
            mPosition = position;
            notifyDataSetChanged();

            if (mListener != null) {
                CoursePeriodInfo bean = mDatas.get(position);
                mListener.clickItem(bean);
            }
        }
    };

    /**
     * mPosition is reset just before the check, so isChoose is false here on every call. unChoose
     * therefore fires on each refresh whenever a listener is set.
     */
    public void refresh() {
        mPosition = -1;
        notifyDataSetChanged();
        if (!isChoose()) {
            if (mListener != null) {
                mListener.unChoose();
            }
        }
    }

    /**
     * True once a row has been tapped and until refresh resets it.
     */
    private boolean isChoose() {
        return mPosition > -1;
    }


    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CardView cvPeriod;
        private RelativeLayout rlPeriod;
        private TextView tvTime;
        private CardView cvPeriodInvalid;
        private RelativeLayout rlPeriodInvalid;
        private TextView tvTimeInvalid;
        private ImageView ivStatus;

        private BaseViewHolder(View itemView) {
            super(itemView);

            cvPeriod = itemView.findViewById(R.id.cv_period);
            rlPeriod = itemView.findViewById(R.id.rl_period);
            tvTime = itemView.findViewById(R.id.tv_time);
            cvPeriodInvalid = itemView.findViewById(R.id.cv_period_invalid);
            rlPeriodInvalid = itemView.findViewById(R.id.rl_period_invalid);
            tvTimeInvalid = itemView.findViewById(R.id.tv_time_invalid);
            ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }

    /**
     * Callbacks for the host. clickItem receives the tapped slot's bean rather than its index, and
     * unChoose is sent when refresh clears the selection.
     */
    public interface Listener {
        void clickItem(CoursePeriodInfo bean);

        void unChoose();
    }

}
