/*
 * Mirrors BaseActivity for fragments. onAttach stores the host activity, onCreate calls initData
 * to fetch the input manager from it, and onCreateView inflates getLayoutId into mFragmentView
 * before calling initView. onDetach clears the activity reference, and the lifecycle callbacks log
 * their names under the class name. The progress dialog, keyboard hiding and local user helpers
 * follow the activity version, with each user lookup opening and closing its own UserInfoDBHelper.
 */
package com.elbevan.app.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elbevan.app.db.UserInfoDBHelper;
import com.elbevan.app.event.LogoutEvent;
import com.elbevan.app.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and reset to null in onDetach, so it is only usable between those two
     * callbacks.
     */
    protected Activity mActivity;
    protected View mFragmentView;
    private InputMethodManager manager;
    private ProgressDialog mProgress;

    protected abstract int getLayoutId();

    protected void initData(){
        // Depends on mActivity, which onAttach assigns before onCreate calls this.
        manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void initView(Bundle savedInstancesState){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(getClass().getName(),"onCreate");

        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i(getClass().getName(),"onCreateView");

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mFragmentView = inflater.inflate(getLayoutId(),container,false);

        // Runs after mFragmentView is assigned, so subclasses can find child views through it.
        initView(savedInstanceState);

        return mFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(getClass().getName(),"onAttach");
        mActivity = (Activity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(getClass().getName(),"onDetach");
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(getClass().getName(),"onDestroyView");
        // Dismissed together with the view so the dialog does not outlive the layout.
        hideProgress();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(getClass().getName(),"onHiddenChanged");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(getClass().getName(),"onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(getClass().getName(),"onStop");
    }

    /**
     * With no dialog yet and no attached activity the call returns without effect. An existing
     * dialog gets the new message but is shown only while the host activity is alive.
     */
    protected void showProgress(String msg){
        if(mProgress == null){
            if(mActivity == null) {
                return;
            }
            mProgress = new ProgressDialog(mActivity);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.setMessage(msg);
        if(mActivity!=null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            mProgress.show();
        }
    }

    protected void hideProgress(){
        if(mProgress != null) {
            mProgress.dismiss();
        }
    }

    protected void hideKeyboard(){
        View view = mActivity.getCurrentFocus();
        if(view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null && manager != null) {
                manager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    protected UserInfo getLocalUserInfo() {

        UserInfoDBHelper helper = new UserInfoDBHelper();

        UserInfo info = helper.quaery();

        helper.closeDB();

        return info;
    }

    /**
     * Treats the presence of any stored user record as logged in.
     */
    protected boolean isLogin() {
        return getLocalUserInfo() == null ? false : true;
    }

    /**
     * Returns an empty string when no user is stored; the id and mobile getters below do the same.
     */
    protected String getAccessToken() {
        UserInfo info = getLocalUserInfo();

        if (info != null) {
            return info.getAccessToken();
        }
        return "";
    }
    protected String getUserId(){
        UserInfo info = getLocalUserInfo();
        if (info != null) {
            return info.getId();
        }
        return "";
    }

    protected String getMobile(){
        UserInfo info = getLocalUserInfo();
        if (info != null) {
            return  info.getMobile();
        }
        return "";
    }

    protected void updateLocalUserInfo(UserInfo info){
        UserInfoDBHelper helper = new UserInfoDBHelper();

        helper.save(info);

        helper.closeDB();
    }

    /**
     * After the event is posted, the whole host activity is finished, not just this fragment.
     */
    protected void doLoginOut(){
        EventBus.getDefault().post(new LogoutEvent());
        mActivity.finish();
    }
}
