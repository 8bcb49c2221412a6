/*
 * Carries a chosen CouponEntity; the constructor does not check it, so it may be null.
 */
package com.norsaro.event;

import com.norsaro.model.CouponEntity;

public class SelectCouponEvent {

    /**
     * Package-private, so code in this package can reach it without the accessors.
     */
    CouponEntity mCouponEntity;

    public SelectCouponEvent(CouponEntity couponEntity) {
        mCouponEntity = couponEntity;
    }

    public CouponEntity getCouponEntity() {
        return mCouponEntity;
    }

    public void setCouponEntity(CouponEntity couponEntity) {
        mCouponEntity = couponEntity;
    }
}
