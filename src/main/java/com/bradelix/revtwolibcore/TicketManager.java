/*
 * Sends ticket operations to the remote ticket service through the default network instance and
 * reports the results through Callback objects. Each network-bound method first injects its
 * helpers and the registration model from the core component for the given context. It then sends
 * the device id along with an authentication value, which is either a SHA-256 keyed value built
 * from the registration data or a MAC from LibraryUtils, and passes Volley listeners that forward
 * the outcome to the caller. Listing responses store the returned chat token and pass each ticket
 * through decorateTickets, which keeps one local TicketView per ticket to derive the new-message
 * and following flags. Overloads fill in default values and delegate to the fullest form.
 */
package com.bradelix.revtwolibcore;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.bradelix.revtwolibcore.util.LibraryUtils;
import com.bradelix.revtwolibcore.util.UriUtils;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibdataaccess.TicketViewHelper;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.enumerations.TicketStatusEnum;
import com.bradelix.revtwolibmodels.models.RegistrationModel;
import com.bradelix.revtwolibmodels.models.Ticket;
import com.bradelix.revtwolibmodels.models.TicketView;
import com.bradelix.revtwolibmodels.responses.CheckTicketResponse;
import com.bradelix.revtwolibmodels.responses.CloseTicketResponse;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;
import com.bradelix.revtwolibmodels.responses.KBResponse;
import com.bradelix.revtwolibmodels.responses.ListTicketsResponse;
import com.bradelix.revtwolibmodels.responses.TicketResponse;
import com.bradelix.revtwolibmodels.utils.BooleanUtils;
import com.bradelix.revtwolibmodels.utils.HashUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Provides methods to perform ticket operations from interface {@link ITicketManager}
 */
public class TicketManager implements ITicketManager {

    /**
     * Reads and saves the locally stored TicketView for each ticket; it is used only by
     * decorateTickets, which runs inside response listeners after injection has happened.
     */
    @Inject
    TicketViewHelper ticketViewHelper;

    /**
     * Supplies the stored username and email and keeps the "chatToken" extra; it stays null until
     * a method has called inject.
     */
    @Inject
    PreferencesHelper preferencesHelper;

    /**
     * Holds the device id, token and secret key that every request uses for identification and
     * signing; it is filled only by inject, so it must not be read before a public network method
     * runs.
     */
    @Inject
    RegistrationModel registrationModel;

    /**
     * Sends a latitude without a longitude by passing null for lng to the full form.
     */
    @Override
    public void openTicket(String text, String name, String email, String phone, String[] tags, Double lat, HashMap<String, Object> data, Context context, final Callback<CreateTicketResponse> callback) {
        openTicket(text, name, email, phone, tags, lat, null, data, context, callback);
    }

    /**
     * Sends no location: both coordinates are passed as null.
     */
    @Override
    public void openTicket(String text, String name, String email, String phone, String[] tags, HashMap<String, Object> data, Context context, final Callback<CreateTicketResponse> callback) {
        openTicket(text, name, email, phone, tags, null, data, context, callback);
    }

    /**
     * Sends no tags, so the tags parameter of the request is null.
     */
    @Override
    public void openTicket(String text, String name, String email, String phone, HashMap<String, Object> data, Context context, final Callback<CreateTicketResponse> callback) {
        openTicket(text, name, email, phone, null, data, context, callback);
    }

    @Override
    public void openTicket(String text, String[] tags, HashMap<String, Object> data, Context context, final Callback<CreateTicketResponse> callback) {
        // Passes null contact details, so the full form falls back to the stored username and
        // email, while phone stays null.
        openTicket(text, null, null, null, tags, data, context, callback);
    }

