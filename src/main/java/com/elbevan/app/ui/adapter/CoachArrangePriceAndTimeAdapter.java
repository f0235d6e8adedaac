/*
 * Lists a coach's bookable time slots with their unit prices and works in two modes. In normal
 * mode a tap toggles the slot in selectDatas, which draws it red. In edit mode (setEdit) every row
 * shows an edit marker, and a tap either drops a slot that exists only locally or hands a slot
 * that has an id to the IOnListClickListener, which can then call removeItemById. addDates tracks
 * slots created locally through addItem or setDate, and addItem keeps mDatas ordered with
 * CoachArrangeTimeComparator. Every method that changes the lists ends with notifyDataSetChanged,
 * so rows always rebind from the lists.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CoachArrangePriceTimeInfo;
import com.elbevan.app.utils.CoachArrangeTimeComparator;
import com.elbevan.app.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CoachArrangePriceAndTimeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CoachArrangePriceTimeInfo> mDatas;
    /**
     * These are the slots picked in normal mode. contains and remove match them through
     * CoachArrangePriceTimeInfo.equals.
     */
    private List<CoachArrangePriceTimeInfo> selectDatas;
    /**
     * Slots added on the client. An edit-mode tap on one of these removes it directly, without
     * asking the listener.
     */
    private List<CoachArrangePriceTimeInfo> addDates;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    /**
     * The pattern "#.00" always prints two decimals and drops a leading zero: 120 becomes "120.00"
     * and 0.5 becomes ".50".
     */
    DecimalFormat df;


    private boolean isEdit = false;

    public CoachArrangePriceAndTimeAdapter(Context context, List<CoachArrangePriceTimeInfo> datas) {
        mDatas = datas;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        selectDatas = new ArrayList<>();
        addDates = new ArrayList<>();
        df = new DecimalFormat("#.00");
    }

    /**
     * Entering edit mode clears the selection so no slot stays highlighted. Leaving edit mode
     * keeps the selection as it is.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        if (isEdit)
            selectDatas.clear();
        notifyDataSetChanged();
    }

    public List<CoachArrangePriceTimeInfo> getAddDates() {
        return addDates;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Lets the listener turn the position it received into the slot. An out-of-range index throws,
     * as List.get does.
     */
    public CoachArrangePriceTimeInfo getItemByPosition(int opPosition) {
        return mDatas.get(opPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_coach_arrange_price_and_time, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return null == mDatas ? 0 : mDatas.size();
    }

    private void bindItem(BaseViewHolder viewHolder, int position) {
        CoachArrangePriceTimeInfo model = mDatas.get(position);
        Date dateStart = DateTimeUtils.StringToDate(model.getStartTime());
        Date dateEnd = DateTimeUtils.StringToDate(model.getEndTime());
        // Start and end are parsed by DateTimeUtils and shown as hours and minutes joined by a
        // dash, for example "09:00-10:30".
        viewHolder.tvTime.setText(DateTimeUtils.formatDate(dateStart, "HH:mm") + "-" + DateTimeUtils.formatDate(dateEnd, "HH:mm"));
        // The formatted price is followed by the fixed suffix 元/人; for example 80 is shown as
        // "80.00元/人".
        viewHolder.tvPrice.setText(df.format(model.getUnitPrice()) + "元/人");
        // Edit mode hides the selection colors: every row gets the gray stroke style, whatever is
        // in selectDatas.
        if (isEdit) {
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
            viewHolder.bgView.setBackgroundResource(R.drawable.shape_bg_trans_stroke_gray_5);
            viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_69));
            viewHolder.tvTime.setTextColor(mContext.getResources().getColor(android.R.color.black));
        } else {
            viewHolder.ivEdit.setVisibility(View.GONE);
            if (selectDatas.contains(model)) {
                viewHolder.bgView.setBackgroundResource(R.drawable.shape_bg_red_5);
                viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(android.R.color.white));
                viewHolder.tvTime.setTextColor(mContext.getResources().getColor(android.R.color.white));
            } else {
                viewHolder.bgView.setBackgroundResource(R.drawable.shape_bg_trans_stroke_gray_5);
                viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_69));
                viewHolder.tvTime.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }
        }
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mClick);
    }

    public List<CoachArrangePriceTimeInfo> getSelectDatas() {
        return selectDatas;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            CoachArrangePriceTimeInfo model = mDatas.get(position);
            if (isEdit) {
                // A slot added locally is removed from the shown list and from addDates; no
                // listener call is needed.
                if (addDates.contains(model)) {
                    addDates.remove(model);
                    mDatas.remove(model);
                    notifyDataSetChanged();
                } else {
                    // A slot with a non-empty id is not removed here. The listener receives its
                    // position, and removeItemById takes that same position if the listener
                    // removes it.
                    if (model.getId() != null && !TextUtils.isEmpty(model.getId())) {
                        if (null != mListClick) {
                            mListClick.onItemClick(position);
                        }
                    } else {
                        // A slot with no id that is not in addDates is removed too; the
                        // addDates.remove call then changes nothing.
                        addDates.remove(model);
                        mDatas.remove(model);
                        notifyDataSetChanged();
                    }
                }

            } else {
                // In normal mode a tap toggles membership, so a second tap on the same slot clears
                // its red highlight.
                if (selectDatas.contains(model))
                    selectDatas.remove(model);
                else
                    selectDatas.add(model);
                notifyDataSetChanged();
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * The argument is used as a list index: the slot at that index is dropped from the selection
     * and then from mDatas.
     */
    public void removeItemById(int id) {
        CoachArrangePriceTimeInfo coachPriceAndTimeModel = mDatas.get(id);
        if (selectDatas.contains(coachPriceAndTimeModel))
            selectDatas.remove(coachPriceAndTimeModel);

        mDatas.remove(id);
        notifyDataSetChanged();
    }

    /**
     * This replaces the list. A list of exactly one slot with an empty id counts as locally added,
     * so an edit-mode tap removes it directly. addDates is not cleared here.
     */
    public void setDate(List<CoachArrangePriceTimeInfo> datas) {
        mDatas = datas;
        if (datas != null && datas.size() == 1 && TextUtils.isEmpty(datas.get(0).getId()))
            addDates.add(datas.get(0));
        notifyDataSetChanged();
    }


    /**
     * A null slot adds nothing but still triggers a refresh. A non-null slot is recorded in
     * addDates, then the whole list is re-sorted, so where the new slot lands depends on its time,
     * not on the order of adding.
     */
    public void addItem(CoachArrangePriceTimeInfo coachArrangePriceTimeInfo) {
        if (coachArrangePriceTimeInfo != null) {
            addDates.add(coachArrangePriceTimeInfo);
            mDatas.add(coachArrangePriceTimeInfo);
            Collections.sort(mDatas, new CoachArrangeTimeComparator());
        }
        notifyDataSetChanged();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private View ivEdit;
        private TextView tvPrice;
        private TextView tvTime;
        private View bgView;


        private BaseViewHolder(View itemView) {
            super(itemView);

            tvPrice = itemView.findViewById(R.id.tv_price);
            tvTime = itemView.findViewById(R.id.tv_time);
            bgView = itemView.findViewById(R.id.bgView);
            ivEdit = itemView.findViewById(R.id.iv_edit);
        }
    }
}
