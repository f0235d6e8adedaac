package com.elbevan.app.me;

import android.content.Intent;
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

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, sport data, the store owner's and the coach's screens, commissions, mall and joining. */
public class MeStoreTest extends MeTestCase {
    private static final String TRAINER = "13800000003";
    private static final String OWNER = "13800000004";

    private static int listOf(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                RecyclerView.Adapter<?> a = ((RecyclerView) f.getView().findViewById(R.id.rv_list)).getAdapter();
                return a == null ? 0 : a.getItemCount();
            }
        }
        return 0;
    }

    /** M20: feedback needs text, then "提交成功". */
    @Test
    public void m20_sendFeedback() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "反馈");
        FeedbackActivity feedback = next(FeedbackActivity.class);
        click(feedback, R.id.tv_submit);
        assertEquals("请输入您对产品的意见", toast());
        type(feedback, R.id.et_content, "课程预约页面希望能显示剩余名额。");
        click(feedback, R.id.tv_submit);
        waitToast("提交成功");
        assertTrue(feedback.isFinishing());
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

    /** M25: saving needs the day's slots; all of them chosen are saved. */
    @Test
    public void m25_arrangeSlots() {
        MainActivity main = openMe(TRAINER);
        tapRow(main, "私教安排");
        CoachArrangeActivity arrange = next(CoachArrangeActivity.class);
        click(arrange, R.id.tv_save); // before the day's slots have come
        assertEquals("没有可选时间段", toast());
        waitFor(() -> count(arrange, R.id.rv_period_list) > 0);
        click(arrange, R.id.tv_all_confirm);
        click(arrange, R.id.tv_save);
        waitToast("保存成功");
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

    /** M28: the mall opens signed in: its address carries the user's sign value. */
    @Test
    public void m28_mall() {
        MainActivity main = openMe(newUserToMain("13911112801"));
        tapRow(main, "商城");
        ShopActivity shop = next(ShopActivity.class);
        String url = shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.matches(".*\\?sign_value=[A-Za-z0-9+/=]{16,}"));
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