    @Override
    public void openTicket(String text, String name, String email, String phone, String[] tags, Double lat, Double lng, HashMap<String, Object> data, Context context, final Callback<CreateTicketResponse> callback) {
        // Injection must come first because preferencesHelper and registrationModel are read just
        // below; without it both are null and the method throws.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        // Tags travel as one comma-separated string, for example {"wifi","login"} becomes
        // "wifi,login". A null array leaves the parameter null, while an empty array gives an
        // empty string.
        String tagsString = null;
        if (tags != null) {
            tagsString = TextUtils.join(",", tags);
        }
        // The stored name and email stand in only for those the caller leaves empty.
        name = TextUtils.isEmpty(name) ? preferencesHelper.getUsername() : name;
        // An empty string counts as missing here, the same as null, so "" is also replaced by the
        // stored value.
        email = TextUtils.isEmpty(email) ? preferencesHelper.getEmail() : email;

        // A map passed by the caller is used as is, so it gains or overwrites the "Context" entry;
        // only a null map is replaced by a fresh one.
        if (data == null) {
            data = new HashMap<>();
        }
        data.put("Context", SystemInfoManager.getSystemInfo(context));
        // The whole data map, including the system info, is serialized with Gson and then
        // percent-encoded to RFC 3986 by UriUtils before it is sent as a single parameter.
        String jsonContext = new Gson().toJson(data);
        String encodedContext = UriUtils.encodeToRFC3986(jsonContext);

        // The language set through CustomizationManager takes priority, and the device language
        // code is used only when none has been set.
        CustomizationManager customizationManager = new CustomizationManager();
        String lc = customizationManager.getLanguage();
        if (lc == null) {
            lc = SystemInfoManager.getLanguageCode();
        }

        // Arguments are positional, so their order must match the createTicket signature exactly;
        // the signing value combines device id plus token with the secret key.
        BradeLixNetwork.getDefaultInstance().createTicket(
                registrationModel.getDeviceId(),
                registrationModel.getToken(),
                text,
                name,
                email,
                phone,
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                tagsString,
                lat,
                lng,
                lc,
                encodedContext,
                new Response.Listener<CreateTicketResponse>() {
                    @Override
                    public void onResponse(CreateTicketResponse response) {
                        // The chat token is stored before the caller is notified, so callback code
                        // that reads preferences already sees the new token.
                        preferencesHelper.putExtra("chatToken", response.getChatToken());
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the underlying cause is passed on, so the caller receives null when
                        // the VolleyError has no cause.
                        callback.onError(error.getCause());
                    }
                }
        );
    }


