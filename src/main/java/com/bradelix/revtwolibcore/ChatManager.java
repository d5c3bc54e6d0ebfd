/*
 * Streams the chat messages of one support ticket from a Firebase Realtime Database path, and
 * sends text and image messages through a network client. initialize must run first: it derives
 * the database node name and fills the injected fields. connect points one child listener at the
 * ticket's path, signs in with a custom token and then attaches the listener. Each received
 * snapshot becomes a ChatMessage, is adjusted, and goes to the single registered callback.
 * Sending, image upload and follow changes are signed requests whose results come back on
 * listeners, and a Snackbar tracks upload progress.
 */
package com.bradelix.revtwolibcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibdataaccess.TicketViewHelper;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.message.ChatMessage;
import com.bradelix.revtwolibmodels.models.RegistrationModel;
import com.bradelix.revtwolibmodels.models.TicketView;
import com.bradelix.revtwolibmodels.responses.UploadImageResponse;
import com.bradelix.revtwolibmodels.utils.BooleanUtils;
import com.bradelix.revtwolibmodels.utils.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Holds connection state for one ticket at a time: ticketId, ticketView, chatReference and
 * childEventListener are all replaced by each connect.
 */
public class ChatManager implements IChatManager {

    @Inject
    Gson gson;

    @Inject
    PreferencesHelper preferencesHelper;

    @Inject
    RegistrationModel registrationModel;

    @Inject
    TicketViewHelper ticketViewHelper;

    private long ticketId;

    private TicketView ticketView;

    /**
     * Static, so the flag is shared by every ChatManager in the process; setInUse on any instance
     * changes what isInUse reports.
     */
    private static boolean inUse = false;

    private DatabaseReference chatReference;

    private ChildEventListener childEventListener;

    /**
     * Only one receiver at a time: registering replaces the previous one. It also receives the
     * errors from sendMessage.
     */
    private Callback<ChatMessage> onMessageReceivedCallback;

    /**
     * At most one Snackbar is tracked; showSnackbar dismisses this one before it creates the next.
     */
    private Snackbar snackbar;

    private FirebaseApp firebaseApp;

    /**
     * Root child of every ticket path, computed once in initialize.
     */
    private String firebaseNode;

    @Override
    public void initialize(Context context) {
        // Uses a fresh PreferencesHelper because the injected field stays unset until the
        // injection below runs.
        String firebaseUrl = new PreferencesHelper(context).getString("firebase_url");
        // Strips the fixed host prefix and then every slash, so a stored value of that prefix
        // followed by /support/ yields support as the node name.
        firebaseNode = firebaseUrl.replace("https://chat-backend.firebaseio.example", "").replace("/", "");
        // Fills the @Inject fields. connect, sendMessage and the other network calls read them, so
        // initialize must have run before any of them.
        DaggerWrapperCore.getInstance().getCoreComponent(context).inject(this);
    }

    public static boolean isInUse() {
        return inUse;
    }

    @Override
    public void setInUse(boolean inUse) {
        ChatManager.inUse = inUse;
    }

    @Override
    public boolean isFollowing() {
        // False when connect loaded no TicketView, as well as when the loaded one is not followed.
        return ticketView != null && ticketView.isFollowing();
    }

    @Override
    public void connect(long ticketId) {
        this.ticketId = ticketId;
        // The listener of an earlier connect comes off that ticket's reference before it moves on.
        if (childEventListener != null) {
            chatReference.removeEventListener(childEventListener);
        }
        // Path layout is <node>/products/<productId>/tickets/<ticketId>, on the named app
        // "BRADELIX_INSTANCE", which must already be initialized or getInstance throws.
        chatReference = FirebaseDatabase.getInstance(FirebaseApp.getInstance("BRADELIX_INSTANCE"))
                .getReference()
                .child(firebaseNode)
                .child("products")
                .child(registrationModel.getProductId() + "")
                .child("tickets")
                .child(ticketId + "");

        // Kept for the whole connection: onChildAdded advances its date and followUnfollowOnChat
        // flips its following flag.
        ticketView = ticketViewHelper.findById(ticketId);

        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Round-trips the snapshot value through a Gson tree, so the untyped value the
                // database returns is mapped onto ChatMessage fields by name.
                ChatMessage message = gson.fromJson(gson.toJsonTree(dataSnapshot.getValue()), ChatMessage.class);
                message.setKey(dataSnapshot.getKey());

                // A message counts as incoming when its uuid differs from this device's id, so
                // messages this device sent come back marked outgoing.
                message.setInMessage(!message.getUuid().equals(registrationModel.getDeviceId()));
                // Any non-null status hides the text behind a fixed placeholder.
                message.setText(message.getStatus() != null
                        ? "Content blocked"
                        : message.getText());

                // Only moves the stored date forward, and it uses the raw timestamp from before
                // the image adjustment below. With a stored date of 100, a message at 150 updates
                // it to 150, while one at 90 leaves it alone.
                if (ticketView != null && ticketView.getDate() < message.getTimestamp()) {
                    ticketView.setDate(message.getTimestamp());
                    ticketViewHelper.update(ticketView);
                }

                // Image messages get their timestamp increased by one
                message.setTimestamp(message.getUrl() != null ? message.getTimestamp() + 1 : message.getTimestamp());
                // Firebase calls onChildAdded once for each existing child and then for each new
                // one, so the callback first sees the history and then live messages.
                if (onMessageReceivedCallback != null) {
                    onMessageReceivedCallback.onSuccess(message);
                }
            }

