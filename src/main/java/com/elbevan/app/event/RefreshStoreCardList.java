package com.elbevan.app.event;

/**
 * 刷新门店的卡列表
 */
public class RefreshStoreCardList {
}
