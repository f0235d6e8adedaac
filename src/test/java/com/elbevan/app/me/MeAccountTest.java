/*
 * Drives the profile, account binding, password, About, withdraw and recharge screens the way a
 * user would, starting each test from the Me tab of a logged-in account. Tests move from screen to
 * screen by clicking views and taking each newly started activity with next, and wait on replies
 * with waitFor, waitToast and settle before asserting on text, toasts or dialogs. The binding test
 * and the password test change server-side state, so each either uses unique values or puts the
 * state back before it ends.
 */
package com.elbevan.app.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.me.AboutActivity;
import com.elbevan.app.ui.me.AccountBindingActivity;
import com.elbevan.app.ui.me.AliWithdrawActivity;
import com.elbevan.app.ui.me.BalanceDetailActivity;
import com.elbevan.app.ui.me.ChangePasswordActivity;
import com.elbevan.app.ui.me.RechargeNewActivity;
import com.elbevan.app.ui.me.SettingsActivity;
import com.elbevan.app.ui.me.UserInfoActivity;
import com.elbevan.app.wxapi.WXEntryActivity;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and money: profile, binding, password, About, withdraw and recharge. */
public class MeAccountTest extends MeTestCase {

    /**
     * Opens the Me tab for this phone, then goes on through the MainActivity overload below.
     */
    private static SettingsActivity settings(String phone) {
        return settings(openMe(phone));
    }

    /**
     * The caller must already be on the Me tab of main, because the 设置 row is found by its text
     * there.
     */
    private static SettingsActivity settings(MainActivity main) {
        tapRow(main, "设置");
        return next(SettingsActivity.class);
    }

    /** A new user's 设置 → 账号设置: the profile, loaded. */
    private static UserInfoActivity newUserProfile(String phone) {
        // Each caller passes its own phone to newUserToMain, so the two profile tests never edit
        // the same new user.
        click(settings(openMe(newUserToMain(phone))), R.id.tv_account_settings);
        UserInfoActivity info = next(UserInfoActivity.class);
        // Lets the profile finish loading, so that later typing is not overwritten by the loaded
        // values.
        settle();
        return info;
    }

    /** M2: a new user names himself (not with an empty name), and may apply as a coach by phone. */
    @Test
    public void m02_editProfile() {
        UserInfoActivity info = newUserProfile("13911110201");
        // An empty nickname must be refused with a toast before any save is sent.
        type(info, R.id.et_nickname, "");
        click(info, R.id.tv_save);
        assertEquals("请输入昵称", toast());
        type(info, R.id.et_nickname, "跑步的阿伟");
        click(info, R.id.tv_save);
        waitToast("保存成功");
        settle();
        // After the save and a settle, the field still shows the new name, so the saved value is
        // what is displayed.
        assertEquals("跑步的阿伟", text(info, R.id.et_nickname));

        click(info, R.id.tv_apply_trainer);
        // Checks that the open dialog is the coach application before confirm() accepts it; the
        // dial intent is only peeked at, not taken.
        assertNotNull(find(dialog().getWindow().getDecorView(), "申请教练"));
        confirm();
        assertEquals(Intent.ACTION_DIAL, peekNext().getAction());
    }

    /** M2: a gallery photo that can't be cropped (no crop tool) leaves 保存 working. */
    @Test
    public void m02_saveAfterPhotoWithoutCropTool() {
        UserInfoActivity info = newUserProfile("13911110202");
        // A gallery app is registered but no crop activity is, unlike pickFromGallery in
        // MeCardsTest, so the crop step fails with the toast below.
        addGallery();
        click(info, R.id.iv_avatar);
        tapDialog("从相册选择");
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // Hands the picked image back to the profile screen as the gallery app would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("没有系统裁剪图片工具，本功能无法使用", toast());
        type(info, R.id.et_nickname, "相册里的阿伟");
        click(info, R.id.tv_save);
        waitToast("保存成功");
    }

