/*
 * Drives the publish flows of the sport tab through real screens. choose() logs in, opens the date
 * list and reaches the choose-sport screen, keeping that list screen in the static lists field so
 * that listed() can count its rows before and after a publish. Photos are small PNG files written
 * to the cache dir. pick() hands them to the picker's static result listener, and pickInGallery()
 * returns them as an activity result. wheel() turns the NumberPickers of the open dialog and fires
 * their change listener by reflection. Each test fills a form, checks the toasts that refuse
 * incomplete input, and submits.
 */
package com.elbevan.app.sport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.ui.adapter.SportPagerAdapter;


import com.elbevan.app.R;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.sport.ChooseCityActivity;
import com.elbevan.app.ui.sport.ChooseSportActivity;
import com.elbevan.app.ui.sport.DateSportDetailActivity;
import com.elbevan.app.ui.sport.DateSportPublishActivity;
import com.elbevan.app.ui.sport.IdentityAuthActivity;
import com.elbevan.app.ui.sport.SportDateingListActivity;
import com.elbevan.app.ui.sport.TeamSportPublishActivity;
import com.elbevan.app.widget.dialog.ScoreRulesDialog;
import com.elbevan.app.widget.loopview.LoopView;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing: the score gate, identity certification, a date sport and a team sport. */
public class SportPublishTest extends SportTestCase {

    /**
     * Set by choose() and read by listed(), so listed() is only meaningful after choose() has run
     * in the same test; it holds the last date list screen opened.
     */
    static SportDateingListActivity lists;

    /**
     * Returns -1 while the pager page has no view yet, so a wait on listed(0) > 0 waits for both
     * the fragment's view and its loaded rows.
     */
    static int listed(int page) {
        View v = ((SportPagerAdapter) ((ViewPager) lists.findViewById(R.id.viewPager)).getAdapter()).getFragment(page).getView();
        return v == null ? -1 : count(v, R.id.rv_list);
    }

    /** From the start to 发起活动 (tab 3 → 约运动 → toolbar action), showing the user's score. */
    static ChooseSportActivity choose(String phone) {
        MainActivity main = loginToMain(phone, USER_PASSWORD);
        android.view.View tab = sportTab(main, 3).getView();
        // The city label fills in asynchronously; the list is opened only after it holds a value.
        waitFor(() -> !text(tab, R.id.tv_city).isEmpty());
        click(tab, R.id.tv_create_activity);
        // Stored in the static field so listed() can still read this screen's pager after the
        // choose screen opens on top of it.
        lists = next(SportDateingListActivity.class);
        click(content(lists), R.id.tv_toolbar_action);
        ChooseSportActivity choose = next(ChooseSportActivity.class);
        // The score arrives asynchronously; callers assert on it right away, e.g. "40" for a new
        // user.
        waitFor(() -> !text(choose, R.id.tv_score).isEmpty());
        return choose;
    }

    /** A photo of the gallery, as the picker hands it back (compressed). */
    static LocalMedia photo(String name, int color) throws Exception {
        // The file is the name plus ".png" in the cache dir, so reusing a name in one run
        // overwrites the earlier image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A 64 by 48 bitmap of one colour; PNG is lossless, so the quality argument of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        // Path and compress path name the same file and the compressed flag is set, so a consumer
        // that prefers the compressed path reads the same PNG.
        media.setCompressPath(file.getAbsolutePath());
        media.setCompressed(true);
        return media;
    }

