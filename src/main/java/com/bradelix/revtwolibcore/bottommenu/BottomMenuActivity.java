/*
 * Bottom menu that reports its choice through setResult. The caller learns the choice from the
 * result code alone, with no data intent.
 */
package com.bradelix.revtwolibcore.bottommenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bradelix.revtwolib.R;

/**
 * A bottom menu: "Report" (shown when the extra "abuse" is true) answers RESULT_OK, "Cancel"
 * answers RESULT_CANCELED.
 */
public class BottomMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_menu);

        View report = findViewById(R.id.report_button);
        // The report button is hidden unless the caller sets "abuse" to true. GONE also removes
        // the space the button would take.
        report.setVisibility(getIntent().getBooleanExtra("abuse", false) ? View.VISIBLE : View.GONE);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK means report. The chat test feeds this code back to ChatActivity to
                // trigger flagging.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with the back button also gives RESULT_CANCELED, because that is an
                // Activity's default result code.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
