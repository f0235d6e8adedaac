package com.elbevan.app.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.ui.main.PdfViewerActivity;
import com.elbevan.app.ui.me.CourseEvaluateActivity;
import com.elbevan.app.ui.me.MyCardListActivity;
import com.elbevan.app.ui.me.UserFaceListActivity;
import com.elbevan.app.ui.me.face.FaceDetailActivity;
import com.elbevan.app.ui.venue.RulesWebViewActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cards and what they offer, and face profiles (seeded user 13800000006 with four cards and two faces). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeCardsTest extends MeTestCase {
    private static final String PHONE = "13800000006";

    private static MyCardListActivity cards() {
        MainActivity main = openMe(PHONE);
        tapRow(main, "我的卡包");
        MyCardListActivity cards = next(MyCardListActivity.class);
        waitFor(() -> count(cards, R.id.rv_card_list) > 0);
        settle();
        return cards;
    }

    /** The first card row on screen that has this view showing. */
    private static View row(Activity activity, int viewId) {
        RecyclerView list = activity.findViewById(R.id.rv_card_list);
        // a tall screen, so that every card is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(viewId);
            if (v != null && v.getVisibility() == View.VISIBLE) return list.getChildAt(i);
        }
        throw new AssertionError("no card row with " + activity.getResources().getResourceEntryName(viewId));
    }

    /** M11: the cards (experience card, two courses, a ticket) and a card's sign-in QR. */
    @Test
    public void m11_myCards() {
        MyCardListActivity cards = cards();
        assertEquals(4, count(cards, R.id.rv_card_list));
        row(cards, R.id.tv_cancel).findViewById(R.id.iv_qrcode).performClick();
        settle();
        assertTrue(dialog().isShowing());
    }

    /** M12: a ticket's rules with its e-contract, opened as a PDF. */
    @Test
    public void m12_rulesAndContract() {
        MyCardListActivity cards = cards();
        row(cards, R.id.iv_invalidate).findViewById(R.id.cardView).performClick();
        RulesWebViewActivity rules = next(RulesWebViewActivity.class);
        settle();
        assertEquals(View.VISIBLE, rules.findViewById(R.id.cl_contract).getVisibility());
        click(rules, R.id.cl_contract);
        waitFor(() -> peekNext() != null);
        PdfViewerActivity viewer = next(PdfViewerActivity.class);
        assertNotNull(viewer);
    }

    /** M12: with the two experience cards opened (卡数(2)), the ticket below still opens its own rules and e-contract. */
    @Test
    public void m12_rulesBelowOpenedCards() throws Exception {
        // 周教练 claims the universal experience card and gives it to this user, who then holds two
        api("userCard/receive", "memberUserId=10007&cardId=ec2");
        MainActivity other = openMe("13800000007");
        tapRow(other, "我的卡包");
        MyCardListActivity theirs = next(MyCardListActivity.class);
        waitFor(() -> count(theirs, R.id.rv_card_list) > 0);
        settle();
        row(theirs, R.id.tv_use).findViewById(R.id.tv_gift).performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.et_input)).setText(PHONE);
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitToast("赠送成功");

        MainActivity main = openMe(loginToMain(logout(other), PHONE, USER_PASSWORD));
        tapRow(main, "我的卡包");
        MyCardListActivity cards = next(MyCardListActivity.class);
        waitFor(() -> count(cards, R.id.rv_card_list) > 0);
        settle();
        assertEquals("卡数(2)", text(cards, R.id.tv_card_number));
        click(cards, R.id.tv_card_number);
        row(cards, R.id.iv_invalidate).findViewById(R.id.cardView).performClick();
        RulesWebViewActivity rules = next(RulesWebViewActivity.class);
        settle();
        assertEquals(View.VISIBLE, rules.findViewById(R.id.cl_contract).getVisibility());

        // gives one back, so that this user again holds one experience card
        row(cards, R.id.tv_use).findViewById(R.id.tv_gift).performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.et_input)).setText("13800000007");
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitToast("赠送成功");
    }

    /** M13: cancelling a course after "是否退课？" removes its card. */
    @Test
    public void m13_cancelCourse() {
        MyCardListActivity cards = cards();
        int before = count(cards, R.id.rv_card_list);
        row(cards, R.id.tv_cancel).findViewById(R.id.tv_cancel).performClick();
        settle();
        assertNotNull(find(dialog().getWindow().getDecorView(), "是否退课？"));
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitToast("退课成功");
        waitFor(() -> count(cards, R.id.rv_card_list) == before - 1);
    }

    /** M14: gifting the experience card needs a phone number, then it leaves my cards. */
    @Test
    public void m14_giftCard() {
        MyCardListActivity cards = cards();
        int before = count(cards, R.id.rv_card_list);
        row(cards, R.id.tv_use).findViewById(R.id.tv_gift).performClick();
        settle();
        dialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入您要赠送用户的手机号码", toast());
        ((EditText) dialog().findViewById(R.id.et_input)).setText("13800000005");
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitToast("赠送成功");
        waitFor(() -> count(cards, R.id.rv_card_list) == before - 1);
    }

    /** M15: a ticket whose face failed gets another face chosen from my face profiles. */
    @Test
    public void m15_changeTicketFace() {
        MyCardListActivity cards = cards();
        row(cards, R.id.iv_invalidate).findViewById(R.id.iv_invalidate).performClick();
        UserFaceListActivity faces = next(UserFaceListActivity.class);
        waitFor(() -> find(faces.getWindow().getDecorView(), "选择") != null);
        assertNotNull(find(faces.getWindow().getDecorView(), "重新上传"));
        tap(faces, "选择");
        assertTrue(faces.isFinishing());
        waitFor(() -> {
            try {
                row(cards, R.id.iv_invalidate);
                return false;
            } catch (AssertionError gone) {
                return true;
            }
        });
    }

    /** M16: rating a course needs text, then "评价成功". */
    @Test
    public void m16_rateCourse() {
        MyCardListActivity cards = cards();
        row(cards, R.id.tv_evaluate).findViewById(R.id.tv_evaluate).performClick();
        CourseEvaluateActivity rate = next(CourseEvaluateActivity.class);
        click(rate, R.id.tv_submit);
        assertEquals("课程评价不能为空", toast());
        type(rate, R.id.et_content, "老师讲解很细致，节奏刚好。");
        click(rate, R.id.tv_submit);
        waitToast("评价成功");
    }

    /** M17: face profiles in manage mode; deleting one after "是否要删除该用户信息". */
    @Test
    public void m17_manageFaces() {
        MainActivity main = openMe(PHONE);
        tapRow(main, "人脸设置");
        UserFaceListActivity faces = next(UserFaceListActivity.class);
        waitFor(() -> count(faces, R.id.rv_list) == 2);
        tap(faces, "删除");
        assertNotNull(find(dialog().getWindow().getDecorView(), "是否要删除该用户信息"));
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> count(faces, R.id.rv_list) == 1);
    }

    /** M18: adding a face needs a photo; with one picked from the gallery it is stored and listed. */
    @Test
    public void m18_addFace() throws Exception {
        MainActivity main = openMe(PHONE);
        tapRow(main, "人脸设置");
        UserFaceListActivity faces = next(UserFaceListActivity.class);
        waitFor(() -> count(faces, R.id.rv_list) > 0);
        int before = count(faces, R.id.rv_list);
        click(faces, R.id.tv_do_withdraw);
        FaceDetailActivity add = next(FaceDetailActivity.class);
        type(add, R.id.et_name, "赵小妹");
        type(add, R.id.et_mobile, "13800000026");
        click(add, R.id.tv_do_withdraw);
        assertEquals("请上传用户照片", toast());

        click(add, R.id.iv_add);
        pickFromGallery(add);
        waitFor(() -> add.findViewById(R.id.iv_face).getVisibility() == View.VISIBLE);
        settle();
        click(add, R.id.tv_do_withdraw);
        waitToast("提交成功");
        waitFor(() -> count(faces, R.id.rv_list) == before + 1);
    }

    /** M18: re-uploading a failed face asks for a new photo before anything is sent. */
    @Test
    public void m18_reuploadFailedFace() {
        MainActivity main = openMe(PHONE);
        tapRow(main, "人脸设置");
        UserFaceListActivity faces = next(UserFaceListActivity.class);
        waitFor(() -> find(faces.getWindow().getDecorView(), "重新上传") != null);
        tap(faces, "重新上传");
        FaceDetailActivity again = next(FaceDetailActivity.class);
        click(again, R.id.tv_do_withdraw);
        settle();
        assertEquals("请上传用户照片", toast());
    }

    /** Answers the gallery and the cropper as their apps would, with a small JPEG. */
    static void pickFromGallery(Activity activity) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ResolveInfo app = addGallery();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        pm.addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"), app);
        tapDialog("从相册选择");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
            o.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
    }
}
