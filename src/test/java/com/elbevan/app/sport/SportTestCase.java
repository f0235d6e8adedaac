package com.elbevan.app.sport;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.AppTestCase;
import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;

import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.FastClick;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Before;

import java.lang.reflect.Field;

import stubserver.StubServer;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ways into the sport tab and its lists, shared by the sport tests. */
abstract class SportTestCase extends AppTestCase {

    /** Registers a new user on the server stand-in and returns the phone number (password USER_PASSWORD). */
    static String newUser() {
        String phone = "139" + String.format("%08d", Math.floorMod(java.util.UUID.randomUUID().getLeastSignificantBits(), 100000000L));
        ServiceClient.getService().getRegisterCheckCode(phone, "0").blockingFirst();
        ServiceClient.getService().doRegister(phone, phone, StubServer.lastSmsCode(phone), USER_PASSWORD, "", "").blockingFirst();
        return phone;
    }

    /** Logs in and opens tab 3 运动; returns its fragment. */
    static Fragment sportTab(MainActivity main, int tab) {
        RecyclerView tabs = main.findViewById(R.id.rv_tab_list);
        waitFor(() -> count(main, R.id.rv_tab_list) == 5);
        settle();
        tabs.getChildAt(tab).performClick();
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        throw new AssertionError("no tab shown");
    }

    /** Lets the main looper's clock run on, as the fixes of the location stand-in and the timers need. */
    static void passTime(long millis) {
        for (long t = 0; t < millis; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps the row at the position, laying the list out first. */
    static void tapRow(View root, int recyclerId, int position) {
        passTime(600);
        row(root, recyclerId, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing exactly this text, under root. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text, or the nearest clickable view holding it. */
    static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no text " + text, v);
        passTime(600);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        passTime(1000);
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
