/*
 * Shows a trainer's time periods as toggleable cards and turns the choices into two change lists.
 * One list holds periods to add, chosen but with no id yet. The other holds periods to delete,
 * which have an id but are no longer chosen. A card tap, chooseAll and cancelAll each rewrite
 * isChoose on the shared CoursePeriodInfo objects, rebuild both lists through configInfos and pass
 * them to the Listener. refresh re-selects every saved period and reports empty lists.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CoursePeriodInfo;
import com.elbevan.app.utils.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainerCoursePeriodAdapter extends RecyclerView.Adapter {
    private final LayoutInflater mInflater;
    /**
     * setChoose changes these objects in place, so the caller's list sees every selection change.
     */
    private final List<CoursePeriodInfo> mDatas;//全部所有时间段
    private Context mContext;

    //选择的情况发生改变后，通知使用者
    private List<CoursePeriodInfo> mDelInfos = new ArrayList<>();
    /**
     * Both change lists are cleared and refilled by configInfos, and these same instances go to
     * the listener. A listener that keeps the references will see them change on the next update.
     */
    private List<CoursePeriodInfo> mAddInfos = new ArrayList<>();

    private Listener mListener;
    public TrainerCoursePeriodAdapter(Context context, List<CoursePeriodInfo> infos) {
        this.mContext = context;
        this.mDatas = infos;
        mInflater = LayoutInflater.from(context);
    }

    //选择的时间段情况改变后，将该改变告知调用者
    public void setmListener(Listener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_trainer_course_period, parent, false));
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
        CoursePeriodInfo info = mDatas.get(position);

        String time = info.getPeriod();
        // Html.fromHtml returns a Spanned, and adding "" turns it into a plain String so it can be
        // concatenated.
        String pre = Html.fromHtml("&yen")+"";
        String price = pre+ NumberFormatUtil.zeroFormat(String.valueOf(info.getUnitPrice()),0);//double转string，并在前面添加￥符号
        int statusRes = info.getTrainerCourseStatusResourceId();

        holder.tvTime.setText(time);
        holder.tvTimeInvalid.setText(time);
        holder.tvPrice.setText(price);
        holder.tvPriceInvalid.setText(price);

        // Each row holds two cards and only one is visible. Time and price are set on both so
        // either card shows the same values.
        if(info.isTrainerInvalid()){
            holder.cvPeriodInvalid.setVisibility(View.VISIBLE);
            holder.cvPeriod.setVisibility(View.GONE);
        }else{
            holder.cvPeriodInvalid.setVisibility(View.GONE);
            holder.cvPeriod.setVisibility(View.VISIBLE);
        }

        // A status resource of -1 counts as none, and ivStatus is then left untouched.
        if(statusRes != -1){
            holder.ivStatus.setImageResource(statusRes);
        }

        if(info.isChoose()){
            //选中状态 选择样式
            holder.llPeriod.setSelected(true);
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            //非选中状态 未选择样式
            holder.llPeriod.setSelected(false);
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // This block must run after the isChoose styling. For a period that cannot be edited, it
        // resets the selected look to black and unselected, shows the paid marker and disables the
        // card so it ignores clicks.
        if(info.isTrainerEnable()){
            //能修改，即未来时间范围内的时间段
            holder.ivPaid.setVisibility(View.GONE);
            holder.cvPeriod.setEnabled(true);
        }else{
            //不能修改，即是过去时间内的时间段（包括有人预约的，已经过去的时间段）
            holder.llPeriod.setSelected(false);
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.ivPaid.setVisibility(View.VISIBLE);
            holder.cvPeriod.setEnabled(false);
        }

        // mClick reads this tag back to find the period.
        holder.cvPeriod.setTag(position);
        holder.cvPeriod.setOnClickListener(mClick);

    }
    //选中事件响应
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The period is toggled and the list redrawn first. configInfos runs only when a
            // listener is set, so without one the change lists are not updated.
            int position = (int)v.getTag();
            CoursePeriodInfo info = mDatas.get(position);
            info.setChoose(!info.isChoose());
            notifyDataSetChanged();
            if(mListener != null){
                configInfos();
                mListener.clickItem(mDelInfos,mAddInfos);
            }
        }
    };

    /**
     * Rebuilds both lists from scratch, skipping invalid periods and valid ones that cannot be
     * edited. For example, a chosen period with an empty id goes to the add list, and an unchosen
     * period with id "12" goes to the delete list. A chosen period with an id, or an unchosen one
     * without, goes to neither.
     */
    public void configInfos(){
        //configure only for trainer possible choose to add or to delete schedule
        mDelInfos.clear();
        mAddInfos.clear();

        for(CoursePeriodInfo info : mDatas){
            if(info.isTrainerInvalid()){
                //非管理时间范围内，不管如何，皆跳过
                continue;
            }else if(!info.isTrainerInvalid() && !info.isTrainerEnable()){
                //是管理范围内，但已过去
                continue;
            }

            // TextUtils.isEmpty treats a null id and an empty id the same way.
            if(TextUtils.isEmpty(info.getId()) && info.isChoose()){
                //假如数据为空，说明数据不存在，则表示新添加
                mAddInfos.add(info);
            }
            if(!TextUtils.isEmpty(info.getId()) && !info.isChoose()){
                //假如数据存在，即数据已经成功添加，无论是否有人预约，该需要删除，需要告诉调用者删除
                mDelInfos.add(info);
            }
        }
    }

    public List<CoursePeriodInfo> getAddInfos(){
        return new ArrayList<>();
    }

    //将数据清空并调用监听事件
    public void cancelAll(){
        // Every period is cleared, including invalid ones, but configInfos still skips them.
        // Saved, editable periods therefore land in the delete list. The listener is called before
        // the redraw here, the reverse of the card tap order.
        for(CoursePeriodInfo info : mDatas){
            info.setChoose(false);
        }

        if(mListener!= null){
            configInfos();
            mListener.clickItem(mDelInfos,mAddInfos);
        }
        notifyDataSetChanged();
    }

    //将数据全选并调用监听事件
    public void chooseAll(){
        // Every period is marked chosen. configInfos puts only the unsaved, editable ones in the
        // add list, and saved periods end up in neither list.
        for(CoursePeriodInfo info : mDatas){
            info.setChoose(true);
        }

        if(mListener!= null){
            configInfos();
            mListener.clickItem(mDelInfos,mAddInfos);
        }
        notifyDataSetChanged();
    }

    //刷新数据
    public void refresh(){
        // Saved periods are marked chosen while the others keep their current state. The listener
        // gets two new empty lists rather than the ones configInfos just built.
        for(CoursePeriodInfo info : mDatas){
            if(!TextUtils.isEmpty(info.getId())){
                //假如数据存在，即数据已经成功添加，无论是否有人预约，该保持选中状态
                info.setChoose(true);
            }
        }

        if(mListener!= null){
            configInfos();
            mListener.clickItem(new ArrayList<>(),new ArrayList<>());
        }
        notifyDataSetChanged();
    }

    //自定义
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CardView cvPeriod;
        private LinearLayout llPeriod;
        private TextView tvTime;
        private TextView tvPrice;
        private ImageView ivPaid;
        private CardView cvPeriodInvalid;
        private RelativeLayout rlPeriodInvalid;
        private TextView tvTimeInvalid;
        private TextView tvPriceInvalid;
        private ImageView ivStatus;
        private BaseViewHolder(View itemView) {
            super(itemView);
            cvPeriod = itemView.findViewById(R.id.cv_period);
            llPeriod = itemView.findViewById(R.id.ll_period);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPrice = itemView.findViewById(R.id.tv_price);
            ivPaid = itemView.findViewById(R.id.iv_paid);

            cvPeriodInvalid = itemView.findViewById(R.id.cv_period_invalid);
            rlPeriodInvalid = itemView.findViewById(R.id.rl_period_invalid);
            tvTimeInvalid = itemView.findViewById(R.id.tv_time_invalid);
            tvPriceInvalid = itemView.findViewById(R.id.tv_price_invalid);
            ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }


    /**
     * The first argument holds periods to delete and the second holds periods to add, both in list
     * order.
     */
    public interface Listener{
        void clickItem(List<CoursePeriodInfo> delInfos, List<CoursePeriodInfo> addInfos);
    }
}
