/*
 * Server reply that wraps a single ticket.
 */
package com.bradelix.revtwolibmodels.responses;

import com.bradelix.revtwolibmodels.models.Ticket;

public class TicketResponse {
    private Ticket ticket;

    public Ticket getTicket() {
        return ticket;
    }
}
