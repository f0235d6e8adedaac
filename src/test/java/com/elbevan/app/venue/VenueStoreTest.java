package com.elbevan.app.venue;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.BindingPhoneActivity;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.venue.SportCollectBaseListActivity;
import com.elbevan.app.ui.venue.StoreDetailActivity;
import com.elbevan.app.ui.venue.StoreIntroductionActivity;
import com.elbevan.app.ui.venue.StoreListActivity;
import com.elbevan.app.ui.venue.TrainingListActivity;
import com.elbevan.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The venue home, stores by city and sport, a store's page and its introduction. */
public class VenueStoreTest extends VenueTestCase {

    /** V1: the home fills banner, messages, courses and stores; a message opens the list of its type. */
    @Test
    public void v01_venueHomeShowsContentAndMessagesOpenTheirLists() {
        MainActivity main = openVenue();
        View home = main.findViewById(R.id.fl_fragment);
        RecyclerView messages = home.findViewById(R.id.rv_message_list);
        waitFor(() -> messages.getAdapter().getItemCount() == 4
                && ((RecyclerView) home.findViewById(R.id.rv_course_list)).getAdapter().getItemCount() >= 3
                && ((RecyclerView) home.findViewById(R.id.rv_store_list)).getAdapter().getItemCount() >= 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner).getVisibility());
        assertNotNull(find(home, "训练营 少儿游泳训练营火热报名中"));
        tap(home, "训练营 少儿游泳训练营火热报名中");
        next(TrainingListActivity.class);
        tap(home, "运动学院 运动学院佛山基地田径基础班招生");
        next(SportCollectBaseListActivity.class);
    }

    /** V1: a user without a phone number (signed in by WeChat) is sent to bind one on opening the tab. */
    @Test
    public void v01_withoutPhoneBindFirst() {
        freshDevice(null);
        LoginActivity login = startToLogin();
        click(login, R.id.iv_wechat);
        next(WXEntryActivity.class);
        next(BindingPhoneActivity.class);
        MainActivity main = next(MainActivity.class);
        waitFor(() -> count(main, R.id.rv_tab_list) == 5);
        ((RecyclerView) main.findViewById(R.id.rv_tab_list)).getChildAt(0).performClick();
        next(BindingPhoneActivity.class);
    }

    /** V2: a sport icon lists the city's stores of that sport by distance; a sport with none says so; 全部门店 lists all. */
    @Test
    public void v02_storesByCityAndSport() {
        MainActivity main = openVenue();
        View home = main.findViewById(R.id.fl_fragment);
        RecyclerView tabs = home.findViewById(R.id.rv_tab_list);
        tabs.getChildAt(1).performClick(); // 羽毛球
        StoreListActivity list = next(StoreListActivity.class);
        waitFor(() -> count(list, R.id.rv_store_list) == 2);
        assertEquals("佛山市", text(list, R.id.tv_city));
        // the fix is in 禅城区: the 禅城 store comes first
        assertNotNull(find(((RecyclerView) list.findViewById(R.id.rv_store_list)).getChildAt(0), "飞羽羽毛球馆"));

        tabs.getChildAt(4).performClick(); // 游泳馆: none in 佛山市
        StoreListActivity none = next(StoreListActivity.class);
        waitToast("当前地区暂无门店");
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_empty).getVisibility());

        click(main, R.id.tv_all_store); // all stores again, whatever sport was chosen before
        StoreListActivity all = next(StoreListActivity.class);
        waitFor(() -> count(all, R.id.rv_store_list) == 2);
    }

    /** V2: after 南海区 was chosen, picking 顺德区 and then 广州市 lists 广州市's stores. */
    @Test
    public void v02_cityWithFewerAreas() throws Exception {
        MainActivity main = openVenue();
        click(main, R.id.tv_all_store);
        StoreListActivity list = next(StoreListActivity.class);
        waitFor(() -> count(list, R.id.rv_store_list) == 2);
        click(list, R.id.tv_city);
        spin(R.id.lv_area, 2); // 南海区
        popup().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> count(list, R.id.rv_store_list) == 1);

        click(list, R.id.tv_city);
        spin(R.id.lv_area, 3); // 顺德区
        spin(R.id.lv_city, 1); // 广州市, with two areas
        popup().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> count(list, R.id.rv_store_list) == 2);
        assertEquals("广州市", text(list, R.id.tv_city));
        assertNotNull(find(list, "天河游泳健身中心"));
    }

    /** V3, V4: a store shows its tickets, courses, trainers and camps; its introduction and navigation. */
    @Test
    public void v03_storePageAndIntroduction() {
        MainActivity main = openVenue();
        View home = main.findViewById(R.id.fl_fragment);
        tapRow(main, R.id.rv_store_list, 0);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        waitFor(() -> text(store, R.id.tv_name).equals("活力健身 南海店"));
        waitFor(() -> count(store, R.id.rv_training_list) == 2);
        assertEquals(2, count(store, R.id.rv_card_list));
        assertEquals(2, count(store, R.id.rv_trainer_list));
        assertTrue(count(store, R.id.rv_course_list) >= 1);
        assertNotNull(find(store, "健身十次卡"));

        click(store, R.id.tv_store);
        StoreIntroductionActivity intro = next(StoreIntroductionActivity.class);
        waitFor(() -> text(intro, R.id.tv_name).equals("活力健身 南海店"));
        assertTrue(text(intro, R.id.tv_address).contains("南海大道北88号"));
        assertEquals("2000平方米综合健身中心，器械区、团课操房、羽毛球场一应俱全。", text(intro, R.id.tv_introduction));
        click(intro, R.id.tv_navigation);
        dialog().findViewById(R.id.tv_ali_map).performClick();
        assertEquals("请安装最新版高德地图", toast());

        // with the map app installed, navigation opens it
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        ComponentName route = new ComponentName("com.autonavi.minimap", "com.autonavi.Route");
        IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
        filter.addDataScheme("amapuri");
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(route);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(route, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        click(intro, R.id.tv_navigation);
        dialog().findViewById(R.id.tv_ali_map).performClick();
        assertTrue(peekNext().getDataString().startsWith("amapuri://route/plan/"));
    }
}
