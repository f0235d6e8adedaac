package com.elbevan.app.main;

import android.content.Intent;

import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.sport.DateSportDetailActivity;
import com.elbevan.app.ui.sport.TeamSportDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dictionary tab's scan icon with a QR image made by the app's own QrCodeHelper, as the camera
 * would see it; MainActivity acts on what was read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest extends MainTestCase {

    /** A15: a team-sport sign-in code issued to its organiser signs the member in; a course code gets the server's answer; text that is no code is refused. */
    @Test
    public void a15_scanToCheckIn() throws IOException {
        String teamCode = ServiceClient.getService().getTeamSportSignQrCode("seed-token-u3", "ts1").blockingFirst()
                .getResult().getQrCode();
        MainActivity main = loginToMain();
        scan(main, teamCode);
        waitToast("签到成功");
        scan(main, "{\"type\":3,\"id\":\"cp2\"}");
        waitToast("不在上课日期，无法签到");
        scan(main, "hello");
        assertEquals("二维码错误", toast());
    }

    /** A16: share codes open the date sport and the team sport; other text is shown as read. */
    @Test
    public void a16_scanToOpenSport() throws IOException {
        MainActivity main = loginToMain();
        scan(main, "http://app-host.example:8888/elbevan/guide.html?path=elbevan://dateSport?id=ds2");
        Intent date = next(DateSportDetailActivity.class).getIntent();
        assertTrue(date.getExtras().keySet().stream().anyMatch(k -> "ds2".equals(date.getExtras().get(k))));
        scan(main, "http://app-host.example:8888/elbevan/guide.html?path=elbevan://teamSport?id=ts1");
        next(TeamSportDetailActivity.class);
        scan(main, "{\"type\":0,\"id\":\"10002\"}");
        assertEquals("{\"type\":0,\"id\":\"10002\"}", toast());
    }

    /** A17: a store door code opens the door for a member with a course there; a broken code is refused. */
    @Test
    public void a17_scanToOpenDoor() throws IOException {
        MainActivity main = loginToMain();
        scan(main, "{\"type\":2,\"id\":\"s1\",\"deviceId\":\"door-s1-1\"}");
        waitToast("开门成功，欢迎光临活力健身 南海店");
        scan(main, "{\"type\":2,\"id\":");
        assertEquals("二维码错误", toast());
    }
}
