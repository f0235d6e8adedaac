package com.elbevan.app.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.AppTestCase;
import com.elbevan.app.R;
import com.elbevan.app.ui.community.AttentionListActivity;
import com.elbevan.app.ui.community.CommunityFragment;
import com.elbevan.app.ui.community.CommunityNewsCommentDetailActivity;
import com.elbevan.app.ui.community.CommunityNewsDetailActivity;
import com.elbevan.app.ui.community.FansListActivity;
import com.elbevan.app.ui.community.PersonalHomePageActivity;
import com.elbevan.app.ui.community.ReleaseNewsActivity;
import com.elbevan.app.ui.dictionary.FullScreenPlayVideoActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.utils.PrefUtils;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;
import com.elbevan.app.wxapi.WXEntryActivity;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.model.VideoInfo;
import com.litesuits.orm.LiteOrm;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community tab (tab 1) from the app's start: jobs C1–C10. */
public class CommunityTest extends AppTestCase {

    /** Starts as a new install: no signed-in user or cached start ad left by an earlier test. */
    private static final String RUN_POST = "今天在千灯湖跑了10公里，配速5分半，状态不错！";
    private static final String TIP_POST = "分享一个练背的小技巧：先激活肩胛，再做引体向上。";
    private static final String VIDEO_POST = "羽毛球双打友谊赛报名开始啦，欢迎球友参加！";

    /**
     * A new post of that user (10001 is the signed-in 张小明, 10002 李小红) in 佛山, made on the server stand-in as that user
     * would. New posts come first on the 同城 page (page 2); on 热门 they rank by heat.
     */
    private static String post(String userId, String content, String... photos) throws Exception {
        return postAt("113.15", "23.04", userId, content, photos);
    }

    private static String postAt(String lng, String lat, String userId, String content, String... photos) throws Exception {
        StringBuilder img = new StringBuilder("[");
        for (String photo : photos) img.append(img.length() > 1 ? "," : "").append("{\"url\":\"").append(photo).append("\"}");
        String body = api("post/savePost", "userId=" + userId + "&lng=" + lng + "&lat=" + lat
                + "&imgUrl=" + URLEncoder.encode(img + "]", "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8"));
        assertTrue(body, body.contains("\"code\":200"));
        return content;
    }

    /** Sets whether 张小明 (10001) follows that user before the app starts, whatever earlier tests left. */
    private static void u1Follows(String userId, boolean follow) throws Exception {
        api(follow ? "userFollow/follow" : "userFollow/cancelFollow", "userId=10001&followId=" + userId);
    }

