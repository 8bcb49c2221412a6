/*
 * Holds one Passenger reference, passed in at construction and returned as it is by getPassenger.
 */
package com.norsaro.event;

import com.norsaro.model.Passenger;

/**
 * Description: 新增或修改乘客后的事件
 */
public class EditPassengerEvent {

    private Passenger mPassenger;

    public EditPassengerEvent(Passenger passenger) {
        mPassenger = passenger;
    }

    public Passenger getPassenger() {
        return mPassenger;
    }
}
