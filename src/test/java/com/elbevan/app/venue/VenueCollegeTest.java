/*
 * Drives the venue screens as a signed-in user would, covering the free experience card list and
 * the sport college. openMe reaches the experience card entry through the bottom bar. The college
 * test goes from the base list to one base, whose view pager has the courses on its first page and
 * the certificate search on its last, and then books a course. Each test starts from openVenue,
 * which sets the device's position before signing in.
 */
package com.elbevan.app.venue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbevan.app.R;
import com.elbevan.app.ui.base.BigImageActivity;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.ui.sport.BaseIntroductionActivity;
import com.elbevan.app.ui.venue.CourseCommentListActivity;
import com.elbevan.app.ui.venue.ExperienceCardActivity;
import com.elbevan.app.ui.venue.SportCollectBaseListActivity;
import com.elbevan.app.ui.venue.SportCollegeActivity;
import com.elbevan.app.ui.venue.SportCollegeCourseDetailActivity;
import com.elbevan.app.ui.venue.SportCollegeCourseTrainerDetailActivity;
import com.elbevan.app.ui.venue.SportCollegeOrderConfirmationActivity;
import com.elbevan.app.widget.dialog.CertUserListDialog;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The free experience card and the sport college: bases, a base's courses and certificates, booking, the base. */
public class VenueCollegeTest extends VenueTestCase {

