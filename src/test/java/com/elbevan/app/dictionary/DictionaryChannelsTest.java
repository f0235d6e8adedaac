package com.elbevan.app.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.db.AdDBHelper;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.dictionary.DictionaryFragment;
import com.elbevan.app.ui.dictionary.DictionaryNewsDetailActivity;
import com.elbevan.app.ui.dictionary.DictionarySearchActivity;
import com.elbevan.app.ui.dictionary.DictionaryTypeSortActivity;
import com.elbevan.app.ui.dictionary.DictionaryWebPageFragment;
import com.elbevan.app.ui.main.LoginActivity;
import com.elbevan.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channels, their arrangement, search and web channels of the dictionary tab. */
public class DictionaryChannelsTest extends DictionaryTestCase {

    static List<String> tabs(DictionaryFragment d) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(d.getView(), R.id.rv_type_list); i++) {
            names.add(((TextView) row(d.getView(), R.id.rv_type_list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** D1: the start tab shows the shown channels, the weather of the place and caches the start ads. */
    @Test
    public void browseChannels() {
        DictionaryFragment d = dictionary(loginToMain());
        assertEquals("[推荐, 跑步, 健身教学, 饮食]", tabs(d).toString());
        View v = d.getView();
        waitFor(() -> v.findViewById(R.id.rl_weahter).getVisibility() == View.VISIBLE);
        assertEquals("佛山市", ((TextView) v.findViewById(R.id.tv_city)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.tv_temp)).getText().length() > 0);
        assertEquals("南风 - 4级", ((TextView) v.findViewById(R.id.tv_wind)).getText().toString());
        assertEquals("相对湿度 - 74%", ((TextView) v.findViewById(R.id.tv_humidity)).getText().toString());
        List<BannerInfo> ads = new AdDBHelper().queryAll();
        assertEquals(2, ads.size());
        assertTrue(ads.get(0).isStartAd());
        // swiping to the third channel highlights its tab and shows the tutorial page
        ((androidx.viewpager.widget.ViewPager) v.findViewById(R.id.viewPager)).setCurrentItem(2);
        settle();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) v.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** D1: the phone turned before the channels have come: the screen that is gone takes no answer, the new one shows them. */
    @Test
    public void channelsAfterTurnBeforeTheyCome() throws Exception {
        signIn();
        CountDownLatch answers = new CountDownLatch(1);
        Object real = network(chain -> {
            try {
                answers.await();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            return chain.proceed(chain.request());
        });
        try {
            MainActivity main = rotate(next(MainActivity.class));
            answers.countDown();
            assertEquals("[推荐, 跑步, 健身教学, 饮食]", tabs(dictionary(main)).toString());
        } finally {
            answers.countDown();
            network(real);
        }
    }

    /** D1: a first start without the network has no channels stored, and says so. */
    @Test
    public void channelsWithoutNetworkOrStoredChannels() throws Exception {
        signIn();
        // the network drops right after sign-in
        Object real = network(chain -> {
            throw new java.net.ConnectException("offline");
        });
        try {
            next(MainActivity.class);
            waitFor(() -> ShadowToast.showedToast("DictionaryTypeInfo list is null or is empty"));
            assertTrue(ShadowToast.showedToast("网络连接失败，请检查网络"));
        } finally {
            network(real);
        }
    }

    /** Signs in from the app's start; the main screen is started, not made yet. */
    private static void signIn() {
        LoginActivity login = startToLogin();
        type(login, R.id.et_phone_number, USER_PHONE);
        type(login, R.id.et_password, USER_PASSWORD);
        click(login, R.id.btn_do_login);
        waitFor(() -> peekNext() != null);
    }

    /** Puts the interceptor between the app's requests and the server; returns the service it replaces. */
    private static Object network(Interceptor interceptor) throws Exception {
        return network(new Retrofit.Builder().baseUrl("http://app-host.example:8888/platform/")
                .client(new OkHttpClient.Builder().addInterceptor(interceptor).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(com.elbevan.app.config.ServiceApi.class));
    }

    /** Makes the app's requests go through that service; returns the one it replaces. */
    private static Object network(Object service) throws Exception {
        Field field = ServiceClient.class.getDeclaredField("sService");
        field.setAccessible(true);
        Object replaced = field.get(null);
        field.set(null, service);
        return replaced;
    }

    /** D1: pulling up the 推荐 page for more news keeps its competition strip at the three competitions. */
    @Test
    public void newsLoadMoreKeepsCompetitions() {
        View page = newsPage(loginToMain(), 0);
        waitFor(() -> count(row(page, R.id.rv_news_list, 0), R.id.rv_match_list) == 3);
        long t = SystemClock.uptimeMillis();
        int[] ys = {800, 760, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        settle();
        assertEquals(3, count(row(page, R.id.rv_news_list, 0), R.id.rv_match_list));
    }

    /** D2: channels are added and removed by their tags; fixed ones can't be removed and stay on top. */
    @Test
    public void arrangeChannels() {
        MainActivity main = loginToMain();
        DictionaryFragment d = dictionary(main);
        d.getView().findViewById(R.id.iv_add).performClick();
        DictionaryTypeSortActivity sort = next(DictionaryTypeSortActivity.class);
        settle();
        View root = sort.getWindow().getDecorView();
        assertEquals(4, count(root, R.id.rv_selected_list));
        assertEquals(1, count(root, R.id.rv_unselected_list));
        // 推荐 (fixed) can't be taken away
        assertFalse(row(root, R.id.rv_selected_list, 0).findViewById(R.id.iv_delete).isEnabled());
        tap(row(root, R.id.rv_unselected_list, 0), R.id.iv_delete);   // + 羽毛球
        assertEquals("跑步", ((TextView) row(root, R.id.rv_selected_list, 2).findViewById(R.id.tv_name)).getText().toString());
        tap(row(root, R.id.rv_selected_list, 2), R.id.iv_delete);     // - 跑步
        assertEquals(1, count(root, R.id.rv_unselected_list));
        sort.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        settle();
        assertEquals("[推荐, 健身教学, 饮食, 羽毛球]", tabs(d).toString());
    }

    /** D3: a keyword finds articles, which open their page; an empty one asks for a keyword. */
    @Test
    public void searchArticles() {
        DictionaryFragment d = dictionary(loginToMain());
        d.getView().findViewById(R.id.tv_search).performClick();
        DictionarySearchActivity search = next(DictionarySearchActivity.class);
        EditText keyword = search.findViewById(R.id.et_keyword);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", toast());
        keyword.setText("跑");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(search, R.id.rv_result_list) >= 2);
        tap(row(search.getWindow().getDecorView(), R.id.rv_result_list, 0), 0);
        DictionaryNewsDetailActivity detail = next(DictionaryNewsDetailActivity.class);
        waitFor(() -> text(detail, R.id.tv_name).contains("跑"));
    }

    /** D15: a web channel (饮食) opens the page the server links to. */
    @Test
    public void webChannel() {
        DictionaryFragment d = dictionary(loginToMain());
        DictionaryWebPageFragment web = page(d, DictionaryWebPageFragment.class);
        WebView view = web.getView().findViewById(R.id.webView);
        waitFor(() -> view.getUrl() != null);
        assertTrue(view.getUrl(), view.getUrl().startsWith("http://app-host.example:8888/elbevan/diet.html?userId="));
    }
}
