/*
 * Reply to listing tickets, carrying the tickets and the chat token sent with them.
 */
package com.bradelix.revtwolibmodels.responses;

import com.bradelix.revtwolibmodels.models.Ticket;

import java.util.List;

public class ListTicketsResponse {
    private List<Ticket> tickets;
    private String chatToken;

    public List<Ticket> getTickets() {
        return tickets;
    }

    public String getChatToken() {
        return chatToken;
    }
}
