/*
 * Holds a user's balance summary and transaction list, and turns the two float totals into display
 * text through StringUtils.getRmbText.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.StringUtils;

import java.util.List;

public class BalanceList {


    /**
     * balanceSum : 0.0
     * cashbalanceSum : 0.0
     * userBalanceList : []
     */

    private float balanceSum; //总余额
    private float cashbalanceSum; //可提现余额
    /**
     * Transaction records shown beneath the balance totals; null until set.
     */
    private List<TransactionInfo> userBalanceList;

    /**
     * Formats the total balance only, with no label added.
     */
    public String getTotalAmount() {
        return StringUtils.getRmbText(balanceSum);
    }

    public String getWithDrawAmount() {
        // Prefixes the formatted withdrawable amount with a label reading "withdrawable amount
        // (yuan):".
        String rmbText = "可提现金额(元)："+ StringUtils.getRmbText(cashbalanceSum);
        return rmbText;
    }

    public float getBalanceSum() {
        return balanceSum;
    }

    public void setBalanceSum(float balanceSum) {
        this.balanceSum = balanceSum;
    }

    public float getCashbalanceSum() {
        return cashbalanceSum;
    }

    public void setCashbalanceSum(float cashbalanceSum) {
        this.cashbalanceSum = cashbalanceSum;
    }

    public List<TransactionInfo> getUserBalanceList() {
        return userBalanceList;
    }

    public void setUserBalanceList(List<TransactionInfo> userBalanceList) {
        this.userBalanceList = userBalanceList;
    }

}
