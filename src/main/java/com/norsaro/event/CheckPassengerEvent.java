/*
 * Holds either a passenger list or one passenger: each constructor fills only its own field and
 * sets single to match, so the other getter returns null and isSingle decides which getter to
 * read.
 */
package com.norsaro.event;

import com.norsaro.model.Passenger;

import java.util.ArrayList;

/**
 * Description: 从乘客页面返回选中的乘客，多选时带乘客列表，单选时带一个乘客（取票人）
 */
public class CheckPassengerEvent {

    private ArrayList<Passenger> list;
    private Passenger mPassenger;
    // 是否为单选
    private boolean single;

    public CheckPassengerEvent(ArrayList<Passenger> list) {
        this.list = list;
        this.single = false;
    }

    public CheckPassengerEvent(Passenger passenger) {
        this.mPassenger = passenger;
        this.single = true;
    }

    public boolean isSingle() {
        return single;
    }

    public ArrayList<Passenger> getList() {
        return list;
    }

    public Passenger getmPassenger() {
        return mPassenger;
    }
}
