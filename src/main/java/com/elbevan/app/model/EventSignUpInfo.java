/*
 * Pairs a registration record, an EventUserInfo, with its OrderInfo; both references are stored
 * and returned as given and stay null until set.
 */
package com.elbevan.app.model;

public class EventSignUpInfo {

    private EventUserInfo regisActivities;

    private OrderInfo order;

    public EventUserInfo getRegisActivities() {
        return regisActivities;
    }

    public void setRegisActivities(EventUserInfo regisActivities) {
        this.regisActivities = regisActivities;
    }

    public OrderInfo getOrder() {
        return order;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }
}