    /**
     * Opens the venue tab at the given position, then switches to the fifth bottom-bar tab and
     * waits until its page offers the experience card entry.
     */
    private static MainActivity openMe(String point) {
        MainActivity main = openVenue(point);
        // The app drops a tap that comes within 500 ms of the tab tap openVenue already made.
        pause();
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.fl_fragment).getParent(); // the bottom bar, not the venue's icons
        // Only the direct children of the fragment's parent are searched, because the venue page
        // also holds an rv_tab_list (its sport icons) that a findViewById on the activity could
        // return instead.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getId() == R.id.rv_tab_list) ((RecyclerView) frame.getChildAt(i)).getChildAt(4).performClick();
        }
        waitFor(() -> find(main.findViewById(R.id.fl_fragment), "体验卡") != null);
        return main;
    }

    /** V18: the cards near the user, one claimed. */
    @Test
    public void v18_claimAnExperienceCard() {
        MainActivity main = openMe("23.0356,113.1452,佛山市,440605"); // at 活力健身 南海店
        tap(main.findViewById(R.id.fl_fragment), "体验卡");
        ExperienceCardActivity cards = next(ExperienceCardActivity.class);
        waitFor(() -> count(cards, R.id.rv_card_list) == 2);
        assertEquals("附近1000米", text(cards, R.id.tv_toolbar_subtitle));
        RecyclerView list = cards.findViewById(R.id.rv_card_list);
        // find returns the text view; climbing until the parent is the list itself gives the whole
        // row, which holds the claim button.
        View row = find(cards, "燃脂搏击操 体验卡");
        while (row.getParent() != list) row = (View) row.getParent();
        row.findViewById(R.id.tv_get).performClick();
        waitToast("领取成功");
    }

    /** V18: without a location fix the cards of the city (同城) are searched. */
    @Test
    public void v18_noLocationFix() {
        // A point starting with a slash is set as the route path unchanged; that path cannot be
        // read, so no position comes and the list falls back to the city's cards.
        MainActivity main = openMe("/no-location-here"); // the device gets no fix
        tap(main.findViewById(R.id.fl_fragment), "体验卡");
        ExperienceCardActivity city = next(ExperienceCardActivity.class);
        waitFor(() -> "同城".equals(text(city, R.id.tv_toolbar_subtitle)));
    }

    /**
     * V19, V20, V21, V22: the bases, a base's courses, a certificate looked up by name and shown full screen, one by ID number (an
     * empty search is refused), a course with its comments and trainer, booking it (WeChat Pay ends unpaid, points too few, the balance pays) and
     * the base's introduction.
     */
    @Test
    public void v19_collegeBasesCoursesCertificatesAndBooking() {
        // A null point keeps the default position; this seeded user has the balance that the
        // balance payment below needs.
        MainActivity main = openVenue(null, "13800000004"); // 陈店长, with the balance for a college course
        tap(main.findViewById(R.id.fl_fragment), "运动学院 运动学院佛山基地田径基础班招生");
        SportCollectBaseListActivity bases = next(SportCollectBaseListActivity.class);
        waitFor(() -> count(bases, R.id.rv_store_list) == 2);
        tap(bases, "运动学院 佛山训练基地");
        SportCollegeActivity base = next(SportCollegeActivity.class);
        waitFor(() -> find(base, "青少年田径基础班") != null);
        assertEquals("运动学院 佛山训练基地", text(base, R.id.tv_base));

        ViewPager pages = base.findViewById(R.id.viewPager);
        // The last page of the base's view pager holds the certificate search.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        settle();
        click(base, R.id.tv_search);
        // Both name and ID number are empty here, so the search is refused.
        assertEquals("身份证或姓名不能同时为空", toast());
        type(base, R.id.et_name, "张小明");
        // Without the pause, the second tap on search comes too soon after the first and is
        // dropped.
        pause();
        click(base, R.id.tv_search);
        waitFor(() -> dialog() instanceof CertUserListDialog);
        RecyclerView namesakes = dialog().findViewById(R.id.rv_user_list);
        // Two people share this name, so one must be picked from the dialog.
        waitFor(() -> namesakes.getChildCount() == 2);
        pause();
        tap(namesakes.getChildAt(0), "查看");
        waitFor(() -> text(base, R.id.tv_auth_number).contains("YDXY-2024-00123"));
        // The banner's first child holds the picture views, which appear only once the images are
        // set, so the test waits before tapping the first.
        ViewGroup certificate = base.findViewById(R.id.ll_auth).findViewById(R.id.banner);
        waitFor(() -> ((ViewGroup) certificate.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) certificate.getChildAt(0)).getChildAt(0).performClick();
        next(BigImageActivity.class);
        // With the name cleared only the ID number is searched, which finds a different
        // certificate.
        type(base, R.id.et_name, "");
        type(base, R.id.et_card_no, "440604200801011110");
        pause();
        click(base, R.id.tv_search);
        waitFor(() -> text(base, R.id.tv_auth_number).contains("YDXY-2024-00456"));

        pages.setCurrentItem(0);
        settle();
        tap(base, "青少年田径基础班");
        SportCollegeCourseDetailActivity course = next(SportCollegeCourseDetailActivity.class);
        waitFor(() -> "青少年田径基础班".equals(text(course, R.id.tv_course_name)));
        assertEquals("立即预约", text(course, R.id.tv_book));
        click(course, R.id.tv_more_comment);
        CourseCommentListActivity comments = next(CourseCommentListActivity.class);
        waitFor(() -> count(comments, R.id.rv_comment_list) == 2);
        click(course, R.id.tv_more_trainer);
        SportCollegeCourseTrainerDetailActivity trainer = next(SportCollegeCourseTrainerDetailActivity.class);
        waitFor(() -> count(trainer, R.id.rv_course_list) >= 1);

        click(course, R.id.tv_book);
        SportCollegeOrderConfirmationActivity order = next(SportCollegeOrderConfirmationActivity.class);
        settle();
        click(order, R.id.tv_pay);
        // WeChat Pay ends unpaid here, so the order stays open for another pay type.
        next(WXPayEntryActivity.class);
        assertEquals("支付失败", toast());
        click(order, R.id.tv_pay_type);
        settle();
        dialog().findViewById(R.id.tv_integral_pay).performClick();
        settle();
        click(order, R.id.tv_pay);
        // Points pay is refused because this user's points are too few.
        waitToast("当前积分不足，请选择其它支付方式");
        click(order, R.id.tv_pay_type);
        settle();
        dialog().findViewById(R.id.tv_balance_pay).performClick();
        settle();
        click(order, R.id.tv_pay);
        next(MyCardListActivity.class);
        assertTrue(order.isFinishing());

        click(course, R.id.tv_store);
        BaseIntroductionActivity intro = next(BaseIntroductionActivity.class);
        waitFor(() -> "运动学院 佛山训练基地".equals(text(intro, R.id.tv_name)));
        assertEquals("省级青少年体育训练基地，开设游泳、篮球、田径课程。", text(intro, R.id.tv_introduction));
        click(intro, R.id.tv_navigation);
        dialog().findViewById(R.id.tv_ali_map).performClick();
        // Without the map app installed, choosing it only shows a toast.
        assertEquals("请安装最新版高德地图", toast());
    }
}
