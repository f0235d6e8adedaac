/*
 * Pays for a team-sport sign-up the way a user reaches it. openPay logs in, scans the sport's
 * share link, waits for the sign-up button, taps it and checks the price on the pay screen. It
 * also stores the detail screen in a field so a test can check it after paying. One test registers
 * a new phone through the service so the account has no balance; the other uses a seeded account
 * that can pay by balance.
 */
package com.elbevan.app.main;

import com.elbevan.app.R;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.payment.SportPayActivity;
import com.elbevan.app.ui.payment.SportPayFailActivity;
import com.elbevan.app.ui.payment.SportPaySuccessActivity;
import com.elbevan.app.ui.sport.TeamSportDetailActivity;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Paying a team-sport sign-up, reached as users do: its share code scanned, then 立即报名. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayJobsTest extends MainTestCase {
    /**
     * A share link whose path names team sport ts1; scanning it opens that sport's detail screen.
     */
    private static final String TEAM_RUN = "http://app-host.example:8888/elbevan/guide.html?path=elbevan://teamSport?id=ts1";

    /**
     * Set by openPay; a test reads it after paying to see the sign-up state change.
     */
    private TeamSportDetailActivity detail;

    private SportPayActivity openPay(String phone) throws IOException {
        MainActivity main = loginToMain(phone, USER_PASSWORD);
        scan(main, TEAM_RUN);
        detail = next(TeamSportDetailActivity.class);
        // The button reads 立即报名 only once the sport has loaded and can be signed up for.
        waitFor(() -> "立即报名".equals(text(detail, R.id.tv_order)));
        click(detail, R.id.tv_order);
        SportPayActivity pay = next(SportPayActivity.class);
        // The ts1 sign-up costs 20.
        assertEquals("20", text(pay, R.id.tv_price));
        return pay;
    }

    /**
     * A24: a new user without balance is refused the balance; WeChat Pay and Alipay, answering
     * unpaid, each end on 支付失败 with the pay page kept.
     */
    @Test
    public void a24_unpaidEndsOnFailure() throws IOException {
        String phone = freshPhone();
        // The SMS code is requested first so smsCode can read what the server texted before
        // registering.
        ServiceClient.getService().getRegisterCheckCode(phone, "0").blockingFirst();
        ServiceClient.getService().doRegister(phone, phone, smsCode(phone), USER_PASSWORD, "", "").blockingFirst();
        SportPayActivity pay = openPay(phone);
        // A new account has no balance, so the balance line reports it as too low.
        waitFor(() -> "当前可用余额不足".equals(text(pay, R.id.tv_balance)));
        click(pay, R.id.rl_balance_pay);
        click(pay, R.id.tv_pay);
        assertEquals("当前余额不足，请选择其它支付方式", toast());

        click(pay, R.id.ll_wechat_pay);
        click(pay, R.id.tv_pay);
        next(WXPayEntryActivity.class);
        SportPayFailActivity failed = next(SportPayFailActivity.class);
        assertEquals("支付失败", text(failed, R.id.tv_toolbar_title));
        // A failed payment opens the failure page but keeps the pay page so another method can be
        // chosen.
        assertFalse(pay.isFinishing());

        click(pay, R.id.ll_alipay);
        click(pay, R.id.tv_pay);
        next(SportPayFailActivity.class);
        assertFalse(pay.isFinishing());
    }

    /** A24: the balance pays when it suffices: 支付成功, and the sport shows 已报名. */
    @Test
    public void a24_balancePays() throws IOException {
        // This seeded account holds enough balance for the 20 price.
        SportPayActivity pay = openPay("13800000004");
        waitFor(() -> text(pay, R.id.tv_balance).startsWith("当前可用余额："));
        click(pay, R.id.rl_balance_pay);
        click(pay, R.id.tv_pay);
        SportPaySuccessActivity done = next(SportPaySuccessActivity.class);
        assertEquals("支付成功", text(done, R.id.tv_toolbar_title));
        // A balance payment closes the pay page after the success page opens.
        waitFor(pay::isFinishing);
        // The detail screen kept from openPay now shows the user as signed up.
        waitFor(() -> "已报名".equals(text(detail, R.id.tv_order)));
    }
}
