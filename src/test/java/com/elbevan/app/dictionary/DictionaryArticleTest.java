/*
 * Robolectric tests for the news article flow. Each test signs in with loginToMain, reaches a news
 * page and opens an article row through open or through its own taps, then checks views, toasts
 * and dialogs. The state on the server side carries across steps within a test: a like or collect
 * changes what later checks on the same screen see, and a posted comment changes the list's count.
 * Screens started for a result, such as the collection list, are refreshed by delivering the
 * child's result code with shadowOf(...).receiveResult.
 */
package com.elbevan.app.dictionary;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.dictionary.DictionaryCollectionListActivity;
import com.elbevan.app.ui.dictionary.DictionaryNewsCommentDetailActivity;
import com.elbevan.app.ui.dictionary.DictionaryNewsCommentListActivity;
import com.elbevan.app.ui.dictionary.DictionaryNewsDetailActivity;
import com.elbevan.app.ui.dictionary.DictionaryVideoNewsDetailActivity;
import com.elbevan.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Articles of the news channels: reading, collecting, liking, comments, video articles, collections. */
public class DictionaryArticleTest extends DictionaryTestCase {

    /** Opens the article in that row of a news channel page. */
    static DictionaryNewsDetailActivity open(View page, int position) {
        tap(row(page, R.id.rv_news_list, position), 0);
        DictionaryNewsDetailActivity detail = next(DictionaryNewsDetailActivity.class);
        // The like count is the signal that the article detail has loaded. collectAndLikeArticle
        // parses this text as a number, so returning earlier would hand it an unfilled view.
        waitFor(() -> text(detail, R.id.tv_like).length() > 0);
        settle();
        return detail;
    }

