// Stand-in for the Alipay SDK's AuthTask (the Alipay app is not here): grants sign-in for this device's account.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AuthTask {
    private final Activity mActivity;

    public AuthTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Grants the request (resultStatus "9000"). Its result holds auth_code
     * {@code "ali-auth-<nonce>"}, new on each call, and user_id, this device's Alipay account id
     * (16 digits starting 2088, made once, then kept); the app's server signs in that user_id.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=ali-auth-"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "&user_id=" + userId());
        result.put("memo", "");
        return result;
    }

    private String userId() {
        SharedPreferences prefs = mActivity.getSharedPreferences("alipay_stand_in", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = String.format("2088%012d", (long) (new Random().nextDouble() * 1e12));
            prefs.edit().putString("userId", userId).apply();
        }
        return userId;
    }
}
