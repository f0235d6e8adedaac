package com.elbevan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.db.UserInfoDBHelper;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.SplashActivity;
import com.elbevan.app.ui.me.SettingsActivity;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.widget.loopview.LoopView;
import com.elbevan.app.wxapi.WXApiHelper;
import com.litesuits.orm.LiteOrm;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: from SplashActivity, against the server stand-in on this machine
 * (app-host.example resolves to 127.0.0.1 through stubs/hosts). Started activities are taken from
 * the application and created in turn, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** A seeded user of the server stand-in (stubs/server/seed.json). */
    protected static final String USER_PHONE = "13800000001";
    protected static final String USER_PASSWORD = "abc123";

    @BeforeClass
    public static void startServer() throws Exception {
        try {
            StubServer.start(8888);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class in this JVM
        }
    }

    private static final List<ActivityController<?>> sCreated = new ArrayList<>();

    /**
     * Destroys the activities a test created, as the system would, so none stays subscribed to
     * EventBus, and clears what would otherwise carry over to the next test in this JVM.
     */
    @After
    public void destroyActivities() {
        // Answers still on their way land while their screens are alive, not in the next test.
        waitFor(StubServer::idle);
        settle();
        for (int i = sCreated.size() - 1; i >= 0; i--) {
            try {
                sCreated.get(i).destroy();
            } catch (RuntimeException ignored) {
                // already destroyed, or its onDestroy needs what the test left out
            }
        }
        sCreated.clear();
        // The next test starts as a new install: no stored user, ads or channels.
        LiteOrm orm = LiteOrm.newSingleInstance(RuntimeEnvironment.getApplication(), "elbevan.db");
        orm.deleteAll(UserInfo.class);
        orm.deleteAll(BannerInfo.class);
        orm.deleteAll(DictionaryTypeInfo.class);
        orm.close();
        // Statics outlive a test: the WeChat helper holds the application it was made with, and the
        // last click time is on the clock of the test that clicked.
        resetStatic(WXApiHelper.class, "sHelper", null);
        resetStatic(FastClick.class, "sLastClickTime", 0L);
        resetStatic(DoubleUtils.class, "lastClickTime", 0L);
        // The crash reporter that consent starts would end this JVM on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void resetStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper and the app's background requests run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets requests in flight finish: 600 ms at least, and until the server has answered them all. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end || !StubServer.idle() && System.currentTimeMillis() < end + 10000) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the next activity that the app started, with the intent it started it with. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        waitFor(() -> peekNext() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " but was " + intent.getComponent(),
                intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName()));
        return launch(expected, intent);
    }

    protected static Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // a finished activity is gone (and off EventBus) before the next one starts, as on a device
        for (ActivityController<?> created : sCreated) {
            if (created.get().isFinishing() && !created.get().isDestroyed()) {
                try {
                    created.destroy();
                } catch (RuntimeException ignored) {
                    // its onDestroy needs what the test left out
                }
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        sCreated.add(controller);
        return controller.setup().get();
    }

    /** Turns the phone: the activity (none handles the change itself) is made anew from its saved state, as the system does; returns the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotate(T activity) {
        for (ActivityController<?> created : sCreated) {
            if (created.get() == activity) {
                created.recreate();
                settle();
                return (T) created.get();
            }
        }
        throw new AssertionError("not started by the app: " + activity);
    }

    /** Makes a call as a web page makes it through the app's JavaScript bridge: on the WebView's own thread, not the UI thread. */
    protected static void fromPage(Runnable call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task, "JavaBridge").start();
        task.get();
        settle();
    }

    /** Installs a gallery: an app that answers the image picker (ACTION_PICK of images); returns it, to answer other intents too. */
    protected static ResolveInfo addGallery() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.example";
        gallery.activityInfo.name = "gallery.example.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        return gallery;
    }

    /** The content of the popup on screen. */
    protected static View popup() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The popup's wheel: taps the row that many rows below the middle and lets it come to rest. */
    protected static void spin(int wheelId, int rows) throws Exception {
        LoopView wheel = popup().findViewById(wheelId);
        Field item = LoopView.class.getDeclaredField("mItemHeight");
        Field scroll = LoopView.class.getDeclaredField("mFuture");
        item.setAccessible(true);
        scroll.setAccessible(true);
        float y = wheel.getHeight() / 2f + rows * item.getInt(wheel);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        waitFor(() -> {
            try {
                return scroll.get(wheel) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        settle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says this. */
    protected static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static int count(Activity activity, int recyclerId) {
        return count(activity.getWindow().getDecorView(), recyclerId);
    }

    protected static int count(View root, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row at that position of a list, laid out tall enough to hold every row. */
    protected static View row(View root, int recyclerId, int position) {
        RecyclerView rv = root.findViewById(recyclerId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Posts a form to the server stand-in as another user's app would, and returns its answer. */
    protected static String api(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app-host.example:8888/platform/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Launches the app, accepts the terms, grants the permissions it asks for and lands on the login form. */
    protected static LoginActivity startToLogin() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        dialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        return next(LoginActivity.class);
    }

    /** From the app's start through the password login to the main screen. */
    protected static MainActivity loginToMain(String phone, String password) {
        return loginToMain(startToLogin(), phone, password);
    }

    protected static MainActivity loginToMain(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_do_login);
        MainActivity main = next(MainActivity.class);
        // the tab shown first (词典) has loaded its channels, and its loading dialog is gone
        waitFor(() -> ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() != null);
        return main;
    }

    protected static MainActivity loginToMain() {
        return loginToMain(USER_PHONE, USER_PASSWORD);
    }

    /** 我的 → 设置 → 退出登录 → 确认: back on the login page. */
    protected static LoginActivity logout(MainActivity main) {
        waitFor(() -> count(main, R.id.rv_tab_list) == 5);
        ((RecyclerView) main.findViewById(R.id.rv_tab_list)).getChildAt(4).performClick();
        settle();
        RecyclerView last = main.findViewById(R.id.rv_last_tab);
        waitFor(() -> last.getChildCount() == 1);
        last.getChildAt(0).performClick();
        click(next(SettingsActivity.class), R.id.tv_do_logout);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next(LoginActivity.class);
    }

    /** The user stored on the device, or null. */
    protected static UserInfo storedUser() {
        UserInfoDBHelper helper = new UserInfoDBHelper();
        UserInfo info = helper.quaery();
        helper.closeDB();
        return info;
    }

    /**
     * Asserts the url's sign_value is built from the user id as ShopActivity and EquipmentMallActivity build it:
     * Base64(last three + Base64("user_id=" + id + "123ydcd" + last three) + first three).
     */
    protected static void assertSignedWith(String url, String userId) {
        String outer = new String(java.util.Base64.getDecoder().decode(url.replaceFirst(".*[?&]sign_value=", "")));
        assertEquals(url, userId.substring(userId.length() - 3), outer.substring(0, 3));
        assertEquals(url, userId.substring(0, 3), outer.substring(outer.length() - 3));
        assertEquals(url, "user_id=" + userId + "123ydcd" + userId.substring(userId.length() - 3),
                new String(java.util.Base64.getDecoder().decode(outer.substring(3, outer.length() - 3))));
    }
}
