/*
 * Immutable event carrying the filters for reloading sport lists: which list to refresh, the city,
 * the sport type and the search key, all fixed at construction.
 */
package com.elbevan.app.event;

/**
 * 按城市、运动类型和关键字刷新运动列表。refreshType 为 0 时所有列表都刷新，其他值只刷新对应的列表
 */
public class RefreshSportListEvent {

    private final int refreshType;
    private final String city;
    private final String sportType;
    /**
     * Search keyword, stored as given with no trimming or null check here.
     */
    private final String searchKey;

    public RefreshSportListEvent(int refreshType, String city, String sportType, String searchKey) {
        this.refreshType = refreshType;
        this.city = city;
        this.sportType = sportType;
        this.searchKey = searchKey;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public String getCity() {
        return city;
    }

    public String getSportType() {
        return sportType;
    }

    public String getSearchKey() {
        return searchKey;
    }
}
