package com.elbevan.app.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.AppTestCase;
import com.elbevan.app.R;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.VerificationLoginActivity;
import com.elbevan.app.ui.me.MeFragment;

import org.junit.Before;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;

/** The Me tab reached from the app's start, and finding what a user sees by its text. */
abstract class MeTestCase extends AppTestCase {

    /** The user database outlives a test in this JVM: each test starts signed out, as a fresh install. */
    /** Logs in from the start and opens the fifth tab, 我的. */
    static MainActivity openMe(String phone) {
        return openMe(loginToMain(phone, USER_PASSWORD));
    }

    static MainActivity openMe(MainActivity main) {
        waitFor(() -> count(main, R.id.rv_tab_list) == 5);
        ((RecyclerView) main.findViewById(R.id.rv_tab_list)).getChildAt(4).performClick();
        settle();
        return main;
    }

    /** The view of the Me tab's fragment. */
    static View meView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) return f.getView();
        }
        throw new AssertionError("no Me tab");
    }

    /** Taps a row of the Me tab. */
    static void tapRow(MainActivity main, String label) {
        tap(meView(main), label);
    }

    /** A new user signs in by SMS code from the start (the account is made on first sign-in). */
    static MainActivity newUserToMain(String phone) {
        return newUserToMain(startToLogin(), phone);
    }

    static MainActivity newUserToMain(LoginActivity login, String phone) {
        click(login, R.id.tv_verification_login);
        VerificationLoginActivity sms = next(VerificationLoginActivity.class);
        type(sms, R.id.et_phone_number, phone);
        click(sms, R.id.tv_get_check_code);
        waitFor(() -> StubServer.lastSmsCode(phone) != null);
        type(sms, R.id.et_check_code, StubServer.lastSmsCode(phone));
        click(sms, R.id.btn_confirm);
        return next(MainActivity.class);
    }

    /** The visible TextView under root whose text is exactly this. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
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

    static void tapDialog(String text) {
        tap(dialog().getWindow().getDecorView(), text);
    }

    /** Presses the confirming button of the latest system alert. */
    static void confirm() {
        Dialog d = dialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
