/*
 * Sport detail tests run from login through the sports list: open reaches the date, team or mine
 * page, searches a keyword, waits for an exact hit count and taps the first row. The static lists
 * field keeps that list screen, so pageView can reach its pages later in the same test. Several
 * tests first create, join or sign in to sports by calling ServiceClient with tokens from doLogin,
 * then check that the detail screens show that server state. payFree signs up through the pay
 * screen when the price is free.
 */
package com.elbevan.app.sport;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.model.MessageInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.SportPagerAdapter;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.me.MyMessageActivity;
import com.elbevan.app.ui.payment.SportPayActivity;
import com.elbevan.app.ui.payment.SportPaySuccessActivity;
import com.elbevan.app.ui.sport.DateSportDetailActivity;
import com.elbevan.app.ui.sport.DateSportSignDetailActivity;
import com.elbevan.app.ui.sport.SportDateingListActivity;
import com.elbevan.app.ui.sport.TeamSportDetailActivity;
import com.elbevan.app.ui.sport.TeamSportInviteActivity;
import com.elbevan.app.ui.sport.TeamSportSignDetailActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A sport's detail: joining and paying, inviting, deleting, the organiser's check-in and opening an invitation. */
public class SportDetailTest extends SportTestCase {

    /**
     * Set by every call to open and read by pageView, so pageView refers to the list screen from
     * the latest open in the current test.
     */
    static SportDateingListActivity lists;

    /**
     * Fetches the page's fragment from SportPagerAdapter and returns its view, which is null until
     * that fragment has made its view.
     */
    static View pageView(int page) {
        return ((SportPagerAdapter) ((ViewPager) lists.findViewById(R.id.viewPager)).getAdapter()).getFragment(page).getView();
    }

    /** From the start to the sports list (tab 3 → 约运动), page 0 date, 1 team, 2 mine, searched by the keyword; taps the first row. */
    static <T extends Activity> T open(String phone, int page, String keyword, Class<T> detail) {
        // The short form expects the search to return exactly one sport.
        return open(phone, page, keyword, 1, detail);
    }

    /**
     * found is the exact number of rows the search must show before the first row is tapped; a
     * missing or extra hit keeps the wait going.
     */
    static <T extends Activity> T open(String phone, int page, String keyword, int found, Class<T> detail) {
        MainActivity main = loginToMain(phone, USER_PASSWORD);
        View tab = sportTab(main, 3).getView();
        // The city name has to load before the create button is pressed, so the list opens for
        // that city.
        waitFor(() -> !text(tab, R.id.tv_city).isEmpty());
        click(tab, R.id.tv_create_activity);
        lists = next(SportDateingListActivity.class);
        SportPagerAdapter pages = (SportPagerAdapter) ((ViewPager) lists.findViewById(R.id.viewPager)).getAdapter();
        // Page 0 is shown by default; any other page is chosen by tapping that index in the type
        // list.
        if (page > 0) tapRow(content(lists), R.id.rv_type_list, page);
        // the city's whole list first (two seeded sports at least), then the search
        waitFor(() -> pages.getFragment(page).getView() != null && count(pages.getFragment(page).getView(), R.id.rv_list) >= 2);
        EditText key = lists.findViewById(R.id.et_keyword);
        key.setText(keyword);
        // Sends the keyboard's search action to the field, which is what starts the keyword query.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(pages.getFragment(page).getView(), R.id.rv_list) == found);
        tapRow(pages.getFragment(page).getView(), R.id.rv_list, 0);
        T screen = next(detail);
        // The detail counts as loaded once the participant line appears, and every caller reads
        // that line.
        waitFor(() -> text(screen, R.id.tv_join_num).contains("参与者"));
        return screen;
    }

    /** Signs up on the pay screen (A24): a free sport goes through the balance at no cost. */
    static void payFree(Activity detail) {
        click(content(detail), R.id.tv_order);
        SportPayActivity pay = next(SportPayActivity.class);
        // Lets the pay screen finish loading before paying, so the tap acts on the loaded order.
        settle();
        click(content(pay), R.id.tv_pay);
        next(SportPaySuccessActivity.class);
    }

