package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 退票须知
 *
 * Refund fee rules of a schedule: more than beforeStart hours before departure firstLevel percent,
 * from afterStart hours up to that secondLevel percent, after departure thirdLevel percent.
 * beforeStart 0 means there is no first band.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundAbout {

    /** 第一档：开车前小时数 */
    private int beforeStart;
    /** 第二档：开车前小时数 */
    private int afterStart;
    /** 第一档退票费比例（%） */
    private int firstLevel;
    /** 第二档退票费比例（%） */
    private int secondLevel;
    /** 发车后退票费比例（%） */
    private int thirdLevel;

    public RefundAbout() {
    }

    /**
     * Worked example: with beforeStart 24, afterStart 2, firstLevel 10 and secondLevel 20, a
     * refund 30 hours before departure costs 10%. A refund 5 hours before costs 20%, and a refund
     * after departure costs thirdLevel.
     */
    public int getBeforeStart() {
        return beforeStart;
    }

    public int getAfterStart() {
        return afterStart;
    }

    public int getFirstLevel() {
        return firstLevel;
    }

    public int getSecondLevel() {
        return secondLevel;
    }

    public int getThirdLevel() {
        return thirdLevel;
    }
}
