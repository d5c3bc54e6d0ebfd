/*
 * Shows a web page and, when opened for a ticket, lets the user confirm that the page answered
 * their question. The confirm button sends answersQuestion with the ticket id and the aid and rid
 * extras, then calls finish at once; a successful response calls finish as well. Without a ticket
 * id extra, the button is hidden and the screen only shows the page with a back control.
 */
package com.bradelix.revtwolib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.bradelix.revtwolibcore.TicketManager;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;

public class KBActivity extends Activity {
    public static final String PARAM_URL = "PARAM_URL";
    public static final String PARAM_TICKET_ID = "PARAM_TICKET_ID";
    public static final String PARAM_AID = "PARAM_AID";
    public static final String PARAM_RID = "PARAM_RID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kb);

        WebView webView = findViewById(R.id.webview);
        Button btnAnswerOk = findViewById(R.id.btnAnswerOk);
        View back = findViewById(R.id.back);
        webView.setWebViewClient(new R2WebViewClient());

        Intent intent = getIntent();
        String url = intent.getStringExtra(PARAM_URL);

        // The page address comes only from PARAM_URL.
        webView.loadUrl(url);

        btnAnswerOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras are read at click time. The id is -1 when absent, though in that case the
                // button is hidden.
                long ticketId = getIntent().getLongExtra(PARAM_TICKET_ID, -1);
                String aid = getIntent().getStringExtra(PARAM_AID);
                String rid = getIntent().getStringExtra(PARAM_RID);

                TicketManager ticketManager = new TicketManager();
                ticketManager.answersQuestion(ticketId, aid, rid, KBActivity.this, new Callback<InitializeResponse>() {
                    @Override
                    public void onSuccess(InitializeResponse data) {
                        super.onSuccess(data);
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
                // finish runs right away, not only after the callback reports success.
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shown only for an answer link of a ticket's chat, which passes the ticket id.
        btnAnswerOk.setVisibility(intent.hasExtra(PARAM_TICKET_ID) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returning false lets the WebView load each link itself, instead of handing it to another
     * app.
     */
    private class R2WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
