package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi push's MiPushMessage, which isn't served: a pushed message, as delivered to a
 * PushMessageReceiver.
 */
public class MiPushMessage implements Serializable {

    private String messageId;
    private String topic;
    private String alias;
    /** 1 for a pass-through message, 0 for a notification. */
    private int passThrough;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }
}
