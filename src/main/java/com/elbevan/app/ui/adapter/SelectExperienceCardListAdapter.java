/*
 * Lists the cards the user can choose as an experience card, one row per OrderCardInfo. Each row
 * shows the wrapped CardInfo's title, original-price text, store-list text and datetime text. The
 * list is kept by reference, so changes to it need an adapter notification from the caller. Each
 * view holder has its own click listener. On a tap, that listener reads the row position stored in
 * the row's tag at bind time and calls onItemClick on the listener installed through setListClick.
 * If no listener is installed, the tap is ignored.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CardInfo;
import com.elbevan.app.model.OrderCardInfo;

import java.util.List;

public class SelectExperienceCardListAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;

    private List<OrderCardInfo> mDatas;

    /**
     * Checked at tap time, so setting it after rows are bound still works.
     */
    private IOnListClickListener mListClick;

    public SelectExperienceCardListAdapter(Context context, List<OrderCardInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_select_experience_card, parent, false);
        return new ExperienceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ExperienceViewHolder.
        ExperienceViewHolder baseHolder = (ExperienceViewHolder) holder;
        baseHolder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class ExperienceViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvPrice;
        private TextView tvDatetime;
        private TextView tvStore;

        private ExperienceViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvPrice = view.findViewById(R.id.tv_price);
            tvDatetime = view.findViewById(R.id.tv_datetime);
            tvStore = view.findViewById(R.id.tv_store);
        }

        /**
         * Looks the row up in the outer list by position and rewrites all four texts, so a
         * recycled holder shows nothing from its previous row.
         */
        private void setData(int position) {
            OrderCardInfo orderInfo = mDatas.get(position);
            // The fields come from the nested card object, not from the order wrapper itself.
            CardInfo info = orderInfo.getCard();
            String courseName = info.getTitle();
            // Shows the original-price text of the card.
            String price = info.getOriginPriceText();
            String store = info.getStoreListText();
            String datetime = info.getDatetimeText();
            tvName.setText(courseName);
            tvPrice.setText(price);
            tvStore.setText(store);
            tvDatetime.setText(datetime);

            // Rewritten on every bind because the holder may now stand for a different position
            // than before.
            itemView.setTag(position);
            itemView.setOnClickListener(mClick);
        }

        /**
         * Created once per holder and reattached on each bind; the position comes from the view's
         * tag, not from the holder.
         */
        private OnClickListener mClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener installed, a tap is dropped before the tag is read.
                if (mListClick == null) {
                    return;
                }
                int position = (int) view.getTag();
                int id = view.getId();
                mListClick.onItemClick(position);
            }
        };

    }

}
