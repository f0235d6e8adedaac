package com.elbevan.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.ui.ad.AdActivity;
import com.elbevan.app.ui.community.CommunityFragment;
import com.elbevan.app.ui.dictionary.DictionaryFragment;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.SplashActivity;
import com.elbevan.app.ui.me.MeFragment;
import com.elbevan.app.ui.sport.SportFragment;
import com.elbevan.app.ui.venue.VenueFragment;
import com.elbevan.app.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as a new user goes: consent, login, the main screen and its five tabs. Prints
 * each screen it reaches and writes a screenshot of each under target/screens/.
 * Run alone with: mvn -B test -Dtest=AppStartTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    private static void shot(String name, View view) throws Exception {
        System.out.println("screen: " + name);
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void shot(String name, Activity activity) throws Exception {
        shot(name, activity.getWindow().getDecorView());
    }

    @Test
    public void startThroughConsentAndLoginToTheFiveTabs() throws Exception {
        // A fresh install asks for consent; declining goes on to the login page and saves nothing.
        launch(SplashActivity.class, new Intent());
        shot("1-splash-consent", dialog().getWindow().getDecorView());
        dialog().findViewById(R.id.tv_cancel).performClick();
        shot("2-login", next(LoginActivity.class));
        assertFalse(PreferencesUtils.getBoolean("app_setting", "KEY_ACCESS_PRIVACY_PROTOCOL", false));

        // The next launch asks again; agreeing saves consent and asks for the permissions.
        MainActivity main = loginToMain();
        assertTrue(PreferencesUtils.getBoolean("app_setting", "KEY_ACCESS_PRIVACY_PROTOCOL", false));

        // The main screen opens on the dictionary tab, filled from the server stand-in.
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        assertTrue(shown.get(0) instanceof DictionaryFragment);
        RecyclerView tabs = main.findViewById(R.id.rv_tab_list);
        waitFor(() -> count(main, R.id.rv_tab_list) == 5);
        settle();
        shot("3-main-dictionary", main);

        Class<?>[] expected = {VenueFragment.class, CommunityFragment.class, DictionaryFragment.class,
                SportFragment.class, MeFragment.class};
        String[] names = {"venue", "community", "dictionary", "sport", "me"};
        for (int i = 0; i < 5; i++) {
            tabs.getChildAt(i).performClick();
            settle();
            Fragment visible = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) visible = f;
            }
            assertNotNull(visible);
            assertEquals(expected[i], visible.getClass());
            shot("4-tab" + i + "-" + names[i], main);
        }

        // With consent and a stored user, the next start goes past the login form.
        launch(SplashActivity.class, new Intent());
        LoginActivity login = next(LoginActivity.class);
        assertTrue(login.isFinishing());
        waitFor(() -> peekNext() != null);
        if (peekNext().getComponent().getClassName().equals(AdActivity.class.getName())) {
            shot("5-start-ad", next(AdActivity.class));
        }
        shot("6-main-again", next(MainActivity.class));
    }
}
