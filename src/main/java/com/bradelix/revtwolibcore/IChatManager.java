/*
 * Contract for one ticket's chat: initialize with a Context, connect to a ticket id, receive
 * messages through one registered callback, send text or images, and follow or unfollow. The chat
 * tests call initialize before connect and expect a second connect to listen only to the new
 * ticket.
 */
package com.bradelix.revtwolibcore;

import android.content.Context;
import android.view.View;

import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.message.ChatMessage;

import java.io.File;

/**
 * Chat of one ticket: connect, receive and send messages, follow the ticket.
 */
public interface IChatManager {

    void initialize(Context context);

    void setInUse(boolean inUse);

    boolean isFollowing();

    void connect(long ticketId);

    void disconnect();

    void registerOnMessageReceivedCallback(Callback<ChatMessage> onMessageReceivedCallback);

    void unRegisterOnMessageReceivedCallback();

    void sendMessage(String message, long ticketId);

    void uploadImage(File file, View view, long ticketId);

    void followUnfollowOnChat(boolean follow, Context context, Callback<Void> callback);
}
