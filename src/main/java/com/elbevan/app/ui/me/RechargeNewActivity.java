/*
 * Lets the user top up their account. It shows the balance and withdrawable amount, loads the
 * recharge rules text and a 3-column grid of preset recharge policies, then submits an order with
 * the amount, pay type and policy id. Picking a preset fills and locks the amount field and
 * records its policy id. Any other pick clears both and opens the field for a custom amount. The
 * order the server returns drives WeChat pay, Alipay, or a jump to the card list. WeChat
 * completion comes back as a WechatEvent over EventBus, which is registered in initData and
 * unregistered in onDestroy.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.BalanceList;
import com.elbevan.app.model.PayInfo;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.model.RechargeInfo;
import com.elbevan.app.model.RechargePolicyInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.ui.adapter.OnListClickListener;
import com.elbevan.app.ui.adapter.RechargePolicyAdapter;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.MoneyTextWatcher;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.widget.dialog.SelectPayTypeDialog;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RechargeNewActivity extends BaseActivity {

    private TextView tvBalance, tvCanCarry, tvPayType, tvDoRecharge, tvRechargeRules;
    private List<RechargePolicyInfo> mPolicyList;
    private EditText etAmount;
    private RecyclerView rvRechargeSelect;
    private RechargePolicyAdapter mRechargePolicyAdapter;

    private SelectPayTypeDialog mPayTypeDialog;
    /**
     * Pay type codes "1" to "4" map to labels in setPayType and to branches in doRecharge. The
     * default "1" matches the label set in initView.
     */
    private String mPayType = "1";//默认微信
    /**
     * Empty means a custom amount with no policy. The value is sent to doRechargeNew as it stands.
     */
    private String rechargePolicyId = "";//充值政策Id
    /**
     * Written on the io thread inside concatMap and read on the main thread in the policy
     * onSuccess. It is set only when the rules response code is 200 and carries a non-null result.
     */
    private String rechargeRulesText;

    /**
     * The caller gets RESULT_OK for requestCode only after a successful WeChat pay event reaches
     * doAfterPay.
     */
    public static void show(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, RechargeNewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_recharge_new;
    }


    @Override
    protected void initData() {
        super.initData();

        // Must be paired with the unregister in onDestroy, or the bus keeps a reference to the
        // destroyed activity.
        EventBus.getDefault().register(this);

        mPolicyList = new ArrayList<>();
        // The adapter is given this same list instance, which getRechargePolicy later fills before
        // calling notifyDataSetChanged. Reassigning mPolicyList would leave the grid showing a
        // stale list.
        mRechargePolicyAdapter = new RechargePolicyAdapter(this, mPolicyList);
        mRechargePolicyAdapter.setListClick(mPolicyClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initStatusBar(true);

        initToolbar();

        etAmount = findViewById(R.id.et_recharge_price);
        tvBalance = findViewById(R.id.tv_balance);
        tvCanCarry = findViewById(R.id.tv_can_carry);
        rvRechargeSelect = findViewById(R.id.rv_recharge_select);
        tvPayType = findViewById(R.id.tv_pay_type);
        tvDoRecharge = findViewById(R.id.tv_do_recharge);
        tvRechargeRules = findViewById(R.id.tv_recharge_rules);

        tvPayType.setText("微信支付");
        GridLayoutManager manager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        rvRechargeSelect.setLayoutManager(manager);
        rvRechargeSelect.addItemDecoration(new SpaceItemDecoration());
        rvRechargeSelect.setAdapter(mRechargePolicyAdapter);

        tvPayType.setOnClickListener(mClick);
        tvDoRecharge.setOnClickListener(mClick);
        etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));

        // The two requests run independently, so their results can arrive in either order.
        getAccountBalance();//获取余额
        getRechargePolicy();//获取充值政策
    }

    private void initToolbar() {
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText("充值");
    }

    //选择支付方式
    private void setPayType() {
        // A code outside "1" to "4" leaves the current label unchanged.
        switch (mPayType) {
            case "1":
                tvPayType.setText("微信支付");
                break;
            case "2":
                tvPayType.setText("支付宝支付");
                break;
            case "3":
                tvPayType.setText("体验卡支付");
                break;
            case "4":
                tvPayType.setText("余额支付");
                break;
        }
    }


    //充值政策事件监听
    private final OnListClickListener mPolicyClick = new OnListClickListener() {
        @Override
        public void onItemClick(int index) {
            // Any index outside mPolicyList takes the custom-amount branch. For example, 5 does
            // when the list holds 5 policies.
            if (index < mPolicyList.size()) {
                RechargePolicyInfo info = mPolicyList.get(index);
                String price = info.getPrice();
                // setFocusable(false) also clears focusable-in-touch-mode, which is why the custom
                // branch restores both flags.
                etAmount.setFocusable(false);//不可编辑
                etAmount.setText(price);//设置选中的充值政策价格
                rechargePolicyId = info.getId();//设置充值Id
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                }
            } else {
                etAmount.setText("");//清空输入框
                rechargePolicyId = "";//自定义无充值政策Id
                etAmount.setFocusable(true);//可编辑
                etAmount.setFocusableInTouchMode(true);//可编辑
                etAmount.requestFocus();//获取焦点

                //显示软件盘
                InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(etAmount, 0);
                }
            }
        }
    };

    private final View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back://返回
                onBackPressed();
                break;
            case R.id.tv_pay_type://选择支付方式
                showSelectPayTypeDialog();
                break;
            case R.id.tv_do_recharge://用户充值
                doRecharge();
                break;
        }
    };

    //选择支付方式
    private final SelectPayTypeDialog.OnPayTypeListener mPayTypeClick = new SelectPayTypeDialog.OnPayTypeListener() {
        @Override
        public void onPayTypeSelect(String payType) {
            mPayType = payType;
            setPayType();
        }
    };

    private final AliApiHelper.OnResultListener mAliResult = new  AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };



    /**
     * The dialog is built and given its listener only once, then reused on later taps.
     */
    private void showSelectPayTypeDialog() {
        if (mPayTypeDialog == null) {
            mPayTypeDialog = new SelectPayTypeDialog(RechargeNewActivity.this);
            mPayTypeDialog.setPayTypeSelect(mPayTypeClick);
            mPayTypeDialog.haveBalance(false);
        }
        mPayTypeDialog.show();
    }

    //支付宝充值
    private void doAlipay(PayOrderInfo payOrderInfo) {
        String result = payOrderInfo.getAlipayPaymentInfo();
        AliApiHelper.get()
                .setOnResult(mAliResult)
                .doAliPay(this, result);
    }


    private void doRecharge() {
        String myMoney = etAmount.getText().toString();
        // An empty field or a value at or below zero, such as "0" or "0.00", is rejected before
        // any progress is shown or any request is made.
        if (TextUtils.isEmpty(myMoney) || Float.parseFloat(myMoney) <= 0) {
            ToastMaster.show("请输入充值金额");
            return;
        }
        // Each result path hides this progress. WeChat success hides it in doAfterPay, Alipay in
        // mAliResult, pay types 3 and 4 and unsupported types right here, and failures in onError.
        showProgress("加载中...");
        String token = getAccessToken();
        String userId = getLocalUserId();

        ServiceClient.getService()
                .doRechargeNew(token, userId, myMoney, mPayType, rechargePolicyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayOrderInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayOrderInfo> result) {
                        PayOrderInfo payOrderInfo = result.getResult();
                        if (payOrderInfo != null) {
                            if ("1".equals(mPayType)) { //微信支付
                                PayInfo payInfo = payOrderInfo.getWechatPaymentInfo();
                                if (payInfo != null) {
                                    // The progress stays visible until a WechatEvent reaches
                                    // doAfterPay.
                                    WXApiHelper.get().doWxPay(payInfo);
                                    return;
                                }
                                // This routes through onError below, which shows the message and
                                // hides the progress.
                                onError("PayInfo is null");
                            } else if ("2".equals(mPayType)) {//支付宝支付
                                doAlipay(payOrderInfo);
                            } else if ("3".equals(mPayType) || "4".equals(mPayType)) {//体验卡支付、余额支付
                                hideProgress();
                                // This branch finishes without setResult, so the caller does not
                                // get RESULT_OK here.
                                MyCardListActivity.show(RechargeNewActivity.this);// 申请充值调至卡劵页面
                                finish();
                            } else {
                                ToastMaster.show("暂不支持该支付方式");
                                hideProgress();
                            }
                            // Returning here keeps a non-null order from falling through to the
                            // null-order error.
                            return;
                        }
                        onError("PayOrderInfo is null");
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                        hideProgress();
                    }


                });
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void doAfterPay(WechatEvent event) {
        hideProgress();
        if (event != null && event.isPaySuccess()) {
            ToastMaster.show("充值成功");
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * 获取账户余额
     */
    private void getAccountBalance() {
        String token = getAccessToken();
        String userId = getLocalUserId();
        ServiceClient.getService()
                .getExpenseRecordList(token, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<BalanceList>>() {
                    @Override
                    public void onSuccess(ServiceResult<BalanceList> result) {
                        BalanceList data = result.getResult();
                        if (data != null) {
                            // The total amount is appended to this label prefix, while the
                            // withdrawable amount is shown on its own in tvCanCarry.
                            String balance = "账号余额(元)：";
                            balance += data.getTotalAmount();
                            String withdrawAmount = data.getWithDrawAmount();
                            tvBalance.setText(balance);
                            tvCanCarry.setText(withdrawAmount);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                    }
                });
    }


    private void getRechargePolicy() {
        final String token = getAccessToken();

        ServiceClient.getService()
                .getRechargeRules(token)
                .concatMap(new Function<ServiceResult<RechargeInfo>, ObservableSource<ServiceResult<List<RechargePolicyInfo>>>>() {
                    @Override
                    public ObservableSource<ServiceResult<List<RechargePolicyInfo>>> apply(ServiceResult<RechargeInfo> rechargeInfoResult) throws Exception {
                        if (rechargeInfoResult.getCode() == 200) {
                            RechargeInfo info = rechargeInfoResult.getResult();
                            if (info != null) {
                                rechargeRulesText = info.getContent();
                            }
                        }
                        return ServiceClient.getService().getRechargePolicy(token);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<RechargePolicyInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<RechargePolicyInfo>> result) {
                        if (rechargeRulesText != null) {
                            tvRechargeRules.setText(rechargeRulesText);
                        }
                        List<RechargePolicyInfo> list = result.getResult();
                        if (list != null && !list.isEmpty()) {
                            // This appends to the shared list, which is still empty because
                            // getRechargePolicy is called only once, from initView. The first
                            // policy is preselected: its id and price are filled in and the field
                            // is locked, as a grid pick would do.
                            mPolicyList.addAll(list);
                            rechargePolicyId = mPolicyList.get(0).getId();//设置第一个充值政策Id
                            etAmount.setText(mPolicyList.get(0).getPrice());//设置第一个充值政策价格
                            etAmount.setFocusable(false);//不可编辑

                        } else {
                            // With no presets, the field is set up for a custom amount, the same
                            // way the custom branch of mPolicyClick does.
                            etAmount.setText("");//清空输入框
                            rechargePolicyId = "";//自定义无充值政策Id
                            etAmount.setFocusable(true);//可编辑
                            etAmount.setFocusableInTouchMode(true);//可编辑
                            etAmount.requestFocus();//获取焦点

                            //显示软件盘
                            InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(etAmount, 0);
                            }
                        }
                        // Runs after both branches so the grid matches mPolicyList either way.
                        mRechargePolicyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.show(msg);
                    }
                });
    }


    //间距调整
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The offsets are in pixels, so adjacent cells end up 40 px apart, with 20 px at the
            // outer edges.
            outRect.set(20, 20, 20, 20);
        }
    }


}
