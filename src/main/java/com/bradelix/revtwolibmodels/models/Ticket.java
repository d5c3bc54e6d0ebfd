/*
 * A ticket as the server lists it: creation time, optional last update, status code, and
 * ownership, new-message and following flags. Only the last two flags have setters, so only they
 * can change after creation.
 */
package com.bradelix.revtwolibmodels.models;

public class Ticket {
    private long id;
    private String description;
    private long createdTs;
    /**
     * Boxed, so it may be null; unboxing it without a check throws NullPointerException.
     */
    private Long lastUpdated;
    private int status;
    /**
     * An int rather than a boolean; BooleanUtils.fromInt reads any nonzero value as true.
     */
    private int myticket;
    private boolean hasNewMessages;
    private boolean following;

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public int getStatus() {
        return status;
    }

    public int getMyticket() {
        return myticket;
    }

    public boolean isHasNewMessages() {
        return hasNewMessages;
    }

    public void setHasNewMessages(boolean hasNewMessages) {
        this.hasNewMessages = hasNewMessages;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