    /** The user picks the photo in the picker that the screen opened. */
    static void pick(LocalMedia... media) {
        // The listener is set when the screen under test opens the picker, so this waits for that
        // opening.
        waitFor(() -> PictureSelectionConfig.listener != null);
        // All media go back in one result list, as a multi-selection; identityCertification passes
        // two attachments this way.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(media)));
        // Cleared so that the next pick waits for the next opening of the picker rather than
        // answering this one again.
        PictureSelectionConfig.listener = null;
        // the picker's own double-tap guard runs on the wall clock; a user's next pick comes later
        try {
            // Resetting the static lastClickTime to 0 makes the next tap count as a fresh one; a
            // missing field fails the test as an AssertionError.
            Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Turns a wheel of the open time picker to the value, as a swipe does, and returns the picker dialog. */
    static Dialog wheel(int index, int value) throws Exception {
        Dialog d = dialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Pickers are collected depth first, so index 0 is the first wheel in the view tree; in
        // publishDateSport, wheel(0, 18) and wheel(1, 30) give 18:30.
        collect(d.getWindow().getDecorView(), wheels);
        NumberPicker p = wheels.get(index);
        // NumberPicker.setValue does not notify its listener, so the listener is read from the
        // private field and called by hand with the old and new values, as a swipe would.
        Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        f.setAccessible(true);
        int old = p.getValue();
        p.setValue(value);
        ((NumberPicker.OnValueChangeListener) f.get(p)).onValueChange(p, old, value);
        return d;
    }

    /**
     * A NumberPicker is added and not searched further; any other ViewGroup is walked child by
     * child in order.
     */
    static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Taps the open dialog's button by its text, e.g. "下一步" to move from start to end time, then
     * "确定" to confirm.
     */
    static void submit(String button) {
        tapText(dialog().getWindow().getDecorView(), button);
    }

    /**
     * Waits for at least two cities before tapping the row at cityRow, so the list has loaded
     * rather than showing a partial state.
     */
    static void chooseCity(Activity form, int cityRow) {
        click(content(form), R.id.ll_city);
        ChooseCityActivity city = next(ChooseCityActivity.class);
        waitFor(() -> count(city, R.id.rv_city_list) >= 2);
        tapRow(content(city), R.id.rv_city_list, cityRow);
    }

    /** S3: a new user's score is below the bar: publishing is refused with the code's message; the rules open. */
    @Test
    public void scoreGateRefusesANewUser() {
        ChooseSportActivity choose = choose(newUser());
        assertEquals("40", text(choose, R.id.tv_score));
        click(content(choose), R.id.cv_order_sport_card);
        assertTrue(findText(dialog().getWindow().getDecorView(), "您当前的认证评分未达到要求，无法发起活动！") != null);
        // Below the bar, no screen is started; only the refusal dialog shows.
        assertEquals(null, peekNext());
        dialog().dismiss();
        // The tip icon opens the score rules dialog.
        click(content(choose), R.id.iv_tip);
        assertTrue(dialog() instanceof ScoreRulesDialog && dialog().isShowing());
    }

    /** S4: certify with name, ID number, both ID photos and two attachments picked at once; an empty name is refused first. */
    @Test
    public void identityCertification() throws Exception {
        ChooseSportActivity choose = choose(newUser());
        click(content(choose), R.id.ll_auth);
        IdentityAuthActivity auth = next(IdentityAuthActivity.class);
        settle();
        // Submitting the empty form checks the name first, so the name message is the toast.
        click(content(auth), R.id.tv_auth);
        assertEquals("请输入真实姓名", toast());

        type(auth, R.id.et_name, "林一帆");
        type(auth, R.id.et_num, "11010519491231002X");
        // Each photo slot opens the picker; pick answers it, and settle lets the screen show the
        // photo before the next slot is tapped.
        click(content(auth), R.id.iv_card_positive);
        pick(photo("id-front", Color.RED));
        settle();
        click(content(auth), R.id.iv_card_reverse);
        pick(photo("id-back", Color.BLUE));
        settle();
        // Row 0 of the photo list opens the picker for attachments; both are picked in a single
        // result.
        tapRow(content(auth), R.id.rv_photo_list, 0);
        pick(photo("cert-1", Color.GREEN), photo("cert-2", Color.YELLOW));
        settle();
        click(content(auth), R.id.tv_auth);
        waitToast("认证资料已提交，人工人员审核中...");
        // After the submission the choose screen's score rises from 40 to 60.
        waitFor(() -> "60".equals(text(choose, R.id.tv_score)));
        click(content(choose), R.id.ll_auth);
        // Reopening the screen loads the submitted attachments back.
        IdentityAuthActivity stored = next(IdentityAuthActivity.class);
        waitFor(() -> count(stored, R.id.rv_photo_list) == 3); // the two attachments and the add cell
    }

    /** S5: publish a date sport (cover, time range, type, city, address, deposit, texts); it shows in the date list. */
    @Test
    public void publishDateSport() throws Exception {
        // The seeded user passes the score bar and already has dates, so the list is non-empty
        // before publishing.
        ChooseSportActivity choose = choose(USER_PHONE);
        waitFor(() -> listed(0) > 0);
        // Taken after the list has loaded, so the later check for exactly one more row is exact.
        int before = listed(0);
        click(content(choose), R.id.cv_order_sport_card);
        DateSportPublishActivity form = next(DateSportPublishActivity.class);
        settle();
        // On an empty form the cover is checked first.
        click(content(form), R.id.tv_publish);
        assertEquals("请上传封面图", toast());

        click(content(form), R.id.iv_banner);
        pick(photo("cover", Color.GREEN));
        // The time dialog has two steps on the same wheels: start hour and minute, then "下一步",
        // then end hour and minute and "确定"; 18, 30, 20, 0 gives "18:30 ~ 20:00".
        click(content(form), R.id.ll_time);
        wheel(0, 18);
        wheel(1, 30);
        submit("下一步");
        wheel(0, 20);
        wheel(1, 0);
        submit("确定");
        assertEquals("18:30 ~ 20:00", text(form, R.id.et_time));
        // Picks cycling as the sport type.
        click(content(form), R.id.tv_cycling);
        chooseCity(form, 0);
        type(form, R.id.et_address, "新城文化中心东门");
        type(form, R.id.et_price, "8");
        type(form, R.id.et_des, "夜骑新城二十公里");
        type(form, R.id.et_attation, "请佩戴头盔");
        click(content(form), R.id.tv_publish);
        // A successful publish finishes the form; the open list then gains one row without being
        // reopened.
        waitFor(form::isFinishing);
        waitFor(() -> listed(0) == before + 1);
    }

    /** S7: after the organiser adds a day to his date sport (编辑 → 保存), its join-date picker lists the new days. */
    @Test
    public void editedDaysShowInJoinDatePicker() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Days come from the wall clock: today, tomorrow and the day after, formatted yyyy-MM-dd.
        long now = System.currentTimeMillis();
        // Logs in through the service client for a token, so the sport can be seeded over the API
        // instead of the form.
        String token = ServiceClient.getService().doLogin(USER_PHONE, USER_PASSWORD).blockingFirst().getResult().getAccessToken();
        // The sport starts today and repeats on the next two days; its join-date picker is then
        // expected to list 2 days.
        ServiceClient.getService().saveDateSport(token, "{\"banner\":\"http://app-host.example:8888/img/ds1.png\",\"startDate\":\""
                + day.format(new Date(now)) + "\",\"startTime\":\"07:00\",\"endTime\":\"08:00\",\"sportType\":\"RUNNING\",\"city\":\"佛山\","
                + "\"startAddress\":\"季华园北门\",\"price\":0,\"description\":\"晨跑5公里\",\"attentionDescription\":\"请自备饮用水\",\"repeatDay\":[\""
                + day.format(new Date(now + 86400000L)) + "\",\"" + day.format(new Date(now + 2 * 86400000L)) + "\"]}").blockingFirst();
        // Opens the detail of the sport matched by the start address seeded above.
        DateSportDetailActivity detail = SportDetailTest.open(USER_PHONE, 0, "季华园北门", DateSportDetailActivity.class);
        click(content(detail), R.id.tv_join_date);
        assertEquals(2, joinDates().size());
        // The picker popup is closed by its cancel view before editing, so the later check reads a
        // newly shown popup.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_cancel);
        click(content(detail), R.id.tv_edit);
        DateSportPublishActivity form = next(DateSportPublishActivity.class);
        settle();
        // Tapping row 3 of the day list adds a day; after saving, the picker is expected to list 3
        // days.
        tapRow(content(form), R.id.rv_day_list, 3);
        click(content(form), R.id.tv_publish);
        waitFor(form::isFinishing);
        // Lets the detail screen refresh after the form finishes, before its picker is opened
        // again.
        settle();
        click(content(detail), R.id.tv_join_date);
        assertEquals(3, joinDates().size());
    }

    /** The days the open join-date picker offers. */
    @SuppressWarnings("unchecked")
    static List<String> joinDates() throws Exception {
        // Reads LoopView's private item list from the latest popup window, so it reflects only the
        // most recently shown picker.
        Field items = LoopView.class.getDeclaredField("mItems");
        items.setAccessible(true);
        return (List<String>) items.get(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.loopView));
    }

