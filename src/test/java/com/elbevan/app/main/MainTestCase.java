package com.elbevan.app.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.elbevan.app.AppTestCase;
import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.utils.QrCodeHelper;
import com.google.zxing.client.android.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.Random;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the start and account job tests. */
abstract class MainTestCase extends AppTestCase {
    private static final Random RANDOM = new Random();

    /** A phone number no one has used yet. */
    static String freshPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** The code the server stand-in last texted to the phone. */
    static String smsCode(String phone) {
        waitFor(() -> StubServer.lastSmsCode(phone) != null);
        return StubServer.lastSmsCode(phone);
    }

    /** What a web screen loaded: its url, or the HTML it rendered. */
    static String webContent(Activity web) {
        WebView view = web.findViewById(R.id.webView);
        String url = shadowOf(view).getLastLoadedUrl();
        return url != null ? url : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Scans a QR code of the text from the dictionary tab's scan icon (needs native graphics). */
    static void scan(MainActivity main, String text) throws IOException {
        Bitmap code = new QrCodeHelper.Builder().text(text).size(400, 400).bulid().createQrCodeBitmap();
        File image = File.createTempFile("qrcode", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("scan.image", image.getPath());
        click(main, R.id.rv_scan);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        shadowOf(main).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }
}