    /** S7: a new user opens a free date sport (one member on its first day) and joins it: "已报名", two members. */
    @Test
    public void joinDateSport() {
        // A brand-new user is used so that the seeded sport still shows its single member before
        // this user joins.
        DateSportDetailActivity detail = open(newUser(), 0, "千灯湖公园南门", DateSportDetailActivity.class);
        assertEquals("参与者 1", text(detail, R.id.tv_join_num));
        assertEquals("免费", text(detail, R.id.tv_price));
        assertEquals("立即报名", text(detail, R.id.tv_order));
        payFree(detail);
        waitFor(() -> "已报名".equals(text(detail, R.id.tv_order)));
        assertEquals("参与者 2", text(detail, R.id.tv_join_num));
        // After joining, the order button is disabled as well as relabelled.
        assertTrue(!detail.findViewById(R.id.tv_order).isEnabled());
    }

    /** S8: a new user opens a free team sport and joins it; navigation without the map app says so. */
    @Test
    public void joinTeamSport() {
        TeamSportDetailActivity detail = open(newUser(), 1, "祖庙", TeamSportDetailActivity.class);
        assertEquals("免费", text(detail, R.id.tv_price));
        // Choosing 高德地图 from the navigation dialog must produce the install prompt toast.
        click(content(detail), R.id.bt_navigation);
        tapText(dialog().getWindow().getDecorView(), "高德地图");
        assertEquals("请安装最新版高德地图", toast());
        payFree(detail);
        waitFor(() -> "已报名".equals(text(detail, R.id.tv_order)));
    }

    /** S9: the organiser invites the recommended users; they get the invitation message. */
    @Test
    public void inviteToMySport() {
        DateSportDetailActivity detail = open(USER_PHONE, 0, "千灯湖公园南门", DateSportDetailActivity.class);
        click(content(detail), R.id.ll_invitation);
        // The invite button appears only once the dialog has loaded the recommended users, so the
        // test waits for it.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_invite) != null);
        click(dialog().getWindow().getDecorView(), R.id.tv_invite);
        waitToast("邀请成功");
        // Reads page 1 of the invited user 10003's messages directly from the service; the newest
        // message at index 0 must be the invitation.
        ListData<MessageInfo> inbox = ServiceClient.getService().getMessageList("seed-token-u3", "10003", "1", "1", "10")
                .blockingFirst().getResult();
        assertTrue(inbox.getList().get(0).getContent().contains("约你一起跑步"));
    }

    /** S10: the organiser deletes a team sport without members; one with a member is refused with the code's notice. */
    @Test
    public void deleteMySport() {
        // A date three days ahead, 3 × 86,400,000 ms, formatted as yyyy-MM-dd; the times below are
        // set on that day.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        String token = ServiceClient.getService().doLogin(USER_PHONE, USER_PASSWORD).blockingFirst().getResult().getAccessToken();
        String member = ServiceClient.getService().doLogin(newUser(), USER_PASSWORD).blockingFirst().getResult().getAccessToken();
        // Both titles match the keyword 季华路, and only 季华路晨跑团 gets a member, so one sport can be
        // deleted and the other cannot.
        for (String title : new String[]{"季华路夜跑团", "季华路晨跑团"}) {
            Object saved = ServiceClient.getService().saveTeamSport(token, "http://app-host.example:8888/img/ts1.png", title,
                    day + " 07:00:00", day + " 08:00:00", day + " 06:00:00", "RUNNING", "10", "佛山", "季华路", "6", "0", "0",
                    "http://app-host.example:8888/img/ts1_plan.png", "沿季华路跑", "注意车辆").blockingFirst().getResult();
            if (title.equals("季华路晨跑团")) {
                ServiceClient.getService().signUpTeamSport(member, String.valueOf(((Map<?, ?>) saved).get("id")), "4").blockingFirst();
            }
        }
        // The search must show both sports, and the first row must be the one with a member.
        TeamSportDetailActivity crowded = open(USER_PHONE, 1, "季华路", 2, TeamSportDetailActivity.class);
        assertTrue(text(crowded, R.id.tv_sport_name).contains("季华路晨跑团"));
        click(content(crowded), R.id.tv_del);
        assertNotNull(findText(dialog().getWindow().getDecorView(), "已有用户报名参与，活动不可删除"));
        // Closing the detail returns to the list screen kept in lists, whose team page still holds
        // both rows.
        crowded.finish();

        // The second row is 季华路夜跑团, the sport without members.
        tapRow(pageView(1), R.id.rv_list, 1);
        TeamSportDetailActivity empty = next(TeamSportDetailActivity.class);
        waitFor(() -> text(empty, R.id.tv_join_num).contains("0"));
        click(content(empty), R.id.tv_del);
        tapText(dialog().getWindow().getDecorView(), "确定");
        waitFor(empty::isFinishing);
        // After the deletion only the sport with a member remains in the 佛山 team list searched by
        // 季华路.
        assertEquals(1, ServiceClient.getService().getTeamSportList(token, "佛山", "", "季华路", 1, 10).blockingFirst()
                .getResult().getList().size());
    }

