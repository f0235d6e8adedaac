/*
 * Immutable event naming the community category whose list should reload; the name is fixed at
 * construction.
 */
package com.elbevan.app.event;

/**
 * 刷新某个分类（如"关注"、"热门"）的社区列表
 */
public class RefreshCommunityEvent {

    private final String typeName;

    public RefreshCommunityEvent(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
