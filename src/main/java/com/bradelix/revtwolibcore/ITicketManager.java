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

/**
 * Ticket operations. Network results arrive through the Callback, and a Context is passed on each
 * call.
 */
public interface ITicketManager {

    /**
     * The fullest openTicket overload. Latitude and longitude are boxed Doubles, so null can be
     * passed.
     */
    void openTicket(String subject,
                    String description,
                    String emailAddress,
                    String phoneNumber,
                    String[] tags,
                    Double latitude,
                    Double longitude,
                    HashMap<String, Object> extra,
                    Context context,
                    Callback<CreateTicketResponse> callback);

    /**
     * This overload takes a latitude but no longitude.
     */
    void openTicket(String subject,
                 String description,
                 String emailAddress,
                 String phoneNumber,
                 String[] tags,
                 Double latitude,
                 HashMap<String, Object> extra,
                 Context context,
                    Callback<CreateTicketResponse> callback);

    void openTicket(String subject,
                    String description,
                    String emailAddress,
                    String phoneNumber,
                    String[] tags,
                    HashMap<String, Object> extra,
                    Context context,
                    Callback<CreateTicketResponse> callback);

    void openTicket(String subject,
                    String description,
                    String emailAddress,
                    String phoneNumber,
                    HashMap<String, Object> extra,
                    Context context,
                    Callback<CreateTicketResponse> callback);

    /**
     * Takes only a subject and tags, with no contact fields.
     */
    void openTicket(String subject,
                 String[] tags,
                 HashMap<String, Object> extra,
                 Context context,
                    Callback<CreateTicketResponse> callback);

    void getTicket(long id, Context context, Callback<TicketResponse> callback);

    void answersQuestion(long ticketId, String key, String value, Context context, Callback<InitializeResponse> callback);

    /**
     * Takes a boxed Long here, unlike the primitive ids in getTicket and flagTicket.
     */
    void closeTicket(Long ticketId, Context context, Callback<Void> callback);

    void checkTicket(Long ticketId, Context context,Callback<TicketStatusEnum> callback);

    /**
     * Has no callback, so the caller is not told the result.
     */
    void continueTicket(Context context, long ticketId, String followUpMessage);

    /**
     * Returns one int at once, unlike ChatManager's per-ticket map of counts.
     */
    int getUnreadMessages(Context context);

    void listTickets(String[] tags, Double latitude, Double longitude, Context context, Callback<ListTicketsResponse> callback);

    void listTickets(String[] tags, Double latitude, Double longitude, Double radius, Context context, Callback<ListTicketsResponse> callback);

    void listTickets(String[] tag, Double latitude, Double longitude, Double radius, String country, Context context, Callback<ListTicketsResponse> callback);

    /**
     * Adds an order string and page number. The next overload also adds a page size.
     */
    void listTickets(String[] tag, Double latitude, Double longitude, Double radius, String order, int page, Context context, Callback<ListTicketsResponse> callback);

    void listTickets(String[] tag, Double latitude, Double longitude, Double radius, String order, int page, int pageSize, Context context, Callback<ListTicketsResponse> callback);

    void listTickets(String[] tag, Double latitude, Context context, Callback<ListTicketsResponse> callback);

    void listTickets(String[] tag, Context context, Callback<ListTicketsResponse> callback);

    void listTickets( Context context, Callback<ListTicketsResponse> callback);

    /**
     * The online flag is the only thing that sets this apart from listUserTickets.
     */
    void listMyTickets(boolean online, Context context, Callback<ListTicketsResponse> callback);

    void listUserTickets(boolean online, Context context, Callback<ListTicketsResponse> callback);

    void listMyTickets(Context context, Callback<ListTicketsResponse> callback);

    void listMyTickets(boolean online, boolean byLatestReply, Context context, Callback<ListTicketsResponse> callback);

    void listMyTickets(boolean online, boolean byLatestReply, int page, Context context, Callback<ListTicketsResponse> callback);

    void listMyTickets(boolean online, boolean byLatestReply, int page, int pageSize, Context context, Callback<ListTicketsResponse> callback);

    /**
     * These filters work on a list already fetched and return at once, with no Context or
     * callback.
     */
    List<Ticket> filterTicketsByStatus(List<Ticket> ticketsList, TicketStatusEnum status);

    List<Ticket> filterTicketsByMyTicket(List<Ticket> ticketsList, boolean mine);

    void flagTicket(long ticketId, String reason, Context context, Callback<Void> callback);

}
