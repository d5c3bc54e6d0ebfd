/*
 * Ticket statuses, each carrying the integer code that getValue returns.
 */
package com.bradelix.revtwolibmodels.enumerations;

public enum TicketStatusEnum {
    OPEN(1),
    CLOSED(2);

    private final int value;

    TicketStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
