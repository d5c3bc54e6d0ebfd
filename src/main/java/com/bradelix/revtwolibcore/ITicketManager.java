/*
 * Declares the library's ticket operations: opening, fetching, answering, closing, checking,
 * flagging and listing tickets. Most methods take a Context and report asynchronously through a
 * Callback typed with the response model. getUnreadMessages returns an int directly,
 * continueTicket returns and reports nothing, and the two filter methods work on a list the caller
 * passes in. The openTicket, listTickets and listMyTickets overloads differ in which optional
 * arguments they accept.
 */
package com.bradelix.revtwolibcore;

import android.content.Context;

import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.enumerations.TicketStatusEnum;
import com.bradelix.revtwolibmodels.models.Ticket;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;
import com.bradelix.revtwolibmodels.responses.ListTicketsResponse;
import com.bradelix.revtwolibmodels.responses.TicketResponse;

import java.util.HashMap;
import java.util.List;

public interface ITicketManager {

    /**
     * Fullest openTicket form: contact fields, tags, coordinates as boxed Doubles, and a free-form
     * extra map.
     */
    void openTicket(String text,
                    String name,
                    String email,
                    String phone,
                    String[] tags,
                    Double latitude,
                    Double longitude,
                    HashMap<String, Object> extra,
                    Context context,
                    Callback<CreateTicketResponse> callback);

    /**
     * Same as the form above but without longitude, so latitude is the only coordinate parameter.
     */
    void openTicket(String text,
                 String name,
                 String email,
                 String phone,
                 String[] tags,
                 Double latitude,
                 HashMap<String, Object> extra,
                 Context context,
                    Callback<CreateTicketResponse> callback);

    /**
     * Drops both coordinates and keeps the contact fields and tags.
     */
    void openTicket(String text,
                    String name,
                    String email,
                    String phone,
                    String[] tags,
                    HashMap<String, Object> extra,
                    Context context,
                    Callback<CreateTicketResponse> callback);

    /**
     * Drops the tags as well, keeping only the text, contact fields and extra.
     */
    void openTicket(String text,
                    String name,
                    String email,
                    String phone,
                    HashMap<String, Object> extra,
                    Context context,
                    Callback<CreateTicketResponse> callback);

    /**
     * Takes only the ticket text and tags, with no contact fields.
     */
    void openTicket(String text,
                 String[] tags,
                 HashMap<String, Object> extra,
                 Context context,
                    Callback<CreateTicketResponse> callback);

    /**
     * Fetches one ticket by its primitive id.
     */
    void getTicket(long id, Context context, Callback<TicketResponse> callback);

    /**
     * An answer carries both an answer id and a response id as strings, and the reply is an
     * InitializeResponse rather than a ticket.
     */
    void answersQuestion(long ticketId, String answerId, String responseId, Context context, Callback<InitializeResponse> callback);

    /**
     * Takes a boxed Long, unlike getTicket's primitive long, and success carries no value.
     */
    void closeTicket(Long ticketId, Context context, Callback<Void> callback);

    /**
     * Reports the ticket's status as a TicketStatusEnum.
     */
    void checkTicket(Long ticketId, Context context,Callback<TicketStatusEnum> callback);

    /**
     * Takes the context first, unlike the other methods, plus an aid string, and has no callback.
     */
    void continueTicket(Context context, long ticketId, String aid);

    /**
     * Returns an int directly, unlike ChatManager's static map of unread messages per ticket.
     */
    int getUnreadMessages(Context context);

    /**
     * Lists by tags and a point; the next two forms add a radius and then a search text.
     */
    void listTickets(String[] tags, Double latitude, Double longitude, Context context, Callback<ListTicketsResponse> callback);

    void listTickets(String[] tags, Double latitude, Double longitude, Double radius, Context context, Callback<ListTicketsResponse> callback);

    void listTickets(String[] tags, Double latitude, Double longitude, Double radius, String search, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Adds a search text and page size. The next overload also adds an offset.
     */
    void listTickets(String[] tags, Double latitude, Double longitude, Double radius, String search, int size, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Most complete listing form, paging by size and offset.
     */
    void listTickets(String[] tags, Double latitude, Double longitude, Double radius, String search, int size, int offset, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Takes latitude without longitude, like the shorter openTicket form.
     */
    void listTickets(String[] tags, Double latitude, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Tags only; the next form takes no filter at all.
     */
    void listTickets(String[] tags, Context context, Callback<ListTicketsResponse> callback);

    void listTickets( Context context, Callback<ListTicketsResponse> callback);

    /**
     * Lists this device's tickets; listUserTickets lists those of the stored email.
     */
    void listMyTickets(boolean includeClosed, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Uses the same includeClosed switch as the listMyTickets form above.
     */
    void listUserTickets(boolean includeClosed, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Shortest listMyTickets form; the others add includeClosed, includeFollow, page size and
     * offset in that order.
     */
    void listMyTickets(Context context, Callback<ListTicketsResponse> callback);

    void listMyTickets(boolean includeClosed, boolean includeFollow, Context context, Callback<ListTicketsResponse> callback);

    void listMyTickets(boolean includeClosed, boolean includeFollow, int size, Context context, Callback<ListTicketsResponse> callback);

    void listMyTickets(boolean includeClosed, boolean includeFollow, int size, int offset, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Both filters return their result list directly, with no Context or Callback; this one keeps
     * the tickets matching the given status.
     */
    List<Ticket> filterTicketsByStatus(List<Ticket> ticketsList, TicketStatusEnum status);

    /**
     * The mine flag selects whether the caller's own tickets or the other tickets are returned.
     */
    List<Ticket> filterTicketsByMyTicket(List<Ticket> ticketsList, boolean mine);

    /**
     * Flags a ticket by its id together with a chat id string, and success carries no value.
     */
    void flagTicket(long ticketId, String chatId, Context context, Callback<Void> callback);

}
