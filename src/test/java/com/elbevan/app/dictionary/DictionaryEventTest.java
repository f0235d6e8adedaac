/*
 * Robolectric tests for the strips on the first news page and the screens they open: the
 * competition strip and the activity-list entry are in row 0, and the expert strip is in row 4.
 * Each test signs in, finds a strip row, taps into it and checks the screen that next starts.
 * tapLater spaces taps that come in quick succession from the same list, past the app's double-tap
 * guard. signUpAndPay fakes the gallery and crop apps with answer, writes a real JPEG where the
 * crop intent asks, and then walks the sign-up through a failed WeChat payment and a balance
 * payment.
 */
package com.elbevan.app.dictionary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.ui.community.PersonalHomePageActivity;
import com.elbevan.app.ui.dictionary.DictionaryActivityListActivity;
import com.elbevan.app.ui.dictionary.DictionaryMatchDetailActivity;
import com.elbevan.app.ui.dictionary.EventDetailActivity;
import com.elbevan.app.ui.dictionary.EventSignUpActivity;
import com.elbevan.app.ui.dictionary.TrainerListActivity;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news channel's strips: competitions, experts, activities and events with their sign-up. */
public class DictionaryEventTest extends DictionaryTestCase {

    /** Taps a row after the app's guard against double taps has passed. */
    static void tapLater(View row, int id) {
        // Idling the paused main looper for a second moves the test clock forward and runs tasks
        // that have come due, so a guard that compares times sees the gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(row, id);
    }

    /** D8: a competition of the strip opens its page, with share. */
    @Test
    public void viewCompetition() {
        View page = newsPage(loginToMain(), 0);
        View strip = row(page, R.id.rv_news_list, 0);
        // The strip fills in after the page loads, so the test waits for all three competitions
        // before tapping one.
        waitFor(() -> count(strip, R.id.rv_match_list) == 3);
        tap(row(strip, R.id.rv_match_list, 0), 0);
        DictionaryMatchDetailActivity match = next(DictionaryMatchDetailActivity.class);
        assertEquals("千灯湖夜跑节", text(match, R.id.tv_toolbar_title));
        WebView web = match.findViewById(R.id.webView);
        // The page must be loaded with the competition id and the signed-in user's id in its query
        // string.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("competition.html?competitionId=m3&userId=10001"));
        click(match, R.id.iv_toolbar_action2);
        assertTrue(dialog().isShowing());
    }

