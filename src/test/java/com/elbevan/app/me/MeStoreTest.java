package com.elbevan.app.me;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.ui.me.CoachArrangeActivity;
import com.elbevan.app.ui.me.FeedbackActivity;
import com.elbevan.app.ui.me.MyStoreActivity;
import com.elbevan.app.ui.me.MyStoreFeedbackActivity;
import com.elbevan.app.ui.me.MyStoreFeedbackDetailActivity;
import com.elbevan.app.ui.me.RegisterAndJoinActivity;
import com.elbevan.app.ui.me.ShopActivity;
import com.elbevan.app.ui.me.SportDataActivity;
import com.elbevan.app.ui.me.TrainerActivity;
import com.elbevan.app.ui.me.commission.MyPromissionCommissionActivity;
import com.elbevan.app.ui.me.commission.MyPromissionCommissionDetailFragment;
import com.elbevan.app.ui.me.commission.MyPromissionCommissionTotalFragment;
import com.elbevan.app.ui.me.commission.ShopPromissionCommissionDetailFragment;
import com.elbevan.app.ui.me.commission.ShopPromissionCommissionTotalFragment;
import com.elbevan.app.ui.me.commission.StorePromissionComissionActivity;
import com.elbevan.app.wxapi.WXEntryActivity;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, sport data, the store owner's and the coach's screens, commissions, mall and joining. */
public class MeStoreTest extends MeTestCase {
    private static final String TRAINER = "13800000003";
    private static final String COACH = "13800000005";
    private static final String OWNER = "13800000004";

