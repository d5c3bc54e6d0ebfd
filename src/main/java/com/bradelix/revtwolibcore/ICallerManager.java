package com.bradelix.revtwolibcore;

/**
 * Starts a voice call with support about a ticket.
 */
public interface ICallerManager {

    void connect(long ticketId);
}
