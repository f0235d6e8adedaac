/*
 * Shows a user's cards and orders in a RecyclerView by flattening a list of OrderCardInfoGroup
 * entries into rows. Each entry gives one header row, plus one row per child while the entry is
 * both a group and expanded. getItemCount, getItemViewType, getItemByPosition and getGroup each
 * repeat that walk over mDatas, so a row index means the same thing in all of them and changes
 * whenever the list or an expanded flag changes. The view type picks one of five holder classes,
 * and each holder's setData fetches its card by row index, fills the views, hides the section
 * title after a row of the same kind, and wires clicks. Tag buttons report a numeric code and the
 * row index to IOnListClickListener, while QR, card and face taps go to the Listener interface.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.model.OrderCardInfoGroup;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.TicketDetailInfo;
import com.elbevan.app.model.UserFace;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.QrCodeHelper;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder dispatches on the holder's runtime
 * class instead of on a generic holder type.
 */
public class MyCardListExpandAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value, such as 3 or 5, falls through to the default order layout.
     */
    private static final int TYPE_EXPERIENCE = 0;
    private static final int TYPE_ORDER = 1;
    /**
     * Chosen for every card whose order has payment type "6", whatever the card's own type; a card
     * whose getType() is itself 2 lands on this value too.
     */
    private static final int TYPE_ORDER_OLD = 2; // VIP
    private static final int TYPE_EVENT = 4; // 赛事
    private static final int TYPE_VIP = 6; // VIP合作活动
    private static final int TYPE_TICKET = 7; // 门票卡

    /**
     * When true, the Order, Event, Vip and Ticket holders hide their section title on every row;
     * the Experience holder does not read this flag.
     */
    private boolean mIsAlwaysHiddleTitle = false;

    /**
     * Used for image loading and for reading drawables in the Vip holder.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so the caller's later edits reach the adapter and the caller
     * must notify it after changing the list.
     */
    private List<OrderCardInfoGroup> mDatas;
    /**
     * Null until setListClick is called; the tag-click handlers return early while it is null.
     */
    private IOnListClickListener mListClick;
    /**
     * May be null; every call to it in the holders checks for null first.
     */
    private Listener mListener;
    public interface Listener {

        /**
         * Gets the raw QR text of the tapped order, event or ticket row.
         */
        void showQrCode(String qrCodeStr);

        /**
         * In most holders group comes from getGroup, which is null for a child row; the Experience
         * holder passes findGroupItemByPosition instead, which is never null for an in-range row.
         */
        void showRules(OrderCardInfo info, OrderCardInfoGroup group);

        /**
         * Ticket rows call this when the face photo has status "failed", or when the avatar is
         * tapped on a ticket whose remaining uses still equal its total.
         */
        void changeUserFace(OrderCardInfo info);

    }

    public void setmListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Only the Ticket holder reads this, calling getAvatar on it, so it must be set before any
     * ticket row binds.
     */
    UserInfo userInfo;
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Leaves mIsAlwaysHiddleTitle false, so section titles follow the previous-row rules.
     */
    public MyCardListExpandAdapter(Context context, List<OrderCardInfoGroup> datas) {
        mContext = context;
        mDatas   = datas;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Same as the two-argument constructor, but can force titles hidden in every holder that reads
     * the flag.
     */
    public MyCardListExpandAdapter(
            Context context,
            List<OrderCardInfoGroup> datas,
            boolean isAlwaysHiddleTitle) {
        mContext = context;
        mDatas = datas;
        this.mIsAlwaysHiddleTitle = isAlwaysHiddleTitle;
        mInflater = LayoutInflater.from(context);

    }


    /**
     * Repeats the row walk of getItemByPosition to find the card at this row, then maps payment
     * type "6" to TYPE_ORDER_OLD and otherwise uses the card's own type as the view type, so cards
     * with the same getType() share one layout unless their payment type differs.
     */
    @Override
    public int getItemViewType(int position) {
        int seq = 0;
        OrderCardInfo orderCardInfo = null;

        // seq is the flattened row index of the current entry; the header row is checked first,
        // then each child of an expanded group advances seq by one.
        for (int i = 0; i < mDatas.size(); i++) {
            OrderCardInfoGroup item = mDatas.get(i);
            if (seq == position) {
                orderCardInfo = item.getOrderCardInfo();
                break;
            }

            if (item.isGroup() && item.isExpend()) {
                for (OrderCardInfo child : item.getChildren()) {
                    seq++;
                    if (seq == position) {
                        orderCardInfo = child;
                        // This break leaves only the inner loop; seq keeps growing past position
                        // afterwards, so no later entry can match and the found child is kept.
                        break;
                    }
                }
            }
            seq++;
        }
        // The try covers the order and payment-type lookup; if it throws, the card's plain type is
        // used instead.
        try {
            if (orderCardInfo.getOrder()!=null &&
                    "6".equalsIgnoreCase(orderCardInfo.getOrder().getPaymentType())) {
                return TYPE_ORDER_OLD;
            } else {
                return orderCardInfo.getType();
            }
        } catch (Exception e) {
            return orderCardInfo.getType();
        }
    }

    /**
     * Returns the card shown at a flattened row, or null past the end. With entry A expanded with
     * two children followed by entry B, rows are 0 = A, 1 = A's first child, 2 = A's second child,
     * 3 = B; for position 3 the loop reaches seq 2 inside A's children, steps to 3, and returns
     * B's own card.
     */
    public OrderCardInfo getItemByPosition(int position) {
        OrderCardInfo orderCardInfo = null;
        int seq = 0;

        for (int i = 0; i < mDatas.size(); i++) {
            OrderCardInfoGroup item = mDatas.get(i);
            if (seq == position) {
                orderCardInfo = item.getOrderCardInfo();
                break;
            }

            if (item.isGroup() && item.isExpend()) {
                for (OrderCardInfo child : item.getChildren()) {
                    seq++;
                    if (seq == position) {
                        orderCardInfo = child;
                        break;
                    }
                }
            }

            seq++;
        }

        return orderCardInfo;
    }

    /**
     * Returns the entry only when position is that entry's header row. A child row is skipped over
     * by adding all the children at once, so with the same A and B layout position 1 gives null
     * and position 3 gives B.
     */
    public OrderCardInfoGroup getGroup(int position) {
        int seq = 0;
        OrderCardInfoGroup cardInfoGroup = null;
        for (int i=0; i<mDatas.size(); i++) {
            cardInfoGroup = mDatas.get(i);
            if (seq == position) {
                return cardInfoGroup;
            }

            if (cardInfoGroup.isGroup() && cardInfoGroup.isExpend()) {
                // Jumps over all visible children in one step, so seq equals the next entry's
                // header row after the seq++ below.
                seq = seq + cardInfoGroup.getChildren().size();
            }
            seq++;
        }
        return null;
    }

    /**
     * Layout and holder class are picked from the code returned by getItemViewType; unknown codes
     * get the default order layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (TYPE_ORDER == viewType) {
            final View orderView = mInflater.inflate(R.layout.item_order_card_new,parent,false);
            return new OrderViewHolder(orderView);

        } else if (viewType == TYPE_EXPERIENCE) {
            final View experienceView = mInflater.inflate(R.layout.item_my_experience_card, parent,false);
            return new ExperienceViewHolder(experienceView);

        } else if (TYPE_EVENT == viewType) {
            final View eventView = mInflater.inflate(R.layout.item_my_event_card, parent,false);
            return new EventViewHolder(eventView);
        } else if (TYPE_VIP == viewType) {
            final View vipView = mInflater.inflate(R.layout.item_my_vip_card, parent,false);
            return new VipActivityViewHolder(vipView);
        } else if (TYPE_TICKET == viewType) {
            final View ticketView = mInflater.inflate(R.layout.item_my_ticket_card, parent,false);
            return new TicketViewHolder(ticketView);
        } else if (TYPE_ORDER_OLD == viewType) {
            // TYPE_ORDER_OLD uses a different layout but the same OrderViewHolder class, so both
            // layouts are searched for the same view ids.
            final View orderView = mInflater.inflate(R.layout.item_my_order_card, parent,false);
            return new OrderViewHolder(orderView);
        } else {
            final View orderView = mInflater.inflate(R.layout.item_order_card_new,parent,false);
            return new OrderViewHolder(orderView);
        }

    }

    /**
     * Only the row index is passed on; each holder fetches its own card with getItemByPosition.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).setData(position);
        } else if (holder instanceof ExperienceViewHolder) {
            ((ExperienceViewHolder) holder).setData(position);
        } else if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).setData(position);
        } else if (holder instanceof VipActivityViewHolder) {
            ((VipActivityViewHolder) holder).setData(position);
        } else if (holder instanceof TicketViewHolder) {
            ((TicketViewHolder) holder).setData(position);
        }
    }

    /**
     * Counts one row per entry plus the children of every entry that is a group and expanded; for
     * A expanded with two children and B collapsed the result is 4.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        // With a null list the count is 0, so RecyclerView asks for no rows and the other walks
        // over mDatas are not reached.
        if (mDatas != null) {
            OrderCardInfoGroup cardInfo;
            Iterator<OrderCardInfoGroup> itor = mDatas.iterator();
            while (itor.hasNext()) {
                size++;
                cardInfo = itor.next();
                if (cardInfo.isGroup() && cardInfo.isExpend()) {
                    size = size + cardInfo.getChildren().size();
                }
            }
        }
        return size;
    }

    public void setListClick(IOnListClickListener listener) {
        mListClick = listener;
    }

    /**
     * Holder for order rows, used for both the TYPE_ORDER layout and the TYPE_ORDER_OLD layout,
     * and for any unknown type.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder{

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
        private CardView cardView;
        private CircleImageView ivUserAvatar;
        private ImageView ivQrcode;
        private CircleImageView ivTrainerUserAvatar; // 练习人头像
        /**
         * A ConstraintLayout Group, so one visibility call shows or hides all the views that
         * belong to training orders.
         */
        private Group gpTrainingOrder;

        private OrderViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvInfo = itemView.findViewById(R.id.tv_info);
            tvStore = itemView.findViewById(R.id.tv_store);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvCancel = itemView.findViewById(R.id.tv_cancel);
            tvEvaluate = itemView.findViewById(R.id.tv_evaluate);
            tvGift = itemView.findViewById(R.id.tv_gift);
            cardView = itemView.findViewById(R.id.cardView);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            ivQrcode = itemView.findViewById(R.id.iv_qrcode);
            ivTrainerUserAvatar = itemView.findViewById(R.id.iv_trainer_user_avatar);
            gpTrainingOrder = itemView.findViewById(R.id.gp_training_order);
        }

        /**
         * Shared by the cancel, evaluate and gift buttons; it reports code 0 for cancel, 3 for
         * evaluate and 1 for gift, together with the row index stored in the view's tag.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListClick == null) return;

                // The tag holds the flattened row index set in setData, so the receiver maps it
                // back with getItemByPosition.
                int position = (int) view.getTag();
                int id = view.getId();
                if (id == R.id.tv_cancel) {
                    mListClick.onTagClick(0, position);
                } else if (id == R.id.tv_evaluate) {
                    mListClick.onTagClick(3, position);
                } else if (id == R.id.tv_gift) {
                    mListClick.onTagClick(1, position);
                }
            }
        };

        /**
         * Fills an order row. Later steps override earlier ones, so the order of the visibility
         * and selection calls matters.
         */
        private void setData(int position) {
            OrderCardInfo orderCardInfo = getItemByPosition(position);
            int type = orderCardInfo.getType();
            String planDatetime = orderCardInfo.getPlanDatetime(); // 计划时间
            String planTrainerAvatar = orderCardInfo.getPlanTrainerAvatar();
            boolean orderHadSignIn = orderCardInfo.orderHadSignIn(); // 是否 已签到
            String orderSignInStatusName = orderCardInfo.getOrderSignInStatusName(); // 签到状态名称
            // Reads the payment type from the card's order, as getItemViewType does.
            String paymentType = orderCardInfo.getOrder().getPaymentType();
            String orderCardName = orderCardInfo.getOrderCardName();
            String orderInfo = orderCardInfo.getOrderInfo();
            String planStoreName = orderCardInfo.getPlanStoreName();

            int hiddlenTitle;
            // The title shows on the first row and after any row that is not an order card, so a
            // run of order rows gets one heading.
            if (position == 0) {
                hiddlenTitle = View.VISIBLE;
            } else if (getItemByPosition(position-1).isOrderCard()) {
                hiddlenTitle = View.GONE;
            } else {
                hiddlenTitle = View.VISIBLE;
            }
            // Applied after the previous-row rule so the flag always wins.
            if (mIsAlwaysHiddleTitle) {
                hiddlenTitle = View.GONE;
            }
            ImageLoaderFactory.getLoader().loadImage(mContext, ivAvatar, planTrainerAvatar);
            tvTitle.setVisibility(hiddlenTitle);
            tvName.setText(orderCardName);
            // Sets the selected state from the card's own sign-in flag before the training check
            // below may force it on.
            tvStatus.setSelected(orderHadSignIn);
            tvStatus.setText(orderSignInStatusName);
            // 如果签到状态为空, 则不显示
            tvStatus.setVisibility(TextUtils.isEmpty(orderSignInStatusName) ? View.GONE : View.VISIBLE);
            // A training or college order with at least one sign-in counts as signed in; updating
            // orderHadSignIn here also hides the cancel and gift buttons further down.
            if (orderCardInfo.isTrainingOrCollege() && orderCardInfo.getSignInNum() > 0) {
                orderHadSignIn = true;
                tvStatus.setSelected(true);
            }
            tvStore.setText(planStoreName);
            tvDatetime.setText(planDatetime);
            tvCancel.setText("退课");

            // Each button carries its row index in its tag so the shared mClick can report which
            // row was tapped.
            tvCancel.setTag(position);
            tvCancel.setOnClickListener(mClick);
            // INVISIBLE, not GONE, so the button keeps its space in the layout after sign-in.
            tvCancel.setVisibility(orderHadSignIn ? View.INVISIBLE : View.VISIBLE);

            tvGift.setTag(position);
            tvGift.setOnClickListener(mClick);
            tvEvaluate.setTag(position);
            tvEvaluate.setOnClickListener(mClick);

            if (paymentType.equals("6")) {
                tvGift.setVisibility(View.GONE);
            } else {
                tvGift.setVisibility(View.VISIBLE);
            }

            // 若为VIP订单, 需展示用户头像, 并在状态里面增加VIP卡支付文案
            if ("6".equals(paymentType)) {
                ivUserAvatar.setVisibility(View.VISIBLE);
                // VIP-paid orders append the payment note to the info line and show the VIP
                // activity avatar.
                tvInfo.setText(orderInfo+" · VIP卡支付");
                String vipActivityAvatarUrl = orderCardInfo.getVipActivityAvatarUrl();
                ImageLoaderFactory.getLoader().loadImage(mContext, ivUserAvatar, vipActivityAvatarUrl,
                        R.drawable.img_placeholder, R.drawable.img_placeholder);
            } else {
                ivUserAvatar.setVisibility(View.GONE);
                tvInfo.setText(orderInfo);
            }

            // 若订单为陪练订单
            if (type == 2) { // 陪练订单, 不显示 礼品卡
                tvGift.setVisibility(View.GONE);
                gpTrainingOrder.setVisibility(View.VISIBLE);
                String coachAvatar = orderCardInfo.getAvatar();
                // The coach avatar is requested only when the URL is not empty.
                if (!TextUtils.isEmpty(coachAvatar)) {
                    ImageLoaderFactory.getLoader().loadImage(mContext, ivTrainerUserAvatar, orderCardInfo.getAvatar(),
                            R.drawable.img_placeholder, R.drawable.img_placeholder);
                }
            } else { // 非陪练订单, 非VIP支付时显示 礼品卡
                // For orders that are not type 2, the gift button hides only for payment type "6";
                // this and the type 2 branch set the gift visibility that the sign-in check below
                // may override.
                tvGift.setVisibility("6".equals(paymentType) ? View.GONE : View.VISIBLE);
                gpTrainingOrder.setVisibility(View.GONE);
            }
            
            // Runs last, so a signed-in order never shows the gift button, whatever the payment or
            // order type.
            if (orderHadSignIn) {
                tvGift.setVisibility(View.GONE);
            }

            String qrCodeStr = orderCardInfo.getQrCode();
            // The QR view hides when there is no code; otherwise a bitmap is built from the code
            // text with a size of 20 by 20.
            if (TextUtils.isEmpty(qrCodeStr)) {
                ivQrcode.setVisibility(View.GONE);
            } else {
                ivQrcode.setVisibility(View.VISIBLE);
                QrCodeHelper mCodeHelper = new QrCodeHelper.Builder().text(qrCodeStr).size(20, 20).bulid();
                ivQrcode.setImageBitmap(mCodeHelper.createQrCodeBitmap());
            }
            // The listener is set whether or not a code exists; while the view is GONE it receives
            // no taps.
            ivQrcode.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.showQrCode(qrCodeStr);
                }
            });
            // 卡片点击
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getGroup is non-null only on a header row, so a child row reports a null
                        // group.
                        mListener.showRules(orderCardInfo, getGroup(position));
                    }
                }
            });

        }
    }

    // 体验卡
    private class ExperienceViewHolder extends RecyclerView.ViewHolder{

        private TextView tvTitle;
        private TextView tvUse;
        private TextView tvGift;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvDatetime;
        private TextView tvStore;
        private TextView tvCardNumber;
        private CardView cardView;

        private ExperienceViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvUse = itemView.findViewById(R.id.tv_use);
            tvGift = itemView.findViewById(R.id.tv_gift);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvStore = itemView.findViewById(R.id.tv_store);
            tvCardNumber = itemView.findViewById(R.id.tv_card_number);
            cardView = itemView.findViewById(R.id.cardView);
        }

        /**
         * Reports code 1 for the gift button and code 2 for the use button, each with the row
         * index from the tag.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListClick == null) return;

                int position = (int) view.getTag();
                int id = view.getId();
                if (id == R.id.tv_gift) {
                    mListClick.onTagClick(1, position);
                } else if (id == R.id.tv_use) {
                    mListClick.onTagClick(2, position);
                }
            }
        };

        /**
         * Fills an experience card row and, for a group header, the expand or collapse label.
         */
        private void setData(int position) {
            OrderCardInfo orderCardInfo = getItemByPosition(position);
            String cardName = orderCardInfo.getCardName();
            String cardDatetime = orderCardInfo.getCardDatetime();
            String cardOriginPrice = orderCardInfo.getCardOriginPrice();
            String cardStoreList = orderCardInfo.getCardStoreList();

            int hiddleTitle;
            // The title shows on the first row or when the previous row's type differs, so
            // consecutive experience rows share one heading.
            if (position == 0 || getItemByPosition(position-1).getType() != TYPE_EXPERIENCE) {
                hiddleTitle = View.VISIBLE;
            } else {
                hiddleTitle = View.GONE;
            }
            tvTitle.setVisibility(hiddleTitle);
            tvName.setText(cardName);
            tvPrice.setText(cardOriginPrice);
            tvStore.setText(cardStoreList);
            tvDatetime.setText(cardDatetime);

            // getGroup returns an entry only on its header row, so child rows and plain cards fall
            // to the else branch and hide the count label.
            OrderCardInfoGroup orderCardInfoGroup = getGroup(position);
            if (orderCardInfoGroup != null
                    && orderCardInfoGroup.isGroup()) {
                tvCardNumber.setVisibility(View.VISIBLE);
                // 展开数量 &  收起 & 点击
                if (orderCardInfoGroup.isExpend()) {
                    tvCardNumber.setText("收起");
                } else {
                    // The count includes the header card, so a group with two children reads
                    // 卡数(3).
                    tvCardNumber.setText("卡数("+(orderCardInfoGroup.getChildren().size()+1)+")");
                }
                tvCardNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 设置是否Expend
                        orderCardInfoGroup.setExpend(!orderCardInfoGroup.isExpend());
                        // Toggling changes how many rows this group covers and shifts every later
                        // index, so the whole list is rebound instead of a single row.
                        notifyDataSetChanged();

                    }
                });
            } else {
                tvCardNumber.setVisibility(View.GONE);
            }

            tvGift.setTag(position);
            tvGift.setOnClickListener(mClick);
            tvUse.setTag(position);
            tvUse.setOnClickListener(mClick);
            // Unlike the buttons, the card tag is not read by the card's own listener, which
            // captures position directly.
            cardView.setTag(position);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示卡类型和规则信息
                    if (mListener != null) {
                        // findGroupItemByPosition returns the entry itself on a header row, or a
                        // fresh wrapper around the tapped child on a child row.
                        mListener.showRules(orderCardInfo, findGroupItemByPosition(position));
                    }
                }
            });
        }

        // 根据Group的对象寻找Group在ListView中的位置
        public int findPositionByGroup(OrderCardInfoGroup group) {
            // Returns -1 for null; otherwise walks mDatas with equals and returns the running row
            // index at the match, or the final count when nothing matches.
            if (group == null) return -1;
            int seq = 0;

            if (mDatas!=null) {
                Iterator<OrderCardInfoGroup> iterator = mDatas.iterator();
                OrderCardInfoGroup orderCardInfoGroup;
                while (iterator.hasNext()) {
                    orderCardInfoGroup = iterator.next();
                    if (group.equals(orderCardInfoGroup)) {
                        return seq;
                    }
                    if (group.isGroup() && group.isExpend()) {
                        seq = seq + group.getChildren().size();
                    }
                    seq++;
                }
            }
            return seq;
        }

        // 根据传入的position找到ListView中对应的Group
        public OrderCardInfoGroup findGroupByPosition(int position) {
            // Returns the owning entry for both a header row and any of its child rows; past the
            // end it returns the last entry visited, or null when mDatas is empty.
            int seq = 0;
            OrderCardInfoGroup cardInfoGroup = null;
            for (int i=0; i<mDatas.size(); i++) {
                cardInfoGroup = mDatas.get(i);
                if (seq == position) {
                    return cardInfoGroup;
                }

                if (cardInfoGroup.isGroup() && cardInfoGroup.isExpend()) {

                    Iterator<OrderCardInfo> iterator = cardInfoGroup.getChildren().iterator();
                    while (iterator.hasNext()) {
                        OrderCardInfo item = iterator.next();
                        seq++;
                        if (seq == position) {
                            return cardInfoGroup;
                        }
                    }
                }
                seq++;
            }
            return cardInfoGroup;
        }

        public OrderCardInfoGroup findGroupItemByPosition(int position) {
            // Like findGroupByPosition, but a child row yields a new entry wrapping only that
            // child, so listeners get the tapped card instead of its parent.
            int seq = 0;
            OrderCardInfoGroup cardInfoGroup = null;
            for (int i=0; i<mDatas.size(); i++) {
                cardInfoGroup = mDatas.get(i);
                if (seq == position) {
                    return cardInfoGroup;
                }

                if (cardInfoGroup.isGroup() && cardInfoGroup.isExpend()) {

                    Iterator<OrderCardInfo> iterator = cardInfoGroup.getChildren().iterator();
                    while (iterator.hasNext()) {
                        OrderCardInfo item = iterator.next();
                        seq++;
                        if (seq == position) {
                            // The wrapper is marked non-group and collapsed so receivers treat it
                            // as a single card.
                            OrderCardInfoGroup group = new OrderCardInfoGroup();
                            group.setExpend(false);
                            group.setGroup(false);
                            group.setOrderCardInfo(item);
                            return group;
                        }
                    }
                }
                seq++;
            }
            // Past the end this is the last entry visited, or null when mDatas is empty.
            return cardInfoGroup;
        }

    }

    /**
     * Holder for event rows, showing name, price, time range and an optional QR code.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvDatetime;
        private ImageView ivQrcode;
        private CardView cardView;

        private EventViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            cardView = itemView.findViewById(R.id.cardView);
            ivQrcode = itemView.findViewById(R.id.iv_qrcode);
        }

        /**
         * Fills an event row, using the same previous-row title rule as the other holders, with
         * TYPE_EVENT as the kind compared.
         */
        private void setData(int position) {
            OrderCardInfo orderCardInfo = getItemByPosition(position);
            String eventName = orderCardInfo.getEventName();
            String eventPrice = orderCardInfo.getEventPrice();
            String eventDatetime = orderCardInfo.getEventDatetimeInterval();

            int hiddleTitle;
            // The first row always shows the title; later rows hide it when the row above is also
            // an event.
            if (position == 0) {
                hiddleTitle = View.VISIBLE;
            } else if (getItemByPosition(position - 1).getType() == TYPE_EVENT) {
                hiddleTitle = View.GONE;
            } else {
                hiddleTitle = View.VISIBLE;
            }
            // Checked last, so the flag hides the title even on the first row.
            if (mIsAlwaysHiddleTitle) {
                hiddleTitle = View.GONE;
            }
            tvTitle.setVisibility(hiddleTitle);
            tvName.setText(eventName);
            tvPrice.setText(eventPrice);
            tvDatetime.setText(eventDatetime);

            // Same QR handling as order rows: hidden when empty, otherwise a 20 by 20 bitmap from
            // the code text.
            String qrCodeStr = orderCardInfo.getQrCode();
            if (TextUtils.isEmpty(qrCodeStr)) {
                ivQrcode.setVisibility(View.GONE);
            } else {
                ivQrcode.setVisibility(View.VISIBLE);
                QrCodeHelper mCodeHelper = new QrCodeHelper.Builder().text(qrCodeStr).size(20, 20).bulid();
                ivQrcode.setImageBitmap(mCodeHelper.createQrCodeBitmap());
            }
            ivQrcode.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.showQrCode(qrCodeStr);
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.showRules(orderCardInfo, getGroup(position));
                    }
                }
            });
        }
    }

    /**
     * Holder for VIP activity cards, whose styling switches on whether the card was used today and
     * whose use button also depends on the activity date window.
     */
    private class VipActivityViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvName;
        private TextView tvCardTips;
        private TextView tvPrice;
        private TextView tvStore;
        private TextView tvDatetime;
        private CircleImageView ivAvatar;
        private TextView tvUse;
        private TextView tvTips;
        private ConstraintLayout layoutCard;
        private CardView cardView;

        private VipActivityViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCardTips = itemView.findViewById(R.id.tv_card_tips);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvStore = itemView.findViewById(R.id.tv_store);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvUse = itemView.findViewById(R.id.tv_use);
            tvTips = itemView.findViewById(R.id.tv_tips);
            cardView = itemView.findViewById(R.id.cardView);
            layoutCard = itemView.findViewById(R.id.layout_car);
        }

        /**
         * Only the use button is routed here, reported as code 2 with the row index from its tag.
         */
        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListClick == null) return;

                int position = (int) view.getTag();
                if (view.getId() == R.id.tv_use) {
                    mListClick.onTagClick(2, position);
                }
            }
        };

        /**
         * Fills a VIP card. The used-today styling is applied first and the date-window check
         * after it, so an out-of-window card hides the use button even when unused today.
         */
        private void setData(int position) {
            OrderCardInfo orderCardInfo = getItemByPosition(position);
            String vipActivityName = orderCardInfo.getVipActivityName();
            String vipActivityPrice = orderCardInfo.getVipActivityPrice();
            String vipActivityStore = orderCardInfo.getVipActivityStore();
            String vipActivityDatetime = orderCardInfo.getVipActivityDatetime();
            String vipActivityAvatarUrl = orderCardInfo.getVipActivityAvatarUrl();

            int hiddleTitle;
            // The title shows on the first row or after a row of a different type; the flag check
            // below then overrides it.
            if (position == 0 || getItemByPosition(position-1).getType() != TYPE_VIP) {
                hiddleTitle = View.VISIBLE;
            } else {
                hiddleTitle = View.GONE;
            }
            if (mIsAlwaysHiddleTitle) {
                hiddleTitle = View.GONE;
            }

            boolean useToday = orderCardInfo.getVipActivityUseToday();

            ImageLoaderFactory.getLoader().loadImage(mContext, ivAvatar, vipActivityAvatarUrl);
            tvTitle.setVisibility(hiddleTitle);
            tvName.setText(vipActivityName);
            tvPrice.setText(vipActivityPrice);
            tvStore.setText(vipActivityStore);
            tvDatetime.setText(vipActivityDatetime);

            tvUse.setTag(position);
            tvUse.setOnClickListener(mClick);
            // Default tip text; the date-window check below may replace it.
            tvTips.setText("今日已使用");

            // A used card gets drawable backgrounds and dimmer text colors, and the use button
            // becomes INVISIBLE so the tip can take its place without shifting the layout.
            if (useToday) {
                layoutCard.setBackground(mContext.getDrawable(R.drawable.card_used));
                tvCardTips.setBackground(mContext.getDrawable(R.drawable.shape_bg_gradient_burly_wood));
                tvCardTips.setTextColor(Color.parseColor("#FFFFFF"));
                tvPrice.setTextColor(Color.parseColor("#D5912B"));
                tvStore.setTextColor(Color.parseColor("#808080"));
                tvDatetime.setTextColor(Color.parseColor("#808080"));
                tvUse.setVisibility(View.INVISIBLE);
                tvTips.setVisibility(View.VISIBLE);
                // The eight-digit color string includes an alpha channel, so the avatar border is
                // partly transparent.
                ivAvatar.setBorderColor(Color.parseColor("#70808080"));
            } else {
                // An unused card gets solid colors again and shows the use button, replacing
                // whatever a recycled holder last showed.
                layoutCard.setBackgroundColor(Color.parseColor("#2B2B2B"));
                tvCardTips.setBackgroundColor(Color.parseColor("#D5912B"));
                tvCardTips.setTextColor(Color.parseColor("#2B2B2B"));
                tvPrice.setTextColor(Color.parseColor("#F2C77B"));
                tvStore.setTextColor(Color.parseColor("#CCCCCC"));
                tvDatetime.setTextColor(Color.parseColor("#CCCCCC"));
                tvUse.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.GONE);
            }

            // 判断当前活动时间
            String startTime = orderCardInfo.getActivityCard().getStartTime();
            // Start and end come from the card's activity record and are compared as plain
            // strings.
            String endTime = orderCardInfo.getActivityCard().getEndTime();
            // String.compareTo compares character by character, so the window test is
            // chronological only when all three strings share one zero-padded, largest-unit-first
            // format.
            String currentTime = DateTimeUtils.getEnDate();

            // Outside the window the use button hides and the tip text changes, overriding the
            // used-today result above.
            if (currentTime.compareTo(startTime) < 0 ||
                    currentTime.compareTo(endTime) > 0) {
                tvUse.setVisibility(View.INVISIBLE);
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText("当前不可用");
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.showRules(orderCardInfo, getGroup(position));
                    }
                }
            });




        }
    }

    /**
     * Holder for admission ticket rows, showing remaining uses, price, store, time, a QR code and
     * the holder's face photo.
     */
    private class TicketViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvagtar;
        private TextView tvTimes;
        private TextView tvTitle;
        private CardView cardView;
        private TextView tvName;
        private ImageView ivQrcode;
        private TextView tvPrice;
        private TextView tvStore;
        private TextView tvDatetime;
        private CircleImageView ivInvalidate; //选手照片无效

        private TicketViewHolder(View itemView) {
            super(itemView);
            ivAvagtar = itemView.findViewById(R.id.iv_avatar);
            tvTimes = itemView.findViewById(R.id.tv_times);
            tvTitle = itemView.findViewById(R.id.tv_title);
            cardView = itemView.findViewById(R.id.cardView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivQrcode = itemView.findViewById(R.id.iv_qrcode);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvStore = itemView.findViewById(R.id.tv_store);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            ivInvalidate = itemView.findViewById(R.id.iv_invalidate);
        }

        /**
         * Fills a ticket row from the card's admission ticket, the shop info, the ticket's use
         * counts and the user's face record.
         */
        private void setData(int position) {
            OrderCardInfo orderCardInfo = getItemByPosition(position);
            TicketDetailInfo ticketDetailInfo = orderCardInfo.getAdmissionTicket();
            // With no admission ticket nothing is bound and no listeners are set, so the row keeps
            // what its last bind showed.
            if (ticketDetailInfo == null) {
                return;
            }
            StoreInfo storeInfo = ticketDetailInfo.getShopInfo();

            String name = ticketDetailInfo.getName();
            // Both the store line and the time line get the same availability suffix appended.
            String shop = storeInfo.getName() + " 可用";
            String available_time = ticketDetailInfo.getAvailableTime() + " 可用";
            // The float is turned into text with String.valueOf before formatting, so a price of
            // 88 arrives as "88.0".
            float price = ticketDetailInfo.getPrice();
            String qrcode = orderCardInfo.getQrCode();

            int hiddleTitle;
            if (position == 0 || getItemByPosition(position-1).getType() != TYPE_TICKET) {
                hiddleTitle = View.VISIBLE;
            } else {
                hiddleTitle = View.GONE;
            }
            if (mIsAlwaysHiddleTitle) {
                hiddleTitle = View.GONE;
            }
            tvTitle.setVisibility(hiddleTitle == View.VISIBLE ? View.VISIBLE : View.GONE);

            tvName.setText(name);
            tvStore.setText(shop);
            tvDatetime.setText(available_time);
            tvPrice.setText(Html.fromHtml("&yen") + NumberFormatUtil.zeroFormat(String.valueOf(price), 0));
            // getTimes is the remaining use count; it fills the %d slot of the format.
            tvTimes.setText(String.format("剩余%d次", ticketDetailInfo.getTicketUse().getTimes()));

            // The account avatar is the default; a face record, when present, replaces it below.
            String avatarUrl = userInfo.getAvatar();
            UserFace userFace = orderCardInfo.getUserFace();
            if (userFace != null) {
                avatarUrl = userFace.getFace();
                // A face marked "failed" shows the invalid badge, and tapping the badge asks the
                // listener to change the face.
                if ("failed".equals(userFace.getStatus())) {
                    ivInvalidate.setVisibility(View.VISIBLE);
                    ivInvalidate.setOnClickListener(v -> {
                        if (mListener != null) {
                            mListener.changeUserFace(orderCardInfo);
                        }
                    });
                } else {
                    ivInvalidate.setVisibility(View.GONE);
                    // 仅在门票未使用过时允许修改面部
                    if (ticketDetailInfo.getTicketUse().getTotalTimes()
                            == ticketDetailInfo.getTicketUse().getTimes()) {
                        // setOnClickListener also marks the view clickable; the explicit call
                        // keeps the intent plain.
                        ivAvagtar.setClickable(true);
                        ivAvagtar.setOnClickListener(v -> {
                            if (mListener != null) {
                                mListener.changeUserFace(orderCardInfo);
                            }
                        });
                    } else {
                        // setClickable(false) keeps touches from reaching a listener left on the
                        // avatar by an earlier bind.
                        ivAvagtar.setClickable(false);
                    }
                }
            } else {
                ivInvalidate.setVisibility(View.GONE);
                ivAvagtar.setClickable(false);
            }
            // Loaded with center crop and the placeholder used both while loading and on error.
            ImageLoaderFactory.getLoader().loadImageCenterCrop(
                    mContext,
                    ivAvagtar,
                    avatarUrl,
                    R.drawable.img_placeholder,
                    R.drawable.img_placeholder);

            if (TextUtils.isEmpty(qrcode)) {
                ivQrcode.setVisibility(View.GONE);
            } else {
                ivQrcode.setVisibility(View.VISIBLE);
                QrCodeHelper mCodeHelper = new QrCodeHelper.Builder().text(qrcode).size(20, 20).bulid();
                ivQrcode.setImageBitmap(mCodeHelper.createQrCodeBitmap());
            }
            // Reads the QR text from the card again at tap time instead of using the local copy.
            ivQrcode.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.showQrCode(orderCardInfo.getQrCode());
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.showRules(orderCardInfo, getGroup(position));
                    }
                }
            });
        }
    }

    /**
     * Set only through bindCardView.
     */
    RecyclerView rvCardList;

    public void bindCardView(RecyclerView rvCardList) {
        this.rvCardList = rvCardList;
    }


}
