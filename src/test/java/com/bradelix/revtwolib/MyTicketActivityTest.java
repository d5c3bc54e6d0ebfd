/*
 * Robolectric tests of the "my tickets" screen, run against a live support server. open() and
 * close() create and close tickets through the library's ticket manager and wait on a Live.Result.
 * rows() waits until the adapter holds exactly n items and the spinner is gone, then lays the list
 * out and renders each row as text. Group headers come back as their label and ticket rows as
 * "description|status". The tests check grouping and order, submit validation, the error path and
 * the extras passed to the chat screen.
 */
package com.bradelix.revtwolib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibmodels.models.Ticket;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.ListTicketsResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import supportserver.SupportServer;

public class MyTicketActivityTest extends Live.Base {

    /**
     * Returns the server-assigned id. Result.get fails the test if the call errors, so a returned
     * id always means the ticket exists.
     */
    private long open(String text) throws Exception {
        Live.Result<CreateTicketResponse> r = new Live.Result<>();
        BradeLix.getTicketManager().openTicket(text, null, null, RuntimeEnvironment.getApplication(), r);
        return r.get().getTicketId();
    }

    private void close(long id) throws Exception {
        Live.Result<Void> r = new Live.Result<>();
        BradeLix.getTicketManager().closeTicket(id, RuntimeEnvironment.getApplication(), r);
        r.get();
    }

    /**
     * Both conditions are needed because the count alone can match before a reload finishes. For
     * example, 0 items holds before the first load and after it.
     */
    private static List<String> rows(MyTicketActivity a, int n) throws Exception {
        Live.await(() -> a.ticketAdapter.getItemCount() == n && a.progressBar.getVisibility() == View.GONE);
        a.list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        a.list.layout(0, 0, 1000, 3000);
        List<String> s = new ArrayList<>();
        for (int i = 0; i < a.list.getChildCount(); i++) {
            View v = a.list.getChildAt(i);
            TextView d = v.findViewById(R.id.ticket_description);
            // A row without a ticket_description view is taken to be a header, a plain TextView.
            s.add(d == null ? ((TextView) v).getText().toString()
                    : d.getText() + "|" + ((TextView) v.findViewById(R.id.ticket_status)).getText());
        }
        return s;
    }

    @Test
    public void listsOpenThenClosedTicketsInLabelledGroupsOrTheEmptyState() throws Exception {
        ActivityController<MyTicketActivity> c = Robolectric.buildActivity(MyTicketActivity.class).setup();
        MyTicketActivity a = c.get();
        // The server has no tickets yet, so the list is hidden and the empty-state text shows
        // instead.
        assertEquals(Arrays.asList(), rows(a, 0));
        assertEquals(View.GONE, a.list.getVisibility());
        assertEquals(View.VISIBLE, a.emptyListText.getVisibility());

        open("Battery drains");
        close(open("App crashes"));
        open("No sound");
        // The tickets were created after setup, and pausing and resuming makes the screen load the
        // list again.
        c.pause().resume();
        // Five items: two headers and three tickets. Open tickets come first, newest first, under
        // "Support messages", and the closed one follows under "Resolved questions".
        assertEquals(Arrays.asList("Support messages", "No sound|SUBMITTED", "Battery drains|SUBMITTED",
                "Resolved questions", "App crashes|RESOLVED"), rows(a, 5));
        assertEquals(View.VISIBLE, a.list.getVisibility());
    }

    @Test
    public void submitOpensATrimmedTaggedTicketAndIgnoresBlankInput() throws Exception {
        // Tags handed in through the intent are sent to the server with the ticket, as checked
        // below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTicketActivity.class)
                .putExtra(MyTicketActivity.TAGS, new String[]{"wifi", "battery"});
        MyTicketActivity a = Robolectric.buildActivity(MyTicketActivity.class, i).setup().get();
        rows(a, 0);
        // Whitespace-only input must create nothing. The size check below confirms that only one
        // ticket reached the server.
        a.input.setText("   ");
        a.btnSubmit.performClick();
        // The stored username is sent as the ticket's name, which the server later reports as
        // "Jane".
        new PreferencesHelper(RuntimeEnvironment.getApplication()).putExtra("username", "Jane");
        // Leading and trailing spaces and the newline are trimmed before sending.
        a.input.setText("  Router is down \n");
        a.btnSubmit.performClick();
        assertEquals(Arrays.asList("Support messages", "Router is down|SUBMITTED"), rows(a, 2));

        Live.Result<ListTicketsResponse> mine = new Live.Result<>();
        BradeLix.getTicketManager().listMyTickets(true, RuntimeEnvironment.getApplication(), mine);
        List<Ticket> t = mine.get().getTickets();
        assertEquals(1, t.size());
        SupportServer.TicketState s = server.ticket(t.get(0).getId());
        assertEquals("Router is down", s.description);
        assertEquals(Arrays.asList("wifi", "battery"), s.tags);
        assertEquals("Jane", s.name);
    }

    @Test
    public void aListThatCannotLoadHidesTheProgressAndSaysSo() throws Exception {
        server.stop();
        MyTicketActivity a = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        Live.await(() -> a.progressBar.getVisibility() == View.GONE);
        assertEquals("Error while loading tickets...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTicketRowOpensItsChat() throws Exception {
        // o stays open and x is closed, so the list reads: header, o, header, x.
        long o = open("Screen flickers"), x = open("Login fails");
        close(x);
        MyTicketActivity a = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        rows(a, 4);
        for (long id : new long[]{o, x}) {
            // Positions 1 and 3 skip the two header rows.
            a.list.getChildAt(id == o ? 1 : 3).performClick();
            Intent n = shadowOf(a).getNextStartedActivity();
            SupportServer.TicketState s = server.ticket(id);
            assertEquals(ChatActivity.class.getName(), n.getComponent().getClassName());
            assertEquals(id, n.getLongExtra(ChatActivity.TICKET_ID, -1));
            assertEquals(s.description, n.getStringExtra(ChatActivity.DESCRIPTION));
            assertEquals(s.createdTs, n.getLongExtra(ChatActivity.DATE_CREATED, -1));
            assertTrue(n.getBooleanExtra(ChatActivity.MY_TICKET, false));
            // The default is the opposite of the expected value, so the check cannot pass unless
            // the extra is actually present.
            assertEquals(id == o, n.getBooleanExtra(ChatActivity.TICKET_OPEN, id != o));
        }
    }
}