    /** D4: a news row opens its article with recommendations; share offers WeChat. */
    @Test
    public void readArticle() {
        View page = newsPage(loginToMain(), 0);
        // Row 1 is a plain article. On this page row 0 holds the competition strip and row 2 a
        // video entry.
        DictionaryNewsDetailActivity detail = open(page, 1);
        assertEquals("每周跑多少公里最合适？", text(detail, R.id.tv_name));
        assertEquals("每周跑多少公里最合适？", text(detail, R.id.tv_toolbar_title));
        // The test only needs some recommendations, so it asserts a lower bound rather than an
        // exact count.
        assertTrue(count(detail, R.id.recommendList) >= 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.recommendView).getVisibility());
        // In these tests action2 is share and action1 is collect.
        click(detail, R.id.iv_toolbar_action2);
        assertTrue(dialog().isShowing());
        dialog().findViewById(R.id.tv_wechat).performClick();
        settle();
        assertFalse(dialog().isShowing());
    }

    /** D5: collect and uncollect, like and unlike an article. */
    @Test
    public void collectAndLikeArticle() {
        DictionaryNewsDetailActivity detail = open(newsPage(loginToMain(), 0), 1);
        // The count is kept as text so it can be compared both as a number after liking and as the
        // same string after unliking.
        String likes = text(detail, R.id.tv_like);
        click(detail, R.id.iv_toolbar_action1);
        // The collect toast may no longer be the latest one once the icon turns selected, so
        // showedToast searches every toast shown.
        waitFor(() -> detail.findViewById(R.id.iv_toolbar_action1).isSelected());
        assertTrue(ShadowToast.showedToast("已收藏"));
        click(detail, R.id.iv_toolbar_action1);
        waitToast("已取消收藏");
        assertFalse(detail.findViewById(R.id.iv_toolbar_action1).isSelected());

        click(detail, R.id.iv_like);
        waitFor(() -> detail.findViewById(R.id.iv_like).isSelected());
        // If likes was "12", the view must read 13 after the like.
        assertEquals(Integer.parseInt(likes) + 1, Integer.parseInt(text(detail, R.id.tv_like)));
        // Unliking goes through the count text rather than the icon, so both views must toggle the
        // same like.
        click(detail, R.id.tv_like);
        waitFor(() -> !detail.findViewById(R.id.tv_like).isSelected());
        assertEquals(likes, text(detail, R.id.tv_like));
    }

    /** D6: a dynamic (video) row opens its page; its video goes full screen and back. */
    @Test
    public void watchVideoArticle() {
        View page = newsPage(loginToMain(), 0);
        // Row 2 is the video entry and opens its own activity type instead of the article detail.
        tap(row(page, R.id.rv_news_list, 2), 0);
        DictionaryVideoNewsDetailActivity video = next(DictionaryVideoNewsDetailActivity.class);
        assertEquals("跑前热身的五个动作", text(video, R.id.tv_toolbar_title));
        WebView web = video.findViewById(R.id.webView);
        // The loaded URL is passed as the failure message, so a mismatch shows the actual query
        // string.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("informationId=n2&userId=10001"));
        FrameLayout decor = (FrameLayout) video.getWindow().getDecorView();
        int children = decor.getChildCount();
        View player = new View(video);
        // A bare View stands in for the player, with a no-op callback. Showing it must add exactly
        // one child to the window's decor FrameLayout, and hiding it must remove that child.
        shadowOf(web).getWebChromeClient().onShowCustomView(player, () -> { });
        assertEquals(children + 1, decor.getChildCount());
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertEquals(children, decor.getChildCount());
        click(video, R.id.iv_toolbar_action2);
        assertTrue(dialog().isShowing());
    }

    /** D7: an empty comment is refused; a comment is posted, listed, replied to and deleted. */
    @Test
    public void commentOnArticle() {
        DictionaryNewsDetailActivity detail = open(newsPage(loginToMain(), 0), 1);
        click(detail, R.id.tv_comment);
        DictionaryNewsCommentListActivity comments = next(DictionaryNewsCommentListActivity.class);
        // Existing comments must have loaded before the baseline is taken, or the +1 check below
        // could match the first load instead.
        waitFor(() -> count(comments, R.id.rv_comment_list) >= 1);
        int before = count(comments, R.id.rv_comment_list);
        // Sending with an empty field must only toast and must not post anything.
        click(comments, R.id.tv_send);
        assertEquals("请输入留言", toast());
        // nanoTime makes the text unique on each run, so the match on row 0 below can only be this
        // test's comment.
        String mine = "坚持每周三练 " + System.nanoTime();
        type(comments, R.id.et_content, mine);
        click(comments, R.id.tv_send);
        waitFor(() -> count(comments, R.id.rv_comment_list) == before + 1);
        assertTrue(ShadowToast.showedToast("提交成功"));
        // The check expects the newest comment at the top of the list.
        View top = row(comments.getWindow().getDecorView(), R.id.rv_comment_list, 0);
        assertEquals(mine, ((android.widget.TextView) top.findViewById(R.id.tv_content)).getText().toString());
        // a reply on the comment's own page
        tap(top, 0);
        DictionaryNewsCommentDetailActivity replies = next(DictionaryNewsCommentDetailActivity.class);
        assertEquals(mine, text(replies, R.id.tv_content));
        type(replies, R.id.et_content, "我也是");
        click(replies, R.id.tv_send);
        // The fresh comment starts with no replies, so the one just sent must be the only row.
        waitFor(() -> count(replies, R.id.rv_comment_list) == 1);
        assertTrue(ShadowToast.showedToast("提交成功"));
        // The row is looked up again after the reply, because the list may have rebound its views
        // in the meantime.
        top = row(comments.getWindow().getDecorView(), R.id.rv_comment_list, 0);
        tap(top, R.id.btn_delete);
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitToast("删除成功");
        // Deleting must restore the count taken before posting.
        assertEquals(before, count(comments, R.id.rv_comment_list));
    }

    /** D16: Me → 我的收藏 lists the collected articles; one opens, is uncollected, and leaves the list. */
    @Test
    public void seeCollections() {
        MainActivity main = loginToMain();
        // Page 1 is the 跑步 channel.
        View running = newsPage(main, 1);
        // Rows 1 and 2 are collected, and the list below must then hold exactly these two.
        for (int position : new int[]{1, 2}) {
            DictionaryNewsDetailActivity detail = open(running, position);
            click(detail, R.id.iv_toolbar_action1);
            waitFor(() -> detail.findViewById(R.id.iv_toolbar_action1).isSelected());
        }
        ((RecyclerView) main.findViewById(R.id.rv_tab_list)).getChildAt(4).performClick();
        settle();
        click(main, R.id.tv_collection);
        DictionaryCollectionListActivity list = next(DictionaryCollectionListActivity.class);
        waitFor(() -> count(list, R.id.rv_collection_list) == 2);
        tap(row(list.getWindow().getDecorView(), R.id.rv_collection_list, 0), 0);
        // The intent is kept so the detail can be launched by hand and its result delivered back
        // to the list.
        Intent started = started();
        DictionaryNewsDetailActivity detail = launch(DictionaryNewsDetailActivity.class, started);
        waitFor(() -> detail.findViewById(R.id.iv_toolbar_action1).isSelected());
        click(detail, R.id.iv_toolbar_action1);
        waitToast("已取消收藏");
        detail.finish();
        // The finished detail's result code goes back to the list, which reloads and must drop the
        // uncollected article.
        shadowOf(list).receiveResult(started, shadowOf(detail).getResultCode(), null);
        waitFor(() -> count(list, R.id.rv_collection_list) == 1);
    }
}
