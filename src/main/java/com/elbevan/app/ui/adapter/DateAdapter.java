/*
 * Folds a flat list of OrderCardInfo into OrderCardInfoGroup entries. Each card either joins the
 * first existing group that isGroupsHaveSameCard matches or starts a new group of its own. Inside
 * a group the head is the card with the later creation time, and displaced or older cards go into
 * children. Groups appear in the order their first card was met.
 */
package com.elbevan.app.ui.adapter;

import android.text.TextUtils;

import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.model.OrderCardInfoGroup;
import com.elbevan.app.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateAdapter {

    /**
     * Returns an empty list for null input. Each card is compared only with the current head of
     * each group, not with that group's children.
     */
    public static List<OrderCardInfoGroup> mergMyCard(List<OrderCardInfo> dates) {
        List<OrderCardInfoGroup> ret = new ArrayList<>();
        if (dates == null) {
            return ret;
        }

        for (OrderCardInfo d : dates) {
            int group = isGroupsHaveSameCard(ret, d);
            if (group >= 0) {
                OrderCardInfoGroup orderCardInfoGroup = ret.get(group);
                OrderCardInfo orderCardInfo = orderCardInfoGroup.getOrderCardInfo();
                // The head's time is parsed with StringToDate, and the new card's with
                // StringToDateIgnoreTime.
                Date dateOneTime = DateTimeUtils.StringToDate(orderCardInfo.getCreateTime());
                Date dateTwoTime = DateTimeUtils.StringToDateIgnoreTime(d.getCreateTime());

                // If the difference is zero or more, the head is as late as or later than the new
                // card, so the new card becomes a child. Otherwise the new card becomes the head
                // and the old head moves into children. For example, a head at 10 and a new card
                // at 12 give -2, so the card at 12 takes over the head.
                long difference = dateOneTime.getTime() - dateTwoTime.getTime();
                if (difference >= 0) {
                    orderCardInfoGroup.getChildren().add(d);
                } else {
                    orderCardInfoGroup.getChildren().add(orderCardInfo);
                    orderCardInfoGroup.setOrderCardInfo(d);
                }

                // A group is marked true once it holds at least one child. Single cards keep
                // false.
                orderCardInfoGroup.setGroup(true);
            } else {
                // A new group starts collapsed with an empty, mutable children list, which the
                // merge branch above adds to.
                OrderCardInfoGroup orderCardInfoGroup = new OrderCardInfoGroup();
                orderCardInfoGroup.setOrderCardInfo(d);
                orderCardInfoGroup.setGroup(false);
                orderCardInfoGroup.setExpend(false);
                orderCardInfoGroup.setChildren(new ArrayList<>());
                ret.add(orderCardInfoGroup);
            }
        }
        return ret;
    }

    /**
     * Returns the index of the first matching group, or -1. Only cards of type 0 can match, so a
     * card of any other type always starts its own group.
     */
    private static int isGroupsHaveSameCard(List<OrderCardInfoGroup> groups, OrderCardInfo info) {
        if (groups == null || groups.isEmpty()) {
            return -1;
        }
        int group = -1;
        int type = info.getType();
        if (type == 0) {
            for (int i = 0; i < groups.size(); i++) {
                OrderCardInfoGroup orderCardInfoGroup = groups.get(i);
                OrderCardInfo orderCardInfo = orderCardInfoGroup.getOrderCardInfo();
                // The first test matches two type-0 cards that share a course id, and it only runs
                // when both ids are non-empty.
                if (orderCardInfo.getType() == 0 && !TextUtils.isEmpty(orderCardInfo.getCard().getCourseId()) && !TextUtils.isEmpty(info.getCard().getCourseId())) {
                    if (orderCardInfo.getCard().getCourseId().equals(info.getCard().getCourseId())) {
                        return i;
                    }
                }
                // The second test matches any two type-0 cards that are both universal, whatever
                // their course ids.
                if (orderCardInfo.getType() == 0 && orderCardInfo.getCard().isUniversal() == true && info.getCard().isUniversal() == true) {
                    return i;
                }
            }
        }
        return group;
    }

}
