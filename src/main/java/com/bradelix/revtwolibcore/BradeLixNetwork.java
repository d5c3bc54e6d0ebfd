/*
 * Wraps each support-server endpoint as a method that turns its arguments into name/value pairs
 * and hands them to post. post drops null values, builds a GsonRequest for the server URL plus the
 * endpoint path, and adds it to the queue. GsonRequest sends the pairs as a form body, parses the
 * reply into the given response class and passes it to the listener. initialize must run before
 * getDefaultInstance returns an instance, and a later initialize replaces it.
 */
package com.bradelix.revtwolibcore;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.bradelix.revtwolibmodels.responses.CheckTicketResponse;
import com.bradelix.revtwolibmodels.responses.CloseTicketResponse;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;
import com.bradelix.revtwolibmodels.responses.KBResponse;
import com.bradelix.revtwolibmodels.responses.ListTicketsResponse;
import com.bradelix.revtwolibmodels.responses.TicketResponse;
import com.bradelix.revtwolibmodels.responses.UploadImageResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The calls to the support server: form-encoded POSTs on one Volley queue, answers parsed with
 * Gson. Responses and errors reach the listeners on the main looper.
 */
public class BradeLixNetwork {

    /**
     * One Gson instance parses every response.
     */
    private static final Gson gson = new Gson();

    /**
     * Null until initialize runs, then reassigned by each later initialize.
     */
    private static BradeLixNetwork defaultInstance;

    /**
     * NoCache means nothing is stored between calls; every request goes to the network through
     * HurlStack.
     */
    private final RequestQueue queue;

    private final String serverUrl;

    private BradeLixNetwork(String serverUrl) {
        this.serverUrl = serverUrl;
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // Started here, so requests added by post are processed at once without a separate start
        // call.
        queue.start();
    }

    /**
     * Creates the default instance for the server at serverUrl, replacing (and stopping) any
     * earlier one.
     */
    public static synchronized void initialize(String serverUrl) {
        // The old queue is stopped so its dispatcher threads end before the instance is replaced.
        if (defaultInstance != null) {
            defaultInstance.queue.stop();
        }
        defaultInstance = new BradeLixNetwork(serverUrl);
    }

    /**
     * Synchronized on the class like initialize, so a caller sees the newest instance; returns
     * null before the first initialize.
     */
    public static synchronized BradeLixNetwork getDefaultInstance() {
        return defaultInstance;
    }

    public void register(String deviceId, Listener<InitializeResponse> l, ErrorListener e) {
        post("/register", InitializeResponse.class, l, e, "deviceId", deviceId);
    }

    public void pushAppChat(String deviceId, String message, long ticketId, String userName, String hash, Listener<Object> l, ErrorListener e) {
        // Object.class makes Gson return plain maps, lists, strings, numbers or booleans for the
        // reply body.
        post("/chat/push", Object.class, l, e, "deviceId", deviceId, "hash", hash, "ticketId", ticketId, "message", message, "userName", userName);
    }