    /**
     * M3: binding WeChat and Alipay to an account turns both rows to "已绑定"; a WeChat account that is already
     * another user's is refused, and the screen comes back with WeChat unbound.
     */
    @Test
    public void m03_bindWechatAndAlipay() throws Exception {
        // nanoTime makes the openId unique on every run, so the sign-up on the next lines always
        // creates a new account with it.
        String taken = "o" + System.nanoTime();
        wechatAccount(taken);
        // Binds this openId to another user first, so the binding attempt below must be refused.
        api("social/wechat/appLogin", "code=wx-auth-" + taken + ".1"); // signs up a user with it
        click(settings("13800000005"), R.id.tv_account_settings);
        click(next(UserInfoActivity.class), R.id.tv_account_tips);
        AccountBindingActivity binding = next(AccountBindingActivity.class);
        settle();
        // 去绑定 means WeChat is not yet bound to this account.
        assertEquals("去绑定", text(binding, R.id.tv_wachat_binding));
        click(binding, R.id.tv_wachat_binding);
        WXEntryActivity refusing = next(WXEntryActivity.class);
        waitToast("该微信已绑定其他账号");
        assertTrue(refusing.isFinishing());
        // After the refusal, a fresh binding screen is started, and it must still show WeChat as
        // unbound.
        AccountBindingActivity refused = next(AccountBindingActivity.class);
        settle();
        assertEquals("去绑定", text(refused, R.id.tv_wachat_binding));

        // A second unique openId that no account holds yet, so this binding succeeds.
        wechatAccount("o" + System.nanoTime());
        click(refused, R.id.tv_wachat_binding);
        next(WXEntryActivity.class);
        AccountBindingActivity again = next(AccountBindingActivity.class);
        waitFor(() -> "已绑定".equals(text(again, R.id.tv_wachat_binding)));
        // Binding Alipay starts another binding screen; checking both rows there shows that the
        // WeChat binding was kept.
        click(again, R.id.tv_ali_binding);
        AccountBindingActivity third = next(AccountBindingActivity.class);
        waitFor(() -> "已绑定".equals(text(third, R.id.tv_ali_binding)) && "已绑定".equals(text(third, R.id.tv_wachat_binding)));
    }

    /** Signs this phone's WeChat app in to that account (the WeChat stand-in keeps it in its preferences). */
    private static void wechatAccount(String openId) {
        // Mode 0 is MODE_PRIVATE, and commit writes before it returns, so the id is stored before
        // the next click starts the binding.
        RuntimeEnvironment.getApplication().getSharedPreferences("wechat_stand_in", 0).edit().putString("openId", openId).commit();
    }

    /** M4: confirm must match; the new password then is the current one. */
    @Test
    public void m04_changePassword() {
        SettingsActivity settings = settings("13800000007");
        // Changes to a new password and then back, so the account ends with USER_PASSWORD and
        // later logins with it still work.
        String[][] changes = {{USER_PASSWORD, "xyz789"}, {"xyz789", USER_PASSWORD}};
        click(settings, R.id.tv_change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et_current_password, USER_PASSWORD);
        type(change, R.id.et_new_password, "xyz789");
        // A confirm field that differs from the new password must be refused before any request is
        // sent.
        type(change, R.id.et_confirm_password, "xyz788");
        click(change, R.id.btn_confirm);
        assertEquals("两次输入的更换密码不一致", toast());
        for (String[] c : changes) {
            // The mismatch left the first screen open, so the first pass reuses it; after a
            // success the screen finishes and the second pass reopens it from settings.
            if (change == null) {
                click(settings, R.id.tv_change_password);
                change = next(ChangePasswordActivity.class);
            }
            type(change, R.id.et_current_password, c[0]);
            type(change, R.id.et_new_password, c[1]);
            type(change, R.id.et_confirm_password, c[1]);
            click(change, R.id.btn_confirm);
            waitToast("修改成功");
            // Copied into a local because the lambda can't capture change, which is reassigned.
            ChangePasswordActivity done = change;
            waitFor(done::isFinishing);
            change = null;
            // Clears the toasts so that the second pass's waitToast can't match the first pass's
            // 修改成功.
            ShadowToast.reset();
        }
    }

