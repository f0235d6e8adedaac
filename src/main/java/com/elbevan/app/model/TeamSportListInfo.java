package com.elbevan.app.model;

import java.util.List;

/**
 * 运动团分页列表
 */
public class TeamSportListInfo {
    private List<TeamSportInfo> list; // 当前页数据
    private int pageNumber; // 页码
    private int pageSize; // 每页条数

    public List<TeamSportInfo> getList() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }
}
