/*
 * Routes a tap on a carousel banner to the matching screen. OnBannerClick asks the subclass for
 * the host Activity and for the BannerInfo at the tapped position. It then compares the banner's
 * jump value against six fixed type strings. Each type opens a detail screen using jumpUrl as the
 * payload. H5 links open in a web screen, and any other type opens a web screen only when jumpUrl
 * starts with "http". Nothing happens if the info, the activity or jumpUrl is missing.
 */
package com.elbevan.app.listener;

import android.app.Activity;
import android.text.TextUtils;

import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.ui.dictionary.DictionaryNewsDetailActivity;
import com.elbevan.app.ui.dictionary.EventDetailActivity;
import com.elbevan.app.ui.main.WebActivity;
import com.elbevan.app.ui.venue.CourseDetailActivity;
import com.elbevan.app.ui.venue.PersonalTrainerCourseDetailActivity;
import com.elbevan.app.ui.venue.TrainingCourseDetailActivity;
import com.youth.banner.listener.OnBannerListener;

/**
 * Subclasses bind the listener to their data by implementing the two abstract hooks; the routing
 * logic itself is final in behaviour here.
 */
public abstract class MyBannerListener implements OnBannerListener {

//参数  jumpValue 跳转类型
    //赛事
    private static final String TYPE_TO_EVENT = "jump_to_event";
    //活动咨询
    private static final String TYPE_TO_INFORMATION = "jump_to_information";
    //h5活动
    private static final String TYPE_TO_H5ACTIVITY = "jump_to_h5Activity";
    //课程团课
    private static final String TYPE_TO_GROUPCOURSE = "jump_to_groupcourse";
    //课程私教
    private static final String TYPE_TO_PERSONAL = "jump_to_personaltraining";
    //训练营
    private static final String TYPE_TO_CAMP = "jump_to_trainingcamp";


    @Override
    public void OnBannerClick(int position) {
        // The position is passed straight through, so the subclass must map it to the same list
        // the banner is showing.
        BannerInfo info = getBannerInfo(position);
        Activity activity = getActivity();
        if (info != null && activity != null) {
            // 在此处识别 bannerJump
            String bannerJump = info.getJumpValue();
            String jumpUrl = info.getJumpUrl();
            // This check runs before the type is examined, so every banner type, including detail
            // screens that use jumpUrl as an id, needs a non-empty jumpUrl.
            if (TextUtils.isEmpty(jumpUrl)) {
                return;
            }
            if (TYPE_TO_EVENT.equals(bannerJump)) { //赛事详情
                EventDetailActivity.show(activity, jumpUrl);
            } else if (TYPE_TO_INFORMATION.equals(bannerJump)) { //活动资讯
                DictionaryNewsDetailActivity.show(activity, jumpUrl);
            } else if (TYPE_TO_H5ACTIVITY.equals(bannerJump)) {
                //H5活动 完整路径版
                if(jumpUrl.startsWith("http")){
                    WebActivity.showWithMarathon(activity, "", jumpUrl);
                }else {
                //H5活动 相对路径，拼接站点根地址
                    String http = "http://platform.example:8888/platform/";
                    // Removing the "/platform/" segment leaves only scheme, host and port. jumpUrl
                    // is then appended as is, with no separator inserted, so a relative path
                    // beginning with "/" yields host:port followed by that path.
                    String mainUrl = http.replace("/platform/", "");
                    String mUrl = mainUrl + jumpUrl;
                    WebActivity.showWithMarathon(activity, "", mUrl);
                }

            } else if (TYPE_TO_GROUPCOURSE.equals(bannerJump)) { // 团课课程详情
                CourseDetailActivity.show(activity, jumpUrl);
            } else if (TYPE_TO_PERSONAL.equals(bannerJump)) { // 私教详情
                PersonalTrainerCourseDetailActivity.show(activity, jumpUrl);
            } else if (TYPE_TO_CAMP.equals(bannerJump)){ //训练营详情
                TrainingCourseDetailActivity.show(activity, jumpUrl);
            } else { //其他类型：http 链接直接打开，其余不处理
                // Unknown or missing jump types are ignored unless the URL is an absolute http(s)
                // link, which is shown in the plain web screen rather than the H5 activity screen.
                if (jumpUrl.startsWith("http")) {
                    WebActivity.show(activity, "", jumpUrl);
                }
            }
        }
    }

    /**
     * May return null, for example after the host is gone; the click is then ignored.
     */
    protected abstract Activity getActivity();

    /**
     * Returning null makes the click a no-op.
     */
    protected abstract BannerInfo getBannerInfo(int position);
}
