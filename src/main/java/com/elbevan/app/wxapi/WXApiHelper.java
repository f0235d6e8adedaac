/*
 * Wraps one IWXAPI made from the application and built on the first call to get(). Sign-in and
 * binding send the same authorization request and differ only in the state that WeChat echoes
 * back. Pay copies a server-prepared order into a PayReq. Every share goes through send, which
 * names the target scene. Each do* method only sends a request; results come back to the entry
 * activities through handleIntent.
 */
package com.elbevan.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elbevan.app.app.APP;
import com.elbevan.app.model.PayInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends sign-in, pay and share requests to WeChat. WeChat answers through WXEntryActivity (sign-in,
 * share) and WXPayEntryActivity (pay).
 */
public class WXApiHelper {
    private static final String APP_ID = "WECHAT_APP_ID";
    // WXEntryActivity tells login from binding by these states.
    private static final String WX_STATE = "sport_dict_wx_login";
    private static final String WX_BINDING = "wechat_binding";

    private static WXApiHelper sHelper;

    private final IWXAPI mApi;

    private WXApiHelper() {
        // The application context outlives any screen, so the single API object can be kept in a
        // static.
        mApi = WXAPIFactory.createWXAPI(APP.getInstance(), APP_ID, true);
    }

    /**
     * Synchronized so that two threads calling it first still share one instance.
     */
    public static synchronized WXApiHelper get() {
        if (sHelper == null) {
            sHelper = new WXApiHelper();
        }
        return sHelper;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Entry activities pass the intent WeChat launched them with, and the SDK then calls onReq
        // or onResp on the handler.
        return mApi.handleIntent(intent, handler);
    }

    public void doWxLogin() {
        sendAuth(WX_STATE);
    }

    public void doWxBinding() {
        sendAuth(WX_BINDING);
    }

    private void sendAuth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope for the signing-in user.
        req.scope = "snsapi_userinfo";
        // WeChat returns this state unchanged in its answer, which is how the two flows are told
        // apart.
        req.state = state;
        mApi.sendReq(req);
    }

    public void doWxPay(PayInfo info) {
        // Every field is copied unchanged from PayInfo; the sign is computed over these values, so
        // they must go out exactly as received.
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimeStamp();
        req.sign = info.getSign();
        mApi.sendReq(req);
    }

    public void doShareUrlToWeChat(String title, String description, String url, Context context) {
        shareWebPage(title, description, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void doShareUrlToTimeline(String title, String description, String url, Context context) {
        shareWebPage(title, description, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * @param imgUrl      thumbnail; callers give "" (none)
     * @param description the text under the title
     * @param scene       "WXSceneSession" (a chat) or "WXSceneTimeline"
     */
    public void doShareWebPage(String title, String imgUrl, String url, String description, String scene,
                               Activity activity) {
        // Only the exact string "WXSceneTimeline" posts to the timeline; any other value, null
        // included, goes to a chat.
        shareWebPage(title, description, url, "WXSceneTimeline".equals(scene)
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    public void doShareImgToWeChat(Bitmap bitmap, Activity activity) {
        // Image shares carry only the bitmap, with no title or description.
        send(new WXMediaMessage(new WXImageObject(bitmap)), SendMessageToWX.Req.WXSceneSession);
    }

    public void doShareImgToTimeline(Bitmap bitmap, Activity activity) {
        send(new WXMediaMessage(new WXImageObject(bitmap)), SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareWebPage(String title, String description, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        // The title and description are shown on the shared link card.
        message.title = title;
        message.description = description;
        send(message, scene);
    }

    private void send(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // The scene decides whether the message goes to a chat or to the timeline.
        req.scene = scene;
        mApi.sendReq(req);
    }
}