    /** S11: the organiser's check-in page lists signed and unsigned members and shows the rotating sign-in QR. */
    @Test
    public void organiserCheckIn() {
        DateSportDetailActivity detail = open(USER_PHONE, 0, "千灯湖公园南门", DateSportDetailActivity.class);
        click(content(detail), R.id.cl_member);
        DateSportSignDetailActivity sign = next(DateSportSignDetailActivity.class);
        // The pattern needs a count of at least 1 with no leading zero, for example 未签到 3人.
        waitFor(() -> text(sign, R.id.tv_tip_unsign).matches("未签到 [1-9]\\d*人"));
        assertEquals("已签到 0人", text(sign, R.id.tv_tip_sign));
        click(content(sign), R.id.tv_sign);
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.iv_qrcode) != null
                && ((ImageView) dialog().findViewById(R.id.iv_qrcode)).getDrawable() != null);
    }

    /** S11: a member who signed in a while after joining shows on the organiser's check-in page with the time he signed in. */
    @Test
    public void organiserSeesSignInTime() throws InterruptedException {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        String token = ServiceClient.getService().doLogin(USER_PHONE, USER_PASSWORD).blockingFirst().getResult().getAccessToken();
        String member = ServiceClient.getService().doLogin(newUser(), USER_PASSWORD).blockingFirst().getResult().getAccessToken();
        Object saved = ServiceClient.getService().saveTeamSport(token, "http://app-host.example:8888/img/ts1.png", "桂澜路签到跑团",
                day + " 07:00:00", day + " 08:00:00", day + " 06:00:00", "RUNNING", "10", "佛山", "桂澜路", "6", "0", "0",
                "http://app-host.example:8888/img/ts1_plan.png", "沿桂澜路跑", "注意车辆").blockingFirst().getResult();
        String id = String.valueOf(((Map<?, ?>) saved).get("id"));
        ServiceClient.getService().signUpTeamSport(member, id, "4").blockingFirst();
        // Waits more than a second, so the sign-in time is later than the sign-up time.
        Thread.sleep(1100);
        String code = ServiceClient.getService().getTeamSportSignQrCode(token, id).blockingFirst().getResult().getQrCode();
        ServiceClient.getService().signInTeamSport(member, code).blockingFirst();
        // The sign-in time the server recorded is read back, so the screen is checked against the
        // server's own value.
        String signedIn = ServiceClient.getService().getTeamSportSignInMember(token, id).blockingFirst().getResult()
                .getSignedUser().get(0).getSignInTime();

        TeamSportDetailActivity detail = open(USER_PHONE, 1, "桂澜路签到跑团", TeamSportDetailActivity.class);
        click(content(detail), R.id.cl_member);
        TeamSportSignDetailActivity sign = next(TeamSportSignDetailActivity.class);
        waitFor(() -> "已签到 1人".equals(text(sign, R.id.tv_tip_sign)));
        RecyclerView signed = sign.findViewById(R.id.rv_sign_list);
        // Measures and lays out the list at 1080 × 4000, so it makes its row views; without this,
        // getChildAt(0) has no row to read.
        signed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        signed.layout(0, 0, 1080, 4000);
        assertEquals("签到于 " + signedIn, text(signed.getChildAt(0), R.id.tv_time));
    }

    /** S12: the invitation in 我的 → 消息 opens the team sport's invitation, which leads to its detail. */
    @Test
    public void openInvitation() {
        MainActivity main = loginToMain();
        // Tab 4 is the Me tab, where the 消息 row is tapped.
        View me = sportTab(main, 4).getView();
        tapText(me, "消息");
        MyMessageActivity messages = next(MyMessageActivity.class);
        settle();
        View invite = findText(content(messages), "王教练邀请您加入「周末环湖跑步团」");
        assertNotNull(invite);
        while (!invite.hasOnClickListeners()) invite = (View) invite.getParent();
        passTime(1000);
        invite.performClick();
        TeamSportInviteActivity card = next(TeamSportInviteActivity.class);
        waitFor(() -> text(card, R.id.tv_sport_name).contains("周末环湖跑步团"));
        click(content(card), R.id.tv_invite);
        next(TeamSportDetailActivity.class);
    }
}