    private static int listOf(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return count(f.getView(), R.id.rv_list);
        }
        return 0;
    }

    /** The open popup's wheel: taps the row that many rows below the middle, lets it come to rest, and confirms. */
    private static void choose(int wheelId, int rows) throws Exception {
        spin(wheelId, rows);
        popup().findViewById(R.id.tv_confirm).performClick();
    }

    /** M20: feedback needs text, then "提交成功"; store feedback lands on the store chosen last, and a change of area unchooses it. */
    @Test
    public void m20_sendFeedback() throws Exception {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "反馈");
        FeedbackActivity feedback = next(FeedbackActivity.class);
        click(feedback, R.id.tv_submit);
        assertEquals("请输入您对产品的意见", toast());
        type(feedback, R.id.et_content, "课程预约页面希望能显示剩余名额。");
        click(feedback, R.id.tv_submit);
        waitToast("提交成功");
        assertTrue(feedback.isFinishing());

        tapRow(main, "反馈");
        FeedbackActivity store = next(FeedbackActivity.class);
        String content = "更衣室的储物柜坏了 " + System.nanoTime();
        type(store, R.id.et_content, content);
        click(store, R.id.tv_type);
        choose(R.id.loopView, 1);
        assertEquals("店铺反馈", text(store, R.id.tv_type));
        click(store, R.id.tv_city);
        choose(R.id.lv_area, 0);
        click(store, R.id.tv_store);
        choose(R.id.loopView, 0);
        assertEquals("飞羽羽毛球馆 禅城店", text(store, R.id.tv_store));
        click(store, R.id.tv_city);
        choose(R.id.lv_area, 1);
        assertEquals("店铺", text(store, R.id.tv_store));
        click(store, R.id.tv_submit);
        assertEquals("请选择反馈的门店", toast());
        click(store, R.id.tv_store);
        choose(R.id.loopView, 0);
        assertEquals("活力健身 南海店", text(store, R.id.tv_store));
        click(store, R.id.tv_submit);
        waitToast("提交成功");
        assertTrue(api("feedback/queryDataByPage", "ownerUserId=10004&shopId=s1").contains(content));
    }

    /** M21: this year's sport days, calories and records. */
    @Test
    public void m21_sportData() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "运动数据");
        SportDataActivity data = next(SportDataActivity.class);
        click(data, R.id.btn_year);
        waitFor(() -> count(data, R.id.rv_sport_data_list) >= 2);
        assertNotEquals("0", text(data, R.id.tv_day));
        assertTrue(text(data, R.id.tv_calories).length() > 0);
    }

    /** M22: the owner's store income, the group-course income apart from the personal one. */
    @Test
    public void m22_storeIncome() {
        MainActivity main = openMe(OWNER);
        tapRow(main, "我的店铺");
        MyStoreActivity store = next(MyStoreActivity.class);
        // the day's figures load first, as a user sees them before choosing the year
        waitFor(() -> "活力健身 南海店".equals(text(store, R.id.tv_name)) && StubServer.idle());
        settle();
        click(store, R.id.btn_year);
        waitFor(() -> count(store, R.id.rv_income_list) >= 2);
        assertEquals("活力健身 南海店", text(store, R.id.tv_name));
        assertNotEquals(text(store, R.id.tv_personal_income), text(store, R.id.tv_group_income));
    }

    /** M22: a user with no store is told so. */
    @Test
    public void m22_noStore() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "我的店铺");
        next(MyStoreActivity.class);
        waitToast("暂无我的店铺");
    }

    /** M23: the store's feedback list and one in detail. */
    @Test
    public void m23_storeFeedback() {
        MainActivity main = openMe(OWNER);
        tapRow(main, "我的店铺");
        MyStoreActivity store = next(MyStoreActivity.class);
        waitFor(() -> text(store, R.id.tv_name).length() > 0);
        click(store, R.id.tv_toolbar_action);
        MyStoreFeedbackActivity list = next(MyStoreFeedbackActivity.class);
        waitFor(() -> count(list, R.id.rv_feedback_list) >= 2);
        ((RecyclerView) list.findViewById(R.id.rv_feedback_list)).getChildAt(0).performClick();
        MyStoreFeedbackDetailActivity detail = next(MyStoreFeedbackDetailActivity.class);
        assertTrue(text(detail, R.id.tv_content).length() > 0);
    }

    /** M24: the coach's QR, income and ranks for the year. */
    @Test
    public void m24_coachDashboard() {
        MainActivity main = openMe(TRAINER);
        tapRow(main, "教练");
        TrainerActivity coach = next(TrainerActivity.class);
        click(coach, R.id.btn_year);
        waitFor(() -> count(coach, R.id.rv_record_list) >= 2);
        assertNotNull(find(coach.getWindow().getDecorView(), "我的二维码"));
        assertTrue(text(coach, R.id.tv_income).length() > 0);
    }

    /** M25: saving needs the day's slots; tomorrow's slot tiles of a course and store read their times, two tapped are saved and shown chosen again. */
    @Test
    public void m25_arrangeSlots() throws Exception {
        MainActivity main = openMe(COACH);
        tapRow(main, "私教安排");
        CoachArrangeActivity arrange = next(CoachArrangeActivity.class);
        click(arrange, R.id.tv_save); // before the day's slots have come
        assertEquals("没有可选时间段", toast());
        arrangeBadmintonTomorrow(arrange);
        View signs = arrange.findViewById(R.id.rv_sign_list);
        assertTrue(arrange.findViewById(R.id.rv_period_list).getWidth() > 0 && signs.getWidth() > 0 && signs.getHeight() > 0);
        assertTrue(chosen(arrange, "19:00")); // arranged in the seed
        assertFalse(chosen(arrange, "09:00") || chosen(arrange, "10:00"));
        tap(arrange, "09:00");
        tap(arrange, "10:00");
        assertTrue(chosen(arrange, "09:00") && chosen(arrange, "10:00"));
        click(arrange, R.id.tv_save);
        waitToast("保存成功");
        assertTrue(arrange.isFinishing());

        tapRow(main, "私教安排");
        CoachArrangeActivity again = next(CoachArrangeActivity.class);
        arrangeBadmintonTomorrow(again);
        assertTrue(chosen(again, "09:00") && chosen(again, "10:00") && chosen(again, "19:00"));
        assertFalse(chosen(again, "11:00"));
    }

    /** Picks 私教·羽毛球一对一 and 飞羽羽毛球馆 禅城店 on their wheels and tomorrow on the day strip; waits for the slot tiles. */
    private static void arrangeBadmintonTomorrow(CoachArrangeActivity arrange) throws Exception {
        slotsLoaded(arrange);
        click(arrange, R.id.tv_course);
        choose(R.id.loopView, 1);
        waitFor(() -> "私教·羽毛球一对一".equals(text(arrange, R.id.tv_course)));
        slotsLoaded(arrange);
        click(arrange, R.id.tv_shop_adr);
        choose(R.id.loopView, 1);
        waitFor(() -> "飞羽羽毛球馆 禅城店".equals(text(arrange, R.id.tv_shop_adr)));
        slotsLoaded(arrange);
        ((RecyclerView) arrange.findViewById(R.id.rv_day_list)).getChildAt(1).performClick();
        slotsLoaded(arrange);
        for (String time : new String[]{"09:00", "10:00", "11:00", "14:00", "15:00", "16:00", "17:00", "19:00", "20:00", "21:00"}) {
            assertNotNull("no tile " + time, find(arrange.getWindow().getDecorView(), time));
        }
    }

    /** Waits until the screen's 加载中 has gone: the slots asked for last have come and are laid out. */
    private static void slotsLoaded(CoachArrangeActivity arrange) {
        waitFor(() -> count(arrange, R.id.rv_period_list) > 0 && !dialog().isShowing());
        settle();
    }

    /** Whether the slot tile showing this time is chosen. */
    private static boolean chosen(CoachArrangeActivity arrange, String time) {
        return ((View) find(arrange.getWindow().getDecorView(), time).getParent()).isSelected();
    }

    /** M26: my promotion commission this month, totals and details. */
    @Test
    public void m26_myCommission() {
        MainActivity main = openMe(TRAINER);
        tapRow(main, "推广提成");
        MyPromissionCommissionActivity commission = next(MyPromissionCommissionActivity.class);
        waitFor(() -> listOf(commission, MyPromissionCommissionTotalFragment.class) > 0
                && listOf(commission, MyPromissionCommissionDetailFragment.class) > 0);
    }

    /** M27: the store's promotion commission, totals and details. */
    @Test
    public void m27_storeCommission() {
        MainActivity main = openMe(OWNER);
        tapRow(main, "店铺提成");
        StorePromissionComissionActivity commission = next(StorePromissionComissionActivity.class);
        waitFor(() -> text(commission, R.id.tv_name).length() > 0);
        waitFor(() -> listOf(commission, ShopPromissionCommissionTotalFragment.class) > 0
                && listOf(commission, ShopPromissionCommissionDetailFragment.class) > 0);
    }

    /**
     * M28: the mall opens signed in: its sign_value is built from the user's id, the seeded user's (10001) and a new user's;
     * a product the page shares goes to WeChat.
     */
    @Test
    public void m28_mall() throws Exception {
        MainActivity main = openMe(USER_PHONE);
        ShopActivity shop = mall(main);
        assertSignedWith(mallUrl(shop), "10001");
        fromPage(() -> shop.share("7", "跑鞋", "轻便透气"));
        dialog().findViewById(R.id.tv_wechat).performClick();
        assertTrue(next(WXEntryActivity.class).isFinishing());
        main = openMe(newUserToMain(logout(main), "13911112801"));
        assertSignedWith(mallUrl(mall(main)), storedUser().getId());
    }

    private static ShopActivity mall(MainActivity main) {
        tapRow(main, "商城");
        return next(ShopActivity.class);
    }

    private static String mallUrl(ShopActivity shop) {
        return shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** M29: the merchant terms, and the hotline in the dialler. */
    @Test
    public void m29_joinAsMerchant() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "注册加盟");
        RegisterAndJoinActivity join = next(RegisterAndJoinActivity.class);
        click(join, R.id.tv_register_store);
        next(WebActivity.class);
        click(join, R.id.tv_telephone);
        confirm();
        assertEquals(Intent.ACTION_DIAL, peekNext().getAction());
    }
}
