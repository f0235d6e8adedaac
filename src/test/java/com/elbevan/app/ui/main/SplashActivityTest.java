package com.elbevan.app.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A1: declining the terms still opens the login page, and consent is not saved. */
    @Test
    public void declineOpensLoginWithoutConsent() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals("服务协议和隐私政策", ((TextView) remind.findViewById(R.id.tv_title)).getText().toString());

        remind.findViewById(R.id.tv_cancel).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferencesUtils.getBoolean("app_setting", "KEY_ACCESS_PRIVACY_PROTOCOL", false));
    }
}
