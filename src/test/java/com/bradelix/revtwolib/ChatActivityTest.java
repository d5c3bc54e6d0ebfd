/*
 * Robolectric tests that drive ChatActivity and the screens it launches against the server from
 * Live.Base and the chat database. Each test opens a ticket, starts the chat with intent extras
 * and feature flags, waits with Live.await for adapter rows, then lays out the list to read row
 * views. Launched screens are checked through the next started intent and then built and clicked
 * directly, with their results fed back by hand through receiveResult. Row view types read as 1
 * for incoming text, 2 for outgoing text, 3 for incoming image and 4 for outgoing image. The
 * description row always comes first as type 2.
 */
package com.bradelix.revtwolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradelix.revtwolibcore.ChatManager;
import com.bradelix.revtwolibcore.RatingActivity;
import com.bradelix.revtwolibcore.StartCallActivity;
import com.bradelix.revtwolibcore.bottommenu.BottomMenuActivity;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibdataaccess.TicketViewHelper;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.message.ChatMessage;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;
import com.bradelix.revtwolibmodels.responses.ListTicketsResponse;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import callsdk.VoiceCall;
import supportserver.SupportServer;

public class ChatActivityTest extends Live.Base {
    /**
     * Fixed creation time in milliseconds, sent as dateCreated; put() sets message timestamps as
     * offsets from it.
     */
    private static final long T = 1_700_000_000_000L;
    private Application app;
    private String me;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device id in preferences. others() restores it after posing as another device, and
        // the tests check followers and message uuids against it.
        me = new PreferencesHelper(app).getString("deviceId");
    }

    /**
     * Initializes the library against the test server and blocks until the reply arrives, so later
     * calls start after initialization is done.
     */
    private void init() throws Exception {
        Live.Result<InitializeResponse> r = new Live.Result<>();
        BradeLix.initialize(app, server.getUrl(), r);
        r.get();
    }

    /**
     * Opens a ticket with only a description and blocks until its id comes back.
     */
    private long ticket(String text) throws Exception {
        Live.Result<CreateTicketResponse> r = new Live.Result<>();
        BradeLix.getTicketManager().openTicket(text, null, null, app, r);
        return r.get().getTicketId();
    }

    // A ticket of another device, listed as community tickets are before the app opens one.
    private long others(String text) throws Exception {
        PreferencesHelper p = new PreferencesHelper(app);
        // Registering under "other" makes the next ticket belong to another device. The id is then
        // switched back, and init runs again before listing.
        p.putExtra("deviceId", "other");
        init();
        long id = ticket(text);
        p.putExtra("deviceId", me);
        init();
        // Blocking on the list reply keeps the chat from starting before the listing is done.
        Live.Result<ListTicketsResponse> l = new Live.Result<>();
        BradeLix.getTicketManager().listTickets(app, l);
        l.get();
        return id;
    }

    /**
     * setup() runs create, start and resume. Each chat gets the same description and creation
     * time, an open ticket, the given ownership and each flag as a true extra.
     */
    private ChatActivity chat(long id, boolean mine, String... flags) {
        Intent i = new Intent(app, ChatActivity.class).putExtra("ticketId", id).putExtra("description", "Printer offline")
                .putExtra("dateCreated", T).putExtra("my_ticket", mine).putExtra("ticket_open", true);
        // The flags are boolean extras named by ChatActivity's PARAM_ constants.
        for (String f : flags) i.putExtra(f, true);
        return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
    }

    /**
     * Waits until at least n rows exist, then returns every row's view type, so more than n types
     * can come back.
     */
    private static List<Integer> types(ChatActivity a, int n) throws Exception {
        Live.await(() -> a.chatAdapter.getItemCount() >= n);
        List<Integer> t = new ArrayList<>();
        for (int i = 0; i < a.chatAdapter.getItemCount(); i++) t.add(a.chatAdapter.getItemViewType(i));
        return t;
    }

    private static View row(ChatActivity a, int i) {
        // Measures and lays out the list on a 1080x9000 area so every row binds and its views get
        // real sizes. The avatar test compares those sizes.
        a.list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(9000, MeasureSpec.EXACTLY));
        a.list.layout(0, 0, 1080, 9000);
        return a.list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(ChatActivity a, int i) {
        View v = row(a, i);
        TextView t = v.findViewById(R.id.inMessageText);
        // A row has either an incoming or an outgoing text view, and the incoming one is tried
        // first.
        return (t != null ? t : (TextView) v.findViewById(R.id.outMessageText)).getText().toString();
    }

    /**
     * Takes the next activity that a started, checking its target class. Each call uses up one
     * intent.
     */
    private static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Presses the positive button of the AlertDialog shown most recently.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Writes a message straight into the ticket's node in the chat database, bypassing
     * server.reply. push() gives it a new unique key, and the text is always "hi".
     */
    private void put(long id, String uuid, String name, long ts, String status) {
        Map<String, Object> m = new HashMap<>();
        m.put("text", "hi");
        m.put("uuid", uuid);
        m.put("userName", name);
        m.put("timestamp", ts);
        m.put("status", status);
        FirebaseDatabase.getInstance().getReference("support/products/7/tickets/" + id).push().setValue(m);
    }

    /**
     * Writes a w by h black JPEG that the provider serves under the given display name, presses
     * attach and answers the picker with a content URI.
     */
    private void pick(ChatActivity a, Pics p, String name, int w, int h) throws Exception {
        p.file = File.createTempFile("pic", ".jpg");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", p.file);
        p.name = name;
        // Granted before the click, so the click is expected to start the picker intent read two
        // lines below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.attach).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
    }

    /**
     * Downloads the nth image the server stored; within a test, the first upload is expected to be
     * 1.
     */
    private BufferedImage stored(int n) throws Exception {
        return ImageIO.read(new URL(server.getUrl() + "/images/" + n + ".jpg"));
    }

    /**
     * Fake content provider for picked images. Queries report image/jpeg and the configured
     * display name, openFile serves the temp file read-only, and the write methods do nothing.
     */
    public static class Pics extends ContentProvider {
        File file;
        String name;

        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            Object[] r = new Object[p.length];
            // Fills only the requested columns: mime_type and _display_name get values and any
            // other column gets null. The app takes the file name from here, which is how
            // "../evil.jpg" reaches it.
            for (int i = 0; i < p.length; i++) r[i] = p[i].equals("mime_type") ? "image/jpeg" : p[i].equals("_display_name") ? name : null;
            c.addRow(r);
            return c;
        }

        public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri u) { return "image/jpeg"; }

        public Uri insert(Uri u, ContentValues v) { return null; }

        public int delete(Uri u, String s, String[] a) { return 0; }

        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void chatShowsTheDescriptionThenTheAgentsMessagesInAndMineOut() throws Exception {
        long id = ticket("Printer offline");
        // An agent reply; the three nulls are the link, aid and rid that the answer tests set.
        server.reply(id, "Did you restart it?", null, null, null);
        ChatActivity a = chat(id, true, ChatActivity.PARAM_ENABLE_AVATAR);
        types(a, 2);
        View r = row(a, 1), c = r.findViewById(R.id.inMessageColor), t = r.findViewById(R.id.inMessageText);
        assertEquals("S", ((TextView) r.findViewById(R.id.txtAvatar)).getText().toString());
        // The coloured bubble must enclose the text, and the text must have real height, which
        // depends on the layout done by row().
        assertTrue(c.getWidth() >= t.getWidth() && c.getHeight() >= t.getHeight() && t.getHeight() > 1);
        a.chatManager.sendMessage("It blinks red", id);
        // The message sent through the manager shows up as a third row, outgoing, after the
        // agent's incoming row.
        assertEquals(Arrays.asList(2, 1, 2), types(a, 3));
        assertEquals(Arrays.asList("Printer offline", "Did you restart it?", "It blinks red"), Arrays.asList(text(a, 0), text(a, 1), text(a, 2)));
    }

    @Test
    public void sendingReachesTheChatAndFollowsSomeoneElsesTicket() throws Exception {
        // A ticket of another device, so sending on it is expected to follow it.
        long id = others("Wifi drops");
        ChatActivity a = chat(id, false);
        a.messageBody.setText("Same here");
        a.findViewById(R.id.send).performClick();
        assertEquals(Arrays.asList(1, 2), types(a, 2));
        assertEquals("Same here", text(a, 1));
        assertEquals("", a.messageBody.getText().toString());
        // Sending on someone else's ticket must make the user a follower, both in the manager and
        // on the server.
        Live.await(() -> a.chatManager.isFollowing());
        assertTrue(server.ticket(id).followers.contains(me));
    }

    @Test
    public void anAttachedImageIsUploadedUnenlargedAndComesBackAsAnImageRow() throws Exception {
        long id = ticket("Printer offline");
        ChatActivity a = chat(id, true);
        // 60x45 is below the 800 limit, so the server must receive it at the same size.
        pick(a, Robolectric.setupContentProvider(Pics.class, "pics"), "small.jpg", 60, 45);
        assertEquals(Arrays.asList(2, 4), types(a, 2));
        BufferedImage b = stored(1);
        assertEquals(Arrays.asList(60, 45), Arrays.asList(b.getWidth(), b.getHeight()));
        row(a, 1).findViewById(R.id.outMessageImage).performClick();
        // The preview gets the stored image's server URL in the "IMAGE" extra.
        assertEquals(server.getUrl() + "/images/1.jpg", next(a, ImagePreviewActivity.class).getStringExtra("IMAGE"));
    }

    @Test
    public void closingClosesTheTicketAndTheRatingIsStored() throws Exception {
        long id = ticket("Printer offline");
        // A separate chat built with the disable flag only checks that the close button is hidden.
        assertEquals(View.GONE, chat(id, true, ChatActivity.PARAM_DISABLE_CLOSE_TICKET_BUTTON).closeTicketButton.getVisibility());
        ChatActivity a = chat(id, true);
        a.closeTicketButton.performClick();
        confirm();
        // Confirming closes the ticket on the server, finishes the chat and starts the rating
        // screen for the same id.
        Live.await(() -> server.ticket(id).status == SupportServer.CLOSED);
        assertTrue(a.isFinishing());
        Intent i = next(a, RatingActivity.class);
        assertEquals(id, i.getLongExtra("PARAM_TICKET_ID", -1));
        // The rating screen is built from the exact intent the chat started, so it receives the
        // real ticket id.
        RatingActivity r = Robolectric.buildActivity(RatingActivity.class, i).setup().get();
        ((RatingBar) r.findViewById(R.id.rating_bar)).setRating(4);
        r.findViewById(R.id.rating_submit).performClick();
        Live.await(() -> Integer.valueOf(4).equals(server.ticket(id).rating));
    }

    @Test
    public void followAndUnfollowChangeServerAndLocalState() throws Exception {
        long id = others("Wifi drops");
        // PARAM_ENABLE_FOLLOW_UP is what makes the follow button visible on another device's
        // ticket.
        ChatActivity a = chat(id, false, ChatActivity.PARAM_ENABLE_FOLLOW_UP);
        TicketViewHelper h = new TicketViewHelper(app);
        assertEquals(View.VISIBLE, a.followButton.getVisibility());
        a.followButton.performClick();
        Live.await(() -> a.chatManager.isFollowing());
        // Follow state must agree in three places: the manager, the server's followers and the
        // local TicketViewHelper record.
        assertTrue(server.ticket(id).followers.contains(me) && h.findById(id).isFollowing());
        a.followButton.performClick();
        Live.await(() -> !a.chatManager.isFollowing());
        // A second click reverses all three.
        assertTrue(server.ticket(id).followers.isEmpty() && !h.findById(id).isFollowing());
    }

    @Test
    public void reportingAMessageFlagsItsKeyAndFinishesTheChat() throws Exception {
        long id = ticket("Printer offline");
        server.reply(id, "Buy cheap pills", null, null, null);
        ChatActivity a = chat(id, true, ChatActivity.PARAM_ENABLE_REPORTING);
        types(a, 2);
        // The flag button also opens the bottom menu, and cancelling it must leave the chat open.
        a.findViewById(R.id.flagButton).performClick();
        shadowOf(a).receiveResult(next(a, BottomMenuActivity.class), Activity.RESULT_CANCELED, null);
        // Clicking the agent's message opens the menu with "abuse" set, so Report is visible.
        row(a, 1).findViewById(R.id.inMessageText).performClick();
        Intent i = next(a, BottomMenuActivity.class);
        assertTrue(i.getBooleanExtra("abuse", false));
        BottomMenuActivity m = Robolectric.buildActivity(BottomMenuActivity.class, i).setup().get();
        m.findViewById(R.id.report_button).performClick();
        // The menu's result code, RESULT_OK from Report, is passed back to the chat by hand.
        shadowOf(a).receiveResult(i, shadowOf(m).getResultCode(), null);
        Live.await(a::isFinishing);
        List<String> f = server.ticket(id).flags;
        // Exactly one flag must arrive, and it must hold a non-empty key.
        assertTrue(f + "", f.size() == 1 && !f.get(0).isEmpty());
    }

    @Test
    public void anAnswerLinkOffersUnsolvedToContinueAndSolvedToCloseAndRate() throws Exception {
        long id = ticket("Printer offline");
        ChatActivity a = chat(id, true);
        View p = a.findViewById(R.id.foundAnswer);
        // A reply carrying a knowledge-base link together with aid "a1" and rid "r1".
        server.reply(id, "See this", server.getUrl() + "/kb/101", "a1", "r1");
        types(a, 2);
        // Called for its layout, before the panel is checked.
        row(a, 1);
        // While an answer is offered, the found-answer panel is visible and the message box is
        // hidden; Unsolved swaps them back.
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(p.getVisibility(), a.messageBox.getVisibility()));
        a.findViewById(R.id.unsolved).performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), Arrays.asList(p.getVisibility(), a.messageBox.getVisibility()));
        // Unsolved must report a1 to the server as continued.
        Live.await(() -> server.ticket(id).continuedAids.contains("a1"));
        server.reply(id, "Or this", server.getUrl() + "/kb/201", "a2", "r2");
        types(a, 3);
        row(a, 2);
        assertEquals(View.VISIBLE, p.getVisibility());
        // Solved, once confirmed, must record a2 and r2 as solving, close the ticket and go to
        // rating, as the close button does.
        a.findViewById(R.id.solved).performClick();
        confirm();
        Live.await(() -> "a2".equals(server.ticket(id).solvingAid));
        assertEquals("r2", server.ticket(id).solvingRid);
        assertEquals(SupportServer.CLOSED, server.ticket(id).status);
        assertTrue(a.isFinishing());
        assertEquals(id, next(a, RatingActivity.class).getLongExtra("PARAM_TICKET_ID", -1));
    }

    @Test
    public void theCallButtonConnectsACallForTheTicket() throws Exception {
        long id = others("Wifi drops");
        ChatActivity a = chat(id, false);
        // The call icon shows on this ticket without any flag.
        assertEquals(View.VISIBLE, a.callIcon.getVisibility());
        // Audio permission is granted first, so the click connects right away.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.callIcon.performClick();
        // Checked right after the click, so connect must set VoiceCall's ticket synchronously.
        assertEquals(id, VoiceCall.getTicketId());
        StartCallActivity call = Robolectric.buildActivity(StartCallActivity.class, next(a, StartCallActivity.class)).setup().get();
        assertEquals("Call about ticket " + id, ((TextView) call.findViewById(R.id.call_text)).getText().toString());
        call.findViewById(R.id.hang_up_button).performClick();
        assertFalse(VoiceCall.isActive());
        assertTrue(call.isFinishing());
    }

    @Test
    public void clickingAnImageMessageOpensItsPreview() throws Exception {
        long id = ticket("Printer offline");
        String url = server.getUrl() + "/images/5.png";
        // A reply whose text is an image URL becomes an incoming image row, type 3.
        server.reply(id, url, null, null, null);
        ChatActivity a = chat(id, true);
        assertEquals(Arrays.asList(2, 3), types(a, 2));
        row(a, 1).findViewById(R.id.inMessageImage).performClick();
        Intent preview = next(a, ImagePreviewActivity.class);
        assertEquals(url, preview.getStringExtra("IMAGE"));
        // Glide tags the view with the load it started.
        assertNotNull(Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get().findViewById(R.id.preview_image).getTag());
    }

    @Test
    public void statusBlocksContentAndATimestampShowsFromTenMinutesOn() throws Exception {
        long id = ticket("Printer offline");
        // 599,999 ms after dateCreated is 599 s, under ten minutes, so this row hides its
        // timestamp. Its "flagged" status also blocks its content.
        put(id, "agent", "X", T + 599_999, "flagged");
        // 600,000 ms after the agent's message is exactly ten minutes, so this row shows its
        // timestamp again.
        put(id, me, "X", T + 1_199_999, null);
        ChatActivity a = chat(id, true);
        assertEquals(Arrays.asList(2, 1, 2), types(a, 3));
        assertEquals(Arrays.asList("Content blocked", "hi"), Arrays.asList(text(a, 1), text(a, 2)));
        // A blocked row hides its avatar view.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.txtAvatar).getVisibility());
        int[] v = new int[3];
        for (int i = 0; i < 3; i++) v[i] = row(a, i).findViewById(R.id.timestamp).getVisibility();
        // The first row always shows its timestamp, and the rest follow the ten-minute rule traced
        // above.
        assertTrue(Arrays.equals(new int[]{View.VISIBLE, View.GONE, View.VISIBLE}, v));
    }

    @Test
    public void pickedImagesAreScaledTo800AndNamesOutsideTheCacheAreRefused() throws Exception {
        long id = ticket("Printer offline");
        ChatActivity a = chat(id, true);
        Pics p = Robolectric.setupContentProvider(Pics.class, "pics");
        // The file must not be written into the folder above the external cache dir.
        pick(a, p, "../evil.jpg", 40, 40);
        assertFalse(new File(app.getExternalCacheDir().getParentFile(), "evil.jpg").exists());
        // 1200x900 is scaled so its long side is 800, keeping 4:3, which gives 800x600.
        pick(a, p, "big.jpg", 1200, 900);
        assertEquals(Arrays.asList(2, 4), types(a, 2));
        BufferedImage b = stored(1);
        assertEquals(Arrays.asList(800, 600), Arrays.asList(b.getWidth(), b.getHeight()));
        // The same name again, with a 400x300 image under the limit that keeps its width. The
        // refused pick stored nothing, so this upload is image 2.
        pick(a, p, "big.jpg", 400, 300);
        assertEquals(Arrays.asList(2, 4, 4), types(a, 3));
        assertEquals(400, stored(2).getWidth());
    }

    @Test
    public void anAnswerLinksPageConfirmsTheAnswer() throws Exception {
        long id = ticket("Printer offline");
        server.reply(id, "See this", server.getUrl() + "/kb/101", "a1", "r1");
        ChatActivity a = chat(id, true);
        types(a, 2);
        // A message with a knowledge-base link opens KBActivity rather than the bottom menu.
        row(a, 1).findViewById(R.id.inMessageText).performClick();
        KBActivity kb = Robolectric.buildActivity(KBActivity.class, next(a, KBActivity.class)).setup().get();
        View ok = kb.findViewById(R.id.btnAnswerOk);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Confirming on the KB page must record a1 and r1 as solving.
        ok.performClick();
        Live.await(() -> "r1".equals(server.ticket(id).solvingRid));
        assertEquals("a1", server.ticket(id).solvingAid);
    }

    @Test
    public void linksKeepTheirSchemeAfterAMessageWithoutAName() throws Exception {
        long id = ticket("Printer offline");
        // An earlier agent message with a null userName, which must not change link handling in
        // later rows.
        put(id, "agent", null, T, null);
        // Three links: one https, one with no scheme starting with www, and one plain http.
        server.reply(id, "See https://docs.example/a www.help.example/b http://old.example/c", null, null, null);
        ChatActivity a = chat(id, true);
        assertEquals(Arrays.asList(2, 1, 1), types(a, 3));
        List<String> urls = new ArrayList<>();
        for (URLSpan s : ((TextView) row(a, 2).findViewById(R.id.inMessageText)).getUrls()) urls.add(s.getURL());
        // The link without a scheme gets https, and the http and https links keep their schemes as
        // written.
        assertEquals(Arrays.asList("https://docs.example/a", "https://www.help.example/b", "http://old.example/c"), urls);
    }

    @Test
    public void aSecondConnectListensToTheNewTicketOnly() throws Exception {
        long first = ticket("Printer offline"), second = ticket("Wifi drops");
        // A ChatManager used directly, outside any activity.
        ChatManager m = new ChatManager();
        m.initialize(app);
        List<String> got = new ArrayList<>();
        m.registerOnMessageReceivedCallback(new Callback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage data) {
                got.add(data.getText());
            }
        });
        m.connect(first);
        // An await whose condition is already true, placed between the two connects.
        Live.await(() -> true);
        m.connect(second);
        server.reply(first, "Old", null, null, null);
        server.reply(second, "New", null, null, null);
        Live.await(() -> got.contains("New"));
        // Only "New" arrives, so the listener on the first ticket was dropped by the second
        // connect.
        assertEquals(Arrays.asList("New"), got);
    }

    @Test
    public void aMessageThatCannotBeSentIsReported() throws Exception {
        ChatActivity a = chat(ticket("Printer offline"), true);
        // With the server stopped, the send must end in the error toast.
        server.stop();
        a.messageBody.setText("Hello");
        a.findViewById(R.id.send).performClick();
        Live.await(() -> "Error while sending message...".equals(ShadowToast.getTextOfLatestToast()));
    }
}
