/*
 * Shows the Alipay withdrawal form, loads the withdrawal rules and the withdrawable cash balance,
 * then sends a withdrawal through a chain of confirmations. getAccountDetail runs two requests in
 * sequence and only then wires up the 'all' and withdraw buttons. After the form is checked,
 * submitting shows a check-your-details dialog, then queryPoundage asks for the fee. A zero fee
 * goes straight to doWithDraw, and any other fee first goes through a fee confirmation dialog. A
 * successful withdrawal returns RESULT_OK to the screen that started this one and closes.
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

//支付宝提现页面
public class AliWithdrawActivity extends BaseActivity {
    private TextView tvAmount;
    private TextView tvAll;
    private EditText etAmount;
    private EditText etAccount;
    private EditText etName;
    private TextView tvDoWithdraw;
    private TextView tvWithdrawalRules;
    /**
     * Written on the background thread by the first request in getAccountDetail, and copied to
     * tvWithdrawalRules on the main thread only after the second request succeeds; it stays null
     * if the first response is not code 200 or carries no result.
     */
    private String withdrawalRulesText;
    /**
     * Cash balance from the balance list, 0 until loaded; the 'all' button copies it as text, e.g.
     * 12.5f becomes "12.5".
     */
    private float mAmount;
    /**
     * Both dialogs are built on first use and then reused for later clicks.
     */
    private TipsAlertDialog mTipsDialog;
    private TipsAlertDialog mPoundageDialog;

    /**
     * Shared by the back icon, the 'all' text and the withdraw button; the last two only get it
     * once a balance has loaded.
     */
    private final View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_all:
                String amount = String.valueOf(mAmount);
                etAmount.setText(amount);
                break;
            case R.id.tv_do_withdraw:
                String amount2 = etAmount.getText().toString();
                String zfbAccount = etAccount.getText().toString();
                String name = etName.getText().toString();
                // Checks run in order and stop at the first failure: empty amount, amount not
                // above zero, empty account, empty name. Only when all pass does the confirmation
                // dialog start the submission chain.
                if (TextUtils.isEmpty(amount2)) {
                    ToastMaster.show("请输入提现金额");
                } else if (Float.parseFloat(amount2)<=0){
                    ToastMaster.show("提现金额不能为0");
                } else if (TextUtils.isEmpty(zfbAccount)) {
                    ToastMaster.show("请输入支付宝账号");
                } else if (TextUtils.isEmpty(name)) {
                    ToastMaster.show("请输入支付宝姓名");
                } else {
                    showTipsDialog();
                }
                break;
        }
    };

    /**
     * Started for a result so the caller can learn of a completed withdrawal, which doWithDraw
     * reports with setResult(-1).
     */
    public static void show(Activity activity, int requestCode){
        Intent intent = new Intent();
        intent.setClass(activity,AliWithdrawActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_ali_withdraw;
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
        tvDoWithdraw = findViewById(R.id.tv_do_withdraw);
        tvWithdrawalRules = findViewById(R.id.tv_withdrawal_rules);
        etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
        // Loading starts here, so the withdraw and 'all' buttons do nothing until getAccountDetail
        // attaches their listeners.
        getAccountDetail();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView title = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        title.setText("支付宝提现");
    }

    private void showTipsDialog(){
        if (null == mTipsDialog){
            mTipsDialog = new TipsAlertDialog(this);
            // Either button dismisses the dialog; only confirm moves on to the fee query, and
            // cancel leaves the form as it is for editing.
            View.OnClickListener click = v -> {
                if (v.getId() == R.id.tv_confirm){
                    queryPoundage();
                }
                mTipsDialog.dismiss();
            };
            mTipsDialog.setTitle("注意");
            mTipsDialog.setMessage("请核对提现信息是否正确，确定后不可更改");
            mTipsDialog.setConfirmButton("确定",click);
            mTipsDialog.setCancelButton("填错了",click);
            mTipsDialog.setCanceledOnTouchOutside(true);
        }
        mTipsDialog.show();
    }

    private void showPoundageDialog(float poundage){
        if (null == mPoundageDialog){
            mPoundageDialog = new TipsAlertDialog(this);
            View.OnClickListener click = v -> {
                if (v.getId() == R.id.tv_confirm){
                    doWithDraw();
                }
                mPoundageDialog.dismiss();
            };
            mPoundageDialog.setTitle("注意");
            mPoundageDialog.setMessage("本次提现需扣除手续费"+poundage+"元，是否确定提现");
            mPoundageDialog.setConfirmButton("确定",click);
            mPoundageDialog.setCancelButton("取消",click);
            mPoundageDialog.setCanceledOnTouchOutside(true);
        }
        // The dialog is reused, so the message is reset on every call to show the fee of the
        // current request rather than the fee it was built with.
        mPoundageDialog.setMessage("本次提现需扣除手续费"+poundage+"元，是否确定提现");
        mPoundageDialog.show();
    }

    private void getAccountDetail(){
        showProgress("加载中...");
        final String token = getAccessToken();
        final String userId = getLocalUserId();
        // concatMap runs the two requests one after the other: the expense list is requested after
        // the withdrawal info arrives, whatever its code, so a failed rules lookup does not block
        // the balance.
        ServiceClient.getService().getWithdrawalInfo(token)
                .concatMap(new Function<ServiceResult<WithdrawalInfo>, ObservableSource<ServiceResult<BalanceList>>>() {
                    @Override
                    public ObservableSource<ServiceResult<BalanceList>> apply(ServiceResult<WithdrawalInfo> result) throws Exception {
                        if (result.getCode() == 200){
                            WithdrawalInfo info = result.getResult();
                            if (null != info){
                                withdrawalRulesText = info.getWithdrawalRules();
                            }
                        }
                        return ServiceClient.getService().getExpenseRecordList(token,userId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<BalanceList>>() {
                    @Override
                    public void onSuccess(ServiceResult<BalanceList> result) {
                        if (null != withdrawalRulesText){
                            tvWithdrawalRules.setText(withdrawalRulesText);
                        }
                        BalanceList info = result.getResult();
                        if (null != info){
                            mAmount = info.getCashbalanceSum();
                            String amount = "可提现金额：" + StringUtils.getRmbText(mAmount)+"元";
                            tvAmount.setText(amount);

                            // Listeners are attached only when a balance result is present, so a
                            // null result leaves the form unable to submit.
                            tvAll.setOnClickListener(mClick);
                            tvDoWithdraw.setOnClickListener(mClick);
                            hideProgress();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }

    private void queryPoundage(){
        final String token = getAccessToken();
        final String userId = getLocalUserId();
        // The amount is read as typed and sent as a string; the fee depends on it, so the fee is
        // queried after the user confirms the details.
        final String amount = etAmount.getText().toString();
        showProgress("提交中...");
        ServiceClient.getService().queryPoundage(token,userId,amount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PoundageInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PoundageInfo> result) {
                        hideProgress();
                        PoundageInfo info = result.getResult();
                        if (null != info){
                            // A zero fee skips the fee dialog and submits at once, and any other
                            // value asks the user first; a null result only hides the progress.
                            if (info.getPoundage() == 0f){
                                doWithDraw();
                            } else {
                                showPoundageDialog(info.getPoundage());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }

    private void doWithDraw(){
        // Amount, account and name are read from the fields again here, so they reflect the form
        // at the moment of submission.
        final String amount = etAmount.getText().toString();
        final String zfbAccount = etAccount.getText().toString();
        final String name = etName.getText().toString();
        showProgress("提交中...");
        final String token = getAccessToken();
        ServiceClient.getService().doWithdraw(
                token,  amount, zfbAccount, name ,"0","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.show("提交成功");
                        hideProgress();
                        // -1 equals Activity.RESULT_OK, which BalanceDetailActivity checks before
                        // reloading its balance.
                        setResult(-1);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.show(message);
                        hideProgress();
                    }
                });
    }
}
