/*
 * Passes its launch intent to WeChat's handler, which calls onResp with the pay result. onResp
 * toasts any failure, posts the outcome and closes the screen.
 */
package com.elbevan.app.wxapi;

import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.utils.ToastMaster;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat delivers WeChat Pay results here; the paying screen learns the outcome from WechatEvent.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        WXApiHelper.get().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK counts as paid. A cancel gets its own toast, and any other code gets the
        // general failure toast.
        boolean paySuccess = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
        if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastMaster.show("已取消支付");
        } else if (!paySuccess) {
            ToastMaster.show("支付失败");
        }
        // Posted for every outcome, so the paying screen hears back even after a failure or a
        // cancel.
        EventBus.getDefault().post(new WechatEvent(paySuccess));
        finish();
    }
}
