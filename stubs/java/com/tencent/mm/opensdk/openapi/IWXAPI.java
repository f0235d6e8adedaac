// Stand-in for the WeChat OpenSDK's IWXAPI (the WeChat app is not here): sends requests, reads answers.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req);

    /**
     * Hands the answer carried by an intent that WeChat started to the handler; false when the
     * intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