    /**
     * Sends the JPEG bytes base64-encoded as the "image" parameter.
     */
    public void uploadImage(String deviceId, String hash, String type, ByteArrayOutputStream data, Listener<UploadImageResponse> l, ErrorListener e) {
        // The whole image is encoded in memory, and base64 grows it by a third: 300,000 bytes
        // become 400,000 characters. NO_WRAP keeps the result free of line breaks.
        post("/images", UploadImageResponse.class, l, e, "deviceId", deviceId, "hash", hash, "type", type, "image", Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP));
    }

    public void subscribeChat(String deviceId, String hash, long ticketId, int follow, Listener<Object> l, ErrorListener e) {
        post("/chat/follow", Object.class, l, e, "deviceId", deviceId, "hash", hash, "ticketId", ticketId, "follow", follow);
    }

    public void createTicket(String deviceId, String token, String text, String name, String email, String phone, String hash, String tags, Double lat, Double lng, String language, String context, Listener<CreateTicketResponse> l, ErrorListener e) {
        // Every null argument, such as a missing phone or a null lat and lng, is left out of the
        // form; a Double is sent as its toString, so 52.5 goes as "52.5".
        post("/tickets/create", CreateTicketResponse.class, l, e, "deviceId", deviceId, "token", token, "hash", hash, "text", text, "name", name, "email", email, "phone", phone, "tags", tags, "lat", lat, "lng", lng, "language", language, "context", context);
    }

    public void getTicket(String deviceId, String hash, long ticketId, Listener<TicketResponse> l, ErrorListener e) {
        post("/tickets/get", TicketResponse.class, l, e, "deviceId", deviceId, "hash", hash, "ticketId", ticketId);
    }

    public void answersQuestion(String deviceId, String mac, long ticketId, String answerId, String responseId, Listener<InitializeResponse> l, ErrorListener e) {
        // answerId and responseId are sent under the names "aid" and "rid".
        post("/tickets/answer", InitializeResponse.class, l, e, "deviceId", deviceId, "mac", mac, "ticketId", ticketId, "aid", answerId, "rid", responseId);
    }

    public void closeTicket(String deviceId, Long ticketId, String hash, Listener<CloseTicketResponse> l, ErrorListener e) {
        post("/tickets/close", CloseTicketResponse.class, l, e, "deviceId", deviceId, "hash", hash, "ticketId", ticketId);
    }

    public void submitRating(String deviceId, Long ticketId, String mac, int rating, Listener<Object> l, ErrorListener e) {
        post("/tickets/rate", Object.class, l, e, "deviceId", deviceId, "mac", mac, "ticketId", ticketId, "rating", rating);
    }

    public void getKBAnswers(String deviceId, String mac, String search, Integer categoryId, String language, Listener<KBResponse> l, ErrorListener e) {
        // A null categoryId or search leaves that parameter out.
        post("/kb", KBResponse.class, l, e, "deviceId", deviceId, "mac", mac, "search", search, "categoryId", categoryId, "language", language);
    }

    public void checkTicket(String deviceId, Long ticketId, String hash, Listener<CheckTicketResponse> l, ErrorListener e) {
        post("/tickets/check", CheckTicketResponse.class, l, e, "deviceId", deviceId, "hash", hash, "ticketId", ticketId);
    }

    public void getCommunityTickets(String deviceId, String hash, String tags, Double lat, Double lng, Double range, String search, int size, int offset, Listener<ListTicketsResponse> l, ErrorListener e) {
        // size and offset are primitives, so they are always sent, even when 0; a null range is
        // left out.
        post("/tickets/community", ListTicketsResponse.class, l, e, "deviceId", deviceId, "hash", hash, "tags", tags, "lat", lat, "lng", lng, "range", range, "search", search, "size", size, "offset", offset);
    }

    public void getMyTickets(String deviceId, String hash, int includeClosed, int includeFollow, int size, int offset, Listener<ListTicketsResponse> l, ErrorListener e) {
        post("/tickets/mine", ListTicketsResponse.class, l, e, "deviceId", deviceId, "hash", hash, "includeClosed", includeClosed, "includeFollow", includeFollow, "size", size, "offset", offset);
    }

    public void getUserTickets(String deviceId, String hash, String email, int includeClosed, Listener<ListTicketsResponse> l, ErrorListener e) {
        post("/tickets/user", ListTicketsResponse.class, l, e, "deviceId", deviceId, "hash", hash, "email", email, "includeClosed", includeClosed);
    }

    public void flagContent(String deviceId, String hash, long ticketId, String chatId, Listener<Object> l, ErrorListener e) {
        post("/tickets/flag", Object.class, l, e, "deviceId", deviceId, "hash", hash, "ticketId", ticketId, "chatId", chatId);
    }

    public void continueTicket(String deviceId, String hash, long ticketId, String aid, Listener<Object> l, ErrorListener e) {
        post("/tickets/continue", Object.class, l, e, "deviceId", deviceId, "hash", hash, "ticketId", ticketId, "aid", aid);
    }

    /**
     * Queues a POST of the given name/value pairs; a null value is left out.
     */
    private <T> void post(String path, Class<T> type, Listener<T> l, ErrorListener e, Object... params) {
        Map<String, String> map = new HashMap<>();
        // params alternate name and value: an odd count throws ArrayIndexOutOfBoundsException at
        // params[i + 1], and a name that is not a String fails the cast.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                // toString turns each value into text, so a long 42 becomes "42". The HashMap
                // keeps one value per name, the last if a name repeats, and keeps no order.
                map.put((String) params[i], params[i + 1].toString());
            }
        }
        // serverUrl and path are joined as they are, with no separator added or removed.
        queue.add(new GsonRequest<>(serverUrl + path, type, map, l, e));
    }

    /**
     * A Volley request that posts a fixed parameter map and decodes the reply into type with the
     * shared Gson.
     */
    private static class GsonRequest<T> extends Request<T> {
        private final Class<T> type;
        private final Map<String, String> params;
        private final Listener<T> listener;

        GsonRequest(String url, Class<T> type, Map<String, String> params, Listener<T> l, ErrorListener e) {
            // The Request base class keeps the error listener and calls it on failures; the policy
            // below allows a 10-second timeout.
            super(Method.POST, url, e);
            this.type = type;
            this.params = params;
            this.listener = l;
            // A POST is not repeated: a timed-out create would otherwise open the ticket twice.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley sends this map as a form-encoded body in UTF-8.
            return params;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // The body is decoded as UTF-8 whatever charset the response names, and the null cache
            // entry matches a queue that has no cache.
            return Response.success(gson.fromJson(new String(response.data, StandardCharsets.UTF_8), type), null);
        }

        @Override
        protected void deliverResponse(T response) {
            // Called by Volley after a successful parse; the listener receives null if the body is
            // the JSON null.
            listener.onResponse(response);
        }
    }
}
