/*
 * Runs a bank-card withdrawal. On open, one chained request loads the withdrawal rules and then
 * the cash balance, shows both, and only then wires the fill-all and submit buttons. Submit checks
 * the four fields locally, asks for confirmation in a tips dialog, and then queries the fee for
 * the typed amount. A zero fee submits at once, while a non-zero fee first shows a second
 * confirmation dialog. The fields withdrawalRulesText and mAmount carry results from the loading
 * chain to the UI, and a successful submit returns RESULT_OK to the caller and finishes.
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
import com.elbevan.app.model.BalanceList;
import com.elbevan.app.model.PoundageInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.WithdrawalInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.MoneyTextWatcher;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.TipsAlertDialog;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BankWithdrawActivity extends BaseActivity {

    private EditText etAmount, etAccount, etName, etBank;
    private TextView tvAmount, tvAll, tvDoWithdraw, tvWithdrawalRules;
    private TipsAlertDialog mTipsDialog, mPoundageDialog;
    /**
     * Set inside the concatMap step, which runs off the main thread, and applied to the view later
     * in onSuccess on the main thread; stays null if the rules call did not return code 200 or
     * returned no info.
     */
    private String withdrawalRulesText;

    /**
     * Withdrawable cash balance from the last balance load; it stays 0 until that load yields a
     * non-null list, and the fill-all button copies it into the amount field.
     */
    private float mAmount;

    /**
     * Starts the screen for a result so the caller can learn through RESULT_OK that a withdrawal
     * was submitted; requestCode is passed through unchanged.
     */
    public static void show(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BankWithdrawActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bank_withdraw;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvAmount = findViewById(R.id.tv_amount);
        tvAll = findViewById(R.id.tv_all);
        etAmount = findViewById(R.id.et_amount);
        etAccount = findViewById(R.id.et_account);
        etName = findViewById(R.id.et_name);
        etBank = findViewById(R.id.et_bank);
        tvDoWithdraw = findViewById(R.id.tv_do_withdraw);
        tvWithdrawalRules = findViewById(R.id.tv_withdrawal_rules);
        // The money watcher is attached before any amount can be written, so the text set by the
        // fill-all button also passes through it.
        etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
        // Loading starts here, and the fill-all and submit buttons get no listener until this load
        // returns a non-null balance list.
        getAccountDetail();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("银行卡提现");
    }

    /**
     * One handler serves back, fill-all and submit; the latter two only receive it after a balance
     * load yields a non-null list.
     */
    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_all:
                // String.valueOf on a float gives its plain decimal form, e.g. 12.5f becomes
                // "12.5", unlike the formatted amount shown in tvAmount.
                String amount = String.valueOf(mAmount);
                etAmount.setText(amount);
                break;
            case R.id.tv_do_withdraw:
                String amountStr = etAmount.getText().toString();
                String accountStr = etAccount.getText().toString();
                String nameStr = etName.getText().toString();
                String bankStr = etBank.getText().toString();
                // Checks run in order and stop at the first failure: empty amount, amount not
                // above zero, then account, holder name and bank name each non-empty. The
                // confirmation dialog appears only when all of them pass.
                if (TextUtils.isEmpty(amountStr)) {
                    ToastMaster.show("请输入提现金额");
                } else {
                    // A value of 0 or below is rejected on the next line, so an entry such as
                    // "0.00" shows the zero-amount toast.
                    float amount_float = Float.parseFloat(amountStr);
                    if (amount_float <= 0) {
                        ToastMaster.show("提现金额不能为0");
                    } else if (TextUtils.isEmpty(accountStr)) {
                        ToastMaster.show("请输入银行卡账号");
                    } else if (TextUtils.isEmpty(nameStr)) {
                        ToastMaster.show("请输入银行卡户主姓名");
                    } else if (TextUtils.isEmpty(bankStr)) {
                        ToastMaster.show("请输入银行名称");
                    } else {
                        showTipsDialog();
                    }
                }
                break;
        }
    };

    /**
     * The dialog is built once and reused. Both buttons share one listener, so either button
     * dismisses it, and only the confirm button goes on to the fee query.
     */
    private void showTipsDialog() {
        if (mTipsDialog == null) {
            mTipsDialog = new TipsAlertDialog(this);
            View.OnClickListener click = v -> {
                if (v.getId() == R.id.tv_confirm) {
                    queryPoundage();
                }
                mTipsDialog.dismiss();
            };
            mTipsDialog.setTitle("注意");
            mTipsDialog.setMessage("请核对提现信息是否正确，确定后不可更改");
            mTipsDialog.setConfirmButton("确定", click);
            mTipsDialog.setCancelButton("填错了", click);
            mTipsDialog.setCanceledOnTouchOutside(true);
        }
        mTipsDialog.show();
    }

    /**
     * Builds the dialog once like showTipsDialog, but the message embeds the fee, so it is set
     * again on every call; the message set during the first build is overwritten right after.
     */
    private void showPoundageDialog(float value) {
        if (mPoundageDialog == null) {
            mPoundageDialog = new TipsAlertDialog(this);
            View.OnClickListener click = v -> {
                if (v.getId() == R.id.tv_confirm) {
                    doWithDraw();
                }
                mPoundageDialog.dismiss();
            };
            mPoundageDialog.setTitle("注意");
            mPoundageDialog.setMessage("本次提现需扣除手续费" + value + "元，是否确定提现");
            mPoundageDialog.setConfirmButton("确定", click);
            mPoundageDialog.setCancelButton("取消", click);
            mPoundageDialog.setCanceledOnTouchOutside(true);
        }
        mPoundageDialog.setMessage("本次提现需扣除手续费" + value + "元，是否确定提现");
        mPoundageDialog.show();
    }

    /**
     * concatMap makes the balance request start only after the rules response has arrived, and a
     * single observer handles the final balance result.
     */
    private void getAccountDetail() {
        showProgress("加载中...");
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService().getWithdrawalInfo(accessToken)
                .concatMap(new Function<ServiceResult<WithdrawalInfo>, ObservableSource<ServiceResult<BalanceList>>>() {
                    @Override
                    public ObservableSource<ServiceResult<BalanceList>> apply(ServiceResult<WithdrawalInfo> result) throws Exception {
                        // 获取提现规则
                        if (result.getCode() == 200) {
                            WithdrawalInfo info = result.getResult();
                            if (info != null) {
                                String rules = info.getWithdrawalRules();
                                // A non-200 code or null info leaves the rules text unchanged, and
                                // the chain still goes on to the balance request.
                                withdrawalRulesText = rules;
                            }
                        }
                        // 获取最大可提现金额
                        return ServiceClient.getService().getExpenseRecordList(accessToken, userId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<BalanceList>>() {
                    @Override
                    public void onSuccess(ServiceResult<BalanceList> result) {
                        // Rules are shown whenever they were captured, even if the balance result
                        // turns out to be empty.
                        if (withdrawalRulesText != null) {
                            tvWithdrawalRules.setText(withdrawalRulesText);
                        }
                        BalanceList balanceList = result.getResult();
                        // With a null balance list, mAmount keeps its old value and the buttons
                        // stay without listeners, so this load enables no withdrawal.
                        if (balanceList != null) {
                            mAmount = balanceList.getCashbalanceSum();
                            String amount = StringUtils.getRmbText(mAmount);
                            String amountNum = "可提现金额：" + amount + "元";
                            tvAmount.setText(amountNum);
                            tvAll.setOnClickListener(mClick);
                            tvDoWithdraw.setOnClickListener(mClick);
                            hideProgress();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Sends the raw text from the amount field rather than the parsed float, which is the same
     * string doWithDraw later submits.
     */
    private void queryPoundage() {
        String accessToken = getAccessToken();
        String userId = getLocalUserId();
        String amount = etAmount.getText().toString();
        showProgress("提交中...");
        ServiceClient.getService().queryPoundage(accessToken, userId, amount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PoundageInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PoundageInfo> result) {
                        hideProgress();
                        PoundageInfo info = result.getResult();
                        if (info != null) {
                            float poundage = info.getPoundage();
                            // A zero fee skips the second dialog and submits directly; a null info
                            // ends the flow with only the progress hidden.
                            if (poundage == 0) {
                                doWithDraw();
                            } else {
                                showPoundageDialog(poundage);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Reads all four fields again at submit time, so the values sent are whatever the fields hold
     * when the last confirm is pressed.
     */
    private void doWithDraw() {
        String amountStr = etAmount.getText().toString();
        String accountStr = etAccount.getText().toString();
        String nameStr = etName.getText().toString();
        String bankStr = etBank.getText().toString();
        showProgress("提交中...");
        String accessToken = getAccessToken();
        ServiceClient.getService().doWithdraw(accessToken, amountStr, accountStr, nameStr, "2", bankStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("提交成功");
                        hideProgress();
                        // Setting RESULT_OK before finish lets the caller that used show() react
                        // to the completed submission.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }
                });
    }

}
