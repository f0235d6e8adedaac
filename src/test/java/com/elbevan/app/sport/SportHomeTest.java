package com.elbevan.app.sport;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.ui.adapter.SportPagerAdapter;
import com.elbevan.app.ui.sport.DateSportDetailActivity;

import com.elbevan.app.R;
import com.elbevan.app.ui.ad.AdActivity;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.SplashActivity;
import com.elbevan.app.ui.sport.ChooseCityActivity;
import com.elbevan.app.ui.sport.EquipmentMallActivity;
import com.elbevan.app.ui.sport.SportDateingListActivity;
import com.elbevan.app.ui.sport.SportTestActivity;
import com.elbevan.app.ui.sport.CorporateFormationActivity;
import com.elbevan.app.ui.sport.SportVideoListActivity;
import com.elbevan.app.ui.sport.TrackRecorderActivity;
import com.elbevan.app.ui.sport.TrackRecorderFragment;
import com.elbevan.app.ui.dictionary.DictionaryKnowledgeDetailActivity;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.wxapi.WXEntryActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sport tab's home: its city, the sport lists, track totals, warm-ups, the mall and the web pages. */
public class SportHomeTest extends SportTestCase {

    /** S1: the first run locates the city (the stand-in's 佛山市); picking 广州 from the open cities changes the label, also on the next start. */
    @Test
    public void cityIsLocatedThenChosen() {
        MainActivity main = loginToMain();
        View tab = sportTab(main, 3).getView();
        waitFor(() -> "佛山".equals(text(tab, R.id.tv_city)));
        assertEquals("佛山", PrefUtils.getCurrentCity());

        click(tab, R.id.tv_city);
        ChooseCityActivity choose = next(ChooseCityActivity.class);
        waitFor(() -> count(choose, R.id.rv_city_list) >= 2);
        type(choose, R.id.et_search, "广");
        assertEquals(1, count(choose, R.id.rv_city_list));
        tapRow(content(choose), R.id.rv_city_list, 0);
        assertTrue(choose.isFinishing());
        assertEquals("广州", text(tab, R.id.tv_city));
        assertEquals("广州", PrefUtils.getCurrentCity());

        // the next start of the app keeps the chosen city
        launch(SplashActivity.class, new Intent());
        next(LoginActivity.class);
        waitFor(() -> peekNext() != null);
        if (peekNext().getComponent().getClassName().equals(AdActivity.class.getName())) {
            next(AdActivity.class);
        }
        View again = sportTab(next(MainActivity.class), 3).getView();
        assertEquals("广州", text(again, R.id.tv_city));
    }

