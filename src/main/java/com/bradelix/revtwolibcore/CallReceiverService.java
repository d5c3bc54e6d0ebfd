/*
 * Counts unread chat messages per ticket in a private preferences file. Each start with a
 * "ticketId" extra adds one to that ticket's count, unless ChatManager reports a chat in use. The
 * static helpers reset or read these counts.
 */
package com.bradelix.revtwolibcore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push of a new chat message (an Intent with the extra "ticketId") and, while no chat
 * is open, counts it as unread for that ticket.
 */
public class CallReceiverService extends Service {

    public static final String TICKET_ID = "ticketId";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra is ignored.
        String ticketId = intent != null ? intent.getStringExtra(TICKET_ID) : null;
        if (ticketId != null && !ChatManager.isInUse()) {
            SharedPreferences counters = getCounters(this);
            // A stored 2 becomes 3, and a ticket never seen before starts from 0.
            counters.edit().putInt(ticketId, counters.getInt(ticketId, 0) + 1).apply();
        }
        // Stops only if no later start request is pending.
        stopSelf(startId);
        // The service is not restarted after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void resetMessageCounter(Context context, String ticketId) {
        getCounters(context).edit().remove(ticketId).apply();
    }

    public static HashMap<String, Integer> getUnreadMessages(Context context) {
        HashMap<String, Integer> unread = new HashMap<>();
        for (Map.Entry<String, ?> entry : getCounters(context).getAll().entrySet()) {
            // onStartCommand writes the values as ints, and this cast expects that.
            unread.put(entry.getKey(), (Integer) entry.getValue());
        }
        return unread;
    }

    private static SharedPreferences getCounters(Context context) {
        return context.getSharedPreferences("bradelix_unread", Context.MODE_PRIVATE);
    }
}
