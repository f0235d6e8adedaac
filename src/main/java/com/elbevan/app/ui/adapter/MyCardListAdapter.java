/*
 * Shows a mixed list of OrderCardInfo items in a RecyclerView and picks an order, experience or
 * event row layout from each item's getType() value. getItemViewType passes that value to
 * onCreateViewHolder. onBindViewHolder then dispatches on the holder's class, and each holder
 * reads its own fields from the shared mDatas list by position. Each holder shows its section
 * title only on the first item of a run of the same kind. Button taps in order and experience rows
 * go to the listener set through setListClick, as an action code plus the row position.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyCardListAdapter extends RecyclerView.Adapter {

    /**
     * Values returned by OrderCardInfo.getType(); any other value gets an order row from
     * onCreateViewHolder.
     */
    private static final int TYPE_EXPERIENCE = 0;
    private static final int TYPE_ORDER = 1;

    private static final int TYPE_EVENT = 4;

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so any change the caller makes must be followed
     * by a notify call on this adapter before RecyclerView sees it.
     */
    private List<OrderCardInfo> mDatas;
    private LayoutInflater mInflater;

    /**
     * Receives the button taps; while it is null, taps in order and experience rows do nothing.
     */
    private IOnListClickListener mListClick;

    public MyCardListAdapter(Context context, List<OrderCardInfo> datas) {
        mContext = context;
        mDatas = datas;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1 and 4 get their own layouts; any other type falls through to the order layout
        // below.
        if (TYPE_ORDER == viewType) {
            return new OrderViewHolder(mInflater.inflate(R.layout.item_my_order_card, parent, false));
        } else if (TYPE_EXPERIENCE == viewType) {
            return new ExperienceViewHolder(mInflater.inflate(R.layout.item_my_experience_card, parent, false));
        } else if (TYPE_EVENT == viewType) {
            return new EventViewHolder(mInflater.inflate(R.layout.item_my_event_card, parent, false));
        }

        return new OrderViewHolder(mInflater.inflate(R.layout.item_my_order_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the item type, so a row built by the
        // fallback in onCreateViewHolder is still bound as an order row.
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
            orderViewHolder.setData(position);
        } else if (holder instanceof ExperienceViewHolder) {
            ExperienceViewHolder experienceViewHolder = (ExperienceViewHolder) holder;
            experienceViewHolder.setData(position);
        } else if (holder instanceof EventViewHolder) {
            EventViewHolder eventViewHolder = (EventViewHolder) holder;
            eventViewHolder.setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Row for experience cards (type 0): name, original price, store list and datetime, plus use
     * and gift buttons.
     */
    private class ExperienceViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvUse;
        private TextView tvGift;

        private TextView tvName;
        private TextView tvPrice;
        private TextView tvDatetime;
        private TextView tvStore;


        private ExperienceViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvUse = (TextView) itemView.findViewById(R.id.tv_use);
            tvGift = (TextView) itemView.findViewById(R.id.tv_gift);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvDatetime = (TextView) itemView.findViewById(R.id.tv_datetime);
            tvStore = (TextView) itemView.findViewById(R.id.tv_store);
        }

        private void setData(int position) {
            OrderCardInfo info = mDatas.get(position);

            String name = info.getCardName();
            String price = info.getCardOriginPrice();
            String store = info.getCardStoreList();
            String datetime = info.getCardDatetime();

            // The section title shows at position 0 or when the previous item is not type 0.
            // Example: types 1,0,0,4 show this title at position 1 but hide it at position 2.
            int show = 1;
            if (0 != position) {
                OrderCardInfo lastInfo = mDatas.get(position - 1);
                if (lastInfo.getType() == TYPE_EXPERIENCE) {
                    show = 0;
                }
            }

            tvTitle.setVisibility((0 == show) ? View.GONE : View.VISIBLE);

            tvName.setText(name);
            tvPrice.setText(price);
            tvStore.setText(store);
            tvDatetime.setText(datetime);

            // The position is written into each button's tag on every bind, so a recycled holder
            // reports the row it shows now, not the row it was created for.
            tvGift.setTag(Integer.valueOf(position));
            tvGift.setOnClickListener(mClick);
            tvUse.setTag(Integer.valueOf(position));
            tvUse.setOnClickListener(mClick);

        }

        /**
         * One listener per holder serves both buttons; it tells them apart by view id and reads
         * the row back from the Integer tag.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter's listener is read at tap time, so a listener set after binding
                // still receives taps.
                if (null != mListClick) {
                    int position = (int) v.getTag();
                    int viewid = v.getId();
                    switch (viewid) {
                        // Action codes sent to onTagClick are 2 for the use button and 1 for the
                        // gift button; the gift code is the same one order rows send.
                        case R.id.tv_use:   //立即使用
                            mListClick.onTagClick(2, position);
                            break;
                        case R.id.tv_gift:  //转赠
                            mListClick.onTagClick(1, position);
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Row for order cards (type 1, and also any unknown type): trainer avatar, card name, sign-in
     * status, info, store and plan datetime, with cancel, evaluate and gift buttons.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvInfo;
        private TextView tvStore;
        private TextView tvDatetime;

        private TextView tvCancel;
        private TextView tvEvaluate;
        private TextView tvGift;

        private OrderViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
            tvStore = (TextView) itemView.findViewById(R.id.tv_store);
            tvDatetime = (TextView) itemView.findViewById(R.id.tv_datetime);

            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            tvEvaluate = (TextView) itemView.findViewById(R.id.tv_evaluate);
            tvGift = (TextView) itemView.findViewById(R.id.tv_gift);
        }

        private void setData(int position) {
            OrderCardInfo info = mDatas.get(position);

            String datetime = info.getPlanDatetime();
            String avatar = info.getPlanTrainerAvatar();

            boolean hadSign = info.orderHadSignIn();
            String status = info.getOrderSignInStatusName();
            String title = info.getOrderCardName();
            String desc = info.getOrderInfo();
            String address = info.getPlanStoreName();

            // The title is hidden when the previous item reports isOrderCard(); this checks that
            // method, not getType() as the other two holders do.
            boolean hadOrder = true;
            if (0 != position) {
                OrderCardInfo lastInfo = mDatas.get(position - 1);
                if (lastInfo.isOrderCard()) {
                    hadOrder = false;
                }
            }

            ImageLoaderFactory.getLoader().loadImage(mContext, ivAvatar, avatar);

            tvTitle.setVisibility(hadOrder ? View.VISIBLE : View.GONE);
            tvName.setText(title);
            // The status label's selected state follows the sign-in flag, and TextUtils.isEmpty
            // hides the label when the status name is null or empty.
            tvStatus.setSelected(hadSign);
            tvStatus.setText(status);
            tvStatus.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
            tvInfo.setText(desc);
            tvStore.setText(address);
            tvDatetime.setText(datetime);

            // The cancel label is set in code on every bind, which replaces any text given in the
            // layout.
            tvCancel.setText("退课");
            tvCancel.setTag(Integer.valueOf(position));
            tvCancel.setOnClickListener(mClick);
            // After sign-in the cancel button is hidden with INVISIBLE, which keeps its space so
            // the rest of the row does not shift.
            tvCancel.setVisibility(hadSign ? View.INVISIBLE : View.VISIBLE);

            tvGift.setTag(Integer.valueOf(position));
            tvGift.setOnClickListener(mClick);
            tvEvaluate.setTag(Integer.valueOf(position));
            tvEvaluate.setOnClickListener(mClick);
        }

        /**
         * Action codes sent to onTagClick are 0 for cancel, 1 for gift and 3 for evaluate, each
         * paired with the position from the tag.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListClick) {
                    int position = (int) v.getTag();
                    int viewId = v.getId();
                    switch (viewId) {
                        case R.id.tv_cancel:
                            mListClick.onTagClick(0, position);
                            break;
                        case R.id.tv_gift:
                            mListClick.onTagClick(1, position);
                            break;
                        case R.id.tv_evaluate:
                            mListClick.onTagClick(3, position);
                            break;

                        default:
                            break;
                    }
                }
            }
        };

    }

    /**
     * Row for event cards (type 4): name, price and datetime range only, with no buttons and no
     * click handling.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {


        private TextView tvTitle;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvDatetime;

        private EventViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvDatetime = (TextView) itemView.findViewById(R.id.tv_datetime);
        }

        private void setData(int position) {
            OrderCardInfo info = mDatas.get(position);

            String name = info.getEventName();
            String price = info.getEventPrice();
            String datetime = info.getEventDatetimeInterval();

            // Same run rule as experience rows, keyed on type 4: the title shows only at position
            // 0 or after a non-event item.
            int show = 1;
            if (0 != position) {
                OrderCardInfo lastInfo = mDatas.get(position - 1);
                if (lastInfo.getType() == TYPE_EVENT) {
                    show = 0;
                }
            }

            tvTitle.setVisibility((0 == show) ? View.GONE : View.VISIBLE);

            tvName.setText(name);
            tvPrice.setText(price);
            tvDatetime.setText(datetime);
        }
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

}
