package com.elbevan.app.venue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.venue.CourseOrderConfirmationActivity;
import com.elbevan.app.ui.venue.PersonalTrainerCourseDetailActivity;
import com.elbevan.app.ui.venue.StoreDetailActivity;
import com.elbevan.app.ui.venue.TrainingCourseDetailActivity;
import com.elbevan.app.ui.venue.TrainingListActivity;
import com.elbevan.app.ui.venue.TrainingOrderConfirmationActivity;
import com.elbevan.app.ui.venue.TrainingTrainerDetailActivity;
import com.elbevan.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training camps: a store's camps, a camp, its trainer, buying a place with a selfie; the old personal-course page. */
public class VenueTrainingTest extends VenueTestCase {

    /** A camera app and a crop tool on the device. */
    private static void installCameraAndCrop() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
        ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        pm.addActivityIfNotPresent(crop);
        IntentFilter cropFilter = new IntentFilter("com.android.camera.action.CROP");
        cropFilter.addCategory(Intent.CATEGORY_DEFAULT);
        cropFilter.addDataType("image/*");
        cropFilter.addDataScheme("content");
        cropFilter.addDataScheme("file");
        pm.addIntentFilterForActivity(crop, cropFilter);
    }

    /**
     * V14, V15, V9, V16: a store's camps, a camp, its trainer's camps, and a place bought: without a selfie the
     * order asks for one; with one taken and cropped it is uploaded and the order goes to WeChat Pay, which
     * ends unpaid.
     */
    @Test
    public void v14_campsCampTrainerAndPlace() throws Exception {
        installCameraAndCrop();
        MainActivity main = openVenue();
        tapRow(main, R.id.rv_store_list, 0);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        waitFor(() -> count(store, R.id.rv_training_list) == 2);
        click(store, R.id.tv_more_training);
        TrainingListActivity camps = next(TrainingListActivity.class);
        waitFor(() -> count(camps, R.id.rv_training_list) == 2);
        assertEquals("活力健身 南海店", text(camps, R.id.tv_store));
        // the second camp's 预约 button orders that camp
        View second = row(camps.getWindow().getDecorView(), R.id.rv_training_list, 1);
        assertEquals("预约 880.00元", ((TextView) second.findViewById(R.id.tv_price)).getText().toString());
        second.findViewById(R.id.tv_price).performClick();
        TrainingOrderConfirmationActivity secondOrder = next(TrainingOrderConfirmationActivity.class);
        assertTrue(text(secondOrder, R.id.tv_price), text(secondOrder, R.id.tv_price).contains("880"));
        secondOrder.onBackPressed();

        tap(camps, "篮球进阶训练营");
        TrainingCourseDetailActivity camp = next(TrainingCourseDetailActivity.class);
        waitFor(() -> "篮球进阶训练营".equals(text(camp, R.id.tv_course_name)));
        assertEquals("立即预约", text(camp, R.id.tv_book));
        click(camp, R.id.tv_more_trainer);
        TrainingTrainerDetailActivity trainer = next(TrainingTrainerDetailActivity.class);
        waitFor(() -> count(trainer, R.id.rv_course_list) >= 1);

        click(camp, R.id.tv_book);
        TrainingOrderConfirmationActivity order = next(TrainingOrderConfirmationActivity.class);
        settle();
        click(order, R.id.tv_pay);
        assertEquals("请选择正面自拍照", toast());

        click(order, R.id.iv_avatar);
        dialog().findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity shadow = shadowOf(order);
        ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap face = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the camera and the crop tool

        click(order, R.id.tv_pay);
        next(WXPayEntryActivity.class);
        assertEquals("支付失败", toast());
        assertFalse(order.isFinishing());
    }

    /** V14: at a store without camps the list says so. */
    @Test
    public void v14_storeWithoutCamps() {
        MainActivity main = openVenue("23.1412,113.2647,广州市,440104"); // at 越秀篮球公园
        tap(main.findViewById(R.id.fl_fragment), "训练营 少儿游泳训练营火热报名中");
        TrainingListActivity camps = next(TrainingListActivity.class);
        waitToast("当前门店暂无课程");
        assertEquals(View.VISIBLE, camps.findViewById(R.id.ll_empty).getVisibility());
    }

    /** V14: without a location fix, a store outside the default area opens its camps with no loading dialog left on screen. */
    @Test
    public void v14_campsOfStoreOutsideDefaultArea() {
        MainActivity main = openVenue("/no-such-route"); // no fix: the camps page falls back to 佛山市 南海区
        tapRow(main, R.id.rv_store_list, 2);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        waitFor(() -> text(store, R.id.tv_name).equals("天河游泳健身中心"));
        click(store, R.id.tv_more_training);
        next(TrainingListActivity.class);
        settle();
        assertFalse("the loading dialog stays", dialog().isShowing());
    }

    /** V13: the old personal-training page from a store's banner books through the order page. */
    @Test
    public void v13_personalCourseFromStoreBanner() {
        MainActivity main = openVenue();
        tapRow(main, R.id.rv_store_list, 0);
        StoreDetailActivity store = next(StoreDetailActivity.class);
        ViewGroup banner = store.findViewById(R.id.banner);
        waitFor(() -> banner.getChildCount() > 0 && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        PersonalTrainerCourseDetailActivity course = next(PersonalTrainerCourseDetailActivity.class);
        waitFor(() -> "私教·力量训练".equals(text(course, R.id.tv_course_name)));
        assertEquals("立即预约", text(course, R.id.tv_book));
        click(course, R.id.tv_book);
        CourseOrderConfirmationActivity order = next(CourseOrderConfirmationActivity.class);
        settle();
        assertTrue(text(order, R.id.tv_total_price).contains("300"));
    }
}
