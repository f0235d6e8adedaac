/*
 * Supplies shared behaviour for screens. onCreate logs the class name, sets the subclass layout,
 * then calls initData before initView, so a subclass overriding initData must call super to get
 * the keyboard manager. It also offers a reusable progress dialog, status-bar styling and helpers
 * that read or write the locally stored user, each opening and closing its own UserInfoDBHelper.
 * Logging out posts a LogoutEvent on the default EventBus and closes the screen.
 */
package com.elbevan.app.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.elbevan.app.R;
import com.elbevan.app.db.AdDBHelper;
import com.elbevan.app.db.UserInfoDBHelper;
import com.elbevan.app.event.LogoutEvent;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.utils.DisplayUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate before super.onCreate, so getHandler returns null only if called before
     * that.
     */
    private Handler handler;
    private InputMethodManager manager;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.i(getLocalClassName());

        handler = new Handler();

        super.onCreate(savedInstanceState);

        // A subclass that returns 0 skips setContentView and can supply its own view.
        if(getContentView()!=0){

            setContentView(getContentView());
        }

        // initData runs first, so code in initView can use the input manager and any data loaded
        // there.
        initData();

        initView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hiding the keyboard and dismissing the dialog here keeps the dialog from staying
        // attached to the destroyed window.
        hideKeyboard();
        hideProgress();
    }

    protected abstract int getContentView();

    public Handler getHandler(){
        return handler;
    }

    protected void initData(){
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void initView(Bundle savedInstanceState){
    }

    protected void initStatusBar(boolean isLight){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // This first value lays content out under the status bar; on M and above it is replaced
        // below by a value that keeps LAYOUT_FULLSCREEN but drops LAYOUT_STABLE.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_overlay));
        }
        // On M and above the transparent colour overrides the overlay colour set just above, and
        // isLight chooses dark status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int systemUi = 0;
            if (isLight) {
                systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(systemUi | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Uses the status-bar height as the top margin and sets the other margins to 0; for example, a
     * 24px status bar gives margins (0, 24, 0, 0). Views whose layout params carry no margins are
     * left unchanged.
     */
    protected void setStatusBarMargin(View view){
        int heigth = DisplayUtils.getStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
            mlp.setMargins(0,heigth,0,0);
            view.setLayoutParams(mlp);
        }
    }

    protected void hideKeyboard(){
        View view = getCurrentFocus();
        if(view != null) {
            IBinder binder = view.getWindowToken();
            // manager stays null until initData has run, so the check also covers an early call.
            if (binder != null && manager != null) {
                manager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The dialog is created once and reused, so later calls only change the message. It is shown
     * only while the activity is neither finishing nor destroyed.
     */
    public void showProgress(String msg){
        if(mProgress == null){
            mProgress = new ProgressDialog(this);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.setMessage(msg);
        if(!isFinishing() && !isDestroyed()) {
            mProgress.show();
        }
    }

    public void hideProgress(){
        if(mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * Each call opens a fresh helper, reads the stored user through quaery and closes it, so every
     * getter below makes its own database read.
     */
    protected UserInfo getLocalUserInfo() {

        UserInfoDBHelper helper = new UserInfoDBHelper();

        UserInfo info = helper.quaery();

        helper.closeDB();

        return info;
    }

    /**
     * Counts as logged in whenever a stored user record exists; the token itself is not checked.
     */
    protected boolean isLogin() {
        return getLocalUserInfo() == null ? false : true;
    }

    /**
     * Returns an empty string when no user is stored, as the id, mobile and avatar getters below
     * also do.
     */
    public String getAccessToken() {
        UserInfo info = getLocalUserInfo();

        if (info != null) {
            return info.getAccessToken();
        }
        return "";
    }
    protected String getLocalUserId(){
        UserInfo info = getLocalUserInfo();
        if (info != null) {
            return info.getId();
        }
        return "";
    }

    protected String getMobile(){
        UserInfo info = getLocalUserInfo();
        if (info != null) {
            return info.getMobile();
        }
        return "";
    }

    protected String getAvatar(){
        UserInfo info = getLocalUserInfo();
        if (info != null) {
            return  info.getAvatar();
        }
        return "";
    }

    protected void updateLocalUserInfo(UserInfo info){
        UserInfoDBHelper helper = new UserInfoDBHelper();

        helper.save(info);

        helper.closeDB();
    }

    /**
     * Subscribers on the default bus receive the event before this screen finishes.
     */
    protected void doLoginOut(){
        EventBus.getDefault().post(new LogoutEvent());
        finish();
    }

    /**
     * True only when the ad table returns at least one banner; a null or empty list gives false.
     */
    protected boolean existStartAd() {
        AdDBHelper helper = new AdDBHelper();
        List<BannerInfo> list = helper.queryAll();
        boolean status = (list != null && list.size() > 0);
        helper.closeDB();
        return status;
    }
}
