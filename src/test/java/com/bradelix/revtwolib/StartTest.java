/*
 * Live tests of what initialization stores and how the library's signed calls depend on it.
 * Live.Base has already run initialize against the server, so preferences hold its registration.
 * The first test uses those values for a ticket call and a call screen, and the second overwrites
 * the secret key and expects signed requests to fail.
 */
package com.bradelix.revtwolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bradelix.revtwolibcore.TicketManager;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.KBResponse;
import com.bradelix.revtwolibmodels.responses.TicketResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends Live.Base {

    @Test
    public void initializeStoresTheRegistrationThatSignsCallsAndTheChatSettings() throws Exception {
        PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
        // Chat backend URL that initialize saved from the server's response.
        assertEquals("https://chat-backend.firebaseio.example/support", preferences.getString("firebase_url"));
        // A signed call succeeds only with the stored token and secret key.
        Live.Result<CreateTicketResponse> created = new Live.Result<>();
        BradeLix.getTicketManager().openTicket("Printer is offline", null, null, RuntimeEnvironment.getApplication(), created);
        long id = created.get().getTicketId();
        // The server recorded the text, so the stored credentials produced a request it accepted.
        assertEquals("Printer is offline", server.ticket(id).description);
        assertEquals(created.get().getChatToken(), preferences.getString("chatToken"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.TICKET_ID, id).putExtra(ChatActivity.TICKET_OPEN, true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // With the chat settings in place, an open ticket's chat shows the call icon.
        assertEquals(View.VISIBLE, chat.callIcon.getVisibility());
    }

    @Test
    public void aWrongSignatureOrMacIsRefused() throws Exception {
        // Replaces the stored key, so every later signature is computed with a key the server
        // doesn't know.
        new PreferencesHelper(RuntimeEnvironment.getApplication()).putExtra("secretKey", "wrong");
        Live.Result<TicketResponse> ticket = new Live.Result<>();
        BradeLix.getTicketManager().getTicket(1, RuntimeEnvironment.getApplication(), ticket);
        assertTrue(ticket.failed());
        Live.Result<KBResponse> kb = new Live.Result<>();
        // A freshly constructed TicketManager fails too, so it reads the same stored key rather
        // than holding its own.
        new TicketManager().getKBAnswers(RuntimeEnvironment.getApplication(), "", null, kb);
        assertTrue(kb.failed());
    }
}
