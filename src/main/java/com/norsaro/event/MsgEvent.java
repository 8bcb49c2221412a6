/*
 * Carries one unread-message count as a long, fixed when the event is built.
 */
package com.norsaro.event;

/**
 * Description: 未读消息数变化的事件
 */
public class MsgEvent {

    // 未读消息数
    private long unread;

    public MsgEvent(long unread) {
        this.unread = unread;
    }

    public long getUnread() {
        return unread;
    }
}
