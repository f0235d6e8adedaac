/*
 * Lists RechargePolicyInfo options plus one extra trailing entry, so the item count is always one
 * more than the list size. For example, 3 policies give 4 rows, with position 3 as the extra row.
 * The row at mSelectedPos gets a red gradient background with white text, and every other row gets
 * a gray background with gray text. A click reports the position to the listener first, then moves
 * the selection and rebinds every row.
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
import com.elbevan.app.model.RechargePolicyInfo;

import java.util.List;

public class RechargePolicyAdapter extends RecyclerView.Adapter{

    private List<RechargePolicyInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    private Context mContext;
    /**
     * Starts at 0; with an empty list, position 0 is the extra row, so it starts highlighted.
     */
    private int mSelectedPos = 0;

    public RechargePolicyAdapter(Context context, List<RechargePolicyInfo> datas) {
        super();
        this.mDatas = datas;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recharge_list, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }

    private void bindItem(BaseViewHolder holder, int position) {
        // The extra last item lets the user enter a custom amount
        if (position >= mDatas.size()) {
            // The extra row has a fixed label and never shows content text.
            holder.tvPrice.setText("其他金额");
            holder.tvContent.setVisibility(View.GONE);
        } else {
            RechargePolicyInfo item = mDatas.get(position);
            String priceText = item.getPriceText();
            String content = item.getContent();
            holder.tvPrice.setText(priceText);
            // content must be non-null here, since isEmpty is called on it directly.
            if (content.isEmpty()) {
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder.tvContent.setText(content);
                // VISIBLE is set explicitly because a recycled holder may have been the extra row
                // with content hidden.
                holder.tvContent.setVisibility(View.VISIBLE);
            }
        }
        // Styling runs for both branches above, so the extra row can be selected and highlighted
        // like any policy.
        if(position == mSelectedPos){
            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_gradient_red_radius10));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.white_ffffff));
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.white_ffffff));
        }else {
            holder.itemView.setBackground(mContext.getDrawable(R.drawable.shape_bg_solid_gray_radius10));
            holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.gray_ff939599));
        }

        // The tag is the bind-time position, including size for the extra row, so the listener can
        // tell that row apart.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        // The added one is the extra row; an empty list still yields one item.
        return mDatas.size() + 1;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder{

        private TextView tvPrice;
        private TextView tvContent;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            tvPrice = itemView.findViewById(R.id.tv_price);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener, clicks neither report nor move the selection.
            if (mListClick != null) {
                int position = (int) view.getTag();
                switch (view.getId()) {

                    default:
                        // The listener runs while mSelectedPos still holds the previous selection;
                        // the new position is stored only afterwards.
                        mListClick.onItemClick(position);
                        mSelectedPos = position;
                        notifyDataSetChanged();
                        break;
                }
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

}
