/*
 * Lists the user's Alipay and WeChat account bindings and starts binding for whichever is not yet
 * bound. After the views are set up, queryBoundWay asks the service for the bound channel names
 * and flips the matching labels and flags. Those flags then keep a second binding from starting.
 * Alipay binding reports back through a callback, while WeChat binding reports through a
 * WechatEvent on the default EventBus. The activity registers with that bus in initData and leaves
 * it in onDestroy. Either success restarts this screen, so the bound state is fetched again.
 */
package com.elbevan.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevan.app.R;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.AliApiHelper;
import com.elbevan.app.utils.ToastMaster;
import com.elbevan.app.wxapi.WXApiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountBindingActivity extends BaseActivity {

    private TextView tvAliBinding;
    private TextView tvWechatBinding;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AccountBindingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Tapping a label does nothing once its flag is set. Until the query returns, both flags are
     * false, so either binding can start.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_ali_binding:
                    if (!maliBinding) {
                        bindingAli();
                    }
                    break;
                case R.id.tv_wachat_binding:
                    if (!mWechatBinding) {
                        bindingWechat();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initStatusBar(true);
        initToolbar();
        tvAliBinding = findViewById(R.id.tv_ali_binding);
        tvWechatBinding = findViewById(R.id.tv_wachat_binding);

        // Both labels start as unbound until the query result says otherwise.
        tvAliBinding.setText("去绑定");
        tvWechatBinding.setText("去绑定");
        tvAliBinding.setOnClickListener(mClick);
        tvWechatBinding.setOnClickListener(mClick);

        queryBoundWay();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_account_binding;
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("账号绑定");
    }

    private void queryBoundWay() {
        showProgress("加载中...");
        String accessToken = getAccessToken();
        ServiceClient.getService()
                .queryWayBoundWay(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<String>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<String>> result) {
                        List<String> boundWays = result.getResult();
                        // Only the two channel names in the case labels are recognised. Unknown
                        // names, a null result or an empty list leave the labels unbound.
                        if (boundWays != null && !boundWays.isEmpty()) {
                            for (String way : boundWays) {
                                switch (way) {
                                    case "支付宝":
                                        tvAliBinding.setText("已绑定");
                                        maliBinding = true;
                                        break;
                                    case "微信":
                                        tvWechatBinding.setText("已绑定");
                                        mWechatBinding = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        // Progress is hidden on both the success path and the error path.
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

    private void bindingWechat() {
        showProgress("提交中...");
        WXApiHelper.get().doWxBinding();
    }

    /**
     * Only queryBoundWay sets these flags, and nothing clears them; a successful binding replaces
     * the whole activity instead.
     */
    private boolean mWechatBinding;
    private boolean maliBinding;

    private void bindingAli() {
        showProgress("提交中...");
        // mAliResult is registered before binding starts, so the helper reports back to this
        // instance.
        AliApiHelper.get().setOnResult(mAliResult).doAliBinding(this);
    }

    private AliApiHelper.OnResultListener mAliResult = new AliApiHelper.OnResultListener() {
        @Override
        public void onSuccess() {
            // Shares the WeChat completion path. The event argument is unused there, so null is
            // passed.
            toAccountBinding(null);
        }

        @Override
        public void onError() {
            hideProgress();
        }
    };

    /**
     * Receives WechatEvent posted on the default bus. It opens a fresh instance and finishes this
     * one, so initView and queryBoundWay run again and the labels reflect the new binding.
     */
    @Subscribe
    public void toAccountBinding(WechatEvent event) {
        hideProgress();
        AccountBindingActivity.show(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initData, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