    /** M30: About shows the version and dials the hotline; 申请教练 is hidden for a coach. */
    @Test
    public void m30_aboutAndHotline() {
        SettingsActivity settings = settings("13800000003");
        click(settings, R.id.tv_about);
        AboutActivity about = next(AboutActivity.class);
        assertTrue(text(about, R.id.tv_version).startsWith("v"));
        TextView copyright = about.findViewById(R.id.tv_copyright);
        Spanned text = (Spanned) copyright.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(copyright);
        settle();
        confirm();
        Intent dial = peekNext();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-55501234", dial.getDataString());
        // Takes the dial intent that was only peeked at, so the next call to next finds
        // UserInfoActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        click(settings, R.id.tv_account_settings);
        UserInfoActivity info = next(UserInfoActivity.class);
        // Waits for the profile to load before checking the coach button, which depends on the
        // loaded user.
        waitFor(() -> text(info, R.id.et_nickname).equals("王教练"));
        assertEquals(View.GONE, info.findViewById(R.id.tv_apply_trainer).getVisibility());
    }

    /** M6: 支付宝提现 checks the amount, shows the fee and stores the application; 可提现金额 falls by the amount once. */
    @Test
    public void m06_withdrawToAlipay() {
        MainActivity main = openMe("13800000004");
        tapRow(main, "余额");
        BalanceDetailActivity balance = next(BalanceDetailActivity.class);
        waitFor(() -> text(balance, R.id.tv_withdraw_balance).startsWith("可提现金额(元)："));
        // Reads the amount that follows the label prefix, as a BigDecimal so the later subtraction
        // is exact.
        BigDecimal before = new BigDecimal(text(balance, R.id.tv_withdraw_balance).substring("可提现金额(元)：".length()));
        click(balance, R.id.tv_do_withdraw);
        tapDialog("支付宝提现");
        // Keeps the started intent so that the withdraw result can be fed back to the balance
        // screen.
        Intent started = peekNext();
        AliWithdrawActivity withdraw = next(AliWithdrawActivity.class);
        settle();
        // An empty amount is refused before any dialog is shown.
        click(withdraw, R.id.tv_do_withdraw);
        assertEquals("请输入提现金额", toast());
        type(withdraw, R.id.et_amount, "100");
        type(withdraw, R.id.et_account, "chen@example.com");
        type(withdraw, R.id.et_name, "陈店长");
        click(withdraw, R.id.tv_do_withdraw);
        // Accepts the first confirmation; the fee dialog only shows after the server replies,
        // hence the waitFor.
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> find(dialog().getWindow().getDecorView(), "本次提现需扣除手续费0.6元，是否确定提现") != null);
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitToast("提交成功");
        assertTrue(withdraw.isFinishing());
        // Robolectric does not deliver activity results on its own, so the withdraw result code is
        // handed to the balance screen here.
        shadowOf(balance).receiveResult(started, shadowOf(withdraw).getResultCode(), null);
        // BigDecimal keeps the scale of before, so 500.00 gives 400.00; the label must be
        // formatted the same way for this string to match.
        waitFor(() -> text(balance, R.id.tv_withdraw_balance).equals("可提现金额(元)：" + before.subtract(new BigDecimal(100))));
    }

    /** M7: recharge needs an amount; a WeChat payment that the stand-in leaves unpaid says "支付失败". */
    @Test
    public void m07_rechargeUnpaid() {
        MainActivity main = openMe(USER_PHONE);
        tapRow(main, "余额");
        click(next(BalanceDetailActivity.class), R.id.tv_recharge);
        RechargeNewActivity recharge = next(RechargeNewActivity.class);
        // Waits for all four recharge policies to be bound before clicking rows by index.
        waitFor(() -> count(recharge, R.id.rv_recharge_select) == 4);
        RecyclerView policies = recharge.findViewById(R.id.rv_recharge_select);
        // The policy at index 3 leaves the amount empty, so the recharge below is refused.
        policies.getChildAt(3).performClick();
        click(recharge, R.id.tv_do_recharge);
        assertEquals("请输入充值金额", toast());
        // The policy at index 1 fills in 300.
        policies.getChildAt(1).performClick();
        assertEquals("300", text(recharge, R.id.et_recharge_price));
        click(recharge, R.id.tv_do_recharge);
        next(WXPayEntryActivity.class);
        waitToast("支付失败");
        settle();
        // After a failed payment no success toast follows, and the recharge screen stays open.
        assertNotEquals("充值成功", toast());
        assertTrue(!recharge.isFinishing());
    }
}
