/*
 * Holds one Passenger reference, set once in the constructor and returned unchanged by
 * getPassenger.
 */
package com.norsaro.event;

import com.norsaro.model.Passenger;

/**
 * Description: 删除乘客后的事件
 */
public class DelPassengerEvent {

    private Passenger mPassenger;

    public DelPassengerEvent(Passenger passenger) {
        mPassenger = passenger;
    }

    public Passenger getPassenger() {
        return mPassenger;
    }
}
