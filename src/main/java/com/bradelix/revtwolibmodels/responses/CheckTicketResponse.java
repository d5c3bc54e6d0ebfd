package com.bradelix.revtwolibmodels.responses;

/**
 * The ticket's status name, such as "open" or "closed".
 */
public class CheckTicketResponse {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