    @Override
    public void getTicket(long id, Context context, final Callback<TicketResponse> callback) {
        // Unlike openTicket, no token is sent as its own field; only the device id and the keyed
        // hash identify the device.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        BradeLixNetwork.getDefaultInstance().getTicket(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                id,
                new Response.Listener<TicketResponse>() {
                    @Override
                    public void onResponse(TicketResponse response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }


    /**
     * Answer a question of a ticket
     *
     * @param ticketId   the id of the ticket
     */
    @Override
    public void answersQuestion(long ticketId, String answerId, String responseId, Context context, final Callback<InitializeResponse> callback) {
        // Authenticates with LibraryUtils.getMac instead of the SHA-256 keyed hash that most of
        // the other calls use.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        BradeLixNetwork.getDefaultInstance().answersQuestion(
                registrationModel.getDeviceId(),
                LibraryUtils.getMac(registrationModel),
                ticketId,
                answerId,
                responseId,
                new Response.Listener<InitializeResponse>() {
                    @Override
                    public void onResponse(InitializeResponse response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }

    @Override
    public void closeTicket(Long ticketId, Context context, final Callback<Void> callback) {
        // The server's CloseTicketResponse is discarded; success is signalled with null, as
        // required by the Callback<Void> type.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        BradeLixNetwork.getDefaultInstance().closeTicket(
                registrationModel.getDeviceId(),
                ticketId,
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                new Response.Listener<CloseTicketResponse>() {
                    @Override
                    public void onResponse(CloseTicketResponse response) {
                        callback.onSuccess(null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }

    /**
     * Send rating to a ticket
     *
     * @param ticketId the id of the ticket
     * @param rating   the rating assigned to ticket
     */
    public void submitRating(Long ticketId, int rating, Context context) {
        // Takes no callback, and both listeners are empty, so the caller never learns whether the
        // rating was accepted.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        BradeLixNetwork.getDefaultInstance().submitRating(
                registrationModel.getDeviceId(),
                ticketId,
                LibraryUtils.getMac(registrationModel),
                rating,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    /**
     * Retrieve the data of knowledge base
     *
     * @param search     filter items by content
     * @param categoryId filter the items by category Id
     */
    public void getKBAnswers(Context context, String search, Integer categoryId, final Callback<KBResponse> callback) {
        // Injection is needed here only for registrationModel, which supplies the device id and
        // the MAC input.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        // Chooses the language with the same rule as openTicket: the customized language if one is
        // set, otherwise the device language code.
        CustomizationManager customizationManager = new CustomizationManager();
        String lc = customizationManager.getLanguage();
        if (lc == null) {
            lc = SystemInfoManager.getLanguageCode();
        }

        // The search text and category id are forwarded without checks, and the response reaches
        // the callback unchanged.
        BradeLixNetwork.getDefaultInstance().getKBAnswers(
                registrationModel.getDeviceId(),
                LibraryUtils.getMac(registrationModel),
                search,
                categoryId,
                lc,
                new Response.Listener<KBResponse>() {
                    @Override
                    public void onResponse(KBResponse response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the other methods, this one passes the whole VolleyError rather
                        // than its cause, so the caller keeps the network response details.
                        callback.onError(error);
                    }
                }
        );
    }

    /**
     * Check the Ticket
     *
     * @param ticketId the Ticket Id to be checked
     */
    @Override
    public void checkTicket(Long ticketId, Context context, final Callback<TicketStatusEnum> callback) {
        // The result is a status enum rather than the raw response object.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        BradeLixNetwork.getDefaultInstance().checkTicket(
                registrationModel.getDeviceId(),
                ticketId,
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                new Response.Listener<CheckTicketResponse>() {
                    @Override
                    public void onResponse(CheckTicketResponse response) {
                        // The status text is uppercased and matched to an enum constant by name,
                        // for example "open" becomes OPEN. An unknown name makes valueOf throw
                        // IllegalArgumentException inside the listener, and the callback is then
                        // never called.
                        callback.onSuccess(TicketStatusEnum.valueOf(response.getTicket().toUpperCase()));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }

    @Override
    public int getUnreadMessages(Context context) {
        // Needs no injection and no network request. It counts the entries of the map rather than
        // summing the integers, so {a=3, b=1} gives 2, and a null map gives 0.
        HashMap<String, Integer> unreadMessages = ChatManager.getUnreadMessages(context);
        return unreadMessages != null ? unreadMessages.size() : 0;
    }

    /**
     * Get community tickets
     *
     * @param size   size
     * @param offset offset
     */
    @Override
    public void listTickets(String[] tags, Double lat, Double lng, Double range, String search, int size, int offset, Context context, final Callback<ListTicketsResponse> callback) {
        // The size and offset page through the results; the overloads below default them to 30 and
        // 0.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        String tagsString = null;
        if (tags != null) {
            tagsString = TextUtils.join(",", tags);
        }

        // Location, range and search filters are passed through as given, so null leaves that
        // filter unset on the request.
        BradeLixNetwork.getDefaultInstance().getCommunityTickets(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                tagsString,
                lat,
                lng,
                range,
                search,
                size,
                offset,
                new Response.Listener<ListTicketsResponse>() {
                    @Override
                    public void onResponse(ListTicketsResponse response) {
                        // The steps run in order: store the chat token, set the per-ticket flags,
                        // then notify, so the callback sees decorated tickets.
                        preferencesHelper.putExtra("chatToken", response.getChatToken());
                        decorateTickets(response.getTickets());
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }

    @Override
    public void listTickets(String[] tags, Double lat, Double lng, Double range, String search, int size, Context context, Callback<ListTicketsResponse> callback) {
        // Starts from the first result by using offset 0.
        listTickets(tags, lat, lng, range, search, size, 0, context, callback);
    }

    @Override
    public void listTickets(String[] tags, Double lat, Double lng, Double range, String search, Context context, Callback<ListTicketsResponse> callback) {
        // Uses a default page size of 30.
        listTickets(tags, lat, lng, range, search, 30, context, callback);
    }

    @Override
    public void listTickets(String[] tags, Double lat, Double lng, Double range, Context context, Callback<ListTicketsResponse> callback) {
        // Sends no search text.
        listTickets(tags, lat, lng, range, null, context, callback);
    }

    @Override
    public void listTickets(String[] tags, Double lat, Double lng, Context context, Callback<ListTicketsResponse> callback) {
        // Sends no range.
        listTickets(tags, lat, lng, null, context, callback);
    }

    @Override
    public void listTickets(String[] tags, Double lat, Context context, Callback<ListTicketsResponse> callback) {
        // Sends no longitude.
        listTickets(tags, lat, null, context, callback);
    }

    @Override
    public void listTickets(String[] tags, Context context, Callback<ListTicketsResponse> callback) {
        // Sends no latitude.
        listTickets(tags, null, context, callback);
    }

    @Override
    public void listTickets(Context context, Callback<ListTicketsResponse> callback) {
        // The chain ends at the full form with every filter null, a size of 30 and an offset of 0.
        listTickets(null, context, callback);
    }

    /**
     * Get my tickets
     *
     * @param includeClosed whether the closed tickets are included
     * @param includeFollow whether the followed tickets are included
     */
    @Override
    public void listMyTickets(boolean includeClosed, boolean includeFollow, int size, int offset, Context context, final Callback<ListTicketsResponse> callback) {
        // Both flags are sent as integers through BooleanUtils.toInt rather than as booleans.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        BradeLixNetwork.getDefaultInstance().getMyTickets(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                BooleanUtils.toInt(includeClosed),
                BooleanUtils.toInt(includeFollow),
                size,
                offset,
                new Response.Listener<ListTicketsResponse>() {
                    // Handles the response the same way as listTickets: store the token, decorate
                    // the tickets, then call back.
                    @Override
                    public void onResponse(ListTicketsResponse response) {
                        preferencesHelper.putExtra("chatToken", response.getChatToken());
                        decorateTickets(response.getTickets());
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }

    @Override
    public void listMyTickets(boolean includeClosed, boolean includeFollow, int size, Context context, Callback<ListTicketsResponse> callback) {
        // Starts at offset 0.
        listMyTickets(includeClosed, includeFollow, size, 0, context, callback);
    }

    @Override
    public void listMyTickets(boolean includeClosed, boolean includeFollow, Context context, Callback<ListTicketsResponse> callback) {
        // Uses a page size of 30.
        listMyTickets(includeClosed, includeFollow, 30, context, callback);
    }

    @Override
    public void listMyTickets(boolean includeClosed, Context context, Callback<ListTicketsResponse> callback) {
        // Leaves followed tickets out.
        listMyTickets(includeClosed, false, context, callback);
    }

    /**
     * Get the tickets of the user identified by the stored email
     *
     * @param includeClosed whether the closed tickets are included
     */
    @Override
    public void listUserTickets(boolean includeClosed, Context context, final Callback<ListTicketsResponse> callback) {
        // Sends no size or offset, so the server decides how many tickets come back.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        // The user is identified by the stored email, not by a parameter, so the result depends on
        // what openTicket or other code has stored.
        String email = preferencesHelper.getEmail();

        BradeLixNetwork.getDefaultInstance().getUserTickets(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                email,
                BooleanUtils.toInt(includeClosed),
                new Response.Listener<ListTicketsResponse>() {
                    @Override
                    public void onResponse(ListTicketsResponse response) {
                        // Handles the response like the other listing methods, so every listing
                        // path stores the token and runs decorateTickets.
                        preferencesHelper.putExtra("chatToken", response.getChatToken());
                        decorateTickets(response.getTickets());
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }

    @Override
    public void listMyTickets(Context context, Callback<ListTicketsResponse> callback) {
        // Excludes both closed and followed tickets and uses a size of 30 and an offset of 0.
        listMyTickets(false, context, callback);
    }

    /**
     * Flags the content of a ticket, optionally a single chat of it
     *
     * @param ticketId Id of the ticket
     */
    @Override
    public void flagTicket(long ticketId, String chatId, Context context, final Callback<Void> callback) {
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        // A null chatId is sent as an empty string, which flags the ticket as a whole instead of a
        // single chat.
        BradeLixNetwork.getDefaultInstance().flagContent(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                ticketId,
                chatId == null ? "" : chatId,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The response body is ignored; success is reported with null.
                        callback.onSuccess(null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.getCause());
                    }
                }
        );
    }

    /**
     * Filter the given ticket list by status
     * @param ticketList list of tickets
     * @param status the status to keep
     */
    @Override
    public List<Ticket> filterTicketsByStatus(List<Ticket> ticketList, TicketStatusEnum status) {
        // Returns a new list in the original order and leaves the input list unchanged. The
        // ticket's integer status is compared with the enum's value, so ticketList and status must
        // both be non-null.
        List<Ticket> filteredTickets = new ArrayList<>();

        for (Ticket ticket : ticketList) {
            if (ticket.getStatus() == status.getValue()) {
                filteredTickets.add(ticket);
            }
        }

        return filteredTickets;
    }

    @Override
    public List<Ticket> filterTicketsByMyTicket(List<Ticket> ticketList, boolean myTicket) {
        // Keeps the tickets whose myticket integer equals BooleanUtils.toInt(myTicket), so passing
        // true keeps the tickets flagged as the user's own.
        List<Ticket> filteredTickets = new ArrayList<>();

        for (Ticket ticket : ticketList) {
            if (ticket.getMyticket() == BooleanUtils.toInt(myTicket)) {
                filteredTickets.add(ticket);
            }
        }

        return filteredTickets;
    }

    /**
     * Continue a ticket
     *
     * @param ticketId Id of the ticket
     */
    @Override
    public void continueTicket(Context context, long ticketId, String aid) {
        // Takes no callback, and both listeners are empty, so the result of the request is
        // discarded.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);

        BradeLixNetwork.getDefaultInstance().continueTicket(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                ticketId,
                aid,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    /**
     * Runs only from response listeners, after injection. The list must not be null, and each
     * ticket is changed in place, so the callback receives the updated objects.
     */
    private void decorateTickets(List<Ticket> tickets) {
        for (Ticket ticket : tickets) {
            TicketView ticketView = ticketViewHelper.findById(ticket.getId());
            // The first time a ticket is seen, a view is saved using its creation time as the
            // date; following starts as true only for the user's own ticket while it is open.
            if (ticketView == null) {
                ticketView = new TicketView(ticket.getId(), ticket.getCreatedTs(), BooleanUtils.fromInt(ticket.getMyticket()) && ticket.getStatus() == TicketStatusEnum.OPEN.getValue());
                ticketViewHelper.save(ticketView);
            }

            // A ticket has new messages only when lastUpdated is non-null and later than the
            // view's date, for example date 1000 with lastUpdated 1500 gives true, while 1000
            // gives false. This method never changes a stored date.
            ticket.setHasNewMessages(ticket.getLastUpdated() != null && ticketView.getDate() < ticket.getLastUpdated());
            ticket.setFollowing(ticketView.isFollowing());
        }
    }

}
