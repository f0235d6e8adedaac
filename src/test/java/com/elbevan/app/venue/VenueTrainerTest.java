package com.elbevan.app.venue;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.venue.CourseOrderConfirmationActivity;
import com.elbevan.app.ui.venue.NewPersonalTrainerCourseDetailActivity;
import com.elbevan.app.ui.venue.PersonalTrainerCourseListActivity;
import com.elbevan.app.ui.venue.PersonalTrainerListActivity;
import com.elbevan.app.ui.venue.StoreDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Personal trainers: a store's trainers, a trainer's courses, a slot booked. */
public class VenueTrainerTest extends VenueTestCase {

    /** V10, V11, V12: the store's own trainers (not the nearest store's), a trainer's courses, a slot to book by its time. */
    @Test
    public void v10_storeTrainersCoursesAndSlot() {
        MainActivity main = openVenue(); // located in 禅城区, near another store
        tapRow(main, R.id.rv_store_list, 0);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        waitFor(() -> count(store, R.id.rv_trainer_list) == 2);
        click(store, R.id.tv_more_trainer);
        PersonalTrainerListActivity trainers = next(PersonalTrainerListActivity.class);
        waitFor(() -> count(trainers, R.id.rv_trainer_list) == 2);
        assertEquals("活力健身 南海店", text(trainers, R.id.tv_store));
        assertNotNull(find(trainers, "王教练"));
        assertNotNull(find(trainers, "周教练"));

        tap(trainers, "王教练");
        PersonalTrainerCourseListActivity courses = next(PersonalTrainerCourseListActivity.class);
        waitFor(() -> count(courses, R.id.rv_course_list) == 1);
        assertEquals("王教练", text(courses, R.id.tv_trainer_name));

        tapRow(courses, R.id.rv_course_list, 0);
        NewPersonalTrainerCourseDetailActivity slots = next(NewPersonalTrainerCourseDetailActivity.class);
        waitFor(() -> text(slots, R.id.tv_course_name).equals("私教·力量训练"));
        assertEquals("未选择", text(slots, R.id.tv_book));
        assertFalse(slots.findViewById(R.id.tv_book).isEnabled());
        tapRow(slots, R.id.rv_day_list, 1);
        waitFor(() -> count(slots, R.id.rv_course_list) == 2);
        RecyclerView periods = slots.findViewById(R.id.rv_course_list);
        assertNotNull(find(periods, "10:00")); // the tiles read their start times
        tap(periods, "15:00");
        assertEquals("立即预约", text(slots, R.id.tv_book));
        click(slots, R.id.tv_book);
        CourseOrderConfirmationActivity order = next(CourseOrderConfirmationActivity.class);
        settle();
        assertTrue(text(order, R.id.tv_total_price).contains("300"));
    }

    /** V10: at a store without personal trainers the list says so. */
    @Test
    public void v10_storeWithoutTrainers() {
        MainActivity main = openVenue("23.1412,113.2647,广州市,440104"); // at 越秀篮球公园
        tap(main.findViewById(R.id.fl_fragment), "私教 王教练本周私教时段已开放预约");
        PersonalTrainerListActivity trainers = next(PersonalTrainerListActivity.class);
        waitToast("当前门店暂无私教");
        assertEquals(0, count(trainers, R.id.rv_trainer_list));
    }

    /** V10: from a store in another city than the located one, 更多私教 lists that store's own trainers. */
    @Test
    public void v10_trainersOfStoreInAnotherCity() {
        MainActivity main = openVenue(); // located in 禅城区, 佛山市
        tapRow(main, R.id.rv_store_list, 2);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        waitFor(() -> text(store, R.id.tv_name).equals("天河游泳健身中心"));
        click(store, R.id.tv_more_trainer);
        PersonalTrainerListActivity trainers = next(PersonalTrainerListActivity.class);
        waitFor(() -> count(trainers, R.id.rv_trainer_list) == 1);
        assertNotNull(find(trainers, "赵教练"));
        assertFalse(dialog().isShowing());
    }
}
