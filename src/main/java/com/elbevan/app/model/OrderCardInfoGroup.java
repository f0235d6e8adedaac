/*
 * Serializable wrapper for one card record plus an optional list of child records, with flags for
 * whether the entry is a group and whether it is expanded. Both flags start false, and nothing in
 * this class ties them to the contents of children.
 */
package com.elbevan.app.model;

import java.io.Serializable;
import java.util.List;

public class OrderCardInfoGroup implements Serializable{
    private OrderCardInfo orderCardInfo;
    private boolean isExpend = false;
    private boolean isGroup = false;
    private List<OrderCardInfo> children;

    public OrderCardInfo getOrderCardInfo() {
        return orderCardInfo;
    }

    public void setOrderCardInfo(OrderCardInfo orderCardInfo) {
        this.orderCardInfo = orderCardInfo;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public List<OrderCardInfo> getChildren() {
        return children;
    }

    public void setChildren(List<OrderCardInfo> children) {
        this.children = children;
    }
}
