/*
 * Records tracks through the start, countdown, recording, map and completion screens, with
 * TrackRecorderService driven by Robolectric controllers. route() writes a file of fixes and names
 * it in the amap.route system property, and passTime moves the main looper's clock so the
 * recording advances. record() builds the recording activity by hand from the intent the countdown
 * started, so the queued service start can be run and its binder registered before the activity
 * starts. The @After method clears the property and tears down the activity and service, so a
 * later test sees neither the route nor a running recording.
 */
package com.elbevan.app.sport;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elbevan.app.R;
import com.elbevan.app.model.SportTraceInfo;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.service.TrackRecorderService;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.sport.TrackRecorderCompleteActivity;
import com.elbevan.app.ui.sport.TrackRecorderCountDownActivity;
import com.elbevan.app.ui.sport.TrackRecorderMapActivity;
import com.elbevan.app.ui.sport.TrackRecorderStartActivity;
import com.elbevan.app.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.PrintWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a walk with the foreground service on a route of fixes, and the finished track. */
public class TrackRecordTest extends SportTestCase {

    /**
     * Created on the first service start of a test; later starts reuse it, and noRoute destroys
     * it.
     */
    private ServiceController<TrackRecorderService> service;
    /**
     * Kept so that noRoute can pause, stop and destroy the recording screen after each test.
     */
    private ActivityController<TrackRecorderStartActivity> recording;

    @After
    public void noRoute() {
        System.clearProperty("amap.route");
        if (recording != null) recording.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    /** A straight walk north in 佛山, one fix every 2 s, about 11 m apart. */
    static void route(int points) throws Exception {
        // Each line holds latitude, longitude, city and code; latitude grows 0.0001 degree per
        // fix, about 11 m, so 40 fixes span about 0.43 km.
        File file = File.createTempFile("route", ".txt");
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (int i = 0; i < points; i++) {
                out.println(String.format("%.6f,113.121416,佛山市,440604", 23.021548 + i * 0.0001));
            }
        }
        System.setProperty("amap.route", file.getAbsolutePath());
    }

