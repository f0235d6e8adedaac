package com.elbevan.app.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.base.BigImageActivity;
import com.elbevan.app.ui.dictionary.DictionaryActivityListActivity;
import com.elbevan.app.ui.main.H5WebActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.PdfViewerActivity;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web, H5, PDF and full-screen image viewers. */
public class ViewerJobsTest extends MainTestCase {

    private static void alert(android.app.Activity web, String message) {
        WebView view = web.findViewById(R.id.webView);
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", message, null);
    }

    /**
     * A18: a marathon from the activity list (the news channel's 活动 header) opens as a web page
     * titled by the server's event, shows the page's alerts, hands downloads on and shares to WeChat.
     */
    @Test
    public void a18_webPage() {
        MainActivity main = loginToMain();
        DictionaryActivityListActivity.show(main);
        DictionaryActivityListActivity list = next(DictionaryActivityListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        waitFor(() -> count(list, R.id.rv_list) == 5);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_card).performClick();
        WebActivity web = next(WebActivity.class);
        assertTrue(webContent(web).endsWith("/marathon/detail/ev3"));

        alert(web, "报名已开始");
        assertEquals("报名已开始", ((android.widget.TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.webView);
        shadowOf(view).getDownloadListener().onDownloadStart("http://app-host.example:8888/download/route.gpx", "", "", "", 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        click(web, R.id.iv_toolbar_action2);
        dialog().findViewById(R.id.tv_wechat).performClick();
        WXEntryActivity shared = next(WXEntryActivity.class);
        assertTrue(shared.isFinishing());
    }

    /** A19 (nothing in the app starts this page yet): jsBack() closes it, a 成功 alert closes it, the toolbar action opens the next url. */
    @Test
    public void a19_h5Page() {
        MainActivity main = loginToMain();
        H5WebActivity.showWithNextAction(main, "入驻申请", "http://app-host.example:8888/elbevan/team_building.html",
                "记录", "http://app-host.example:8888/elbevan/sport_test.html", true);
        H5WebActivity h5 = next(H5WebActivity.class);
        assertEquals("http://app-host.example:8888/elbevan/team_building.html", webContent(h5));
        click(h5, R.id.tv_toolbar_action);
        H5WebActivity following = next(H5WebActivity.class);
        assertEquals("http://app-host.example:8888/elbevan/sport_test.html", webContent(following));
        following.jsBack();
        assertTrue(following.isFinishing());

        WebView view = h5.findViewById(R.id.webView);
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "提交成功", new android.webkit.JsResult(result -> { }) { });
        dialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(h5.isFinishing());
    }

    /** A20: a bought ticket's e-contract (the url the server gives for it) opens in the PDF viewer. */
    @Test
    public void a20_pdf() throws IOException {
        String token = "seed-token-u4";
        ServiceClient.getService().orderTicket(token, "tk3", "", "4", "", "", "签名").blockingFirst();
        String contractId = null;
        for (OrderCardInfo card : ServiceClient.getService().getMyCardList(token, "10004").blockingFirst().getResult()) {
            if (card.getElectricContract() != null) contractId = card.getElectricContract().getId();
        }
        String url = ServiceClient.getService().getContractUrlById(token, contractId).blockingFirst().getResult();

        MainActivity main = loginToMain("13800000004", USER_PASSWORD);
        PdfViewerActivity.show(main, "电子合同", url);
        PdfViewerActivity pdf = next(PdfViewerActivity.class);
        settle();
        assertTrue(!pdf.isFinishing());
        // what the viewer downloads is the contract's PDF (drawing it needs the platform's PDF renderer, absent here)
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("%PDF", new String(new byte[]{(byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read()}));
        }
    }

    /** A21: two images full screen, the shown one saved to the phone; an empty list is refused. */
    @Test
    public void a21_bigImages() {
        MainActivity main = loginToMain();
        BigImageActivity.show(main, new ArrayList<>(Arrays.asList("http://app-host.example:8888/img/banner_home1.png",
                "http://app-host.example:8888/img/banner_home2.png")), 1);
        BigImageActivity images = next(BigImageActivity.class);
        assertEquals("2/2", text(images, R.id.tv_indicate));
        click(images, R.id.iv_download_image);
        waitToast("图片已保存到手机");
        BigImageActivity.show(main, new ArrayList<>(), 0);
        BigImageActivity empty = next(BigImageActivity.class);
        assertEquals("当前图片列表为空！", toast());
        assertTrue(empty.isFinishing());
    }
}
