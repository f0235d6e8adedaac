package com.elbevan.app.venue;

import android.app.Activity;
import android.view.View;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.ui.venue.CourseCommentListActivity;
import com.elbevan.app.ui.venue.CourseDetailActivity;
import com.elbevan.app.ui.venue.CourseListActivity;
import com.elbevan.app.ui.venue.CourseOrderConfirmationActivity;
import com.elbevan.app.ui.venue.CourseTrainerDetailActivity;
import com.elbevan.app.ui.venue.SelectExperienceCardListActivity;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group courses: the list, a course, its comments and trainer, booking and paying. */
public class VenueCourseTest extends VenueTestCase {

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** V5, V6, V8, V9: the nearest store's courses by day; a course with its comments and trainer. */
    @Test
    public void v05_courseListDetailCommentsAndTrainer() {
        MainActivity main = openVenue("23.0356,113.1452,佛山市,440605");
        click(main, R.id.tv_all_course);
        CourseListActivity list = next(CourseListActivity.class);
        waitFor(() -> count(list, R.id.rv_course_list) == 2);
        assertEquals("活力健身 南海店", text(list, R.id.tv_store));
        assertNotNull(find(list, "燃脂搏击操"));
        assertNotNull(find(list, "流瑜伽入门"));

        tap(list, "燃脂搏击操");
        CourseDetailActivity course = next(CourseDetailActivity.class);
        waitFor(() -> text(course, R.id.tv_course_name).equals("燃脂搏击操"));
        assertEquals("王教练", text(course, R.id.tv_trainer_name));
        assertEquals(View.VISIBLE, course.findViewById(R.id.include_comment2).getVisibility());

        click(course, R.id.tv_more_comment);
        CourseCommentListActivity comments = next(CourseCommentListActivity.class);
        waitFor(() -> count(comments, R.id.rv_comment_list) == 2);

        click(course, R.id.tv_more_trainer);
        CourseTrainerDetailActivity trainer = next(CourseTrainerDetailActivity.class);
        waitFor(() -> count(trainer, R.id.rv_course_list) >= 1);
        assertEquals("王教练", text(trainer, R.id.tv_trainer_name));
    }

    /**
     * V6, V7: booking a course: an experience card chosen (after a rotation) and declined, the quantity stops at the places
     * left, WeChat Pay ends unpaid, the balance
     * pays and the card shows in My cards; the full course then reads 已报满.
     */
    @Test
    public void v07_bookAndPayACourse() {
        MainActivity main = openVenue("23.0356,113.1452,佛山市,440605");
        click(main, R.id.tv_all_course);
        CourseListActivity list = next(CourseListActivity.class);
        waitFor(() -> count(list, R.id.rv_course_list) == 2);
        tapRow(list, R.id.rv_day_list, 2);
        waitFor(() -> count(list, R.id.rv_course_list) == 1);
        tapRow(list, R.id.rv_course_list, 0);
        CourseDetailActivity course = next(CourseDetailActivity.class);
        waitFor(() -> "燃脂搏击操".equals(text(course, R.id.tv_course_name)));
        assertEquals("立即预约", text(course, R.id.tv_book));
        click(course, R.id.tv_book);
        CourseOrderConfirmationActivity order = next(CourseOrderConfirmationActivity.class);
        settle();
        // the experience card pays for one place; declining it goes back to the default pay type
        click(order, R.id.tv_card);
        // the picker keeps its cards when it is made anew after a rotation
        SelectExperienceCardListActivity card = rotate(next(SelectExperienceCardListActivity.class));
        tapRow(card, R.id.rv_card_list, 0);
        returnResult(card, order);
        assertEquals("体验卡支付", text(order, R.id.tv_pay_type));
        assertTrue(text(order, R.id.tv_total_price).contains("0.0"));
        assertFalse(order.findViewById(R.id.iv_plus).isEnabled());
        click(order, R.id.tv_card);
        SelectExperienceCardListActivity none = next(SelectExperienceCardListActivity.class);
        click(none, R.id.tv_toolbar_action);
        returnResult(none, order);
        assertEquals("微信支付", text(order, R.id.tv_pay_type));
        assertTrue(order.findViewById(R.id.iv_plus).isEnabled());

        click(order, R.id.iv_plus);
        click(order, R.id.iv_plus);
        assertEquals("2", text(order, R.id.tv_number));
        assertFalse(order.findViewById(R.id.iv_plus).isEnabled());

        click(order, R.id.tv_pay);
        next(WXPayEntryActivity.class);
        assertEquals("支付失败", toast());
        assertFalse(order.isFinishing());

        click(order, R.id.tv_pay_type);
        settle();
        dialog().findViewById(R.id.tv_balance_pay).performClick();
        assertEquals("余额支付", text(order, R.id.tv_pay_type));
        click(order, R.id.tv_pay);
        next(MyCardListActivity.class);
        assertTrue(order.isFinishing());
        tapRow(list, R.id.rv_course_list, 0);
        CourseDetailActivity full = next(CourseDetailActivity.class);
        waitFor(() -> "已报满".equals(text(full, R.id.tv_book)));
        assertFalse(full.findViewById(R.id.tv_book).isEnabled());
    }
}
