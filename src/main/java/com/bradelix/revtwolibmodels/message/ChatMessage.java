/*
 * Mutable holder for a chat message. The constructor sets the display fields and leaves key, aid,
 * rid and status null.
 */
package com.bradelix.revtwolibmodels.message;

import java.text.DateFormat;
import java.util.Date;

/**
 * One chat message, as stored in the chat database (timestamps in milliseconds).
 */
public class ChatMessage {
    /**
     * Set only through setKey after construction; the report test expects a flagged message's key
     * to be non-empty.
     */
    private String key;
    private String text;
    /**
     * Sender id. The tests write the device's own id here for the user's messages and another
     * value for the agent's.
     */
    private String uuid;
    private long timestamp;
    private String userName;
    private boolean inMessage;
    private String avatar;
    private String url;
    /**
     * aid and rid have no setter and are not constructor arguments, so they stay null unless
     * reflection fills them. The answer tests send values such as "a1" and "r1".
     */
    private String aid;
    private String rid;
    /**
     * Also filled only by reflection. The test stores "flagged" here, and the chat then shows
     * "Content blocked" instead of the text.
     */
    private String status;

    public ChatMessage(String text, String uuid, long timestamp, String userName, boolean inMessage, String avatar, String url) {
        this.text = text;
        this.uuid = uuid;
        this.timestamp = timestamp;
        this.userName = userName;
        this.inMessage = inMessage;
        this.avatar = avatar;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reads timestamp as milliseconds since the epoch and formats it with a medium date and a
     * short time, in the default locale and time zone.
     */
    public String getPrettyTimestamp() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timestamp));
    }

    public String getUserName() {
        return userName;
    }

    public boolean isInMessage() {
        return inMessage;
    }

    public void setInMessage(boolean inMessage) {
        this.inMessage = inMessage;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUrl() {
        return url;
    }

    public String getAid() {
        return aid;
    }

    public String getRid() {
        return rid;
    }

    public String getStatus() {
        return status;
    }
}
