/*
 * Shows a full-screen ad picked from the banners stored in AdDBHelper. At view setup it displays
 * the banner flagged as the start ad and moves that flag to the next banner, writing the list back
 * so the next launch shows a different one. A one-second ticker runs while the screen is started
 * and leaves for MainActivity after the fourth tick. Tapping cancel leaves at once. Tapping the
 * image opens MainActivity and then a detail or web screen chosen by the banner's jump type.
 * mCount is never reset, so after a stop and restart the ticker resumes from the count it had
 * reached.
 */
package com.elbevan.app.ui.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.db.AdDBHelper;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.ui.dictionary.DictionaryNewsDetailActivity;
import com.elbevan.app.ui.dictionary.EventDetailActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.ui.venue.CourseDetailActivity;
import com.elbevan.app.ui.venue.PersonalTrainerCourseDetailActivity;
import com.elbevan.app.ui.venue.TrainingCourseDetailActivity;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.utils.ThreadPoolUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdActivity extends BaseActivity {

    /**
     * Jump types compared against the banner's getJumpValue in clickAd; any other value only opens
     * a web page when the jump target starts with "http".
     */
    private static final String TYPE_TO_EVENT = "jump_to_event";
    private static final String TYPE_TO_INFORMATION = "jump_to_information";
    private static final String TYPE_TO_H5ACTIVITY = "jump_to_h5Activity";
    private static final String TYPE_TO_GROUPCOURSE = "jump_to_groupcourse";
    private static final String TYPE_TO_PERSONAL = "jump_to_personaltraining";
    private static final String TYPE_TO_CAMP = "jump_to_trainingcamp";
    private ImageView ivAd;
    private TextView tvCancel;

    /**
     * Replaced on each startScheduled, shut down in stopScheduled; mCount is only changed on the
     * UI thread because the tick posts through runOnUiThread.
     */
    private ScheduledExecutorService mScheduled;
    private int mCount = 0;

    /**
     * Set by showAd; clickAd does nothing while it is still null.
     */
    private BannerInfo mBanner;

    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, AdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(false);
        ivAd = (ImageView) findViewById(R.id.iv_ad);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        ivAd.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);
        // Reads and rewrites the banner table synchronously, so the database work runs on the
        // calling thread.
        showAd();
    }

    private void showAd() {

        AdDBHelper helper = new AdDBHelper();
        List<BannerInfo> list = helper.queryAll();

        // Finds the position of the first banner whose start flag is set; the loop breaks there,
        // so index is that banner's position.
        int index = 0;
        for (BannerInfo info : list) {
            if (info.isStartAd()) {
                break;
            }
            index++;
        }

        BannerInfo banner = list.get(index);
        ImageLoaderFactory.getLoader().loadImage(this, ivAd, banner.getPicture(),
                R.drawable.img_placeholder,
                R.drawable.img_placeholder);
        // The shown banner loses the flag before the next one gets it, so with a single banner the
        // flag ends up set again on that same banner.
        banner.setStartAd(false);
        mBanner = banner;
        // Mark the next banner (wrapping around) as the one to show on the next start
        int newindex = 0;
        // Wraps to the first banner after the last: with 3 banners, index 2 gives newindex 0 and
        // index 0 gives 1.
        if (index != list.size() - 1) {
            newindex = index + 1;
        }

        list.get(newindex).setStartAd(true);

        // Saving the rotated flags is what makes the next launch show the next banner.
        helper.updateAll(list);

        helper.closeDB();
    }

    /**
     * Stopping first keeps a single ticker alive. With no initial delay the ticks land at about 0,
     * 1, 2 and 3 seconds, raising mCount to 1, 2, 3 and 4; the fourth exceeds 3 and closes the
     * screen.
     */
    private void startScheduled() {
        stopScheduled();
        mScheduled = Executors.newScheduledThreadPool(1);
        mScheduled.scheduleAtFixedRate(() -> {
            runOnUiThread(() -> {
                mCount++;
                if (mCount > 3) {
                    stopScheduled();
                    cancel();
                }
            });
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void stopScheduled() {
        // On the first onStart mScheduled is still null when this runs, because startScheduled
        // calls it before creating the executor.
        ThreadPoolUtils.getInstache().setShutDown(mScheduled, 0);
    }

    /**
     * Stops the ticker so it cannot fire again after the screen finishes, then opens the main
     * screen and closes this one.
     */
    private void cancel() {
        stopScheduled();
        MainActivity.show(this);
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The ticker runs only between onStart and onStop, so time spent in the background does
        // not count toward the auto close.
        startScheduled();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScheduled();
    }

    private View.OnClickListener mClick = v -> {
        int i = v.getId();
        if (i == R.id.iv_ad) {
            clickAd();

        } else if (i == R.id.tv_cancel) {
            cancel();

        }
    };

    /**
     * Taps are ignored with no banner, on a fast repeat click or when the jump target is empty.
     * Otherwise the ticker stops, MainActivity starts first so it sits under the chosen screen,
     * and the ad closes.
     */
    private void clickAd() {
        if (null == mBanner) {
            return;
        }
        if (FastClick.isFastClick()) {
            return;
        }
        // The jump value holds the type and the jump URL holds either an item id or a web address.
        String type = mBanner.getJumpValue();
        String id = mBanner.getJumpUrl();

        if (TextUtils.isEmpty(id)) {
            return;
        }

        stopScheduled();
        MainActivity.show(this);

        if (TYPE_TO_EVENT.equals(type)) {
            EventDetailActivity.show(this, id);

        } else if (TYPE_TO_INFORMATION.equals(type)) {
            DictionaryNewsDetailActivity.show(this, id);

        } else if (TYPE_TO_H5ACTIVITY.equals(type)) {
            String url;
            // The check also accepts "https" addresses. Other targets are appended right after the
            // port of the base, whose "/platform/" segment is removed, so "/h5/a.html" becomes
            // base host and port followed by "/h5/a.html".
            if (id.startsWith("http")) {
                url = id;

            } else {
                // Relative paths are resolved against the server root
                url = "http://server.example:8888/platform/".replace("/platform/", "") + id;

            }
            WebActivity.showWithMarathon(this, "", url);

        } else if (TYPE_TO_GROUPCOURSE.equals(type)) {
            CourseDetailActivity.show(this, id);

        } else if (TYPE_TO_PERSONAL.equals(type)) {
            PersonalTrainerCourseDetailActivity.show(this, id);

        } else if (TYPE_TO_CAMP.equals(type)) {
            TrainingCourseDetailActivity.show(this, id);

        } else {
            if (id.startsWith("http")) {
                WebActivity.show(this, "", id);
            }
        }

        // Reached on every branch past the empty-target check, even when an unknown type opened
        // nothing beyond the main screen.
        finish();
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_ad;
    }
}
