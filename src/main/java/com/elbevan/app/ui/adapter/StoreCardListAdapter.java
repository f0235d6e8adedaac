/*
 * Shows store cards as card views with left and right spacer views, a title, a tag line and a
 * price. The tag line is replaced by a fixed promotion label when the given user is staff and the
 * card needs commission. A tap on the price goes to Listener.orderStoreCard and a tap on the card
 * goes to Listener.clickItem. Both go through one shared click listener that tells them apart by
 * view id.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.TicketInfo;
import com.elbevan.app.model.UserInfo;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class StoreCardListAdapter extends RecyclerView.Adapter {

    private final List<TicketInfo> mDatas;
    private Listener mListener;
    private Context mContext;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    /**
     * May be null, in which case the staff promotion label is never shown.
     */
    private UserInfo mUserInfo;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public StoreCardListAdapter(Context context, List<TicketInfo> datas, UserInfo userInfo) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        mUserInfo = userInfo;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_store_card_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder)viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder vh, int position) {
        TicketInfo item = mDatas.get(position);
        String name = item.getName();
        List<String> tags = item.getTagsArray();
        String price = item.getPriceDesc();

        // The left view is hidden on the first item and the right view on the last, so a
        // single-item list shows neither. Both branches are set because holders are recycled.
        if (position == 0) {
            vh.vLeft.setVisibility(View.GONE);
        } else {
            vh.vLeft.setVisibility(View.VISIBLE);
        }

        if (position == mDatas.size() - 1) {
            vh.vRight.setVisibility(View.GONE);
        } else {
            vh.vRight.setVisibility(View.VISIBLE);
        }

        vh.tvTitle.setText(name);
        // Staff see the promotion label only for cards that need commission; everyone else sees
        // the joined tags.
        if (mUserInfo != null && mUserInfo.isStaff() && item.isNeedCommission()) {
            vh.tvTags.setText("推广有礼");
        } else {
            // Tags get a leading marker and a trailing " ·" after each one. For example, ["A",
            // "B"] gives "· A ·B ·", and an empty list gives an empty string.
            String tagText = (tags.size() > 0 ? "· " : "");
            for (String s : tags) {
                tagText += s + " ·";
            }
            vh.tvTags.setText(tagText);
        }

        vh.tvPrice.setText(price);

        // The card and the price both carry the position tag, so mClick can look up the same item
        // from either view.
        vh.cardView.setTag(position);
        vh.cardView.setOnClickListener(mClick);

        vh.tvPrice.setTag(position);
        vh.tvPrice.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int position = (int)v.getTag();
                TicketInfo item = mDatas.get(position);
                // The price view is matched by id to start an order; any other tagged view, here
                // the card, opens the item.
                if (v.getId() == R.id.tv_price) {
                    mListener.orderStoreCard(item);
                } else {
                    mListener.clickItem(item);
                }
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView tvTitle;
        private TextView tvTags;
        private AutofitTextView tvPrice;
        private View vLeft;
        private View vRight;

        private BaseViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            tvTitle = view.findViewById(R.id.tv_title);
            tvTags = view.findViewById(R.id.tv_tags);
            tvPrice = view.findViewById(R.id.tv_price);
            vLeft = view.findViewById(R.id.v_left);
            vRight = view.findViewById(R.id.v_right);
        }

    }

    public interface Listener {
        void orderStoreCard(TicketInfo item);
        void clickItem(TicketInfo item);
    }
}
