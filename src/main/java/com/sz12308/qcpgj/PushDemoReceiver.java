/*
 * Receives broadcasts and ignores them, since onReceive has an empty body and reads nothing.
 */
package com.sz12308.qcpgj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 未实现推送接收类 */
public class PushDemoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
