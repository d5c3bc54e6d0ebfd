package com.bradelix.revtwolibmodels.models;

/**
 * Local state of a ticket: the date of the last message seen and whether it is followed.
 */
public class TicketView {
    private final long id;
    private long date;
    private boolean following;

    public TicketView(long id, long date, boolean following) {
        this.id = id;
        this.date = date;
        this.following = following;
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
