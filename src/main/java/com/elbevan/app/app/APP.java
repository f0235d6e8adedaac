/*
 * Holds the process-wide application object. onCreate records the instance in a static field and
 * installs a log adapter tagged with the app name, while crash reporting and push setup wait until
 * initSDK is called. A card list stored here by one screen can be read by another through the
 * shared instance.
 */
package com.elbevan.app.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.elbevan.app.R;
import com.elbevan.app.model.OrderCardInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class APP extends Application {

    private static APP mApp;

    private List<OrderCardInfo> myCard;

    @Override
    public void onCreate() {
        super.onCreate();

        mApp = this;

        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag(getString(R.string.app_name))
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

    }

    /**
     * Runs only when a caller invokes it, so crash reporting and push delivery stay inactive until
     * then.
     */
    public void initSDK(){

        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());

    }

    public static APP getInstance(){
        // Returns null until onCreate has run.
        return mApp;
    }

    public void setMyCard(List<OrderCardInfo> myCard) {
        this.myCard = myCard;
    }

    public List<OrderCardInfo> getMyCard() {
        return myCard;
    }
}
