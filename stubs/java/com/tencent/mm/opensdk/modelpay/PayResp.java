// Stand-in for the WeChat OpenSDK's PayResp (the WeChat app is not here): the outcome of a WeChat Pay order.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
