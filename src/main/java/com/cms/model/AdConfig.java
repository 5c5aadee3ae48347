package com.cms.model;

/**
 * Mutable holder of a unit id and a count; neither value is validated.
 */
public class AdConfig {
    String unitId;
    int count;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
