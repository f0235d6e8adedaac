package com.elbevan.app.main;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.APP;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.main.BindingPhoneActivity;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.RegisterActivity;
import com.elbevan.app.ui.main.RetrievePasswordActivity;
import com.elbevan.app.ui.main.SetPasswordActivity;
import com.elbevan.app.ui.main.SplashActivity;
import com.elbevan.app.ui.main.VerificationLoginActivity;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Consent, sign-in in each of its forms, register, reset, binding the phone, the agreement pages
 * and logout. The plain path (consent 同意/暂不使用, password login, five tabs, stored session with
 * a phone) is AppStartTest's.
 */
public class AccountJobsTest extends MainTestCase {

    /** A1: the consent dialog's links, each over its whole 《title》, open the service terms (from the server) and the privacy page; back is ignored. */
    @Test
    public void a01_consentLinksAndBackIgnored() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Spanned text = (Spanned) ((TextView) dialog().findViewById(R.id.tv_content1)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[0].onClick(null);
        WebActivity terms = next(WebActivity.class);
        assertEquals("服务协议", text(terms, R.id.tv_toolbar_title));
        assertTrue(webContent(terms).contains("运动词典用户服务协议"));
        links[1].onClick(null);
        WebActivity privacy = next(WebActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.tv_toolbar_title));
        assertTrue(webContent(privacy).startsWith("http"));
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }

    /** A3: a bad phone and a wrong password are refused with their messages; back twice closes the login. */
    @Test
    public void a03_passwordLoginChecksAndBackTwice() {
        LoginActivity login = startToLogin();
        type(login, R.id.et_phone_number, "1380000");
        type(login, R.id.et_password, USER_PASSWORD);
        click(login, R.id.btn_do_login);
        assertEquals("请输入正确的手机号码", toast());
        type(login, R.id.et_phone_number, USER_PHONE);
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.btn_do_login);
        waitToast("密码错误");
        assertNull(storedUser());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出运动词", toast());
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }

    /** A4: an SMS code is sent with a 60 s countdown; an empty code is refused; the code signs a new phone in. */
    @Test
    public void a04_smsLogin() {
        LoginActivity login = startToLogin();
        click(login, R.id.tv_verification_login);
        VerificationLoginActivity sms = next(VerificationLoginActivity.class);
        String phone = freshPhone();
        type(sms, R.id.et_phone_number, phone);
        click(sms, R.id.tv_get_check_code);
        waitToast("验证码已发送");
        waitFor(() -> text(sms, R.id.tv_get_check_code).startsWith("重新获取("));
        assertFalse(sms.findViewById(R.id.tv_get_check_code).isEnabled());
        click(sms, R.id.btn_confirm);
        assertEquals("请输入验证码", toast());
        type(sms, R.id.et_check_code, smsCode(phone));
        click(sms, R.id.btn_confirm);
        next(MainActivity.class);
        assertEquals(phone, storedUser().getMobile());
        assertTrue(sms.isFinishing());
    }

    /**
     * A5, A9: WeChat signs in a new account; having no phone, the main screen opens with the binding
     * page on top, which refuses an empty code and then binds the phone.
     */
    @Test
    public void a05_wechatLoginThenBindPhone() {
        LoginActivity login = startToLogin();
        click(login, R.id.iv_wechat);
        next(WXEntryActivity.class);
        BindingPhoneActivity bind = next(BindingPhoneActivity.class);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertNull(storedUser().getMobile());
        assertEquals("绑定手机", text(bind, R.id.tv_toolbar_title));

        String phone = freshPhone();
        type(bind, R.id.et_phone_number, phone);
        click(bind, R.id.tv_get_check_code);
        waitToast("验证码已发送");
        click(bind, R.id.btn_confirm);
        assertEquals("请输入验证码", toast());
        type(bind, R.id.et_check_code, smsCode(phone));
        click(bind, R.id.btn_confirm);
        waitFor(bind::isFinishing);
        assertEquals(phone, storedUser().getMobile());
        assertNotNull(storedUser().getAccessToken());
    }

    /** A5: WeChat answering "cancelled" shows 已取消 and stores no one. */
    @Test
    public void a05_wechatCancelled() {
        startToLogin();
        Intent answer = new Intent()
                .putExtra("_wxapi_command_type", SendAuth.TYPE)
                .putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        WXEntryActivity entry = launch(WXEntryActivity.class, answer);
        assertEquals("已取消", toast());
        assertTrue(entry.isFinishing());
        assertNull(storedUser());
    }

    /**
     * A6, A2: Alipay signs in a new account without a phone (main screen, binding on top); left
     * unbound, the next start clears that session and shows the login form.
     */
    @Test
    public void a06_alipayLoginThenStartWithoutPhone() {
        LoginActivity login = startToLogin();
        click(login, R.id.iv_ali);
        next(BindingPhoneActivity.class);
        next(MainActivity.class);
        UserInfo user = storedUser();
        assertTrue(user.getNickName().startsWith("支付宝用户"));
        assertNull(user.getMobile());

        launch(SplashActivity.class, new Intent());
        LoginActivity again = next(LoginActivity.class);
        assertFalse(again.isFinishing());
        assertNull(storedUser());
        assertNull(APP.getInstance().getMyCard());
    }

    /** A7: register with an SMS code and a password typed twice (a mismatch is refused). */
    @Test
    public void a07_register() {
        LoginActivity login = startToLogin();
        click(login, R.id.tv_toolbar_action);
        RegisterActivity register = next(RegisterActivity.class);
        String phone = freshPhone();
        type(register, R.id.et_phone_number, phone);
        click(register, R.id.tv_get_check_code);
        waitToast("验证码已发送");
        type(register, R.id.et_check_code, smsCode(phone));
        click(register, R.id.btn_to_next);
        SetPasswordActivity password = next(SetPasswordActivity.class);
        type(password, R.id.et_password, "run2024");
        type(password, R.id.et_confirm_password, "run2025");
        click(password, R.id.btn_confirm);
        assertEquals("两次输入的密码不一致", toast());
        type(password, R.id.et_confirm_password, "run2024");
        click(password, R.id.btn_confirm);
        waitToast("注册成功");
        next(MainActivity.class);
        assertEquals(phone, storedUser().getMobile());
    }

    /** A8: reset the password by SMS code (an empty one is refused), then sign in with the new one. */
    @Test
    public void a08_resetPassword() {
        String phone = freshPhone();
        ServiceClient.getService().getRegisterCheckCode(phone, "0").blockingFirst();
        ServiceClient.getService().doRegister(phone, phone, smsCode(phone), "old123", "", "").blockingFirst();

        LoginActivity login = startToLogin();
        click(login, R.id.tv_retrieve_password);
        RetrievePasswordActivity retrieve = next(RetrievePasswordActivity.class);
        type(retrieve, R.id.et_phone_number, phone);
        click(retrieve, R.id.tv_get_check_code);
        waitToast("验证码已发送");
        type(retrieve, R.id.et_check_code, smsCode(phone));
        click(retrieve, R.id.btn_to_next);
        SetPasswordActivity password = next(SetPasswordActivity.class);
        click(password, R.id.btn_confirm);
        assertEquals("登录密码不能为空", toast());
        type(password, R.id.et_password, "new456");
        type(password, R.id.et_confirm_password, "new456");
        click(password, R.id.btn_confirm);
        waitToast("重置成功");
        LoginActivity fresh = next(LoginActivity.class);
        type(fresh, R.id.et_phone_number, phone);
        type(fresh, R.id.et_password, "new456");
        click(fresh, R.id.btn_do_login);
        next(MainActivity.class);
        assertEquals(phone, storedUser().getMobile());
    }

    /** A10: the login page's 用户协议 shows the server's agreement, 隐私政策 the privacy page. */
    @Test
    public void a10_agreementAndPrivacy() {
        LoginActivity login = startToLogin();
        click(login, R.id.tv_agreement);
        WebActivity terms = next(WebActivity.class);
        assertEquals("用户协议", text(terms, R.id.tv_toolbar_title));
        assertTrue(webContent(terms).contains("一、账号"));
        click(login, R.id.tv_privacy);
        WebActivity privacy = next(WebActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.tv_toolbar_title));
        assertTrue(webContent(privacy).endsWith("privacy.html"));
    }

    /** A13: 我的 → 设置 → 退出登录 → 确认 clears the user and the card cache and opens the login page. */
    @Test
    public void a13_logout() {
        MainActivity main = loginToMain();
        waitFor(() -> APP.getInstance().getMyCard() != null);
        logout(main);
        assertTrue(main.isFinishing());
        assertNull(storedUser());
        assertNull(APP.getInstance().getMyCard());
    }
}
