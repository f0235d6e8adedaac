/*
 * Shows the user's points, total balance, withdrawable balance and transaction records, and opens
 * the withdrawal and recharge screens. getAccountDetail loads the points first and the balance
 * list second, and fills the views on the main thread. Withdrawal goes through a bottom menu to
 * the Alipay or bank screen. Both withdrawal screens and the recharge screen are started for a
 * result, and a RESULT_OK return from any of them reloads the data.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.model.BalanceList;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.TransactionInfo;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.TransactionListAdapter;
import com.elbevan.app.utils.StringUtils;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.DividerLinearItemDecoration;
import com.elbevan.app.widget.dialog.BottomMenuDialog;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BalanceDetailActivity extends BaseActivity {
    /**
     * Shared by both withdrawal screens; this and REQUEST_CODE_RECHARGE are the only request codes
     * that onActivityResult reloads for.
     */
    private static final int REQUEST_CODE_WITHDRAW = 100;
    private static final int REQUEST_CODE_RECHARGE = 101;
    private TextView tvBonus;
    private TextView tvIntegral;
    private TextView tvBalance;
    private TextView tvWithdrawBalance;
    private RecyclerView rvTransactionList;
    private TextView tvDoWithdraw;
    private TextView tvRecharge;
    /**
     * Set on the background thread inside concatMap and shown on the main thread after the balance
     * request succeeds; it keeps its last value when a later points response is not code 200 or
     * has no result.
     */
    private String integralText;
    private BottomMenuDialog mMenuDialog;
    /**
     * The same list instance is handed to the adapter in initData; it is refilled in place and
     * never reassigned.
     */
    private List<TransactionInfo> mTransactionList;
    private TransactionListAdapter mTransactionAdapter;

    private View.OnClickListener mClick = v -> {
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_bonus:
                // Opened without a request code, so returning from the points screen does not
                // reload this one.
                MyIntegralActivity.show(this);
                break;
            case R.id.tv_do_withdraw:
                showBottomMenu();
                break;
            case R.id.tv_recharge:
                RechargeNewActivity.show(this,REQUEST_CODE_RECHARGE);
                break;
        }
    };

    public static void show(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity,BalanceDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_balance_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        // Built here because initView hands mTransactionAdapter to the RecyclerView, so initData
        // must have run before initView.
        mTransactionList = new ArrayList<>();
        mTransactionAdapter = new TransactionListAdapter(this,mTransactionList);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvBonus = findViewById(R.id.tv_bonus);
        tvBalance = findViewById(R.id.tv_balance);
        tvIntegral = findViewById(R.id.tv_integral);
        tvWithdrawBalance = findViewById(R.id.tv_withdraw_balance);
        rvTransactionList = findViewById(R.id.rv_transaction_list);
        tvDoWithdraw = findViewById(R.id.tv_do_withdraw);
        tvRecharge = findViewById(R.id.tv_recharge);

        rvTransactionList.setLayoutManager(new LinearLayoutManager(this));
        rvTransactionList.addItemDecoration(new DividerLinearItemDecoration().size(24));
        // Needs the adapter from initData; a null adapter here would leave the list empty.
        rvTransactionList.setAdapter(mTransactionAdapter);

        tvBonus.setOnClickListener(mClick);
        tvDoWithdraw.setOnClickListener(mClick);
        tvRecharge.setOnClickListener(mClick);
        getAccountDetail();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView title = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        title.setText("余额");
    }

    private void showBottomMenu(){
        if (null == mMenuDialog){
            List<String> menuList = new ArrayList<>();
            menuList.add("支付宝提现");
            menuList.add("银行卡提现");
            mMenuDialog = new BottomMenuDialog(this);
            mMenuDialog.setMenuList(menuList);
            mMenuDialog.setListClick(new OnListClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position){
                        case 0:
                            AliWithdrawActivity.show(BalanceDetailActivity.this,REQUEST_CODE_WITHDRAW);
                            break;
                        case 1:
                            BankWithdrawActivity.show(BalanceDetailActivity.this,REQUEST_CODE_WITHDRAW);
                            break;
                    }
                    mMenuDialog.dismiss();
                }
            });
        }
        mMenuDialog.show();
    }

    private void getAccountDetail(){
        showProgress("加载中...");
        final String token = getAccessToken();
        final String userId = getLocalUserId();
        // The points request runs first and the balance request follows whatever its code, so the
        // balance still loads when the points lookup fails.
        ServiceClient.getService().getUserIntegral(token,userId)
                .concatMap(new Function<ServiceResult<UserIntegralInfo>, ObservableSource<ServiceResult<BalanceList>>>() {
                    @Override
                    public ObservableSource<ServiceResult<BalanceList>> apply(ServiceResult<UserIntegralInfo> result) throws Exception {
                        if (result.getCode() == 200){
                            UserIntegralInfo info = result.getResult();
                            if (null != info){
                                integralText = StringUtils.getIntText(info.getIntegral());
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
                        // On the first load a failed points lookup leaves integralText null, and
                        // tvIntegral keeps its layout text.
                        if (null != integralText){
                            tvIntegral.setText(integralText);
                        }
                        BalanceList info = result.getResult();
                        if (null != info){
                            String totalAmount = info.getTotalAmount();//可用余额
                            String withDrawAmount = info.getWithDrawAmount();//可提现余额
                            List<TransactionInfo> tempList = info.getUserBalanceList();//交易记录

                            // Cleared before the refill so that a reload replaces the old records
                            // instead of adding to them; a null or empty list leaves the view
                            // empty.
                            mTransactionList.clear();
                            if (tempList != null && !tempList.isEmpty()){
                                mTransactionList.addAll(tempList);
                            }
                            mTransactionAdapter.notifyDataSetChanged();

                            // Both amounts come from the server as strings and are shown without
                            // formatting, unlike the Alipay screen, which formats its float
                            // balance.
                            tvBalance.setText(totalAmount);
                            tvWithdrawBalance.setText(withDrawAmount);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from a withdrawal or recharge triggers a reload; a cancelled
        // screen, e.g. the user backing out, changes nothing.
        if (RESULT_OK == resultCode){
            if (REQUEST_CODE_WITHDRAW == requestCode || REQUEST_CODE_RECHARGE == requestCode){
                getAccountDetail();
            }
        }
    }
}
