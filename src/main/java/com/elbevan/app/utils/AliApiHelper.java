/*
 * Runs Alipay payment, Alipay sign-in and Alipay account binding, each as an RxJava chain that
 * makes the blocking SDK call on an io thread and reports back on the main thread. Sign-in and
 * binding share auth, which gets an auth code and a user id from Alipay and then passes them to
 * the app's server. One shared instance holds a single listener. The outcome of a call goes to
 * whichever listener is set when that call finishes, so a later setOnResult also takes over the
 * replies of requests still running.
 */
package com.elbevan.app.utils;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.elbevan.app.db.UserInfoDBHelper;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.service.MyObserver;
import com.elbevan.app.service.ServiceClient;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Alipay payment, sign-in and account binding. The outcome goes to the listener set last, on the
 * main thread.
 */
public class AliApiHelper {
    /**
     * Sent as app_id in the authorisation string that auth builds.
     */
    private static final String APP_ID = "ALIPAY_APP_ID";
    /**
     * The resultStatus value that both payment and authorisation count as success; any other
     * value, or a missing one, takes the error path.
     */
    private static final String STATUS_OK = "9000";

    private static AliApiHelper sHelper;

    /**
     * Replaced by each setOnResult; while it is null, outcomes are dropped.
     */
    private OnResultListener mListener;

    /**
     * Created lazily under the class lock, so concurrent first calls get one instance and with it
     * one shared listener.
     */
    public static synchronized AliApiHelper get() {
        if (sHelper == null) {
            sHelper = new AliApiHelper();
        }
        return sHelper;
    }

    /**
     * Returns this so a request can be chained, as in
     * get().setOnResult(listener).doAliPay(activity, order).
     */
    public AliApiHelper setOnResult(OnResultListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * @param orderInfo the signed order string from the app's server
     */
    public void doAliPay(Activity activity, String orderInfo) {
        // payV2 blocks until the Alipay flow ends, hence the io thread; the resultStatus entry of
        // its result map decides success, and an exception from the SDK also ends in onError.
        Observable.fromCallable(() -> new PayTask(activity).payV2(orderInfo, true))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(result -> {
                      if (STATUS_OK.equals(result.get("resultStatus"))) {
                          onSuccess();
                      } else {
                          onError();
                      }
                  }, throwable -> onError());
    }

    /**
     * Signs in with the Alipay account and stores the user, as the other logins do.
     */
    public void doAliLogin(Activity activity) {
        // auth emits a single pair, so concatMap makes one server login call with auth_code as [0]
        // and user_id as [1]; an exception thrown in auth skips the server call.
        auth(activity).concatMap(auth -> ServiceClient.getService().doAliLogin(auth[0], auth[1]))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                          @Override
                          public void onSuccess(ServiceResult<UserInfo> result) {
                              UserInfo userInfo = result.getResult();
                              if (userInfo != null) {
                                  // Copies isPosting into canRelease before storing, so the saved
                                  // record carries that flag.
                                  userInfo.setCanRelease(userInfo.isPosting());
                                  // A helper is opened, used and closed on each success; nothing
                                  // is kept open between calls.
                                  UserInfoDBHelper helper = new UserInfoDBHelper();
                                  helper.save(userInfo);
                                  helper.closeDB();
                                  // Qualified because the observer's own onSuccess(ServiceResult)
                                  // hides the helper's no-argument onSuccess, so an unqualified
                                  // call would not resolve to it.
                                  AliApiHelper.this.onSuccess();
                              } else {
                                  // Sends an empty result through this observer's onError, so the
                                  // user sees the message and the listener gets onError.
                                  onError("UserInfo is null");
                              }
                          }

                          @Override
                          public void onError(String msg) {
                              // Keeps the base handling, then shows the message, then tells the
                              // listener.
                              super.onError(msg);
                              ToastMaster.show(msg);
                              AliApiHelper.this.onError();
                          }
                      });
    }

    /**
     * Binds the Alipay account to the signed-in user.
     */
    public void doAliBinding(Activity activity) {
        // Reads the stored user on the calling thread before authorising; without a stored user an
        // empty token is sent.
        UserInfoDBHelper helper = new UserInfoDBHelper();
        UserInfo userInfo = helper.quaery();
        helper.closeDB();
        String accessToken = userInfo != null ? userInfo.getAccessToken() : "";
        // As in login, the single auth pair leads to exactly one binding request.
        auth(activity).concatMap(auth -> ServiceClient.getService().doAliBound(accessToken, auth[0], auth[1]))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new MyObserver<ServiceResult>() {
                          @Override
                          public void onSuccess(ServiceResult result) {
                              AliApiHelper.this.onSuccess();
                          }

                          @Override
                          public void onError(String msg) {
                              super.onError(msg);
                              ToastMaster.show(msg);
                              AliApiHelper.this.onError();
                          }
                      });
    }

    /**
     * Asks Alipay to authorise this app; emits {auth_code, user_id}.
     */
    private Observable<String[]> auth(Activity activity) {
        // target_id comes from the clock, so calls made in different milliseconds send different
        // ids.
        String authInfo = "app_id=" + APP_ID + "&scope=auth_user&target_id=" + System.currentTimeMillis();
        return Observable.fromCallable(() -> new AuthTask(activity).authV2(authInfo, true))
                         .subscribeOn(Schedulers.io())
                         .map(result -> {
                             // result is "key=value&key=value..."
                             Map<String, String> fields = new HashMap<>();
                             String text = result.get("result");
                             // A null result text is treated as empty, which yields no fields and
                             // so fails the result_code check below.
                             for (String pair : (text == null ? "" : text).split("&")) {
                                 // Splits at the first '=', so a value that holds '=' stays whole:
                                 // "auth_code=a=b" gives key auth_code and value "a=b". Pairs
                                 // without a key are skipped.
                                 int index = pair.indexOf('=');
                                 if (index > 0) {
                                     fields.put(pair.substring(0, index), pair.substring(index + 1));
                                 }
                             }
                             // Both the SDK status and result_code must match; the exception
                             // becomes an error in the chain, so login or binding takes its error
                             // path.
                             if (!STATUS_OK.equals(result.get("resultStatus")) || !"200".equals(fields.get("result_code"))) {
                                 throw new IllegalStateException("支付宝授权失败");
                             }
                             // Index 0 is auth_code and 1 is user_id; either one is null when its
                             // field is absent.
                             return new String[]{fields.get("auth_code"), fields.get("user_id")};
                         });
    }

    /**
     * Runs on the main thread, because every caller sits downstream of observeOn(mainThread).
     */
    private void onSuccess() {
        if (mListener != null) {
            mListener.onSuccess();
        }
    }

    private void onError() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    /**
     * The callbacks carry no data; failure details reach the user only through toasts.
     */
    public interface OnResultListener {
        void onSuccess();

        void onError();
    }
}
