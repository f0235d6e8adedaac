/*
 * Holds two float amounts, a cost and a poundage, with plain accessors and no derived values or
 * validation.
 */
package com.elbevan.app.model;

public class PoundageInfo {
    private float cost;
    private float poundage;

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public float getPoundage() {
        return poundage;
    }

    public void setPoundage(float poundage) {
        this.poundage = poundage;
    }
}