    private static CommunityFragment community(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityFragment) return (CommunityFragment) f;
        }
        return null;
    }

    /** Taps tab 1 (社区) and waits for the shown feed page to fill. */
    private static RecyclerView openCommunity(MainActivity main) {
        ((RecyclerView) main.findViewById(R.id.rv_tab_list)).getChildAt(1).performClick();
        waitFor(() -> community(main) != null && community(main).getView() != null
                && ((ViewPager) community(main).getView().findViewById(R.id.viewPager)).getAdapter() != null);
        return page(main, 0);
    }

    /** Opens tab 1 and its 同城 page. */
    private static RecyclerView near(MainActivity main) {
        openCommunity(main);
        return page(main, 2);
    }

    /** The list of feed page i (0 热门, 1 关注, 2 同城), shown and loaded. */
    private static RecyclerView page(MainActivity main, int i) {
        ViewPager pager = community(main).getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(i);
        settle();
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        RecyclerView list = f.getView().findViewById(R.id.rv_news_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle();
        return list;
    }

    /** Lays the list out tall enough for every row and gives the row whose view `id` shows text, or null. */
    private static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) return row;
        }
        return null;
    }

    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    private static void tap(View v) {
        assertNotNull(v);
        v.performClick();
        settle();
    }

    /** Taps ⋯ on the card and then an entry of its menu. */
    private static void menu(View card, int entry) {
        tap(card.findViewById(R.id.iv_more));
        View item = latestPopup().getContentView().findViewById(entry);
        assertEquals(View.VISIBLE, item.getVisibility());
        tap(item);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static File picture(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** C1: tab 1 shows the 热门 feed, the 关注 feed of whom the user follows, and 同城 near the user. */
    @Test
    public void browseFeedPages() throws Exception {
        String far = postAt("116.40", "39.90", "10002", "北京的秋天适合跑步 " + System.nanoTime());
        String near = post("10002", "佛山马拉松报名了 " + System.nanoTime());
        u1Follows("10003", true);
        MainActivity main = loginToMain();
        List<String> hot = texts(openCommunity(main), R.id.tv_content);
        assertTrue(hot.size() >= 4);
        assertTrue(hot.contains(RUN_POST));
        // 张小明 follows 王教练: his post, drawn as followed.
        View card = row(page(main, 1), R.id.tv_content, TIP_POST);
        assertEquals("已关注", ((TextView) card.findViewById(R.id.tv_attention)).getText().toString());
        assertEquals("王教练", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        // 同城: posts near the user, newest first; one in 北京 is left out.
        List<String> city = texts(page(main, 2), R.id.tv_content);
        assertEquals(near, city.get(0));
        assertFalse(city.contains(far));
    }

    /** C1: the feed comes in pages of 10; a pull-up at the end loads the rest, and then no more. */
    @Test
    public void feedPaging() throws Exception {
        for (int i = 0; i < 10; i++) post("10002", "分页 " + i + " " + System.nanoTime());
        MainActivity main = loginToMain();
        RecyclerView hot = openCommunity(main);
        assertEquals(10, hot.getAdapter().getItemCount());
        pullUp(hot);
        waitFor(() -> hot.getAdapter().getItemCount() > 10);
        int all = hot.getAdapter().getItemCount();
        assertTrue(all >= 14);
        pullUp(hot);
        assertEquals(all, hot.getAdapter().getItemCount());
    }

    /** Drags up over the list laid out to its end, as a user pulls to load more. */
    private static void pullUp(RecyclerView list) {
        rows(list);
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        int[] ys = {800, 760, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        settle();
    }

    /** C1: with no stored position the tab locates first ("定位中...") and then loads. */
    @Test
    public void feedWithoutPositionLocatesFirst() {
        MainActivity main = loginToMain();
        waitFor(() -> PrefUtils.getLatitude() != 0); // the dictionary tab's own fix is stored first
        PrefUtils.setLongitude(0);
        PrefUtils.setLatitude(0);
        ((RecyclerView) main.findViewById(R.id.rv_tab_list)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(page(main, 2).getAdapter().getItemCount() > 0);
    }

    /** C2: + opens the publisher, which locates first; empty text is refused; text and two photos from the picker are uploaded and the shown feed (同城) refreshes with the post. */
    @Test
    public void publishPostWithPhotos() throws Exception {
        MainActivity main = loginToMain();
        near(main);
        PrefUtils.setLongitude(0);
        PrefUtils.setLatitude(0);
        tap(community(main).getView().findViewById(R.id.iv_add));
        Intent started = peekNext();
        ReleaseNewsActivity release = next(ReleaseNewsActivity.class);
        // With no stored position the publisher takes a fix first; 发布 works once it has one.
        settle();
        click(release, R.id.tv_toolbar_action);
        assertEquals("请输入动态内容", toast());

        String content = "周末骑行50公里 " + System.nanoTime();
        type(release, R.id.et_content, content);
        click(release, R.id.iv_add_photo);
        tap(dialog().findViewById(R.id.tv_select_photo));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File photo = picture("picked" + color + ".png", color);
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getPath());
            media.setCompressed(true);
            media.setCompressPath(photo.getPath());
            picked.add(media);
        }
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        settle();
        RecyclerView photos = release(main, started, release, content).findViewById(R.id.rv_photo_list);
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    /** Taps 发布: the post is accepted, and the shown feed (同城), handed the result, shows it. */
    private static View release(MainActivity main, Intent started, ReleaseNewsActivity release, String content) {
        click(release, R.id.tv_toolbar_action);
        waitFor(release::isFinishing);
        assertEquals("提交成功", toast());
        // The system hands the result back to the tab.
        shadowOf(main).receiveResult(started, shadowOf(release).getResultCode(), null);
        RecyclerView feed = page(main, 2);
        waitFor(() -> row(feed, R.id.tv_content, content) != null);
        return row(feed, R.id.tv_content, content);
    }

    /** C2: after the phone is turned, a post published from tab 1 shows in the feed (同城). */
    @Test
    public void publishPostAfterRotation() {
        MainActivity main = loginToMain();
        near(main);
        main = rotate(main);
        near(main);
        tap(community(main).getView().findViewById(R.id.iv_add));
        Intent started = peekNext();
        ReleaseNewsActivity release = next(ReleaseNewsActivity.class);
        settle();
        String content = "周末骑行50公里 " + System.nanoTime();
        type(release, R.id.et_content, content);
        release(main, started, release, content);
    }

    /** C2: one short video from the picker is compressed and uploaded; the post in the shown feed (同城) carries it. */
    @Test
    public void publishPostWithVideo() throws Exception {
        MainActivity main = loginToMain();
        near(main);
        tap(community(main).getView().findViewById(R.id.iv_add));
        Intent started = peekNext();
        ReleaseNewsActivity release = next(ReleaseNewsActivity.class);
        settle();
        String content = "羽毛球杀球教学 " + System.nanoTime();
        type(release, R.id.et_content, content);
        click(release, R.id.iv_add_photo);
        tap(dialog().findViewById(R.id.tv_select_video));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The phone's 3 s clip, as its media extractor reads it: one H.264 track.
        String video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4").getPath();
        byte[] frames = "three seconds of smash ".repeat(60).getBytes("UTF-8");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 3000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), format, frames);
        LocalMedia media = new LocalMedia();
        media.setPath(video);
        ArrayList<LocalMedia> picked = new ArrayList<>(Collections.singletonList(media));
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        waitFor(() -> release.findViewById(R.id.gp_video).getVisibility() == View.VISIBLE);
        MyVideoPlayerView player = release(main, started, release, content).findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Robolectric's codecs pass frames through, so the uploaded file holds every frame.
        assertArrayEquals(frames, new URL(player.jzDataSource.getCurrentUrl().toString()).openStream().readAllBytes());
    }

    /** C3: ⋯ → 分享 → 微信好友 hands the post to WeChat, which answers in the app's WXEntryActivity. */
    @Test
    public void sharePost() {
        MainActivity main = loginToMain();
        menu(row(openCommunity(main), R.id.tv_content, RUN_POST), R.id.tv_share);
        tap(dialog().findViewById(R.id.tv_wechat));
        assertTrue(next(WXEntryActivity.class).isFinishing());
    }

    /** C4: ⋯ → 不感兴趣 on another user's post (no 删除 offered) reloads the feed without it. */
    @Test
    public void hidePost() throws Exception {
        String content = post("10002", "想找人一起夜跑 " + System.nanoTime());
        MainActivity main = loginToMain();
        RecyclerView feed = near(main);
        menu(row(feed, R.id.tv_content, content), R.id.tv_not_interest);
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.tv_del).getVisibility());
        waitFor(() -> row(feed, R.id.tv_content, content) == null);
        assertTrue(feed.getAdapter().getItemCount() >= 4);
    }

    /** C5: ⋯ → 举报 → a reason reports the post ("举报成功"); a second report gets the server's refusal. */
    @Test
    public void reportPost() throws Exception {
        String content = post("10002", "健身房新开了游泳池 " + System.nanoTime());
        MainActivity main = loginToMain();
        RecyclerView feed = near(main);
        for (String expected : new String[]{"举报成功", "您已举报过该动态"}) {
            menu(row(feed, R.id.tv_content, content), R.id.tv_report);
            List<View> reasons = rows(latestPopup().getContentView().findViewById(R.id.rv_data_list));
            assertEquals(7, reasons.size());
            tap(reasons.get(1));
            waitToast(expected);
        }
    }

    /** C6: ⋯ on my own post offers 删除 instead of 不感兴趣; deleting reloads the feed without it. */
    @Test
    public void deleteMyPost() throws Exception {
        String content = post("10001", "删除测试 " + System.nanoTime());
        MainActivity main = loginToMain();
        RecyclerView feed = near(main);
        menu(row(feed, R.id.tv_content, content), R.id.tv_del);
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.tv_not_interest).getVisibility());
        waitFor(() -> row(feed, R.id.tv_content, content) == null);
        assertNotNull(row(feed, R.id.tv_content, RUN_POST));
    }

    /** C7: 关注 on a 热门 card turns it "已关注" and the 关注 page gets the author's posts; unfollowing there removes them. */
    @Test
    public void followAndUnfollow() throws Exception {
        u1Follows("10005", false);
        MainActivity main = loginToMain();
        RecyclerView hot = openCommunity(main);
        View card = row(hot, R.id.tv_content, VIDEO_POST);
        assertEquals("关注", ((TextView) card.findViewById(R.id.tv_attention)).getText().toString());
        tap(card.findViewById(R.id.cl_attention));
        waitFor(() -> "已关注".equals(((TextView) row(hot, R.id.tv_content, VIDEO_POST).findViewById(R.id.tv_attention)).getText().toString()));

        RecyclerView followed = page(main, 1);
        waitFor(() -> row(followed, R.id.tv_content, VIDEO_POST) != null);
        tap(row(followed, R.id.tv_content, VIDEO_POST).findViewById(R.id.cl_attention));
        waitFor(() -> row(followed, R.id.tv_content, VIDEO_POST) == null);
        waitFor(() -> "关注".equals(((TextView) row(hot, R.id.tv_content, VIDEO_POST).findViewById(R.id.tv_attention)).getText().toString()));
    }

    /** C8: a photo on a card opens that post (once); like counts once, then the icon stays liked; photos preview. */
    @Test
    public void readAndLikePost() throws Exception {
        String content = post("10002", "新跑鞋开箱 " + System.nanoTime(),
                "http://app-host.example:8888/img/shoe_1.png", "http://app-host.example:8888/img/shoe_2.png");
        MainActivity main = loginToMain();
        View card = row(near(main), R.id.tv_content, content);
        tap(rows(card.findViewById(R.id.rv_photo_list)).get(1));
        CommunityNewsDetailActivity detail = next(CommunityNewsDetailActivity.class);
        assertNull(peekNext());
        waitFor(() -> content.equals(text(detail, R.id.tv_content)));
        settle(); // its comments load next, and the screen takes no taps until then
        assertEquals("0", text(detail, R.id.tv_like));
        assertEquals("李小红", text(detail, R.id.tv_name));

        click(detail, R.id.iv_like);
        waitFor(() -> "1".equals(text(detail, R.id.tv_like)));
        assertTrue(detail.findViewById(R.id.iv_like).isSelected());
        assertFalse(detail.findViewById(R.id.iv_like).hasOnClickListeners());

        tap(rows(detail.findViewById(R.id.rv_photo_list)).get(1));
        assertEquals(PictureExternalPreviewActivity.class.getName(), peekNext().getComponent().getClassName());
    }

    /** C8: the video of a post plays full screen from its detail. */
    @Test
    public void postVideoPlaysFullScreen() {
        MainActivity main = loginToMain();
        tap(row(openCommunity(main), R.id.tv_content, VIDEO_POST));
        CommunityNewsDetailActivity detail = next(CommunityNewsDetailActivity.class);
        waitFor(() -> VIDEO_POST.equals(text(detail, R.id.tv_content)));
        tap(detail.findViewById(R.id.videoView).findViewById(R.id.start));
        // Robolectric's network is not Wi-Fi: the player asks first, and the user goes on.
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> peekNext() != null);
        Intent full = peekNext();
        assertEquals(FullScreenPlayVideoActivity.class.getName(), full.getComponent().getClassName());
        ArrayList<VideoInfo> videos = full.getParcelableArrayListExtra("key_video_list");
        assertEquals("http://app-host.example:8888/video/post_p4.mp4", videos.get(0).getVideos());
        assertFalse(next(FullScreenPlayVideoActivity.class).isFinishing());
    }

    /** C9: comments on a post ("提交成功"; empty is refused), a reply on a comment, and deleting my comment ("删除成功"). */
    @Test
    public void commentReplyAndDelete() throws Exception {
        String content = post("10002", "求推荐瑜伽垫 " + System.nanoTime());
        MainActivity main = loginToMain();
        tap(row(near(main), R.id.tv_content, content));
        CommunityNewsDetailActivity detail = next(CommunityNewsDetailActivity.class);
        waitFor(() -> content.equals(text(detail, R.id.tv_content)));
        settle(); // its comments load next, and the screen takes no taps until then
        EditText input = detail.findViewById(R.id.et_comment);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入留言", toast());
        RecyclerView comments = detail.findViewById(R.id.rv_comment_list);
        for (String comment : new String[]{"推荐加厚款", "我也想知道"}) {
            input.setText(comment);
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            waitFor(() -> texts(comments, R.id.tv_comment).contains(comment));
        }
        assertEquals("提交成功", toast());
        assertTrue(text(detail, R.id.tv_comment).startsWith("2 "));

        tap(row(comments, R.id.tv_comment, "推荐加厚款"));
        CommunityNewsCommentDetailActivity replies = next(CommunityNewsCommentDetailActivity.class);
        type(replies, R.id.et_content, "谢谢！");
        click(replies, R.id.tv_send);
        waitFor(() -> row(replies.findViewById(R.id.rv_comment_list), R.id.tv_content, "谢谢！") != null);

        tap(row(comments, R.id.tv_comment, "我也想知道").findViewById(R.id.btn_delete));
        tap(dialog().findViewById(R.id.tv_confirm));
        waitToast("删除成功");
        assertEquals(1, comments.getAdapter().getItemCount());
        assertTrue(text(detail, R.id.tv_comment).startsWith("1 "));
    }

    /** C10: an avatar opens the user's page (header, counts, posts → C8, 关注 toggles as C7); fans and following list people; my own page hides 关注. */
    @Test
    public void userPageFansAndFollowing() throws Exception {
        u1Follows("10003", true);
        MainActivity main = loginToMain();
        RecyclerView hot = openCommunity(main);
        tap(row(hot, R.id.tv_content, TIP_POST).findViewById(R.id.cl_avatar));
        PersonalHomePageActivity page = next(PersonalHomePageActivity.class);
        waitFor(() -> "王教练".equals(text(page, R.id.tv_name)));
        assertTrue(text(page, R.id.tv_fans_number).endsWith("\n粉丝"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_attention_person_home).getVisibility());
        assertEquals("已关注", text(page, R.id.tv_attention_person_home));
        for (String state : new String[]{"关注", "已关注"}) {
            click(page, R.id.cl_attention_person_home);
            waitFor(() -> state.equals(text(page, R.id.tv_attention_person_home)));
        }
        assertTrue(count(page, R.id.rv_news_list) >= 1);

        click(page, R.id.tv_fans_number);
        FansListActivity fans = next(FansListActivity.class);
        waitFor(() -> count(fans, R.id.rv_fans_list) >= 2);
        assertTrue(texts(fans.findViewById(R.id.rv_fans_list), R.id.tv_name).contains("张小明"));
        tap(row(page.findViewById(R.id.rv_news_list), R.id.tv_content, TIP_POST));
        CommunityNewsDetailActivity detail = next(CommunityNewsDetailActivity.class);
        waitFor(() -> TIP_POST.equals(text(detail, R.id.tv_content)));

        tap(row(hot, R.id.tv_content, RUN_POST).findViewById(R.id.cl_avatar));
        PersonalHomePageActivity mine = next(PersonalHomePageActivity.class);
        waitFor(() -> "张小明".equals(text(mine, R.id.tv_name)));
        click(mine, R.id.tv_attention_number);
        AttentionListActivity following = next(AttentionListActivity.class);
        waitFor(() -> count(following, R.id.rv_attention_list) > 0);
        assertTrue(texts(following.findViewById(R.id.rv_attention_list), R.id.tv_name).contains("王教练"));
        assertEquals(View.GONE, mine.findViewById(R.id.cl_attention_person_home).getVisibility());
    }
}


