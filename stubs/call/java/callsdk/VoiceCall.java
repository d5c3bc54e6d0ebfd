package callsdk;

import android.app.Activity;

/**
 * Stand-in for the voice-call SDK (microphone, audio stream, media server and screen share), which
 * is a device and a server and can't be had here: it only keeps the call that was started, so the
 * library's call screen can show it.
 */
public class VoiceCall {
    private static long ticketId = -1;
    private static Activity sharedScreen;

    public static void start(long ticketId, Activity sharedScreen) {
        VoiceCall.ticketId = ticketId;
        VoiceCall.sharedScreen = sharedScreen;
    }

    public static void hangUp() {
        ticketId = -1;
        sharedScreen = null;
    }

    public static boolean isActive() {
        return ticketId != -1;
    }

    public static long getTicketId() {
        return ticketId;
    }

    public static Activity getSharedScreen() {
        return sharedScreen;
    }
}
