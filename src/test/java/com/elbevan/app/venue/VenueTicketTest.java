/*
 * Buys store admission tickets through the order screen, which checks the terms box, then the
 * chosen face, then a drawn signature before paying. openStore opens a store from the venue home,
 * and payBy switches the pay type through its dialog. The first test leaves a ten-visit card
 * unpaid through WeChat and pays a single ticket from the balance, then checks that only the paid
 * one shows in My cards. The second test takes a free ticket through the same two pay types.
 */
package com.elbevan.app.venue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.ui.me.UserFaceListActivity;
import com.elbevan.app.ui.venue.StoreAdmissionTickerOrder;
import com.elbevan.app.ui.venue.StoreCardDetailActivity;
import com.elbevan.app.ui.venue.StoreDetailActivity;
import com.elbevan.app.wxapi.WXEntryActivity;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Admission tickets: the ticket page and its order with terms, face, signature and payment. */
public class VenueTicketTest extends VenueTestCase {

    /**
     * Index picks a row of the home's store list; the wait means the store's tickets have loaded.
     */
    private static StoreDetailActivity openStore(int index) {
        MainActivity main = openVenue();
        tapRow(main, R.id.rv_store_list, index);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        waitFor(() -> count(store, R.id.rv_card_list) >= 1);
        return store;
    }

    /**
     * The first settle lets the pay type dialog show before payId is looked up in it, and the
     * second lets the choice reach the order screen.
     */
    private static void payBy(StoreAdmissionTickerOrder order, int payId) {
        click(order, R.id.tv_pay_type);
        settle();
        dialog().findViewById(payId).performClick();
        settle();
    }

    /**
     * V17: a ticket with a face and an e-signature, shared to WeChat; the order asks for the terms, a face and a signature in
     * turn, then WeChat Pay ends unpaid; a plain ticket paid from the balance shows in My cards, the unpaid one not.
     */
    @Test
    public void v17_buyAdmissionTickets() {
        StoreDetailActivity store = openStore(0);
        tap(store, "健身十次卡");
        StoreCardDetailActivity detail = next(StoreCardDetailActivity.class);
        waitFor(() -> "健身十次卡".equals(text(detail, R.id.tv_name)));
        pause();
        click(detail, R.id.iv_toolbar_action2); // share to a WeChat chat
        dialog().findViewById(R.id.tv_wechat).performClick();
        // The WeChat share screen finishes on its own once the share is handed over.
        assertTrue(next(WXEntryActivity.class).isFinishing());
        pause();
        pause();
        click(detail, R.id.tv_order);
        StoreAdmissionTickerOrder order = next(StoreAdmissionTickerOrder.class);
        settle();
        // The terms box starts ticked, so this click unticks it to get the terms refusal.
        click(order, R.id.cb_service); // the terms are agreed at first; unticked
        click(order, R.id.tv_pay);
        assertEquals("请同意服务条款", toast());
        click(order, R.id.cb_service);
        click(order, R.id.tv_pay);
        // With the terms agreed, the next check is for a chosen face.
        assertEquals("请选择用户信息", toast());

        click(order, R.id.cl_face_select);
        UserFaceListActivity faces = next(UserFaceListActivity.class);
        waitFor(() -> find(faces, "选择") != null);
        tap(faces, "选择");
        assertEquals("张小明", text(order, R.id.tv_name));

        // A ticket that needs a signature opens the signing popup on pay instead of paying.
        click(order, R.id.tv_pay);
        PopupWindow sign = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pad = sign.getContentView().findViewById(R.id.v_signature);
        sign.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("请添加签名", toast());
        // One stroke on the pad: down, move and up at t, t + 50 and t + 100 ms, all sharing down
        // time t, so the pad has a signature when confirm is tapped.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 60, 0));
        sign.getContentView().findViewById(R.id.tv_confirm).performClick();
        next(WXPayEntryActivity.class);
        assertEquals("支付失败", toast());
        assertFalse(order.isFinishing());

        // The single ticket's buy button on the store page; this order is paid without a signature
        // prompt.
        tap(store, "购买 ¥39");
        StoreAdmissionTickerOrder single = next(StoreAdmissionTickerOrder.class);
        settle();
        click(single, R.id.cl_face_select);
        UserFaceListActivity again = next(UserFaceListActivity.class);
        waitFor(() -> find(again, "选择") != null);
        tap(again, "选择");
        payBy(single, R.id.tv_balance_pay);
        assertEquals("余额支付", text(single, R.id.tv_pay_type));
        click(single, R.id.tv_pay);
        MyCardListActivity cards = next(MyCardListActivity.class);
        assertTrue(single.isFinishing());
        waitFor(() -> count(cards, R.id.rv_card_list) > 0);
        settle();
        RecyclerView list = cards.findViewById(R.id.rv_card_list);
        // Measuring and laying out the list at 1080 by 20000 px makes it bind every card row, not
        // only those in the first screen, so find can see them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertNotNull(find(list, "健身单次票"));
        // The ten-visit card stayed unpaid, so it must not be among My cards.
        assertNull(find(list, "健身十次卡"));
    }

    /** V17: a free ticket goes through the pay app like any other (unpaid there) and is had with the balance. */
    @Test
    public void v17_freeTicket() {
        // Index 2 of the store list is the store that sells a free ticket.
        StoreDetailActivity store = openStore(2); // 天河游泳健身中心
        tap(store, "游泳单次票");
        StoreCardDetailActivity detail = next(StoreCardDetailActivity.class);
        waitFor(() -> "免费".equals(text(detail, R.id.tv_price)));
        pause();
        click(detail, R.id.tv_order);
        StoreAdmissionTickerOrder order = next(StoreAdmissionTickerOrder.class);
        settle();
        // Even at no price the order goes to WeChat Pay first, where it ends unpaid.
        click(order, R.id.tv_pay);
        next(WXPayEntryActivity.class);
        assertEquals("支付失败", toast());
        payBy(order, R.id.tv_balance_pay);
        click(order, R.id.tv_pay);
        next(MyCardListActivity.class);
    }
}
