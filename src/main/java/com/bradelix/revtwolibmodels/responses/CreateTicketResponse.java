/*
 * Server reply to opening a ticket: the new ticket's id plus a fresh chat token.
 */
package com.bradelix.revtwolibmodels.responses;

public class CreateTicketResponse {
    private long ticketId;
    private String chatToken;

    public long getTicketId() {
        return ticketId;
    }

    public String getChatToken() {
        return chatToken;
    }
}
