package com.bradelix.revtwolibcore;

import com.bradelix.revtwolib.BradeLix;

import callsdk.VoiceCall;

/**
 * Hands the call to the voice-call SDK, with the activity registered for screen share.
 */
public class CallerManager implements ICallerManager {

    @Override
    public void connect(long ticketId) {
        VoiceCall.start(ticketId, BradeLix.getScreenshareActivity());
    }
}
