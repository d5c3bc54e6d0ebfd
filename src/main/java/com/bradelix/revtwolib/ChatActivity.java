/*
 * Shows one support ticket's chat and lets the user send text, attach an image, start a call,
 * report, follow and close the ticket. onCreate reads the launch extras into fields, and
 * setupViews turns them into button visibility. The injected ChatAdapter is then configured and
 * seeded with the ticket description as the first message, and the chat manager connects to the
 * ticket so that onMessageReceived appends each incoming message. Permission prompts and the
 * picker or report screens come back through onRequestPermissionsResult and onActivityResult,
 * keyed by request codes. chatId carries a tapped message from the click to the report result, and
 * fileFromUri copies a picked image into the external cache before upload.
 */
package com.bradelix.revtwolib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradelix.revtwolib.adapters.ChatAdapter;
import com.bradelix.revtwolibcore.ChatManager;
import com.bradelix.revtwolibcore.ICallerManager;
import com.bradelix.revtwolibcore.IChatManager;
import com.bradelix.revtwolibcore.ITicketManager;
import com.bradelix.revtwolibcore.RatingActivity;
import com.bradelix.revtwolibcore.StartCallActivity;
import com.bradelix.revtwolibcore.TicketManager;
import com.bradelix.revtwolibcore.bottommenu.BottomMenuActivity;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.message.ChatMessage;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import javax.inject.Inject;

/**
 * Implements the adapter's listener, so message taps and the found-answer prompts raised from the
 * list are handled here.
 */
public class ChatActivity extends AppCompatActivity implements ChatAdapter.OnItemClickListener {

    /**
     * Optional extras a caller can set to customize the screen. The resource ids fall back to -1,
     * meaning the layout's own look is kept, and the boolean flags fall back to false.
     */
    public static final String PARAM_TITLE_VIEW_LAYOUT = "PARAM_TITLE_VIEW_LAYOUT";
    public static final String PARAM_BACK_BUTTON_ICON_RES = "PARAM_BACK_BUTTON_ICON_RES";
    public static final String PARAM_ENABLE_AVATAR = "PARAM_ENABLE_AVATAR";
    public static final String PARAM_DISABLE_CLOSE_TICKET_BUTTON = "PARAM_DISABLE_CLOSE_TICKET_BUTTON";
    public static final String PARAM_DISABLE_SENDING_MESSAGES = "PARAM_DISABLE_SENDING_MESSAGES";
    public static final String PARAM_ENABLE_FOLLOW_UP = "PARAM_ENABLE_FOLLOW_UP";
    public static final String PARAM_ENABLE_REPORTING = "PARAM_ENABLE_REPORTING";
    public static final String PARAM_SEND_BUTTON_TITLE = "PARAM_SEND_BUTTON_TITLE";
    public static final String PARAM_MESSAGE_BOX_MESSAGE = "PARAM_MESSAGE_BOX_MESSAGE";
    View callIcon;
    ImageView backButtonImage;
    TextView messageBody;
    RecyclerView list;
    ViewGroup titleViewContainer;
    View backButton;
    View closeTicketButton;
    View messageBox;
    ImageView followButton;
    View foundAnswer;
    private long dateCreated;
    private long ticketId;
    private String ticketDescription;
    private boolean myTicket;
    private boolean ticketOpen;
    /**
     * -1 marks that no custom title layout or back icon was given, and setupViews checks for it.
     */
    private int titleViewLayout = -1;
    private int backButtonIconRes = -1;
    /**
     * Overwritten from preferences, not from the intent, so the true default holds only when the
     * activity starts with no extras at all.
     */
    private boolean enableCalls = true;
    private boolean avatarEnabled = false;
    private boolean disableCloseTicket = false;
    private boolean disableSendingMessages = false;
    private boolean followUpEnabled = false;
    private boolean enableReporting = false;
    @Inject
    ChatAdapter chatAdapter;
    @Inject
    IChatManager chatManager;
    @Inject
    ITicketManager ticketManager;
    @Inject
    ICallerManager callerManager;
    /**
     * Built in onCreate after injection rather than injected.
     */
    PreferencesHelper preferencesHelper;

    /**
     * Keys for the ticket extras that onCreate reads.
     */
    public static final String TICKET_OPEN = "ticket_open";
    public static final String MY_TICKET = "my_ticket";
    public static final String DESCRIPTION = "description";
    public static final String DATE_CREATED = "dateCreated";
    public static final String TICKET_ID = "ticketId";

