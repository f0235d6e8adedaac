package com.elbevan.app.model;

/**
 * 提现说明
 */
public class WithdrawalInfo {
    private String withdrawalRules; // 提现规则

    public String getWithdrawalRules() {
        return withdrawalRules;
    }
}
