package com.elbevan.app.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.app.APP;
import com.elbevan.app.db.AdDBHelper;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.ad.AdActivity;
import com.elbevan.app.ui.dictionary.DictionaryNewsDetailActivity;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.SplashActivity;
import com.elbevan.app.ui.me.MyMessageActivity;
import com.elbevan.app.ui.dictionary.EventDetailActivity;
import com.elbevan.app.ui.venue.CourseDetailActivity;
import com.elbevan.app.ui.venue.TrainingCourseDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell, its update check, push notifications, the launch ad and banner routing. */
public class ShellJobsTest extends MainTestCase {

    private static RecyclerView tabs(MainActivity main) {
        waitFor(() -> count(main, R.id.rv_tab_list) == 5);
        return main.findViewById(R.id.rv_tab_list);
    }

    /** A11: the user's cards are cached; re-tapping the centre tab brings the dictionary back to its first page. */
    @Test
    public void a11_cardCacheAndCentreTab() {
        MainActivity main = loginToMain();
        List<OrderCardInfo> cards = ServiceClient.getService().getMyCardList("seed-token-u1", "10001").blockingFirst().getResult();
        waitFor(() -> APP.getInstance().getMyCard() != null);
        assertEquals(cards.size(), APP.getInstance().getMyCard().size());
        assertTrue(cards.size() > 1);

        ViewPager pages = main.findViewById(R.id.viewPager);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 1);
        pages.setCurrentItem(1);
        tabs(main).getChildAt(2).performClick();
        settle();
        assertEquals(0, pages.getCurrentItem());
    }

    /** A11: after the phone is turned, each opened tab is there once and only the shown one (词典, as at start) is visible. */
    @Test
    public void a11_rotationKeepsOneOfEachTab() {
        MainActivity main = loginToMain();
        tabs(main).getChildAt(1).performClick();
        settle();
        main = rotate(main);
        List<String> added = new ArrayList<>();
        List<String> visible = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() != R.id.fl_fragment) continue;
            added.add(f.getClass().getSimpleName());
            if (!f.isHidden()) visible.add(f.getClass().getSimpleName());
        }
        Collections.sort(added);
        assertEquals("[CommunityFragment, DictionaryFragment]", added.toString());
        assertEquals("[DictionaryFragment]", visible.toString());
    }

    private static MainActivity loginWithVersion(int versionCode) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionCode = versionCode;
        MainActivity main = loginToMain();
        waitFor(() -> update() != null);
        TextView title = update().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("发现新版本", title.getText().toString());
        return main;
    }

    private static AlertDialog update() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /** A12: an old install is offered the newest build; 去更新 opens it. */
    @Test
    public void a12_updateCheck() {
        MainActivity main = loginWithVersion(350);
        update().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("app-3.6.5.apk"));
        assertTrue(!main.isFinishing());
    }

    /** A12: under a forced update (an install older than it) 取消 closes the app. */
    @Test
    public void a12_forcedUpdateCancelled() {
        MainActivity forced = loginWithVersion(300);
        update().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(forced.isFinishing());
    }

    /** A14: a push arriving reaches the receiver (the Me tab reloads its unread count); opening it shows the messages. */
    @Test
    public void a14_pushNotification() {
        MainActivity main = loginToMain();
        tabs(main).getChildAt(4).performClick();
        settle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        settle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        next(MyMessageActivity.class);
    }

    /** A22: with cached ads the next start shows one (skip → main), the start after shows the next (tap → its target). */
    @Test
    public void a22_launchAd() {
        loginToMain();
        waitFor(() -> {
            AdDBHelper helper = new AdDBHelper();
            int n = helper.queryAll().size();
            helper.closeDB();
            return n == 2;
        });
        launch(SplashActivity.class, new Intent());
        next(LoginActivity.class);
        AdActivity ad = next(AdActivity.class);
        click(ad, R.id.tv_cancel);
        next(MainActivity.class);
        assertTrue(ad.isFinishing());

        launch(SplashActivity.class, new Intent());
        next(LoginActivity.class);
        AdActivity second = next(AdActivity.class);
        click(second, R.id.iv_ad);
        Intent target = peekNext();
        assertTrue(target.getComponent().getClassName().equals(EventDetailActivity.class.getName())
                || target.getComponent().getClassName().equals(DictionaryNewsDetailActivity.class.getName()));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        next(MainActivity.class);
        assertTrue(second.isFinishing());

        launch(SplashActivity.class, new Intent());
        next(LoginActivity.class);
        next(AdActivity.class);
        next(MainActivity.class); // after 3 s on its own
    }

    /** A23: the venue banner routes by jump type: group course, then training camp. */
    @Test
    public void a23_bannerRouting() {
        MainActivity main = loginToMain();
        tabs(main).getChildAt(0).performClick();
        settle();
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() >= 2);
        pager.getChildAt(0).performClick();
        next(CourseDetailActivity.class);
        pager.getChildAt(1).performClick();
        next(TrainingCourseDetailActivity.class);
    }
}