    /** S6: publish a team sport (cover, title, times, deadline, type, people, city, km, price, refund, route, texts); a missing time or price is refused. */
    @Test
    public void publishTeamSport() throws Exception {
        ChooseSportActivity choose = choose(USER_PHONE);
        click(content(choose), R.id.cv_team_sport_card);
        TeamSportPublishActivity form = next(TeamSportPublishActivity.class);
        settle();
        // Unlike the date form, this form takes its images as an activity result, which
        // pickInGallery answers.
        addGallery();

        click(content(form), R.id.iv_banner);
        pickInGallery(form, photo("team-cover", Color.YELLOW));
        type(form, R.id.et_title, "新城晨跑团");
        // With only cover and title filled, publish is refused for the missing time range.
        click(content(form), R.id.tv_publish);
        assertEquals("请配置活动时间段", toast());

        click(content(form), R.id.ll_plan_time);
        // Wheel 1 moves one past its current value; after "下一步", wheel 2 moves one up but is
        // capped at 23, e.g. 22 becomes 23 and 23 stays 23.
        wheel(1, nextDay());
        submit("下一步");
        wheel(2, (int) wheelValue(2) + 1 > 23 ? 23 : (int) wheelValue(2) + 1);
        submit("确定");
        // The sign-up deadline keeps the dialog's default, confirmed at once.
        click(content(form), R.id.ll_last_time);
        submit("确定");
        click(content(form), R.id.tv_running);
        type(form, R.id.et_maxnum, "12");
        chooseCity(form, 0);
        type(form, R.id.et_address, "千灯湖南门");
        type(form, R.id.et_total_km, "8");
        // Every other required field is filled by now, so the refusal names the missing price.
        click(content(form), R.id.tv_publish);
        assertEquals("请填写活动价格", toast());
        type(form, R.id.et_price, "15");
        type(form, R.id.et_free_back, "5");
        click(content(form), R.id.iv_plan_pic);
        pickInGallery(form, photo("route", Color.CYAN));
        type(form, R.id.et_des, "环湖八公里");
        type(form, R.id.et_attation, "带水");
        click(content(form), R.id.tv_publish);
        // Success is shown only by the form finishing.
        waitFor(form::isFinishing);
    }

    /**
     * One more than wheel 1's current value in the open dialog, e.g. 14 gives 15.
     */
    static int nextDay() throws Exception {
        return (int) wheelValue(1) + 1;
    }

    /**
     * Uses the same depth-first index as wheel(), so both address the same picker.
     */
    static long wheelValue(int index) {
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), wheels);
        return wheels.get(index).getValue();
    }

    static void pickInGallery(Activity form, LocalMedia media) {
        // Takes the intent the form started for a result and answers it with RESULT_OK and the
        // photo file's URI as data.
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(media.getPath()))));
        settle();
    }
}