    /**
     * Permission request codes and activity-result codes arrive in separate callbacks, so
     * RECORD_AUDIO_REQUEST and PICK_IMAGE_ACTIVITY can both be 101 without being confused.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST = 100;
    private static final int PICK_IMAGE_ACTIVITY = 101;
    public static final int ABUSE_MODAL = 102;
    private static final int RECORD_AUDIO_REQUEST = 101;
    /**
     * Key of the message being reported. onItemClick sets it, the flag button sets it to null, and
     * the ABUSE_MODAL result reads it.
     */
    private String chatId;
    private TextView sendButton;
    private View attachButton;
    private View solvedButton;
    private View unsolvedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Views must be bound first, because setupViews and the adapter setup below only change
        // views that bindViews has found.
        bindViews();
        DaggerWrapper.getInstance()
                .getBradeLixLibComponent(this)
                .inject(this);
        preferencesHelper = new PreferencesHelper(this);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myTicket = bundle.getBoolean(MY_TICKET);
            ticketOpen = bundle.getBoolean(TICKET_OPEN);
            ticketDescription = bundle.getString(DESCRIPTION);
            dateCreated = bundle.getLong(DATE_CREATED);
            // The id may arrive as a long or an int. For example, an int extra of 42 makes getLong
            // return its default of -1, so getInt is used and yields 42. A long extra of 42 is
            // returned directly.
            ticketId = bundle.getLong(TICKET_ID, -1) == -1 ? bundle.getInt(TICKET_ID, -1) : bundle.getLong(TICKET_ID, -1);
            enableCalls = preferencesHelper.getBoolean("enableCalls");
            backButtonIconRes = bundle.getInt(PARAM_BACK_BUTTON_ICON_RES, -1);
            titleViewLayout = bundle.getInt(PARAM_TITLE_VIEW_LAYOUT, -1);
            avatarEnabled = bundle.getBoolean(PARAM_ENABLE_AVATAR);
            disableCloseTicket = bundle.getBoolean(PARAM_DISABLE_CLOSE_TICKET_BUTTON, false);
            disableSendingMessages = bundle.getBoolean(PARAM_DISABLE_SENDING_MESSAGES, false);
            followUpEnabled = bundle.getBoolean(PARAM_ENABLE_FOLLOW_UP, false);
            enableReporting = bundle.getBoolean(PARAM_ENABLE_REPORTING, false);
        }
        // Runs after the extras are read, since every visibility choice it makes depends on them.
        setupViews();

        chatAdapter.setEnableReporting(enableReporting);
        chatAdapter.setAvatarEnabled(avatarEnabled);
        chatAdapter.setAvatarBase(preferencesHelper.getString("avatarBase"));
        chatAdapter.setTicketId(ticketId);
        chatAdapter.setOnItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setAdapter(chatAdapter);
        // The ticket's own description becomes the first chat entry, dated at ticket creation,
        // with the inverse of myTicket as its flag.
        if (ticketDescription != null) {
            ChatMessage chatMessage = new ChatMessage(ticketDescription, null, dateCreated, "", !myTicket, null, null);
            chatAdapter.addItem(chatMessage);
        }
        // Initialization, callback registration and connect run in this order; onDestroy later
        // disconnects and unregisters the callback.
        chatManager.initialize(this);
        chatManager.registerOnMessageReceivedCallback(onMessageReceived);
        chatManager.connect(ticketId);
        // Resets the stored counter for this ticket, keyed by the id as a string, for example
        // "42".
        ChatManager.resetMessageCounter(this, ticketId + "");
        BradeLix.registerActivityForScreenshare(this);
    }

    private void bindViews() {
        callIcon = findViewById(R.id.callButton);
        messageBody = findViewById(R.id.messageBody);
        list = findViewById(R.id.list);
        closeTicketButton = findViewById(R.id.closeTicketButton);
        sendButton = findViewById(R.id.send);
        attachButton = findViewById(R.id.attach);
        titleViewContainer = findViewById(R.id.titleViewContainer);
        backButtonImage = findViewById(R.id.backButtonImage);
        backButton = findViewById(R.id.backButton);
        messageBox = findViewById(R.id.message_box);
        followButton = findViewById(R.id.followButton);

        // Each click listener only delegates to the matching on... method, so those methods hold
        // the behaviour.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendMessage(view);
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAttach(view);
            }
        });

        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallClick(view);
            }
        });

        findViewById(R.id.flagButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFlagClick(view);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Confirming requests the close with onCloseTicketCallback, then finishes this screen
        // without waiting for the result and opens the rating screen for the same ticket id.
        closeTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Is your question resolved?")
                        .setPositiveButton(R.string.close_ticket,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ticketManager.closeTicket(ticketId, ChatActivity.this, onCloseTicketCallback);
                                        finish();
                                        Intent intent = new Intent(ChatActivity.this, RatingActivity.class);
                                        intent.putExtra("PARAM_TICKET_ID", ticketId);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Optional string resources for the send button label and the input hint; -1 keeps the
        // layout's text.
        if (getIntent() != null) {
            int sendTitleResource = getIntent().getIntExtra(PARAM_SEND_BUTTON_TITLE, -1);
            int messageBoxResource = getIntent().getIntExtra(PARAM_MESSAGE_BOX_MESSAGE, -1);
            if (sendTitleResource != -1) {
                sendButton.setText(sendTitleResource);
            }
            if (messageBoxResource != -1) {
                messageBody.setHint(messageBoxResource);
            }
        }
    }

    private void setupViews() {
        if (titleViewLayout != -1) {
            // The custom title layout is inflated and attached inside the title container.
            getLayoutInflater().inflate(titleViewLayout, titleViewContainer, true);
        }
        if (backButtonIconRes != -1) {
            backButtonImage.setImageResource(backButtonIconRes);
        } else {
            // Without a custom icon, the layout's back image is tinted with a fixed blue.
            backButtonImage.setColorFilter(Color.parseColor("#003AFF"));
        }
        // Only someone else's ticket offers the call button, and only if calls are enabled. The
        // close button's visibility set in this block is recomputed at the end of the method.
        if (!myTicket) {
            callIcon.setVisibility(enableCalls ? View.VISIBLE : View.GONE);
            closeTicketButton.setVisibility(View.GONE);
        } else {
            callIcon.setVisibility(View.GONE);
            closeTicketButton.setVisibility(disableCloseTicket ? View.GONE : View.VISIBLE);
        }

        // Following is offered only on tickets the user does not own. setupFollowUp sets the icon
        // and the toggle listener.
        if (followUpEnabled && !myTicket) {
            followButton.setVisibility(View.VISIBLE);
            setupFollowUp();
        } else {
            followButton.setVisibility(View.GONE);
        }

        findViewById(R.id.flagButton).setVisibility(enableReporting ? View.VISIBLE : View.GONE);

        // The input box hides when the ticket is closed or when sending is disabled.
        messageBox.setVisibility(disableSendingMessages || !ticketOpen ? View.GONE : View.VISIBLE);
        // The button shows only for an open ticket of your own, unless it is disabled.
        closeTicketButton.setVisibility(myTicket && ticketOpen && !disableCloseTicket ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the connect and callback registration made in onCreate.
        chatManager.disconnect();
        chatManager.unRegisterOnMessageReceivedCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the chat as in use while the screen is in the foreground; onPause clears the mark.
        chatManager.setInUse(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatManager.setInUse(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_REQUEST: {
                // The picker opens only when the first result is a grant; a denial just ends here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showBottomSheetToChooseApp();
                }
                break;
            }
            case RECORD_AUDIO_REQUEST:
                // Starts the call the same way onCallClick does, once recording audio is allowed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callerManager.connect(ticketId);
                    startActivity(new Intent(this, StartCallActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case PICK_IMAGE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // A failure while copying or uploading is printed and shown to the user.
                    try {
                        // The picked content is first copied into a local file, because
                        // uploadImage takes a File. The list's parent view is passed along with
                        // it.
                        File imageFile = fileFromUri(this, imageReturnedIntent.getData());
                        chatManager.uploadImage(imageFile, (View) list.getParent(), ticketId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error while uploading photo...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // A confirmed report flags the ticket with chatId, which is the tapped message's key
            // or null from the flag button. The screen finishes only when flagging succeeds.
            case ABUSE_MODAL:
                if (resultCode == RESULT_OK)
                    ticketManager.flagTicket(ticketId, chatId, this, new Callback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            super.onSuccess(data);
                            finish();
                        }
                    });
        }
    }

    void onSendMessage(View v) {
        String message = messageBody.getText().toString();
        // Empty input sends nothing and leaves the box unchanged. The box is cleared only after a
        // send.
        if (!TextUtils.isEmpty(message)) {
            chatManager.sendMessage(message, ticketId);
            messageBody.setText("");
            // Writing on someone else's ticket starts following it automatically if the user is
            // not already following it.
            if (!chatManager.isFollowing() && !myTicket) {
                chatManager.followUnfollowOnChat(true, this, onFollowedUnfollowedCallback);
            }
        }
    }

    void onAttach(View v) {
        // Runtime permission is checked only from API 23. Older versions go straight to the
        // picker.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST);
        } else {
            showBottomSheetToChooseApp();
        }
    }

    void onCallClick(View v) {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);

        // Without audio permission the call waits for onRequestPermissionsResult; otherwise the
        // caller connects to this ticket and the call screen opens.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_AUDIO_REQUEST);
        } else {
            callerManager.connect(ticketId);
            startActivity(new Intent(this, StartCallActivity.class));
        }
    }

    void onFlagClick(View v) {
        Intent intent = new Intent(this, BottomMenuActivity.class);
        intent.putExtra("abuse", true);
        // Clears any key left from an earlier message tap, so this report names no message.
        chatId = null;

        startActivityForResult(intent, ABUSE_MODAL);
    }

    /**
     * Appends each non-null message and scrolls to the last position; for example, after a fifth
     * item it scrolls to index 4. An error shows a toast instead.
     */
    private Callback<ChatMessage> onMessageReceived = new Callback<ChatMessage>() {
        @Override
        public void onSuccess(ChatMessage data) {
            super.onSuccess(data);
            if (data != null) {
                chatAdapter.addItem(data);
                list.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            Toast.makeText(ChatActivity.this, "Error while sending message...", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Finishes the screen once closing the ticket succeeds.
     */
    private Callback<Void> onCloseTicketCallback = new Callback<Void>() {
        @Override
        public void onSuccess(Void data) {
            super.onSuccess(data);
            finish();
        }
    };

    /**
     * Redraws the follow icon and its listener after a follow change succeeds.
     */
    private Callback<Void> onFollowedUnfollowedCallback = new Callback<Void>() {
        @Override
        public void onSuccess(Void data) {
            super.onSuccess(data);
            setupFollowUp();
        }
    };

    private void showBottomSheetToChooseApp() {
        // Builds a chooser for apps that return any image, with the gallery pick intent added as
        // an extra initial choice.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        startActivityForResult(chooserIntent, PICK_IMAGE_ACTIVITY);
    }

    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * Copies the content at uri into the external cache under the document's display name and
     * returns that file. When the content is a PDF and no type can be guessed from the name,
     * ".pdf" is appended, so "report" becomes "report.pdf".
     */
    private static File fileFromUri(Context context, Uri uri) throws Exception {

        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        String mimeType = documentFile.getType();
        String fileName = documentFile.getName();

        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

        InputStream is = new FileInputStream(pfd.getFileDescriptor());
        String path = context.getExternalCacheDir() + "/" + fileName;

        String guessedMimeType = getMimeType(fileName);
        if ("application/pdf".equals(mimeType) && guessedMimeType == null) {
            path = path + ".pdf";
        }

        // Canonical paths resolve "..", so a name such as "../x" lands outside the cache dir and
        // is rejected. The input stream and descriptor are closed before throwing.
        if (!isInsideFolder(new File(String.valueOf(context.getExternalCacheDir())), new File(path))) {
            is.close();
            pfd.close();
            throw new IOException("Invalid file name: " + fileName);
        }

        // An earlier cache file of the same name is replaced, so the new pick is the one copied.
        new File(path).delete();
        // The delete above normally lets createFile succeed, so the copy runs. If the file still
        // exists, its path is returned without copying.
        if(createFile(path)) {
            ReadableByteChannel inputChannel = Channels.newChannel(is);

            FileOutputStream fileOutputStream = new FileOutputStream(path);
            WritableByteChannel outputChannel = Channels.newChannel(fileOutputStream);

            // finally closes both channels and the descriptor, even when the copy throws.
            try {
                fastChannelCopy(inputChannel, outputChannel);
            } finally {
                inputChannel.close();
                outputChannel.close();
                pfd.close();
            }
            return new File(path);

        } else {
            return new File(path);
        }
    }

    /**
     * Guesses a MIME type from the file name alone; the result is null when no type is known for
     * the name.
     */
    public static String getMimeType(String fileName) {
        return URLConnection.guessContentTypeFromName(fileName);
    }

    /**
     * Both paths are canonical, so links and ".." are resolved before comparing. The appended
     * separator stops a sibling with a longer name from passing: folder /a/cache gives the prefix
     * /a/cache/, so /a/cache2/x fails while /a/cache/x passes.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Returns true only when nothing existed at the path and an empty file was requested there. An
     * existing path is left untouched and gives false.
     */
    private static boolean createFile(String path) throws IOException{
        boolean created = false;
        boolean exists = checkExistence(path);
        if (!exists) {
            File temp = new File(path);
            temp.createNewFile();
            created = true;
        }
        return created;
    }

    private static boolean checkExistence(String path) {
        File temp = new File(path);
        return temp.exists();
    }

    /**
     * Copies through one 16 KiB direct buffer. Each read fills it, flip exposes the bytes for
     * writing, and compact moves any bytes the write left behind to the front for the next read.
     * After end of stream the buffer may still hold bytes, so it is flipped and written until
     * empty. For example, a 40 KiB stream whose writes drain fully takes reads of 16, 16 and 8
     * KiB.
     */
    private static void fastChannelCopy(final ReadableByteChannel src, final WritableByteChannel dest) throws IOException {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
        while (src.read(buffer) != -1) {
            buffer.flip();
            dest.write(buffer);
            buffer.compact();
        }
        buffer.flip();
        while (buffer.hasRemaining()) {
            dest.write(buffer);
        }
    }

    /**
     * A tapped message opens the report screen. Its key is kept in chatId, so the ABUSE_MODAL
     * result flags that message.
     */
    @Override
    public void onItemClick(ChatMessage chatMessage) {
        Intent intent = new Intent(this, BottomMenuActivity.class);
        intent.putExtra("abuse", true);
        chatId = chatMessage.getKey();

        startActivityForResult(intent, ABUSE_MODAL);
    }

    @Override
    public void showFoundAnAnswer(final long ticketId, final String aid, final String rid) {
        // Answer prompts appear only while the ticket is open.
        if(!ticketOpen) {
            return;
        }

        // The panel and its buttons are looked up once, on the first prompt, and reused
        // afterwards.
        if(foundAnswer == null) {
            foundAnswer = findViewById(R.id.foundAnswer);
            solvedButton = findViewById(R.id.solved);
            unsolvedButton = findViewById(R.id.unsolved);
        }

        foundAnswer.setVisibility(View.VISIBLE);
        // The input box is hidden but keeps its layout space while the panel shows.
        messageBox.setVisibility(View.INVISIBLE);
        solvedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming accepts the answer given by aid and rid. Without waiting for the
                // response, it finishes this screen and opens the rating screen for the ticket.
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Is your question resolved?")
                        .setPositiveButton(R.string.close_ticket,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ticketManager.answersQuestion(ticketId, aid, rid, ChatActivity.this, new Callback<InitializeResponse>() {
                                            @Override
                                            public void onSuccess(InitializeResponse data) {
                                                super.onSuccess(data);
                                            }
                                        });
                                        finish();
                                        Intent intent = new Intent(ChatActivity.this, RatingActivity.class);
                                        intent.putExtra("PARAM_TICKET_ID", ticketId);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });

        unsolvedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a newly created TicketManager, which shadows the injected field inside this
                // listener.
                TicketManager ticketManager = new TicketManager();
                // The answer panel hides at once, without waiting for continueTicket, and the input
                // box returns unless sending is disabled.
                ticketManager.continueTicket(ChatActivity.this, ticketId, aid);
                foundAnswer.setVisibility(View.INVISIBLE);
                messageBox.setVisibility(disableSendingMessages ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void removeAnswersQuestion() {
        // The input box is restored only if the answer panel is actually showing, and sending is
        // not disabled.
        if (foundAnswer != null && foundAnswer.getVisibility() == View.VISIBLE) {
            foundAnswer.setVisibility(View.GONE);
            messageBox.setVisibility(disableSendingMessages ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the filled or empty favorite icon for the current follow state and rewires the button
     * to request the opposite state. onFollowedUnfollowedCallback calls this again on success, so
     * the icon and listener match the new state.
     */
    private void setupFollowUp() {
        int drawableActionButton = chatManager.isFollowing() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
        // Chooses the background setter and drawable lookup by platform level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            followButton.setBackgroundDrawable(getResources().getDrawable(drawableActionButton));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                followButton.setBackground(getResources().getDrawable(drawableActionButton, null));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                followButton.setBackground(getResources().getDrawable(drawableActionButton));
            }
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatManager.followUnfollowOnChat(!chatManager.isFollowing(), ChatActivity.this, onFollowedUnfollowedCallback);
            }
        });
    }
}
