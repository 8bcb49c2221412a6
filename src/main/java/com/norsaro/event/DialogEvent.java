/*
 * Asks fragments to show or close a progress dialog; BaseFrag shows it only for a matching tag.
 */
package com.norsaro.event;

/**
 * @Description: 显示隐藏dailog
 */
public class DialogEvent {
    /**
     * BaseFrag closes its dialog on this value whatever the tag is.
     */
    public static final int CLOSE_DIALOG = -1;
    private String tag;
    //显示的字符
    private int msgRId;

    public DialogEvent(String tag, int msgRId) {
        this.tag = tag;
        this.msgRId = msgRId;
    }

    /**
     * Leaves tag null, and BaseFrag never shows a dialog for a null tag, so this form is only
     * useful for closing.
     */
    public DialogEvent(int msgRId) {
        this.msgRId = msgRId;
    }

    public int getMsgRId() {
        return msgRId;
    }

    public String getTag() {
        return tag;
    }
}
