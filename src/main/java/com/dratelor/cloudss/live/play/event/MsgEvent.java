/*
 * Carries play-screen notices over EventBus; JVMultiPlayActivity posts them with MSG_TAG_PLAY and
 * a JSON object whose type key names the action. The no-arg constructor leaves msgTag 0 and
 * attachment null.
 */
package com.dratelor.cloudss.live.play.event;

/**
 * An EventBus message: a tag telling its kind and a JSON text attachment.
 */
public class MsgEvent {

    private int msgTag;
    private String attachment;

    public MsgEvent() {
    }

    public MsgEvent(int msgTag, String attachment) {
        this.msgTag = msgTag;
        this.attachment = attachment;
    }

    public int getMsgTag() {
        return msgTag;
    }

    public void setMsgTag(int msgTag) {
        this.msgTag = msgTag;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
