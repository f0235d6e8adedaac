/*
 * Lists TransactionInfo entries in a RecyclerView, one item_transaction_list row each with date
 * text, source type name and price text. onBindViewHolder passes each row to bindItem, which
 * copies the three texts from the entry at that position. Tapping a row sends its position to the
 * listener set by setListClick through the shared mClick listener.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.TransactionInfo;

import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is used directly, so the count and rows follow it; a null list fails in
     * getItemCount.
     */
    private List<TransactionInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    /**
     * The context is only needed to obtain the LayoutInflater and is not kept.
     */
    public TransactionListAdapter(Context context, List<TransactionInfo> list) {
        this.mDatas = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One row type only, so the viewType argument is ignored.
        return new BaseViewHolder(this.mInflater.inflate(R.layout.item_transaction_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast is valid because onCreateViewHolder returns only BaseViewHolder.
        bindItem((BaseViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return this.mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDatetime;
        private TextView tvPrice;
        private TextView tvType;

        private BaseViewHolder(View view) {
            super(view);
            this.tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            this.tvType = (TextView) view.findViewById(R.id.tv_type);
            this.tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    private void bindItem(BaseViewHolder baseViewHolder, int i) {
        TransactionInfo transactionInfo = this.mDatas.get(i);
        String datetimeText = transactionInfo.getDatetimeText();
        String sourceTypeName = transactionInfo.getSourceTypeName();
        String priceText = transactionInfo.getPriceText();
        baseViewHolder.tvDatetime.setText(datetimeText);
        baseViewHolder.tvType.setText(sourceTypeName);
        baseViewHolder.tvPrice.setText(priceText);
        // The tag is set again on every bind so a recycled row reports its new position.
        baseViewHolder.itemView.setTag(i);
        baseViewHolder.itemView.setOnClickListener(this.mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are dropped until setListClick supplies a listener; the whole row is the only
            // clickable view, so every tap becomes onItemClick with the row's position.
            if (mListClick != null) {
                int id = (int) view.getTag();
                mListClick.onItemClick(id);
            }
        }
    };

    public void setListClick(IOnListClickListener iOnListClickListener) {
        this.mListClick = iOnListClickListener;
    }
}
