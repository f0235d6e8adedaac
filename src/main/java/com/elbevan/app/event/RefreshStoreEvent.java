/*
 * Immutable event carrying the id of the store that was switched to.
 */
package com.elbevan.app.event;

/**
 * 切换了门店
 */
public class RefreshStoreEvent {

    private final String storeID;

    public RefreshStoreEvent(String storeID) {
        this.storeID = storeID;
    }

    public String getStoreID() {
        return storeID;
    }
}
