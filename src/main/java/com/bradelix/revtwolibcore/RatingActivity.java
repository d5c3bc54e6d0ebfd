/*
 * Rating screen. It reads the ticket id from the intent and, on submit, hands the bar's star count
 * to TicketManager.submitRating and closes.
 */
package com.bradelix.revtwolibcore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.bradelix.revtwolib.R;

/**
 * Asks for a 1-5 star rating of the ticket in the extra "PARAM_TICKET_ID" and sends it.
 */
public class RatingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // Defaults to -1 when the extra is missing.
        final long ticketId = getIntent().getLongExtra("PARAM_TICKET_ID", -1);
        final RatingBar ratingBar = findViewById(R.id.rating_bar);
        findViewById(R.id.rating_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float, and the cast truncates it, so 4.5 stars send 4.
                // finish runs right after the call, without waiting for its outcome.
                new TicketManager().submitRating(ticketId, (int) ratingBar.getRating(), RatingActivity.this);
                finish();
            }
        });
    }
}
