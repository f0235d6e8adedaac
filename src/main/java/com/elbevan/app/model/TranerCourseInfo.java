package com.elbevan.app.model;

import android.text.TextUtils;

import com.elbevan.app.utils.RegularExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * 私教课程详情
 */
public class TranerCourseInfo {
    private String name; // 课程名称
    private String media; // 视频url
    private String videosImgUrl; // 视频封面url
    private String shopName; // 门店名称
    private String address; // 门店地址
    private String tag; // 标签，逗号分隔
    private String totalSigninCount; // 以往上课人数
    private String description; // 课程介绍(HTML)
    private String ruleDescription; // 规则说明(HTML)

    /**
     * 门店名过长时截断，规则同 StoreInfo.getLimitName
     */
    public String getLimitShopName() {
        String name = this.shopName;
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (RegularExpression.getInstance().isLetterAndNum(name)) {
            name = name.length() > 20 ? name.substring(0, 20) + "..." : name;
        } else {
            name = name.length() > 10 ? name.substring(0, 10) + "..." : name;
        }
        return name;
    }

    /**
     * 标签按逗号拆开，id 和名称都是标签文字；没有标签时为空列表
     */
    public List<TagInfo> getTagList() {
        List<TagInfo> list = new ArrayList<>();
        if (!TextUtils.isEmpty(tag)) {
            for (String str : tag.split(",")) {
                TagInfo obj = new TagInfo();
                obj.setId(str);
                obj.setName(str);
                list.add(obj);
            }
        }
        return list;
    }

    public String getTotalNumber() {
        return "以往合计上课人数：" + (TextUtils.isEmpty(totalSigninCount) ? "0" : totalSigninCount) + "人";
    }

    public String getName() {
        return name;
    }

    public String getMedia() {
        return media;
    }

    public String getVideosImgUrl() {
        return videosImgUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getRuleDescription() {
        return ruleDescription;
    }
}
