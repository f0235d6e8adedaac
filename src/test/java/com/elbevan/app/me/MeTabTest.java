/*
 * Each test logs in with a seeded phone through openMe, which lands on the fifth tab, and then
 * reaches a screen by tapping a row by its visible text. It then waits for that screen's lists or
 * badge to fill from the stub server and checks what a user would read. Name order runs m01, which
 * expects the owner's unread count to be 2, before m19, which deletes and clears the owner's shop
 * messages.
 */
package com.elbevan.app.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.google.gson.JsonParser;
import android.content.Intent;

import com.elbevan.app.receiver.MyJPushReceiver;
import com.elbevan.app.ui.community.PersonalHomePageActivity;
import com.elbevan.app.ui.dictionary.DictionaryCollectionListActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.me.BalanceDetailActivity;
import com.elbevan.app.ui.me.GiftActivity;
import com.elbevan.app.ui.me.MyBonusActivity;
import com.elbevan.app.ui.me.MyIntegralActivity;
import com.elbevan.app.ui.me.MyMessageActivity;
import com.elbevan.app.ui.me.SettingsActivity;
import com.elbevan.app.ui.me.UserInfoActivity;
import com.elbevan.app.ui.sport.CorporateFormationActivity;
import com.elbevan.app.ui.sport.SportTestActivity;
import com.elbevan.app.ui.venue.ExperienceCardActivity;
import com.elbevan.app.ui.venue.SportCollectBaseListActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Me tab itself, messages, balance, points, bonus and invitations. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeTabTest extends MeTestCase {
    /** The seeded store owner, whose messages only these tests read. */
    private static final String OWNER = "13800000004";

    /**
     * Climbs two parents from the "消息" label to the row that holds it, then looks up the unread
     * counter inside that row, so the row layout must keep the label exactly two levels below that
     * container.
     */
    private static View badge(MainActivity main) {
        return ((View) find(meView(main), "消息").getParent().getParent()).findViewById(R.id.tv_unread_number);
    }

    /** M1: the tab shows the user from user/info with the unread badge, refreshed on a push, and opens its rows. */
    @Test
    public void m01_meTabShowsUserBadgeAndRows() throws Exception {
        MainActivity main = openMe(OWNER);
        View me = meView(main);
        // The counter is filled after user/info and the message count load, so the test waits
        // until it turns visible before reading any text.
        waitFor(() -> badge(main).getVisibility() == View.VISIBLE);
        assertEquals("陈店长", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2", ((TextView) badge(main)).getText().toString());
        // 张小明 comments on the owner's new post; the push that tells of it brings the new count
        api("post/savePost", "userId=10004&lng=113.15&lat=23.04&imgUrl=%5B%5D&content=A14");
        // Takes the id of the first entry in result.list of the owner's posts, expected to be the
        // post just saved, so that the comment below lands on it.
        String post = JsonParser.parseString(api("post/getPersonPostList", "userId=10004")).getAsJsonObject()
                .getAsJsonObject("result").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
        api("postComment/savePostComment", "userId=10001&postId=" + post + "&content=A14");
        // Calls the receiver directly with the notification-received action and no extras; the
        // badge must then rise from 2 to 3, which matches the one comment added above.
        new MyJPushReceiver().onReceive(main, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        waitFor(() -> "3".equals(((TextView) badge(main)).getText().toString()));

        click(main, R.id.ll_user);
        next(UserInfoActivity.class);
        // rows and screens are parallel arrays, so the label at index i must open screens[i]; keep
        // both the same length and order.
        String[] rows = {"我的主页", "设置", "体验卡", "运动学院", "运动评测", "企业团建", "我的收藏"};
        Class<?>[] screens = {PersonalHomePageActivity.class, SettingsActivity.class, ExperienceCardActivity.class, SportCollectBaseListActivity.class,
                SportTestActivity.class, CorporateFormationActivity.class, DictionaryCollectionListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(me, rows[i]);
            next(screens[i].asSubclass(android.app.Activity.class));
        }
    }

    /** M19: messages by type; deleting one after "确定删除该消息？", then clearing a type. */
    @Test
    public void m19_readDeleteAndClearMessages() {
        MainActivity main = openMe(OWNER);
        tapRow(main, "消息");
        MyMessageActivity messages = next(MyMessageActivity.class);
        // Switches to the store-message type by its tab label before waiting for a known seeded
        // message to appear.
        tap(messages, "店铺消息");
        waitFor(() -> find(messages.getWindow().getDecorView(), "飞羽羽毛球馆禅城店本周营收已结算。") != null);
        RecyclerView list = visibleList(messages);
        int before = list.getAdapter().getItemCount();
        // At least two rows are needed so that the count after one deletion and the count after
        // clearing can be told apart.
        assertTrue(before >= 2);

        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        settle();
        assertNotNull(find(dialog().getWindow().getDecorView(), "确定删除该消息？"));
        // Cancelling must leave the adapter's count unchanged; only the second press, confirmed
        // with 确定, removes a row.
        tapDialog("取消");
        assertEquals(before, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        settle();
        tapDialog("确定");
        waitToast("删除成功");
        // A confirmed delete removes exactly one row, so for example 3 rows become 2.
        assertEquals(before - 1, list.getAdapter().getItemCount());

        // Clearing empties the whole current type, and the list empties only after the server's
        // reply, hence the wait.
        click(messages, R.id.clearBtn);
        waitToast("清空成功");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Returns the message list of the first fragment currently visible, in the fragment manager's
     * order, and fails the test when no fragment is shown.
     */
    private static RecyclerView visibleList(MyMessageActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f.getView().findViewById(R.id.rv_message_list);
        }
        throw new AssertionError("no message list shown");
    }

    /** M5: balance, withdrawable amount, points and transactions. */
    @Test
    public void m05_balanceAndTransactions() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "余额");
        BalanceDetailActivity balance = next(BalanceDetailActivity.class);
        waitFor(() -> count(balance, R.id.rv_transaction_list) >= 2);
        assertTrue(text(balance, R.id.tv_balance).length() > 0);
        assertTrue(text(balance, R.id.tv_withdraw_balance).length() > 0);
        assertTrue(text(balance, R.id.tv_integral).length() > 0);
    }

    /** M8: points history from the balance screen. */
    @Test
    public void m08_pointsHistory() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "余额");
        BalanceDetailActivity balance = next(BalanceDetailActivity.class);
        tap(balance, "积分明细");
        MyIntegralActivity points = next(MyIntegralActivity.class);
        waitFor(() -> count(points, R.id.rv_integral_list) >= 3);
        assertTrue(text(points, R.id.tv_integral).length() > 0);
    }

    /** M9: bonus list and the invite rank "第N名". */
    @Test
    public void m09_bonusAndRank() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "奖励金");
        MyBonusActivity bonus = next(MyBonusActivity.class);
        // The seed gives exactly two bonus rows, and the rank text, which is also the failure
        // message, must contain the seeded rank 3.
        waitFor(() -> count(bonus, R.id.rv_bonus_list) == 2);
        assertTrue(text(bonus, R.id.tv_rank), text(bonus, R.id.tv_rank).contains("3"));
    }

    /** M10: invite QR, the invited users, and the WeChat share choice. */
    @Test
    public void m10_inviteFriends() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "邀请有礼");
        GiftActivity gift = next(GiftActivity.class);
        android.widget.LinearLayout users = gift.findViewById(R.id.ll_user_list);
        // Invited users are added as child views of a LinearLayout rather than a RecyclerView, so
        // the child count is checked directly.
        waitFor(() -> users.getChildCount() == 2);
        assertNotNull(find(users, "李小红"));
        assertNotNull(((ImageView) gift.findViewById(R.id.iv_qr_code)).getDrawable());
        click(gift, R.id.tv_toolbar_action);
        assertNotNull(dialog().findViewById(R.id.tv_wechat));
    }
}
