/*
 * Handles WeChat SDK callbacks for this activity. initData hands the launching intent to the
 * shared API helper, which reports back through onResp. A successful auth response carries a
 * one-time code. The code goes to the backend either to log in or to bind WeChat to the signed-in
 * account, depending on the state string sent back with the response. Login, binding and
 * failed-auth paths post a WechatEvent on the default EventBus and close the activity, so
 * listeners learn that the flow has ended. Network calls run on the io scheduler, and their
 * results arrive on the main thread.
 */
package com.elbevan.app.wxapi;

import com.orhanobut.logger.Logger;
import com.elbevan.app.app.BaseActivity;
import com.elbevan.app.event.WechatEvent;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;
import com.elbevan.app.utils.ToastMaster;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String WX_BINDING = "wechat_binding";
    private static final String WX_STATE   = "sport_dict_wx_login";

    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        // Passing this activity as the handler makes the SDK deliver the parsed response to onResp
        // below.
        WXApiHelper.get().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        final int type = baseResp.getType();

        // 1: auth response, 2: share response
        if (1 == type) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:

                    // The cast holds because type 1 marks an auth response, whose subclass carries
                    // the code and state fields.
                    final SendAuth.Resp response = (SendAuth.Resp) baseResp;
                    String code = response.code;
                    Logger.d(code);
                    // The state value sent with the auth request comes back unchanged, and here it
                    // chooses between login and binding.
                    switch (response.state) {
                        case WX_STATE:
                            doWechatLogin(code);
                            break;
                        case WX_BINDING:
                            doWechatBound(code);
                            break;
                    }
                    break;
                // Cancel, denial and any other error code each show a toast and then end the flow
                // through toLogin.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastMaster.show("已取消");
                    toLogin();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastMaster.show("拒绝授权微信登录");
                    toLogin();
                    break;
                default:
                    ToastMaster.show("错误码：" + baseResp.errCode);
                    toLogin();
                    break;
            }
        } else if (2 == type) {
            finish();
        }
    }

    /**
     * Posting the event before finish lets subscribers react while this activity closes.
     */
    private void toLogin() {
        EventBus.getDefault().post(new WechatEvent());
        finish();
    }

    private void doWechatLogin(String code) {
        ServiceClient.getService()
                     .doWechatLogin(code)
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                         @Override
                         public void onSuccess(ServiceResult<UserInfo> result) {
                             UserInfo      userInfo      = result.getResult();
                             if (userInfo != null) {
                                 // The posting flag from the server is copied into the release
                                 // permission before the user info is stored locally.
                                 userInfo.setCanRelease(userInfo.isPosting());
                                 WXEntryActivity.this.updateLocalUserInfo(userInfo);
                                 WXEntryActivity.this.toLogin();
                             } else {
                                 // A missing user is sent through onError so that the user sees a
                                 // message and the flow still closes.
                                 onError("UserInfo is null");
                             }
                         }

                         @Override
                         public void onError(String msg) {
                             super.onError(msg);
                             ToastMaster.show(msg);
                             WXEntryActivity.this.toLogin();
                         }
                     });
    }

    private void toBound() {
        EventBus.getDefault().post(new WechatEvent());
        finish();
    }

    private void doWechatBound(String thirdCode) {
        // Binding attaches WeChat to the account already signed in, so the stored access token is
        // sent with the code.
        String accessToken = getAccessToken();
        ServiceClient.getService()
                     .doWechatBound(accessToken, thirdCode)
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new MyObserver<ServiceResult>() {
                         @Override
                         public void onSuccess(ServiceResult result) {
                             // The response body is not read, and success and failure both close
                             // the flow through toBound.
                             WXEntryActivity.this.toBound();
                         }

                         @Override
                         public void onError(String msg) {
                             super.onError(msg);
                             ToastMaster.show(msg);
                             WXEntryActivity.this.toBound();
                         }
                     });
    }
}
