/*
 * Drives the dictionary tab's tutorial channel from its list to the detail screen, the order
 * screen and the full-screen player. The tutorial helper picks the big-picture list page, waits
 * for its rows, taps one and waits on the detail screen's video counter; each test starts from the
 * screen it returns. Screens opened by a tap are taken off the start queue and launched by the
 * test. Results are handed back to the detail screen by hand with the same intent that started the
 * child screen. The tests check what each screen then shows.
 */
package com.elbevan.app.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.ui.dictionary.DictionaryKnowledgeBigPictureListFragment;
import com.elbevan.app.ui.dictionary.DictionaryKnowledgeDetailActivity;
import com.elbevan.app.ui.dictionary.DictionaryKonwledgeOrderConfirmationActivity;
import com.elbevan.app.ui.dictionary.FullScreenPlayVideoGroupActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial channel: videos, buying a tutorial, full-screen play. */
public class DictionaryTutorialTest extends DictionaryTestCase {

    /** Opens the tutorial in that row of the 健身教学 channel. */
    static DictionaryKnowledgeDetailActivity tutorial(MainActivity main, int position) {
        View page = page(dictionary(main), DictionaryKnowledgeBigPictureListFragment.class).getView();
        // Three rows are needed because the tests open positions 0, 1 and 2.
        waitFor(() -> count(page, R.id.rv_knowledge_list) >= 3);
        // An id of 0 makes tap click the row view itself rather than a child inside it.
        tap(row(page, R.id.rv_knowledge_list, position), 0);
        DictionaryKnowledgeDetailActivity detail = next(DictionaryKnowledgeDetailActivity.class);
        // The "0/0" check keeps the wait going until the counter shows at least one video, not
        // merely a slash.
        waitFor(() -> text(detail, R.id.tv_number).contains("/") && !text(detail, R.id.tv_number).equals("0/0"));
        return detail;
    }

    /** D12: a free tutorial opens its first video with the next arrow open; a priced one not bought shows its buy tips and keeps the arrows shut. */
    @Test
    public void learnFromTutorials() {
        MainActivity main = loginToMain();
        DictionaryKnowledgeDetailActivity free = tutorial(main, 0);
        // Row 0 is a free tutorial with two videos, opened on the first.
        assertEquals("1/2", text(free, R.id.tv_number));
        assertEquals("跪姿俯卧撑", text(free, R.id.tv_name));
        assertEquals(View.GONE, free.findViewById(R.id.buyTipsGroup).getVisibility());
        // The first video has nothing before it, so previous is off; next is on because nothing
        // blocks a free tutorial.
        assertFalse(free.findViewById(R.id.iv_previous).isEnabled());
        assertTrue(free.findViewById(R.id.iv_next).isEnabled());

        // Row 1 is priced and not bought by this user.
        DictionaryKnowledgeDetailActivity priced = tutorial(main, 1);
        assertEquals("1/3", text(priced, R.id.tv_number));
        assertEquals(View.VISIBLE, priced.findViewById(R.id.buyTipsGroup).getVisibility());
        assertTrue(text(priced, R.id.tv_buy_tips).length() > 0);
        // Next stays off even though the tutorial has three videos, because the rest are locked
        // until bought.
        assertFalse(priced.findViewById(R.id.iv_next).isEnabled());
    }

    /** D13: WeChat Pay ends unpaid and stays; points pay, and the tutorial opens; the dialog offers the user's points. */
    @Test
    public void buyTutorialWithPoints() {
        DictionaryKnowledgeDetailActivity detail = tutorial(loginToMain(), 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buyTipsGroup).getVisibility());
        click(detail, R.id.tv_to_buy);
        // The intent is kept in buy because it must be passed again when the order's result is
        // handed back.
        Intent buy = started();
        DictionaryKonwledgeOrderConfirmationActivity order = launch(DictionaryKonwledgeOrderConfirmationActivity.class, buy);
        assertEquals("微信支付", text(order, R.id.tv_pay_type));
        click(order, R.id.tv_pay);
        next(WXPayEntryActivity.class);
        // The WeChat Pay entry answers unpaid, so the order screen shows the failure and stays
        // open.
        waitToast("支付失败");
        assertFalse(order.isFinishing());

        click(order, R.id.tv_pay_type);
        // Tapping the pay type opens a choice dialog; the wait ends only once it shows the points
        // option.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_integral_pay) != null);
        assertEquals("积分支付（积分：2000）", ((TextView) dialog().findViewById(R.id.tv_integral_pay)).getText().toString());
        dialog().findViewById(R.id.tv_integral_pay).performClick();
        assertEquals("积分支付", text(order, R.id.tv_pay_type));
        click(order, R.id.tv_pay);
        // Paying by points closes the order screen with RESULT_OK.
        waitFor(order::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // The result is not delivered to the detail screen on its own, so it is passed with the
        // original buy intent to pair it with the request.
        shadowOf(detail).receiveResult(buy, Activity.RESULT_OK, null);
        // Once bought, the buy tips disappear.
        waitFor(() -> detail.findViewById(R.id.buyTipsGroup).getVisibility() == View.GONE);
    }

    /** D13: a balance too small for the price is refused with the server's reason. */
    @Test
    public void buyTutorialWithTooLittleBalance() {
        // This account's balance is smaller than the tutorial's price.
        DictionaryKnowledgeDetailActivity detail = tutorial(loginToMain("13800000002", USER_PASSWORD), 2);
        click(detail, R.id.tv_to_buy);
        DictionaryKonwledgeOrderConfirmationActivity order = launch(DictionaryKonwledgeOrderConfirmationActivity.class,
                started());
        click(order, R.id.tv_pay_type);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_balance_pay) != null);
        dialog().findViewById(R.id.tv_balance_pay).performClick();
        click(order, R.id.tv_pay);
        // The refusal comes as a toast and the order screen stays open for another method.
        waitToast("当前余额不足，请选择其它支付方式");
        assertFalse(order.isFinishing());
    }

    /**
     * D14: full screen plays the tutorial's videos with next/previous and hands back the one showing.
     */
    @Test
    public void watchFullScreen() {
        DictionaryKnowledgeDetailActivity detail = tutorial(loginToMain(), 0);
        ((MyVideoPlayerView) detail.findViewById(R.id.videoView)).fullscreenButton.performClick();
        // The full-screen intent is kept so the player's result can be handed back at the end.
        Intent full = started();
        FullScreenPlayVideoGroupActivity player = launch(FullScreenPlayVideoGroupActivity.class, full);
        click(player, R.id.iv_my_video_view_next);
        click(player, R.id.iv_my_video_view_next);
        click(player, R.id.iv_my_video_view_previous);
        // The asserted result of 1 shows the player ends on the second of the two videos.
        click(player, R.id.iv_my_video_view_next);
        player.onBackPressed();
        // Back puts the index of the video showing, counted from 0, under key_return_data.
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("key_return_data", -1));
        shadowOf(detail).receiveResult(full, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // Index 1 shows as "2/2", so the detail screen counts from one.
        assertEquals("2/2", text(detail, R.id.tv_number));
    }
}
