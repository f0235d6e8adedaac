/*
 * Shows the signed-in user's cards in a list and lets the user view a QR code, open rules, change
 * an admission-ticket face, gift a card or cancel a course. initData builds the adapter and its
 * callbacks and registers for EventBus; initView attaches that adapter and calls getCardList.
 * getCardList fetches the cards, stores the raw list on APP, merges it through
 * DateAdapter.mergMyCard into mCardList and refreshes the view. Gift and cancel requests reload
 * the list on success, and a RefreshMyCardListEvent reloads it without a dialog. Changing a face
 * takes two steps: the adapter callback remembers the card in changeFaceOrderInfo and may open
 * UserFaceListActivity, and a later SelectUserFaceEvent submits the chosen face for that card.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.APP;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.RefreshMyCardListEvent;
import com.elbevan.app.event.SelectUserFaceEvent;
import com.elbevan.app.model.AdmissionTicketUserInfo;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.model.OrderCardInfoGroup;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserFace;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.DateAdapter;
import com.elbevan.app.ui.adapter.IOnListClickListener;
import com.elbevan.app.ui.adapter.MyCardListExpandAdapter;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.venue.CourseListActivity;
import com.elbevan.app.ui.venue.RulesWebViewActivity;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.GiftDialog;
import com.elbevan.app.widget.dialog.QrcodeDialog;
import com.elbevan.app.widget.dialog.TipsAlertDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCardListActivity extends BaseActivity {

    private RecyclerView rvCardList;
    private LinearLayout llEmpty;

    private MyCardListExpandAdapter mCardAdapter;
    /**
     * Backing list shared with mCardAdapter by reference; it is cleared and refilled in place so
     * the adapter sees each reload without being rebuilt.
     */
    private List<OrderCardInfoGroup> mCardList;

    /**
     * Card picked in the adapter's changeUserFace callback and read later when SelectUserFaceEvent
     * arrives, so it must be set before that event or the submit is skipped.
     */
    private OrderCardInfo changeFaceOrderInfo;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the back stack and closes the
     * activities above it, instead of stacking another copy.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyCardListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        mCardList = new ArrayList<>();
        mCardAdapter = new MyCardListExpandAdapter(this, mCardList);
        mCardAdapter.setmListener(new MyCardListExpandAdapter.Listener() {
            @Override
            public void showQrCode(String sign) {
                QrcodeDialog qrcodeDialog = new QrcodeDialog(MyCardListActivity.this);
                qrcodeDialog.show();
                qrcodeDialog.setSignQrcode(sign);
            }

            @Override
            public void changeUserFace(OrderCardInfo orderCardInfo) {
                // Stored before any branch, so a face chosen later in the picker is applied to
                // this card even when no picker is opened from here.
                changeFaceOrderInfo = orderCardInfo;

                UserFace userFace = orderCardInfo.getUserFace();
                // The face picker opens only when the card has a face whose status is "failed", or
                // when the admission ticket's times equal its total times, for example 3 of 3;
                // otherwise the callback only records the card.
                if (userFace != null) {
                    if ("failed".equals(userFace.getStatus())) {
                        UserFaceListActivity.show(MyCardListActivity.this, true);
                        return;
                    } else {
                        if (orderCardInfo.getAdmissionTicket() != null) {
                            AdmissionTicketUserInfo ticketUser = orderCardInfo.getAdmissionTicket().getTicketUse();
                            if (ticketUser.getTimes() == ticketUser.getTotalTimes()) {
                                UserFaceListActivity.show(MyCardListActivity.this, true);
                                return;
                            }
                        }

                    }
                }
            }

            @Override
            public void showRules(OrderCardInfo cardInfo, OrderCardInfoGroup group) {
                // Returns early when FastClick.isFastClick() reports true, so nothing is opened
                // for that tap.
                if (FastClick.isFastClick()) {
                    return;
                }

                // The card type selects the id getter: 0 reads the card, 1 to 3 the course plan, 4
                // and 6 the activity, 5 the college course plan and 7 the admission ticket; any
                // other type leaves id null.
                String id = null;
                switch (cardInfo.getType()){
                    case 0:
                        id = cardInfo.getCard().getId();
                        break;
                    case 1:
                        id = cardInfo.getCoursePlan().getId();
                        break;
                    case 2:
                        id = cardInfo.getCoursePlan().getId();
                        break;
                    case 3:
                        id = cardInfo.getCoursePlan().getId();
                        break;
                    case 4:
                        id = cardInfo.getActivity().getId();
                        break;
                    case 5:
                        id = cardInfo.getCollegeCoursePlan().getId();
                        break;
                    case 6:
                        id = cardInfo.getActivity().getId();
                        break;
                    case 7:
                        id = cardInfo.getAdmissionTicket().getId();
                        break;
                    default:
                        break;
                }

                // A grouped entry is sent as a new OrderCardInfoGroup: an expanded group is passed
                // as neither grouped nor expanded, a collapsed one keeps its flags, and the
                // children and head card are shared references. Non-group entries, including a
                // null group, are passed unchanged.
                if (group != null && group.isGroup()){
                    OrderCardInfoGroup orderCardInfoGroup = new OrderCardInfoGroup();
                    if (group.isExpend()){
                        orderCardInfoGroup.setGroup(false);
                        orderCardInfoGroup.setExpend(false);
                    }else{
                        orderCardInfoGroup.setGroup(group.isGroup());
                        orderCardInfoGroup.setExpend(group.isExpend());
                    }
                    orderCardInfoGroup.setChildren(group.getChildren());
                    orderCardInfoGroup.setOrderCardInfo(group.getOrderCardInfo());
                    RulesWebViewActivity.show(MyCardListActivity.this, cardInfo.getCardTypeName(), orderCardInfoGroup, true, "", cardInfo.getCardType(), id);
                }else{
                    RulesWebViewActivity.show(MyCardListActivity.this, cardInfo.getCardTypeName(), group, true, "", cardInfo.getCardType(), id);
                }
            }
        });
        mCardAdapter.setListClick(mCardClick);
    }


    /**
     * Reloads with first set to false, so no loading dialog opens; main-thread delivery lets the
     * handler touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshMyCardListEvent event) {
        getCardList(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceChange(SelectUserFaceEvent event) {
        changeUserFace(event.getUserFace());
    }

    /**
     * Submits the picked face for the remembered card and does nothing unless changeFaceOrderInfo,
     * its admission ticket and that ticket's use record all exist. The request sends the card
     * type, the ticket use id and the face id.
     */
    private void changeUserFace(UserFace userFace) {
        if (changeFaceOrderInfo == null) {
            return;
        }
        if (changeFaceOrderInfo.getAdmissionTicket() == null) {
            return;
        }
        if (changeFaceOrderInfo.getAdmissionTicket().getTicketUse() == null) {
            return;
        }

        showProgress("提交中");

        String accessToken = getAccessToken();
        ServiceClient.getService().changeUserCardFace(
                accessToken,
                changeFaceOrderInfo.getType(),
                changeFaceOrderInfo.getAdmissionTicket().getTicketUse().getId(),
                userFace.getId()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserFace>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserFace> serviceResult) {
                        // Writes the returned face into the same OrderCardInfo object the adapter
                        // reported, then redraws the whole list rather than one row.
                        changeFaceOrderInfo.setUserFace(serviceResult.getResult());
                        mCardAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_card_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);

        initToolbar();

        rvCardList = findViewById(R.id.rv_card_list);
        llEmpty = findViewById(R.id.ll_empty);

        rvCardList.setLayoutManager(new LinearLayoutManager(this));
        mCardAdapter.bindCardView(rvCardList);

        UserInfo userInfo = getLocalUserInfo();

        mCardAdapter.setUserInfo(userInfo);

        rvCardList.setAdapter(mCardAdapter);
        // mCardList is still empty at this point, so the placeholder shows until the first load
        // finishes.
        checkEmpty();

        // The first load passes true so a loading dialog covers the screen.
        getCardList(true);
    }

    private View.OnClickListener mClick = view -> {
        if (view.getId() == R.id.iv_toolbar_back) {
            onBackPressed();
        }
    };

    private void initToolbar() {
        ImageView ivToolbarLeft = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarLeft.setOnClickListener(mClick);
        tvToolbarTitle.setText("我的卡包");
    }

    private void checkEmpty() {
        // Switches between the empty placeholder and the list; a list size cannot be negative, so
        // this branch is the empty case.
        if (mCardList.size() <= 0) {
            llEmpty.setVisibility(View.VISIBLE);
            rvCardList.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            rvCardList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row position is turned into a card through the adapter, and the tag type picks the
     * action; type 2 opens the course list without using the card, and types outside 0 to 3 do
     * nothing.
     */
    private IOnListClickListener mCardClick = new OnListClickListener() {
        @Override
        public void onTagClick(int type, int position) {
            OrderCardInfo cardInfo = mCardAdapter.getItemByPosition(position);
            switch (type) {
                case 0: //退课
                    showCancelDialog(cardInfo);
                    break;
                case 1: //赠送
                    showGiftDialog(cardInfo);
                    break;
                case 2:
                    CourseListActivity.show(MyCardListActivity.this);
                    break;
                case 3: //评价
                    CourseEvaluateActivity.show(MyCardListActivity.this, cardInfo);
                    break;
            }
        }
    };

    private void showGiftDialog(OrderCardInfo cardInfo) {
        // content 手机号码
        String typeName = cardInfo.isOrderCard() ?
                cardInfo.getTypeName() : "体验卡";
        String title = "赠送" + typeName;

        GiftDialog giftDialog = new GiftDialog(this);

        giftDialog.setConfirmClick(v -> {
            String content = giftDialog.getContent();
            // Invalid input returns before dismiss, so the dialog stays open for correction; only
            // an entry of exactly 11 characters is sent, and a 10-character entry is rejected with
            // a toast.
            if (TextUtils.isEmpty(content)) {
                ToastMaster.show("请输入您要赠送用户的手机号码");
                return;
            }
            if (content.length() != 11) {
                ToastMaster.show("请输入正确的手机号码");
                return;
            }

            doGift(content, cardInfo);

            giftDialog.dismiss();
        });
        giftDialog.setTitle(title);
        giftDialog.setTips("请输入您要赠送用户的手机号码");
        giftDialog.show();
    }

    private void showCancelDialog(OrderCardInfo cardInfo) {
        // A card without an order gets no confirmation dialog at all.
        if (cardInfo.getOrder() == null) {
            return;
        }
        TipsAlertDialog alertDialog = new TipsAlertDialog(this);
        // One listener serves both buttons: every click closes the dialog, and only tv_confirm
        // sends the cancel request.
        View.OnClickListener clickListener = view -> {
            if (view.getId() == R.id.tv_confirm) {
                // 退课
                doCancelCourse(cardInfo);
            }
            alertDialog.dismiss();
        };
        alertDialog.setTitle("是否退课？");
        alertDialog.setConfirmButton("退课", clickListener);
        alertDialog.setCancelButton("取消", clickListener);
        alertDialog.show();
    }

    /**
     * first controls only whether the loading dialog is opened; hideProgress runs on every finish,
     * which also closes a dialog left open by doGift or doCancelCourse.
     */
    private void getCardList(boolean first) {
        if (first) {
            showProgress("加载中...");
        }
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().getMyCardList(accessToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<OrderCardInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<OrderCardInfo>> serviceResult) {
                        List<OrderCardInfo> cardList = serviceResult.getResult();
                        // The raw server list, null included, is saved on the APP instance before
                        // merging, so other screens get the ungrouped cards.
                        APP.getInstance().setMyCard(cardList);
                        // Cleared before the null check, so an empty or missing result empties the
                        // list and checkEmpty shows the placeholder.
                        mCardList.clear();
                        if (cardList != null && !cardList.isEmpty()) {
                            //有卡数据
                            mCardList.addAll(DateAdapter.mergMyCard(cardList));
                        }
                        mCardAdapter.notifyDataSetChanged();
                        checkEmpty();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    private void doGift(String content, OrderCardInfo cardInfo) {
        showProgress("提交中...");
        String accessToken = getAccessToken();
        String to = content;
        Observable<ServiceResult> oblGift;
        // Experience cards are gifted by card id through doGiftCard; every other card goes through
        // doGiftCourse with its order id.
        if (cardInfo.isExperienceCard()) {
            //体验卡
            String cardId = cardInfo.getId();
            oblGift = ServiceClient.getService().doGiftCard(accessToken, to, cardId);
        } else {
            //课程卡
            String orderId = cardInfo.getOrderId();
            oblGift = ServiceClient.getService().doGiftCourse(accessToken, to, orderId);
        }
        oblGift.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        ToastMaster.show("赠送成功");
                        // The progress dialog is not hidden here; getCardList(true) reopens it and
                        // hides it once the reload ends.
                        getCardList(true);
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    private void doCancelCourse(OrderCardInfo cardInfo) {
        // Sends the user id, card id and order id; showCancelDialog only reaches this for cards
        // that have an order.
        showProgress("提交中...");

        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        String cardId = cardInfo.getCardId();
        String orderId = cardInfo.getOrderId();
        ServiceClient.getService().doCancelCourse(accessToken, userId, cardId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        ToastMaster.show("退课成功");
                        // As in doGift, the reload closes the progress dialog opened at the start
                        // of this request.
                        getCardList(true);
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }
}
