/*
 * Describes a recharge option with an id, price, reward integral and content text, all kept as
 * strings; getPriceText formats the price for display.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargePolicyInfo {
    private String id;
    private String price;
    private String rewardIntegral;
    private String content;

    /**
     * matches() requires the whole price to be digits, a dot and exactly two zeros. So "100.00"
     * goes through StringUtils.getIntText before "元" is appended, while "99.50" or "100" get "元"
     * appended unchanged. price must be non-null, because the matcher is built from it directly.
     */
    public String getPriceText(){
        Pattern p = Pattern.compile("\\d+\\.0{2}$");
        Matcher m = p.matcher(price);
        String text = "";
        if (m.matches()) {
            text = StringUtils.getIntText(price) + "元";
        }else{
            text = price + "元";
        }
        return text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRewardIntegral() {
        return rewardIntegral;
    }

    public void setRewardIntegral(String rewardIntegral) {
        this.rewardIntegral = rewardIntegral;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
