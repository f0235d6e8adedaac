package com.elbevan.app.venue;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.AppTestCase;
import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The venue tab (场馆) reached from the app's start, and finding what a user sees by its text. */
abstract class VenueTestCase extends AppTestCase {

    @After
    public void finish() {
        System.clearProperty("amap.route"); // tests of other areas after these start from the default fix
    }

    /** Puts the device at this point for the next location fix (the AMap location stand-in's route file). */
    static void at(String point) {
        try {
            java.io.File route = java.io.File.createTempFile("route", ".txt");
            java.nio.file.Files.write(route.toPath(), point.getBytes("UTF-8"));
            System.setProperty("amap.route", route.getPath());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in from the start with the location service on and opens the first tab, 场馆. */
    static MainActivity openVenue() {
        return openVenue(null);
    }

    /** The same with the device at this point ("lat,lng,city,adCode") for the location fixes; null: one fix in 禅城区; a file name: that route. */
    static MainActivity openVenue(String point) {
        return openVenue(point, USER_PHONE);
    }

    /** The same signed in as the seeded user of this phone number. */
    static MainActivity openVenue(String point, String phone) {
        freshDevice(point);
        MainActivity main = loginToMain(phone, USER_PASSWORD);
        waitFor(() -> count(main, R.id.rv_tab_list) == 5);
        ((RecyclerView) main.findViewById(R.id.rv_tab_list)).getChildAt(0).performClick();
        settle();
        return main;
    }

    /** The device with the location service on, at that point (see openVenue), and no one signed in. */
    static void freshDevice(String point) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.clearProperty("amap.route");
        if (point != null && point.startsWith("/")) {
            System.setProperty("amap.route", point); // a route that can't be read: no fix
        } else if (point != null) {
            at(point);
        }
    }

    /** The visible TextView under root whose text starts with this. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text as a user does: the view or the first ancestor that takes the click. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" on screen", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps row i of a list as a user does. */
    static void tapRow(Activity activity, int listId, int i) {
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > i);
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        settle();
    }

    /** A user's pause between taps (the app drops taps closer than 500 ms on its clock). */
    static void pause() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
