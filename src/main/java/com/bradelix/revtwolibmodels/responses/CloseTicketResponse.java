/*
 * Server reply to closing a ticket, carrying the closed ticket's id.
 */
package com.bradelix.revtwolibmodels.responses;

public class CloseTicketResponse {
    private long ticketId;

    public long getTicketId() {
        return ticketId;
    }
}
