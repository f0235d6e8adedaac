/*
 * One page of sport dates: the items, together with the page number and page size they came back
 * with.
 */
package com.elbevan.app.model;

import java.util.List;

/**
 * 约运动分页列表
 */
public class DateSportListInfo {
    private List<DateSportInfo> list; // 当前页数据
    private int pageNumber; // 页码
    private int pageSize; // 每页条数

    public List<DateSportInfo> getList() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }
}
