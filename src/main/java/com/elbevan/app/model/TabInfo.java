/*
 * Builds fixed lists of icon-and-label entries for the sport-category and personal-page menus.
 * Each list comes from a pair of parallel arrays, one of drawable ids and one of names, matched by
 * index. Each factory walks the id array and takes the name at the same index. createMeSecondTab
 * also drops entries according to three flags passed by the caller.
 */
package com.elbevan.app.model;

import com.elbevan.app.R;

import java.util.ArrayList;
import java.util.List;

public class TabInfo {
    private int resourceId;
    private String name;
    /**
     * Starts at 0 for every entry the factories build and is changed only through setUnRead.
     */
    private int unRead = 0;

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    /**
     * Must keep the same length and order as SPORT_TAB_NAMES. Both hold 8 entries, and index i of
     * the names labels index i here.
     */
    private static final int[] SPORT_TAB_IDS = new int[]{
            R.drawable.ic_changg_jianshen,
            R.drawable.ic_changg_yumaoqiu,
            R.drawable.ic_changg_lanqiu,
            R.drawable.ic_changg_pingpangqiu,
            R.drawable.ic_changg_youyong,
            R.drawable.ic_changg_zhuqiu,
            R.drawable.ic_changg_wangqiu,
            R.drawable.ic_changg_gedou,
    };
    private static final String[] SPORT_TAB_NAMES = new String[]{
            "健身馆",
            "羽毛球",
            "篮球馆",
            "乒乓球",
            "游泳馆",
            "足球馆",
            "网球馆",
            "格斗馆",
    };

    private static final int[] ME_TAB_IDS = new int[]{
            R.drawable.ic_cardbag,
            R.drawable.ic_balance,
            R.drawable.ic_msg,
    };
    private static final String[] ME_TAB_NAMES = new String[]{
            "我的卡包",
            "余额",
            "消息",
    };

    private static final int[] ME_TAB_LAST_IDS = new int[]{
            R.drawable.ic_setting_dark,
    };
    private static final String[] ME_TAB_LAST_NAMES = new String[]{
            "设置",
    };

    /**
     * Parallel to ME_SECOND_TAB_NAMES, with 12 entries each. The filter in createMeSecondTab
     * matches on the names, so renaming a label changes which flag hides it.
     */
    private static final int[] ME_SECOND_TAB_IDS = new int[]{
            R.drawable.ic_tyk,
            R.drawable.ic_myshop,
            R.drawable.ic_coach_personal,
            R.drawable.ic_renlian,
            R.drawable.ic_ticheng,
            R.drawable.ic_sportdata,
            R.drawable.ic_ydxy,
            R.drawable.ic_ydcp,
            R.drawable.ic_tj,
            R.drawable.ic_join,
            R.drawable.ic_guide,
            R.drawable.ic_feedback,
    };
    private static final String[] ME_SECOND_TAB_NAMES = new String[]{
            "体验卡",
            "我的店铺",
            "私教安排",
            "人脸设置",
            "推广提成",
            "运动数据",
            "运动学院",
            "运动评测",
            "企业团建",
            "注册加盟",
            "使用指南",
            "反馈",
    };

    /**
     * Private, so entries come only from the static factories.
     */
    private TabInfo(int resourceId, String name) {
        this.resourceId = resourceId;
        this.name = name;
    }

    /**
     * Each call builds a new list, so changing one entry's unread count does not affect other
     * lists. The loop bound is the id array, so a shorter names array would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static List<TabInfo> createSportTab() {
        List<TabInfo> tabs = new ArrayList<>();
        for (int i = 0; i < SPORT_TAB_IDS.length; i++) {
            tabs.add(new TabInfo(SPORT_TAB_IDS[i], SPORT_TAB_NAMES[i]));
        }
        return tabs;
    }

    public static List<TabInfo> createMeTab() {
        List<TabInfo> tabs = new ArrayList<>();
        for (int i = 0; i < ME_TAB_IDS.length; i++) {
            tabs.add(new TabInfo(ME_TAB_IDS[i], ME_TAB_NAMES[i]));
        }
        return tabs;
    }

    public static List<TabInfo> createLastTab() {
        List<TabInfo> tabs = new ArrayList<>();
        for (int i = 0; i < ME_TAB_LAST_IDS.length; i++) {
            tabs.add(new TabInfo(ME_TAB_LAST_IDS[i], ME_TAB_LAST_NAMES[i]));
        }
        return tabs;
    }

    /**
     * Walks all 12 second-row entries and skips some by name. "我的店铺" needs isBindShop, "私教安排"
     * needs isReportedPersonal, and "推广提成" is kept if either isBindShop or isPromotion is true.
     * For example, (false, true, false) gives 10 entries, dropping the shop and commission items.
     */
    public static List<TabInfo> createMeSecondTab(boolean isBindShop, boolean isReportedPersonal, boolean isPromotion) {
        List<TabInfo> tabs = new ArrayList<>();
        for (int i = 0; i < ME_SECOND_TAB_IDS.length; i++) {
            String name = ME_SECOND_TAB_NAMES[i];
            if ("我的店铺".equals(name) && !isBindShop) {
                continue;
            }
            if ("教练".equals(name) && !isReportedPersonal) {
                continue;
            }
            if ("私教安排".equals(name) && !isReportedPersonal) {
                continue;
            }
            // This entry is skipped only when both flags are false.
            if ("推广提成".equals(name) && !isBindShop && !isPromotion) {
                continue;
            }
            tabs.add(new TabInfo(ME_SECOND_TAB_IDS[i], ME_SECOND_TAB_NAMES[i]));
        }
        return tabs;
    }


    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