            // Edits, removals, moves and cancellations are ignored; only additions reach the
            // callback.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Snapshot of the new listener, so the sign-in completion can tell whether it is still the
        // current one.
        final ChildEventListener listener = childEventListener;

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("BRADELIX_INSTANCE"));
        firebaseAuth.signInWithCustomToken(registrationModel.getChatToken())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.getException() != null) {
                            Log.e("CHATAUTH", task.getException().getMessage(), task.getException());
                        } else {
                            Log.d("CHATAUTH", task.getResult().getUser().getUid());
                        }

                        // The listener is attached whether sign-in succeeded or failed, so reading
                        // never waits on a retry, unless a disconnect or a later connect came first.
                        if (listener == childEventListener) {
                            chatReference.addChildEventListener(listener);
                        }
                    }
                });
    }

    @Override
    public void disconnect() {
        chatReference.removeEventListener(childEventListener);
        // Setting the field to null is what the pending sign-in check in connect compares against.
        childEventListener = null;
    }

    @Override
    public void registerOnMessageReceivedCallback(Callback<ChatMessage> onMessageReceivedCallback) {
        this.onMessageReceivedCallback = onMessageReceivedCallback;
    }

    @Override
    public void unRegisterOnMessageReceivedCallback() {
        this.onMessageReceivedCallback = null;
    }

    @Override
    public void sendMessage(String message, long ticketId) {
        String uname = preferencesHelper.getUsername();
        // A missing username is sent as an empty string.
        uname = uname != null ? uname : "";
        // The request is signed from the device id joined with the token, keyed by the secret key.
        // A failure reaches the registered message callback's onError.
        BradeLixNetwork.getDefaultInstance().pushAppChat(registrationModel.getDeviceId(),
                message,
                ticketId, uname,
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onMessageReceivedCallback != null) {
                            onMessageReceivedCallback.onError(error);
                        }
                    }
                });

    }

    @Override
    public void uploadImage(File file, final View view, final long ticketId) {
        showSnackbar(view, false);
        final String type = "chatimage";
        // Decoded at full size before scaling.
        final Bitmap photo = BitmapFactory.decodeFile(file.getPath());

        double widthRatio = photo.getWidth() / 800.0;
        double heightRatio = photo.getHeight() / 800.0;
        // The larger side decides the factor, and values under 1 are raised to 1, so small images
        // are never enlarged. For 600x400 the ratios are 0.75 and 0.5, the maximum is clamped to
        // 1, and the size stays 600x400.
        double finalRatio = Math.max(widthRatio, heightRatio);
        finalRatio = finalRatio < 1 ? 1 : finalRatio;

        // 1200x900 gives 1.5, so the image becomes 800x600.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() / finalRatio), (int) (photo.getHeight() / finalRatio), false);
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 100 into memory, so only the scaling reduces the size.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, data);
        BradeLixNetwork.getDefaultInstance().uploadImage(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                type,
                data,
                new Response.Listener<UploadImageResponse>() {
                    @Override
                    public void onResponse(UploadImageResponse response) {
                        // The returned URL is sent as the text of an ordinary chat message to the
                        // same ticket, using the same signature as the upload.
                        sendMessage(response.getUrl(), ticketId);
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Test", "Test");
                        // Replaces the indefinite progress bar with a short red error bar.
                        showSnackbar(view, true);
                    }
                });
    }

    /**
     * Both static helpers only delegate to CallReceiverService; this one takes the ticket id as a
     * string.
     */
    public static void resetMessageCounter(Context context, String ticketId) {
        CallReceiverService.resetMessageCounter(context, ticketId);
    }

    public static HashMap<String, Integer> getUnreadMessages(Context context) {
        return CallReceiverService.getUnreadMessages(context);
    }

    @Override
    public void followUnfollowOnChat(final boolean follow, Context context, final Callback<Void> callback) {
        // Uses the ticketId stored by the latest connect rather than a parameter, and it never
        // reads the context argument. The follow flag is sent as an int from BooleanUtils.
        BradeLixNetwork.getDefaultInstance().subscribeChat(
                registrationModel.getDeviceId(),
                HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getToken(), registrationModel.getSecretKey()),
                ticketId,
                BooleanUtils.toInt(follow),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The local TicketView is changed and saved only after the server accepts,
                        // so a failed request leaves the stored flag as it was.
                        ticketView.setFollowing(follow);
                        ticketViewHelper.update(ticketView);
                        callback.onSuccess(null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The caller receives the cause of the Volley error, not the error itself.
                        callback.onError(error.getCause());
                    }
                });
    }

    private void showSnackbar(View view, boolean error) {
        if (snackbar != null) {
            snackbar.dismiss();
        }

        if (error) {
            snackbar = Snackbar.make(view, "Error while uploading photo...", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(Color.RED);
        } else {
            // Indefinite, so it stays until a successful upload dismisses it or the error bar
            // replaces it.
            snackbar = Snackbar.make(view, "Uploading photo...", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(Color.LTGRAY);
        }

        snackbar.show();
    }
}