    /** S2: the strip 约运动/运动团/我的 switches between the date, team and my lists of the located city; a keyword narrows the date list; a row opens the detail. */
    @Test
    public void sportListsOfTheCity() {
        MainActivity main = loginToMain();
        View tab = sportTab(main, 3).getView();
        waitFor(() -> "佛山".equals(text(tab, R.id.tv_city)));
        click(tab, R.id.tv_create_activity);
        SportDateingListActivity lists = next(SportDateingListActivity.class);
        ViewPager pager = lists.findViewById(R.id.viewPager);
        SportPagerAdapter pages = (SportPagerAdapter) pager.getAdapter();
        waitFor(() -> count(pages.getFragment(0).getView(), R.id.rv_list) >= 2);
        assertTrue(lists.findViewById(R.id.rv_type_list).getWidth() > 0);
        String[] strip = {"约运动", "运动团", "我的"};
        String[] own = {"佛山顺德欢乐海岸", "王教练发起", "跑步 · 千灯湖公园南门"}; // a date row, a team row, the user's own date
        for (int i : new int[]{1, 2, 0}) {
            tapText(content(lists), strip[i]);
            waitFor(() -> pages.getFragment(i).getView() != null && findText(pages.getFragment(i).getView(), own[i]) != null);
            assertEquals(i, pager.getCurrentItem());
        }

        EditText key = lists.findViewById(R.id.et_keyword);
        key.setText("顺德");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(pages.getFragment(0).getView(), R.id.rv_list) == 1);
        tapRow(pages.getFragment(0).getView(), R.id.rv_list, 0);
        assertEquals(DateSportDetailActivity.class.getName(), peekNext().getComponent().getClassName());
    }

    /** S13: each type page shows last month's km and the total of the user's saved tracks. */
    @Test
    public void trackTotalsPerType() {
        MainActivity main = loginToMain();
        Fragment sport = sportTab(main, 3);
        waitFor(() -> trackPage(sport, 2) != null && text(trackPage(sport, 2).getView(), R.id.tv_total_distance).contains("21.50")
                && text(trackPage(sport, 1).getView(), R.id.tv_total_distance).contains("5.00"));
        View run = trackPage(sport, 0).getView();
        assertEquals("18.30", text(run, R.id.tv_distance));
        assertEquals("累计跑步 18.30 公里", text(run, R.id.tv_total_distance));
        assertEquals("累计健走 5.00 公里", text(trackPage(sport, 1).getView(), R.id.tv_total_distance));
        assertEquals("0.00", text(trackPage(sport, 1).getView(), R.id.tv_distance));
    }

    /** S13: 运动轨迹 turned before its types come, a second after it opens: only the new screen builds its pages. */
    @Test
    public void trackTypesAfterTurnBeforeTheyCome() {
        click(sport(loginToMain()).getView(), R.id.ll_sport_track);
        TrackRecorderActivity first = next(TrackRecorderActivity.class);
        TrackRecorderActivity track = rotate(first);
        waitFor(() -> count(track, R.id.rv_type_list) == 3);
        assertNull(((ViewPager) first.findViewById(R.id.viewPager)).getAdapter());
    }

    /** S16: the running page's warm-up videos; an item opens the tutorial. */
    @Test
    public void warmUpVideos() {
        MainActivity main = loginToMain();
        Fragment sport = sportTab(main, 3);
        waitFor(() -> trackPage(sport, 0) != null);
        View run = trackPage(sport, 0).getView();
        assertEquals("跑前热身", text(run, R.id.tv_warm_up));
        click(run, R.id.tv_warm_up);
        SportVideoListActivity videos = next(SportVideoListActivity.class);
        waitFor(() -> count(videos, R.id.rv_video_list) == 2);
        tapRow(content(videos), R.id.rv_video_list, 0);
        next(DictionaryKnowledgeDetailActivity.class);
    }

    /**
     * S17: the running page's 装备 opens the mall, its sign_value built from the user's id: the seeded user's (10001), then a
     * new user's; a product the page shares goes to WeChat.
     */
    @Test
    public void equipmentMall() throws Exception {
        MainActivity main = loginToMain();
        EquipmentMallActivity mall = equipmentMall(main);
        assertSignedWith(equipmentUrl(mall), "10001");
        fromPage(() -> mall.share("7", "跑鞋", "轻便透气"));
        dialog().findViewById(R.id.tv_wechat).performClick();
        assertTrue(next(WXEntryActivity.class).isFinishing());
        main = loginToMain(logout(main), newUser(), USER_PASSWORD);
        assertSignedWith(equipmentUrl(equipmentMall(main)), storedUser().getId());
    }

    private static EquipmentMallActivity equipmentMall(MainActivity main) {
        click(trackPage(sport(main), 0).getView(), R.id.tv_equipment);
        return next(EquipmentMallActivity.class);
    }

    private static String equipmentUrl(EquipmentMallActivity mall) {
        String url = shadowOf(findWeb(content(mall))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://shop.example/mmall/h5/elbevan/#/index?sign_value="));
        return url;
    }

    /** S18: the Me tab's rows 运动评测 and 企业团建 open their web pages from the server's links. */
    @Test
    public void sportTestAndTeamBuildingPages() {
        MainActivity main = loginToMain();
        View me = sportTab(main, 4).getView();
        tapText(me, "运动评测");
        SportTestActivity test = next(SportTestActivity.class);
        waitFor(() -> shadowOf(findWeb(content(test))).getLastLoadedUrl() != null);
        assertTrue(shadowOf(findWeb(content(test))).getLastLoadedUrl().startsWith("http://app-host.example:8888/elbevan/sport_test.html"));
        tapText(me, "企业团建");
        CorporateFormationActivity team = next(CorporateFormationActivity.class);
        waitFor(() -> shadowOf(findWeb(content(team))).getLastLoadedUrl() != null);
        assertTrue(shadowOf(findWeb(content(team))).getLastLoadedUrl().startsWith("http://app-host.example:8888/elbevan/team_building.html"));
    }

    static Fragment sport(MainActivity main) {
        Fragment sport = sportTab(main, 3);
        waitFor(() -> trackPage(sport, 0) != null);
        return sport;
    }

    static TrackRecorderFragment trackPage(Fragment sport, int i) {
        for (Fragment embed : sport.getChildFragmentManager().getFragments()) {
            List<Fragment> pages = embed.getChildFragmentManager().getFragments();
            for (Fragment p : pages) {
                if (p instanceof TrackRecorderFragment && p.getView() != null
                        && ((View) p.getView().findViewById(R.id.tv_start)) != null
                        && pages.indexOf(p) == i) return (TrackRecorderFragment) p;
            }
        }
        return null;
    }

    static WebView findWeb(View root) {
        if (root instanceof WebView) return (WebView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWeb(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
