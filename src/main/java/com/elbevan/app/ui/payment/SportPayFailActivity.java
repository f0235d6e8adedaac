/*
 * Shows the payment-failed screen with the price taken from the PaymentInfo extra. show() packs
 * the extra, initData reads it, and initView binds the views and fills in the price. The confirm
 * button and the toolbar back icon both call onBackPressed; because the payment screen is not
 * finished on failure, this returns the user there to retry.
 */
package com.elbevan.app.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.PaymentInfo;
import com.elbevan.app.utils.NumberFormatUtil;

public class SportPayFailActivity extends BaseActivity {

    /**
     * Must match the key used by show() when it stores the extra.
     */
    private static final String KEY_PAYMENT_INFO = "KEY_PAYMENT_INFO";
    private TextView tvPrice;
    private TextView tvConfirm;

    private PaymentInfo mPaymentInfo;

    public static void show(Activity activity, PaymentInfo paymentInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, SportPayFailActivity.class);
        intent.putExtra(KEY_PAYMENT_INFO, paymentInfo);
        activity.startActivity(intent);
    }

    /**
     * Confirm and back behave the same way, each closing only this screen.
     */
    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.tv_confirm:
                onBackPressed();
                break;
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_sport_pay_fail;
    }

    @Override
    protected void initData() {
        super.initData();
        mPaymentInfo = getIntent().getParcelableExtra(KEY_PAYMENT_INFO);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        tvConfirm.setOnClickListener(mClick);

        configPrice();
    }

    private void configPrice() {
        // If the extra is missing, the price text keeps whatever the layout defines.
        if (mPaymentInfo == null) {
            return;
        }
        // The price is converted to a string and formatted with NumberFormatUtil.zeroFormat using
        // 0 as the second argument, the same call the payment screen uses to show its price.
        tvPrice.setText(NumberFormatUtil.zeroFormat(String.valueOf(mPaymentInfo.getPrice()), 0));
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("支付失败");
    }
}