    static void locationServices(boolean on) {
        // GPS and network providers switch together; recordAWalk turns both off to get the refusal
        // dialog.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The page of tab 3 for the type (0 跑步, 1 健走, 2 骑行). */
    static View page(MainActivity main, int type) {
        // The type index follows the order in which the pages' fragment manager lists them.
        Fragment sport = SportHomeTest.sport(main);
        return SportHomeTest.trackPage(sport, type).getView();
    }

    /**
     * Parses the shown distance, e.g. "0.04"; text that is not a number fails the test with
     * NumberFormatException.
     */
    static float km(TrackRecorderStartActivity screen) {
        return Float.parseFloat(text(screen, R.id.tv_distance));
    }

    /** Runs the started service as the system does: created, its start command, its binder for the screens. */
    private void startedService() {
        Application app = RuntimeEnvironment.getApplication();
        // Taking the next started service consumes it, so each call pairs with one start made by
        // the app.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // On the first call the service is created and its binder registered under its component
        // name, so the screens' bindService gets this instance.
        if (service == null) {
            service = Robolectric.buildService(TrackRecorderService.class, started).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackRecorderService.class),
                    service.get().onBind(started));
        }
        // Each call delivers the latest start intent to the same service.
        service.withIntent(started).startCommand(0, 1);
    }

    /** Starts the recording screen as the countdown hands on to it, the service running beneath. */
    private TrackRecorderStartActivity record(MainActivity main, int type) {
        click(page(main, type), R.id.tv_start);
        assertTrue(!main.isFinishing());
        TrackRecorderCountDownActivity countDown = next(TrackRecorderCountDownActivity.class);
        click(content(countDown), R.id.tv_start);
        // The controller is built from the countdown's intent, and the next line removes that
        // intent from the queue so a later next() does not return it.
        recording = Robolectric.buildActivity(TrackRecorderStartActivity.class, peekNext());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Created before the queued service start is run, and started and resumed only afterwards,
        // so its binding finds the registered binder.
        recording.create();
        startedService();
        recording.start().postCreate(null).resume().visible();
        settle();
        return recording.get();
    }

    /**
     * S14: a walk from tab 3 (GPS off is refused first); pause holds the distance, continue goes on, the map screen
     * keeps the walk's kcal; the end saves the trace.
     */
    @Test
    public void recordAWalk() throws Exception {
        route(40);
        String phone = newUser();
        MainActivity main = loginToMain(phone, USER_PASSWORD);
        // With location off, the start tap is refused by the GPS dialog and no countdown opens.
        locationServices(false);
        click(page(main, 1), R.id.tv_start);
        assertNotNull(findText(dialog().getWindow().getDecorView(), "请先开启GPS定位服务"));
        dialog().dismiss();
        locationServices(true);

        TrackRecorderStartActivity walk = record(main, 1);
        // At one fix every 2 s, 12 s gives about six fixes, about 66 m, hence the wait for more
        // than 0.03 km.
        passTime(12000);
        waitFor(() -> km(walk) > 0.03f);
        click(content(walk), R.id.tv_pause);
        float paused = km(walk);
        passTime(6000);
        settle();
        settle();
        // Six seconds while paused leave the distance unchanged within 0.0001 km.
        assertEquals(paused, km(walk), 0.0001f);
        click(content(walk), R.id.tv_carry_on);
        passTime(12000);
        waitFor(() -> km(walk) > paused + 0.03f);
        float walked = km(walk);
        // The time is under ten minutes and not zero.
        assertTrue(text(walk, R.id.tv_time).matches("00:0[0-9]:\\d\\d") && !"00:00:00".equals(text(walk, R.id.tv_time)));

        click(content(walk), R.id.tv_map);
        TrackRecorderMapActivity map = next(TrackRecorderMapActivity.class);
        // Opening the map starts the service again; startedService reuses the existing instance
        // and delivers the new intent.
        startedService();
        passTime(6000);
        // The map is finished so the recording screen's end button is tapped on the screen below
        // it.
        map.finish();
        click(content(walk), R.id.tv_end);
        TrackRecorderCompleteActivity done = next(TrackRecorderCompleteActivity.class);
        float km = Float.parseFloat(text(done, R.id.tv_distance));
        float kcal = Float.parseFloat(text(done, R.id.tv_kcal));
        // kcal is expected near km × 1000 × 0.0638, e.g. 0.5 km gives 31.9, within 0.6.
        assertEquals(km * 1000 * 0.0638f, kcal, 0.6f);

        String token = ServiceClient.getService().doLogin(phone, USER_PASSWORD).blockingFirst().getResult().getAccessToken();
        SportTraceInfo walks = ServiceClient.getService().sportTraceGet(token, "WALKING").blockingFirst().getResult();
        // The server's walking total is at least the distance shown before the map screen.
        assertTrue(Float.parseFloat(walks.getKm()) >= walked);
    }

    /** S15: the finished run shows its track and stats and shares its card to WeChat; with no fixes: "数据已丢失". */
    @Test
    public void finishedTrackAndShare() throws Exception {
        // Twelve fixes give 11 gaps of about 11 m, about 0.12 km, hence the check for more than
        // 0.1 km.
        route(12);
        MainActivity main = loginToMain(newUser(), USER_PASSWORD);
        TrackRecorderStartActivity run = record(main, 0);
        passTime(22000);
        click(content(run), R.id.tv_end);
        TrackRecorderCompleteActivity done = next(TrackRecorderCompleteActivity.class);
        assertEquals("运动完成", text(done, R.id.tv_toolbar_title));
        assertEquals("跑步", text(done, R.id.tv_run_type));
        assertTrue(Float.parseFloat(text(done, R.id.tv_distance)) > 0.1f);
        assertEquals(text(done, R.id.tv_distance), text(done, R.id.tv_share_distance));
        click(content(done), R.id.tv_share);
        click(dialog().getWindow().getDecorView(), R.id.tv_wechat);
        next(WXEntryActivity.class);

        // Emptying the local track database makes the relaunched completion screen find no fixes
        // and show the loss toast.
        new com.elbevan.app.db.TrackRecorderDBHelper().deleteAll();
        launch(TrackRecorderCompleteActivity.class, done.getIntent());
        assertEquals("数据已丢失", toast());
    }
}
