// Stand-in for the WeChat OpenSDK's WXAPIFactory (the WeChat app is not here): answers in WeChat's place.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    /**
     * Answers each request the way WeChat calls an app back: it starts the app's
     * {@code <package>.wxapi.WXEntryActivity} (sign-in, share) or {@code .wxapi.WXPayEntryActivity}
     * (pay) with the answer in the intent's extras, which handleIntent reads.
     * <ul>
     * <li>Sign-in is granted. The code is {@code "wx-auth-<openId>.<nonce>"}: openId stands for
     * this device's WeChat account (made once, then kept), nonce makes each code new. The app's
     * server takes the part between "wx-auth-" and "." as the WeChat account.</li>
     * <li>Share is done (ERR_OK).</li>
     * <li>Pay is not made (ERR_COMM): there is no WeChat to pay with.</li>
     * </ul>
     */
    private static final class StandInApi implements IWXAPI {
        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String entry = ".wxapi.WXEntryActivity";
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TYPE, req.getType());
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, "wx-auth-" + openId() + "." + UUID.randomUUID().toString().substring(0, 8));
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            } else if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            } else {
                return false;
            }
            intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else if (type == PayReq.TYPE) {
                resp = new PayResp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }

        private String openId() {
            SharedPreferences prefs = mContext.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
            String openId = prefs.getString("openId", null);
            if (openId == null) {
                openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                prefs.edit().putString("openId", openId).apply();
            }
            return openId;
        }
    }
}
