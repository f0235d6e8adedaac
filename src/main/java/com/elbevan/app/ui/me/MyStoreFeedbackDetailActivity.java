/*
 * Shows one store feedback entry that the list screen passes in as a Parcelable extra through
 * show. initData reads the entry, then initView fills the name, status, time and content views and
 * loads the attached image. If the extra is missing, the views keep whatever the layout gives
 * them.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.FeedbackInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

/**
 * 店铺反馈详情
 */

public class MyStoreFeedbackDetailActivity extends BaseActivity {
    /**
     * Extra key shared by show and initData.
     */
    private static final String KEY_FEEDBACK_INFO = "key_feedback_info";

    private TextView tvName;//姓名
    private TextView tvStatus;//状态描述
    private TextView tvDatetime;//反馈时间
    private TextView tvContent;//反馈内容
    private ImageView ivPicture;//反馈图片

    private FeedbackInfo mFeedbackInfo;

    /**
     * FeedbackInfo travels as a Parcelable extra, and initData reads it back with
     * getParcelableExtra under the same key.
     */
    public static void show(Activity context, FeedbackInfo feedbackInfo) {
        Intent intent = new Intent();
        intent.setClass(context, MyStoreFeedbackDetailActivity.class);
        intent.putExtra(KEY_FEEDBACK_INFO, feedbackInfo);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // Can be null when the screen is started without the extra; initView checks for that
        // before touching any field.
        mFeedbackInfo = getIntent().getParcelableExtra(KEY_FEEDBACK_INFO);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);
        initToolbar();

        tvName = findViewById(R.id.tv_name);
        tvStatus = findViewById(R.id.tv_status);
        tvDatetime = findViewById(R.id.tv_datetime);
        tvContent = findViewById(R.id.tv_content);
        ivPicture = findViewById(R.id.iv_picture);

        // Without an entry, every text and image step is skipped, so the screen opens with only
        // the toolbar set up.
        if (mFeedbackInfo != null) {
            String name = mFeedbackInfo.getUserNameText();
            String status = mFeedbackInfo.getStatusStr();
            String datetime = mFeedbackInfo.getDatetimeText();
            String content = mFeedbackInfo.getContentText();
            String image = mFeedbackInfo.getImage();

            tvName.setText(name);
            tvStatus.setText(status);
            tvDatetime.setText(datetime);
            tvContent.setText(content);

            // The picture view is hidden when the image value is null or empty, but the loader
            // below is still called with that value either way.
            ivPicture.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);

            ImageLoaderFactory.getLoader().loadImage(this, ivPicture, image);
        }
    }

    /**
     * The back icon shares the mClick listener below, which closes the screen through
     * onBackPressed.
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("店铺反馈详情");
    }

    private View.OnClickListener mClick = (view) -> {
        int id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_my_store_feedback_detail;
    }
}
