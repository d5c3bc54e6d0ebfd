/*
 * Live tests of the ticket manager's calls and local helpers. Each test gets a fresh server from
 * Live.Base, and open() and community() wrap create and list calls in a Live.Result that blocks
 * until the callback fires. The tests cover creating, fetching, searching, paging, closing,
 * flagging and status checks against the server, as well as behaviour that runs without it: status
 * and owner filters, counting unread pushes through CallReceiverService and ChatManager, and RFC
 * 3986 encoding.
 */
package com.bradelix.revtwolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bradelix.revtwolibcore.CallReceiverService;
import com.bradelix.revtwolibcore.ChatManager;
import com.bradelix.revtwolibcore.ITicketManager;
import com.bradelix.revtwolibcore.util.UriUtils;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibmodels.enumerations.TicketStatusEnum;
import com.bradelix.revtwolibmodels.models.Ticket;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.ListTicketsResponse;
import com.bradelix.revtwolibmodels.responses.TicketResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import supportserver.SupportServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TicketManagerTest extends Live.Base {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ITicketManager manager = BradeLix.getTicketManager();

    private long open(String text, String... tags) throws Exception {
        Live.Result<CreateTicketResponse> r = new Live.Result<>();
        manager.openTicket(text, tags, null, context, r);
        return r.get().getTicketId();
    }

    /**
     * Passes tags, search text, page size and offset, with the three other filters left null.
     */
    private List<Ticket> community(String[] tags, String search, int size, int offset) throws Exception {
        Live.Result<ListTicketsResponse> r = new Live.Result<>();
        manager.listTickets(tags, null, null, null, search, size, offset, context, r);
        return r.get().getTickets();
    }

    @Test
    public void ticketCallsReachTheServer() throws Exception {
        new PreferencesHelper(context).putExtra("email", "jane@mail.example");
        long wifi = open("Wifi drops", "wifi");
        long battery = open("Battery drains", "battery");
        long slow = open("Wifi is slow", "wifi", "router");

        Live.Result<TicketResponse> got = new Live.Result<>();
        manager.getTicket(wifi, context, got);
        assertEquals("Wifi drops", got.get().getTicket().getDescription());

        // The search is case-insensitive: "SLOW" matches "Wifi is slow" among the tickets tagged
        // wifi.
        assertEquals(slow, community(new String[]{"wifi"}, "SLOW", 30, 0).get(0).getId());
        // The wifi tickets come newest first as [slow, wifi], so page size 1 at offset 1 gives
        // wifi.
        List<Ticket> page = community(new String[]{"wifi"}, null, 1, 1);
        assertEquals(1, page.size());
        assertEquals(wifi, page.get(0).getId());
        assertEquals(3, community(null, null, 30, 0).size());
        Live.Result<ListTicketsResponse> mine = new Live.Result<>();
        // Among own tickets, newest first as [slow, battery, wifi], size 1 at offset 1 gives
        // battery.
        manager.listMyTickets(false, false, 1, 1, context, mine);
        assertEquals(1, mine.get().getTickets().size());
        assertEquals(battery, mine.get().getTickets().get(0).getId());

        Live.Result<Void> closed = new Live.Result<>();
        manager.closeTicket(wifi, context, closed);
        closed.get();
        Live.Result<TicketStatusEnum> status = new Live.Result<>();
        manager.checkTicket(wifi, context, status);
        assertEquals(TicketStatusEnum.CLOSED, status.get());

        Live.Result<ListTicketsResponse> user = new Live.Result<>();
        manager.listUserTickets(false, context, user);
        // After one of the three tickets is closed, this call returns two. The response's chat
        // token is also saved to preferences.
        assertEquals(2, user.get().getTickets().size());
        assertEquals(user.get().getChatToken(), new PreferencesHelper(context).getString("chatToken"));

        Live.Result<Void> flagged = new Live.Result<>();
        manager.flagTicket(slow, null, context, flagged);
        flagged.get();
        // A flag with a null reason is recorded on the server as one empty string.
        assertEquals(Collections.singletonList(""), server.ticket(slow).flags);

        Live.Result<CreateTicketResponse> named = new Live.Result<>();
        // An overload that sends name and email explicitly instead of taking them from
        // preferences.
        manager.openTicket("Printer jams", "Ann", "ann@mail.example", null, null, context, named);
        SupportServer.TicketState ann = server.ticket(named.get().getTicketId());
        assertEquals(Arrays.asList("Ann", "ann@mail.example"), Arrays.asList(ann.name, ann.email));
    }

    @Test
    public void aCheckThatCannotReachTheServerFails() throws Exception {
        long id = open("Wifi drops");
        // The server is stopped after the ticket exists, so only the status check itself can fail.
        server.stop();
        Live.Result<TicketStatusEnum> status = new Live.Result<>();
        manager.checkTicket(id, context, status);
        assertTrue(status.failed());
    }

    @Test
    public void listedTicketsCarryNewMessagesAndFollowingFromTheLocalView() throws Exception {
        long id = open("Screen flickers");
        Ticket first = community(null, null, 30, 0).get(0);
        assertFalse(first.isHasNewMessages());
        // A ticket just opened has nothing unread and is followed by the user who opened it.
        assertTrue(first.isFollowing());

        // The pause keeps the reply's timestamp from sharing a millisecond with the earlier reads,
        // so it counts as new.
        Thread.sleep(5);
        server.reply(id, "Which model?", null, null, null);
        Ticket second = community(null, null, 30, 0).get(0);
        assertTrue(second.isHasNewMessages());
        assertTrue(second.isFollowing());
    }

    @Test
    public void filtersKeepTheAskedStatusOrOwner() {
        // Gson accepts the unquoted keys. Ids 1 and 3 have status 1, the OPEN filter, and id 2 has
        // status 2, the CLOSED filter. Only id 1 is marked as the user's own, so the false filter
        // keeps ids 2 and 3.
        List<Ticket> tickets = new Gson().fromJson("[{id:1,status:1,myticket:1},{id:2,status:2,myticket:0},{id:3,status:1,myticket:0}]",
                new TypeToken<List<Ticket>>() { }.getType());
        assertEquals(2, manager.filterTicketsByStatus(tickets, TicketStatusEnum.OPEN).size());
        assertEquals(2, manager.filterTicketsByStatus(tickets, TicketStatusEnum.CLOSED).get(0).getId());
        assertEquals(1, manager.filterTicketsByMyTicket(tickets, true).get(0).getId());
        assertEquals(2, manager.filterTicketsByMyTicket(tickets, false).size());
    }

    @Test
    public void unreadMessagesCountWhileNoChatIsOpenAndOpeningTheChatResetsThem() throws Exception {
        new ChatManager().setInUse(false);
        push("5");
        push("5");
        push("6");
        new ChatManager().setInUse(true);
        // This push arrives while a chat is in use, so it is not counted. That leaves ticket 5 at
        // 2 and ticket 6 at 1.
        push("6");
        new ChatManager().setInUse(false);
        assertEquals(Integer.valueOf(2), ChatManager.getUnreadMessages(context).get("5"));
        assertEquals(Integer.valueOf(1), ChatManager.getUnreadMessages(context).get("6"));
        // The manager returns 2 for two tickets, one per ticket with unread messages, not the
        // three messages counted.
        assertEquals(2, manager.getUnreadMessages(context));

        // Only create is needed: opening ticket 5's chat removes its entry, so the count drops to
        // 1.
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra(ChatActivity.TICKET_ID, 5L)).create();
        assertFalse(ChatManager.getUnreadMessages(context).containsKey("5"));
        assertEquals(1, manager.getUnreadMessages(context));
    }

    /**
     * Delivers one push for the given ticket id by creating the service and starting it once.
     */
    private void push(String ticketId) {
        Robolectric.buildService(CallReceiverService.class,
                new Intent().putExtra(CallReceiverService.TICKET_ID, ticketId)).create().startCommand(0, 1);
    }

    @Test
    public void encodesEverythingButTheUnreservedCharactersOfRfc3986() {
        // The space becomes %20, * becomes %2A, and ' ! / become %27 %21 %2F. The characters ~ - _
        // . stay as they are, and é becomes its UTF-8 bytes %C3%A9.
        assertEquals("a%20b%2A~-_.%27%21%2F%C3%A9", UriUtils.encodeToRFC3986("a b*~-_.'!/é"));
    }
}
