/*
 * Lists SportMessageInfo entries in a RecyclerView, each item_venue_message_list row showing a
 * coloured dot and the entry's styled content text. bindItem picks the dot shape from POINT_IDS by
 * position and copies the entry's SpannableString into the text view. Row taps go through mClick,
 * which forwards the position stored in the row's tag to the listener set by setListClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SportMessageInfo;

import java.util.List;

public class VenueMessageListAdapter extends RecyclerView.Adapter {
    /**
     * Dot shapes used in turn by row position, so neighbouring rows differ in colour.
     */
    private static final int[] POINT_IDS = {R.drawable.shape_orange_point, R.drawable.shape_green_point, R.drawable.shape_blue_point};
    /**
     * The caller's list is kept by reference; a null list fails in getItemCount.
     */
    private List<SportMessageInfo> mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    public VenueMessageListAdapter(Context context, List<SportMessageInfo> list) {
        this.mDatas = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BaseViewHolder(this.mInflater.inflate(R.layout.item_venue_message_list, viewGroup, false));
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
        private TextView tvContent;
        private View viewPoint;

        private BaseViewHolder(View view) {
            super(view);
            this.viewPoint = view.findViewById(R.id.view_point);
            this.tvContent = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    private void bindItem(BaseViewHolder baseViewHolder, int i) {
        SpannableString contentSpan = this.mDatas.get(i).getContentSpan();
        // The modulo cycles through the three shapes: position 4 gives 4 % 3 = 1, the green point,
        // and position 6 wraps back to the orange one.
        baseViewHolder.viewPoint.setBackgroundResource(POINT_IDS[i % POINT_IDS.length]);
        baseViewHolder.tvContent.setText(contentSpan);
        // Rewritten on each bind so a recycled row reports its current position.
        baseViewHolder.itemView.setTag(i);
        baseViewHolder.itemView.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored until setListClick provides a listener.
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
