package com.elbevan.app.model;

/**
 * ListData 的分页信息；app 不读取其中的值
 */
public class PageInfo {
}
