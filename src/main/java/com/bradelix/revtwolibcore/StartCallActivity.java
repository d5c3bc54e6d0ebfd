/*
 * Call screen. It shows the ticket id held by the voice-call SDK, and on hang-up it ends the call
 * and closes.
 */
package com.bradelix.revtwolibcore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradelix.revtwolib.R;

import callsdk.VoiceCall;

/**
 * The call screen shown after connect: which ticket the call is about, and a hang-up button.
 */
public class StartCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_call);

        TextView callText = findViewById(R.id.call_text);
        // The text comes from VoiceCall's current ticket, not from the intent, so a call must
        // already be connected when this screen is created.
        callText.setText("Call about ticket " + VoiceCall.getTicketId());
        findViewById(R.id.hang_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hang up before finishing; the call test then expects VoiceCall.isActive() to be
                // false and the activity to be finishing.
                VoiceCall.hangUp();
                finish();
            }
        });
    }
}
