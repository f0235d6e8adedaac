/*
 * Generic page wrapper that carries only the current page's item list.
 */
package com.elbevan.app.model;

import java.util.List;

/**
 * 分页数据
 */
public class PageData<T> {
    private List<T> list; // 当前页数据

    public List<T> getList() {
        return list;
    }
}
