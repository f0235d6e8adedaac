/*
 * Collects a text review for the course of an order card passed in the launch intent and submits
 * it. The college endpoint is used when the card is a college course, and the regular one
 * otherwise. On success it returns RESULT_OK to the caller and closes. The submit button only gets
 * a listener when the card is present, so doEvaluate can rely on mOrderCardInfo being non-null.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CourseEvaluateActivity extends BaseActivity {


    /**
     * Extra key shared by show, which writes the parcelable, and initData, which reads it back.
     */
    private static final String KEY_ORDER_CARD_INFO = "key_card_info";
    private EditText etContent;
    private TextView tvSubmit;
    private OrderCardInfo mOrderCardInfo;

    public static void show(Activity activity, OrderCardInfo info) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseEvaluateActivity.class);
        intent.putExtra(KEY_ORDER_CARD_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_course_evaluate;
    }

    @Override
    protected void initData() {
        super.initData();
        // Null when the screen is opened without the extra; initView then leaves submit without a
        // listener.
        mOrderCardInfo = getIntent().getParcelableExtra(KEY_ORDER_CARD_INFO);
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        initStatusBar(true);
        initToolbar();
        etContent = (EditText) findViewById(R.id.et_content);

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        if (null != mOrderCardInfo) {
            tvSubmit.setOnClickListener(mClick);
        }
    }

    private void initToolbar() {
        ImageView backView = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        backView.setOnClickListener(mClick);
        title.setText("评价");
    }


    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                doEvaluate();
                break;
            default:
                break;
        }
    };

    /**
     * Rejects empty text, then picks the endpoint from isCollege and sends the access token, local
     * user id, card course id and the text.
     */
    private void doEvaluate() {
        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastMaster.show("课程评价不能为空");
            return;
        }
        // The keyboard is hidden before the progress dialog appears, so it does not stay over the
        // screen during the request.
        hideKeyboard();
        showProgress("提交中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        String courseId = mOrderCardInfo.getCourseId();

        Observable<ServiceResult> orderListObservable;
        if (mOrderCardInfo.isCollege()) {
            orderListObservable = ServiceClient.getService().doCollegeCourseEvaluation(accessToken, userId, courseId, content);
        } else {
            orderListObservable = ServiceClient.getService().doCourseEvaluation(accessToken, userId, courseId, content);
        }
        orderListObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("评价成功");
                        hideProgress();
                        // Tells an activity that launched this screen for a result that a review
                        // was posted; callers using show() do not get this result.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        // The progress is hidden and the screen stays open, so the typed text is
                        // kept for another try.
                        ToastMaster.show(errorMessage);
                        hideProgress();
                    }
                });
    }


}
