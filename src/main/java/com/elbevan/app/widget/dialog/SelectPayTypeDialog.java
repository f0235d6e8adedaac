/*
 * Centered, content-sized menu of payment methods that reports the chosen code string to an
 * OnPayTypeListener and then closes. Balance, points and the two visibility flags are read once in
 * onCreate. So setBalance, setIntegral and haveBalance take effect only if called before the first
 * show; hideIntegral also hides a row already built.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;
import com.elbevan.app.utils.StringUtils;

public class SelectPayTypeDialog extends AlertDialog {
    private TextView tvWechatPay, tvAliPay, tvBalancePay, tvIntegralPay;

    private OnPayTypeListener mPayTypeSelect;
    private float mBalance, mIntegral;
    /**
     * Payment codes passed to the listener as strings; the click handler here emits only WECHAT,
     * ALI, BALANCE and INTEGRAL.
     */
    public static final String PAY_TYPE_CASH = "0";
    public static final String PAY_TYPE_WECHAT = "1";
    public static final String PAY_TYPE_ALI = "2";
    public static final String PAY_TYPE_CARD = "3";
    public static final String PAY_TYPE_BALANCE = "4";
    public static final String PAY_TYPE_INTEGRAL = "5";
    public static final String PAY_TYPE_VIP_CARD = "6";

    /**
     * Both flags start true, so both the balance and points rows show unless the caller changes
     * them first.
     */
    private boolean mHaveBalance = true;
    private boolean mShowIntegral = true;

    /**
     * Maps the tapped row's id to its code, then dismisses after every tap, even with no listener
     * or an unmatched id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPayTypeSelect != null) {
                switch (v.getId()) {
                    case R.id.tv_wechat_pay:
                        mPayTypeSelect.onPayTypeSelect(PAY_TYPE_WECHAT);
                        break;
                    case R.id.tv_ali_pay:
                        mPayTypeSelect.onPayTypeSelect(PAY_TYPE_ALI);
                        break;
                    case R.id.tv_balance_pay:
                        mPayTypeSelect.onPayTypeSelect(PAY_TYPE_BALANCE);
                        break;
                    case R.id.tv_integral_pay:
                        mPayTypeSelect.onPayTypeSelect(PAY_TYPE_INTEGRAL);
                        break;
                }
            }
            dismiss();
        }
    };

    public SelectPayTypeDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.height = -2;
                lp.width = -2;
                lp.gravity = Gravity.CENTER;            //居中
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_pay_type);
        tvWechatPay = findViewById(R.id.tv_wechat_pay);
        tvAliPay = findViewById(R.id.tv_ali_pay);
        tvBalancePay = findViewById(R.id.tv_balance_pay);
        tvIntegralPay = findViewById(R.id.tv_integral_pay);
        tvWechatPay.setOnClickListener(mClick);
        tvAliPay.setOnClickListener(mClick);
        tvBalancePay.setOnClickListener(mClick);
        tvIntegralPay.setOnClickListener(mClick);
        // The labels embed the balance and points held in the fields when the dialog is created;
        // later setter calls do not update them.
        String balanceStr = "余额支付（余额：" + StringUtils.getRmbWithUnit(mBalance)  + "）";
        tvBalancePay.setText(balanceStr);
        String integralStr = "积分支付（积分：" + StringUtils.getIntText(mIntegral) + "）";
        tvIntegralPay.setText(integralStr);
        tvBalancePay.setVisibility(mHaveBalance ? View.VISIBLE : View.GONE);
        // The points row needs both flags, so haveBalance(false) hides both rows even while
        // mShowIntegral stays true.
        tvIntegralPay.setVisibility(mHaveBalance && mShowIntegral ? View.VISIBLE : View.GONE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setPayTypeSelect(OnPayTypeListener mPayTypeSelect) {
        this.mPayTypeSelect = mPayTypeSelect;
    }

    public void setBalance(float balance) {
        this.mBalance = balance;
    }

    public void setIntegral(float integral) {
        this.mIntegral = integral;
    }

    /**
     * Clears the flag as well as the stored points, so a later onCreate also keeps the points row
     * hidden.
     */
    public void hideIntegral() {
        this.mIntegral = 0;
        mShowIntegral = false;
        if (tvIntegralPay != null) {
            tvIntegralPay.setVisibility(View.GONE);
        }
    }

    public void haveBalance(boolean balance) {
        mHaveBalance = balance;
    }
    public interface OnPayTypeListener {
        void onPayTypeSelect(String payType);
    }
}
