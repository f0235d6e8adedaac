/*
 * Generic page wrapper that exposes only the current page's record list.
 */
package com.elbevan.app.model;

import java.util.List;

/**
 * 分页数据(记录列表为 records)
 */
public class MPPage<T> {
    private List<T> records; // 当前页数据

    public List<T> getRecords() {
        return records;
    }
}