    /** D9: experts in the news channel and under 更多 are followed and unfollowed, and open their page. */
    @Test
    public void browseExperts() {
        View page = newsPage(loginToMain(), 0);
        View trainers = row(page, R.id.rv_news_list, 4);
        assertEquals(3, count(trainers, R.id.rv_trainer_list));
        TextView follow = row(trainers, R.id.rv_trainer_list, 1).findViewById(R.id.tv_attention);
        assertEquals("关注", follow.getText().toString());
        tap(follow, 0);
        // The expert row is looked up again on each poll, since following can rebind the strip's
        // views.
        waitFor(() -> "已关注".equals(((TextView) row(row(page, R.id.rv_news_list, 4), R.id.rv_trainer_list, 1)
                .findViewById(R.id.tv_attention)).getText().toString()));
        // Tapping the row itself, rather than the follow button, opens the expert's personal page.
        tap(row(row(page, R.id.rv_news_list, 4), R.id.rv_trainer_list, 1), 0);
        next(PersonalHomePageActivity.class);

        tap(row(page, R.id.rv_news_list, 4), R.id.tv_more);
        TrainerListActivity list = next(TrainerListActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.rv_trainer_list) == 4);
        // The full list must show the follow made in the strip, so the state comes from the server
        // rather than from the strip's views.
        assertEquals("已关注", ((TextView) row(root, R.id.rv_trainer_list, 1).findViewById(R.id.tv_attention)).getText().toString());
        // Here the follow toggle is the cl_attention container, not the text view tapped in the
        // strip.
        tap(row(root, R.id.rv_trainer_list, 1), R.id.cl_attention);
        waitFor(() -> "关注".equals(((TextView) row(root, R.id.rv_trainer_list, 1).findViewById(R.id.tv_attention)).getText().toString()));
        tap(row(root, R.id.rv_trainer_list, 2), 0);
        next(PersonalHomePageActivity.class);
    }

    /** D10: the activity list opens a marathon as a web page and events natively, as does a link; full or closed events can't be joined. */
    @Test
    public void browseActivitiesAndEvents() {
        View page = newsPage(loginToMain(), 0);
        tap(row(page, R.id.rv_news_list, 0), R.id.rl_ticket);
        DictionaryActivityListActivity list = next(DictionaryActivityListActivity.class);
        View root = list.getWindow().getDecorView();
        // The list has five entries: row 0 is a marathon, rows 1 and 2 are full and open events,
        // and row 3 is the paid event used by signUpAndPay.
        waitFor(() -> count(root, R.id.rv_list) == 5);
        tapLater(row(root, R.id.rv_list, 0), R.id.cv_card);
        WebActivity marathon = next(WebActivity.class);
        // The URL travels in the intent extras, so the whole extras bundle is searched for the
        // marathon path.
        assertTrue(marathon.getIntent().getStringExtra("key_url"), String.valueOf(marathon.getIntent().getExtras()).contains("/marathon/detail/ev3"));

        tapLater(row(root, R.id.rv_list, 1), R.id.cv_card);
        EventDetailActivity full = next(EventDetailActivity.class);
        waitFor(() -> text(full, R.id.tv_name).equals("瑜伽私享小班"));
        // A full event shows 已报满 and disables its button, so it cannot be joined.
        assertEquals("已报满", text(full, R.id.tv_do_sign_up));
        assertFalse(full.findViewById(R.id.tv_do_sign_up).isEnabled());

        tapLater(row(root, R.id.rv_list, 2), R.id.cv_card);
        EventDetailActivity open = next(EventDetailActivity.class);
        waitFor(() -> text(open, R.id.tv_name).equals("千灯湖夜跑节"));
        assertEquals("立即报名", text(open, R.id.tv_do_sign_up));
        assertTrue(open.findViewById(R.id.tv_do_sign_up).isEnabled());

        // a shared link opens the event by its id
        EventDetailActivity linked = launch(EventDetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("elbevan://eventDetail?id=ev4")));
        // An event opened from the link loads by the id in the URI, just as one opened from the
        // list does.
        waitFor(() -> text(linked, R.id.tv_name).equals("会员开放日"));
        assertEquals("已结束报名", text(linked, R.id.tv_do_sign_up));
    }

    /** D11: sign up for a paid event with a picked avatar; WeChat Pay ends unpaid, the balance pays and leads to the cards. */
    @Test
    public void signUpAndPay() throws Exception {
        View page = newsPage(loginToMain(), 0);
        tap(row(page, R.id.rv_news_list, 0), R.id.rl_ticket);
        DictionaryActivityListActivity list = next(DictionaryActivityListActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.rv_list) == 5);
        // Row 3 is the paid event.
        tapLater(row(root, R.id.rv_list, 3), R.id.cv_card);
        EventDetailActivity event = next(EventDetailActivity.class);
        waitFor(() -> text(event, R.id.tv_name).equals("羽毛球双打友谊赛"));
        click(event, R.id.tv_do_sign_up);
        EventSignUpActivity signUp = next(EventSignUpActivity.class);
        // the button answers once the user's earlier sign-up (none) has been asked for
        waitFor(() -> signUp.findViewById(R.id.tv_do_sign_up).hasOnClickListeners());
        // Validation checks the name first, so an empty form toasts for the name.
        click(signUp, R.id.tv_do_sign_up);
        assertEquals("请输入姓名", toast());

        type(signUp, R.id.et_name, "张小明");
        type(signUp, R.id.et_phone, USER_PHONE);
        type(signUp, R.id.et_id_card, "44060419900101123X");
        // the phone's gallery and crop tool
        answer(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"));
        click(signUp, R.id.iv_avatar);
        dialog().findViewById(R.id.tv_select_photo).performClick();
        Intent pick = started();
        // The crop tool is registered before the pick result is delivered, because that result is
        // what makes the app start the crop.
        answer(new Intent("com.android.camera.action.CROP").setDataAndType(Uri.parse("content://media/external/images/media/7"), "image/*"));
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = started();
        // The app chooses where the crop must write, and that path is read from the started
        // intent.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real 64×64 JPEG is written there so the avatar upload that follows has a file to send.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(signUp).receiveResult(crop, Activity.RESULT_OK, null);
        // 立即报名 asks to check the details once the avatar is uploaded
        waitFor(() -> {
            // The click is repeated on each poll until the confirmation dialog appears, because
            // clicks made before the avatar upload finishes do not open it.
            click(signUp, R.id.tv_do_sign_up);
            return dialog().isShowing() && dialog().findViewById(R.id.tv_confirm) != null;
        });
        dialog().findViewById(R.id.tv_confirm).performClick();
        next(WXPayEntryActivity.class);
        assertTrue(ShadowToast.showedToast("报名成功"));
        // WeChat Pay does not complete in the test, so the sign-up stands unpaid and the button
        // turns into 立即支付.
        waitToast("支付失败");
        assertEquals("立即支付", text(signUp, R.id.tv_do_sign_up));

        // The pay-type view opens a chooser, and picking the balance option relabels it.
        click(signUp, R.id.tv_pay_type);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_balance_pay) != null);
        dialog().findViewById(R.id.tv_balance_pay).performClick();
        assertEquals("余额支付", text(signUp, R.id.tv_pay_type));
        // Paying from the balance opens the card list and finishes the sign-up screen.
        click(signUp, R.id.tv_do_sign_up);
        next(MyCardListActivity.class);
        assertTrue(signUp.isFinishing());
        // The activity list from earlier is still alive, and row 3 must now show the event as
        // joined and disabled.
        tapLater(row(root, R.id.rv_list, 3), R.id.cv_card);
        EventDetailActivity again = next(EventDetailActivity.class);
        waitFor(() -> "已报名".equals(text(again, R.id.tv_do_sign_up)));
        assertFalse(again.findViewById(R.id.tv_do_sign_up).isEnabled());
    }

    /** Makes an app on the phone answer that intent. */
    private static void answer(Intent intent) {
        // One fixed gallery component answers whichever intent is passed, whether pick or crop.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.gallery3d";
        info.activityInfo.name = "com.android.gallery3d.app.Tool";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        // The component is also added as an activity so that starting it resolves, in addition to
        // the intent match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }
}
