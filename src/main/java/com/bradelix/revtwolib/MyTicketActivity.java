/*
 * Shows the signed-in user's support tickets in one list split into open and resolved sections,
 * and holds a form for asking a new question. Each onResume fetches tickets through
 * callbackListTicketResponse, which clears and rebuilds the adapter and, when any ticket exists,
 * swaps the form for its header. Submitting opens a ticket and then reuses that callback to
 * refresh. Intent extras can override labels and supply tags, and a scroll listener collapses the
 * form while detaching itself for two seconds.
 */
package com.bradelix.revtwolib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradelix.revtwolib.adapters.TicketAdapter;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.enumerations.TicketStatusEnum;
import com.bradelix.revtwolibmodels.models.Ticket;
import com.bradelix.revtwolibmodels.responses.CreateTicketResponse;
import com.bradelix.revtwolibmodels.responses.ListTicketsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity Responsible to show the current authenticate's user tickets
 */
public class MyTicketActivity extends Activity implements TicketAdapter.OnItemClickListener {

    /**
     * Intent extra keys that override on-screen labels; each fallback text is applied only when an
     * extras bundle exists.
     */
    public static final String PARAM_ASK_QUESTION_STRING = "PARAM_ASK_QUESTION_STRING";
    public static final String PARAM_SUPPORT_MESSAGES = "PARAM_SUPPORT_MESSAGES";
    public static final String PARAM_SUBMIT_STRING = "PARAM_SUBMIT_STRING";
    public static final String PARAM_SUBMITTED_STRING = "PARAM_SUBMITTED_STRING";
    public static final String PARAM_RESOLVED_STRING = "PARAM_RESOLVED_STRING";
    public static final String PARAM_RESOLVED_QUESTIONS_STRING = "PARAM_RESOLVED_QUESTIONS_STRING";
    public static final String PARAM_EMPTY_LIST_STRING = "PARAM_EMPTY_LIST_STRING";

    /**
     * TAGS names a string-array extra forwarded to openTicket; TAG_BACK_BUTTON serves as the extra
     * key for the back label text.
     */
    public static final String TAGS = "tags";
    public static final String TAG_BACK_BUTTON = "back button";
    /**
     * Child 0 is the question input form and child 1 is the ask-a-question header; the animation
     * methods switch between them by index, so they depend on that child order.
     */
    ViewGroup container;
    Button     btnSubmit;
    TextView   txtAskQuestion;
    RecyclerView list;
    View       progressBar;
    EditText   input;
    TextView   backText;
    TextView   emptyListText;
    View       backButton;
    TicketAdapter ticketAdapter;
    TextView txtAskQuestionLbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        bindViews();
        ticketAdapter = new TicketAdapter();
        ticketAdapter.setOnItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(ticketAdapter);

        list.addOnScrollListener(scrollListener);

        //This is how you register an activity for screen share
        BradeLix.registerActivityForScreenshare(this);

        // Without extras nothing is overridden: labels keep their layout text and the adapter's
        // submitted and resolved fields are left untouched. The ask-question button and its label
        // read the same extra.
        Bundle params = getIntent().getExtras();
        if(params != null){
            emptyListText.setText(params.getString(PARAM_EMPTY_LIST_STRING, "You don't have an open community help request."));
            backText.setText(params.getString(TAG_BACK_BUTTON, ""));
            btnSubmit.setText(params.getString(PARAM_SUBMIT_STRING, "Submit"));
            txtAskQuestion.setText(params.getString(PARAM_ASK_QUESTION_STRING, "Ask A Question"));
            txtAskQuestionLbl.setText(params.getString(PARAM_ASK_QUESTION_STRING, "Ask A Question"));
            ticketAdapter.submittedText = params.getString(PARAM_SUBMITTED_STRING, "SUBMITTED");
            ticketAdapter.resolvedText = params.getString(PARAM_RESOLVED_STRING, "RESOLVED");
        }
    }

    private void bindViews() {
        container = findViewById(R.id.container);
        btnSubmit = findViewById(R.id.submit);
        txtAskQuestion = findViewById(R.id.ask_question);
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.progress);
        input = findViewById(R.id.input);
        backText = findViewById(R.id.back_text);
        backButton = findViewById(R.id.back);
        txtAskQuestionLbl = findViewById(R.id.ask_question_lbl);
        emptyListText = findViewById(R.id.empty_list_text);
        input.setTextColor(Color.parseColor("#0e0a21"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAskQuestion(v);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
            }
        });
    }

    /**
     * This scrollListener collapses the submit input when the list is scrolled.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Each scroll-state change, the end of a scroll included, would otherwise call
        // collapseInputForm again; detaching first and re-adding after 2000 ms limits this to one
        // call every two seconds.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            list.removeOnScrollListener(scrollListener);
            collapseInputForm();
            // Re-attach the listener after a delay so the collapse animation is not retriggered
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        list.addOnScrollListener(scrollListener);
                    }
                }
            }, 2000);
        }
    };

    /**
     * Acts only while the input form is showing. The header expands over 1500 ms, and the input
     * collapse waits 1600 ms so it starts after that finishes, then runs 2000 ms; the text is
     * cleared at once, before the animation ends.
     */
    private void collapseInputForm() {
        //If the first container is not visible, that mean that the submit input was collapsed
        if (container.getChildAt(0).getVisibility() != View.VISIBLE) {
            return;
        }
        // Hide keyboard if visible
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Expand question header
        ViewAnimationUtils.expand(container.getChildAt(1), 1500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            if(container != null){
                // Collapse input.
                ViewAnimationUtils.collapse(container.getChildAt(0), 2000);
            }
            }
        }, 1600);
        // Reset input.
        input.setText(null);
    }
    /**
     * Shorter variant with no visibility check: the header expands in 600 ms and the input
     * collapses 600 ms later over 900 ms. It runs on every successful load that has tickets, each
     * onResume included.
     */
    private void collapseInputFormOnStart() {

        // Expand question header
        ViewAnimationUtils.expand(container.getChildAt(1), 600);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(container != null){
                    // Collapse input.
                    ViewAnimationUtils.collapse(container.getChildAt(0), 900);
                }
            }
        }, 600);
    }

    /**
     * Reverse of collapseInputForm: proceeds only while the header (child 1) is visible, expands
     * the input over 1500 ms and starts collapsing the header after the same 1500 ms, so the two
     * swap without overlap.
     */
    public void onClickAskQuestion(View v) {
        // Check if input is already expanded
        if (container.getChildAt(1).getVisibility() != View.VISIBLE) {
            return;
        }
        // Animate the expand
        ViewAnimationUtils.expand(container.getChildAt(0), 1500);
        // Wait a bit
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(container != null){
                    // Animate the collapse
                    ViewAnimationUtils.collapse(container.getChildAt(1), 2000);
                }
            }
        }, 1500);
    }

    /**
     * Whitespace-only input is ignored. The trimmed text becomes the ticket body, and the TAGS
     * extra is null when the starter gave none. After creation the list is refetched through the
     * callback that onResume uses, then the form collapses; no onError is overridden here, so a
     * failed create leaves the typed text in place.
     */
    public void onSubmit(View v) {
        if (input.getText().toString().trim().length() > 0) {
            String[] tags = getIntent().getStringArrayExtra(TAGS);
            BradeLix.getTicketManager().openTicket(input.getText().toString().trim(), "", "", "", tags, null,
                this, new Callback<CreateTicketResponse>() {
                    @Override
                    public void onSuccess(CreateTicketResponse createTicketResponse) {
                        super.onSuccess(createTicketResponse);
                        BradeLix.getTicketManager()
                            .listMyTickets(true, false, MyTicketActivity.this, callbackListTicketResponse);
                        collapseInputForm();
                    }
                });
        }
    }

    /**
     * Ticket Selected
     * @param ticket
     * @param view
     * @param position
     */
    @Override
    public void onClick(Ticket ticket, View view, int position) {
        // ticket_open is true only when the ticket's status equals the OPEN enum value; the other
        // extras copy ticket fields for the chat screen.
        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtra("dateCreated", ticket.getCreatedTs());
        chatIntent.putExtra("description", ticket.getDescription());
        chatIntent.putExtra("my_ticket", true);
        chatIntent.putExtra("ticketId", ticket.getId());
        chatIntent.putExtra("ticket_open", ticket.getStatus() == TicketStatusEnum.OPEN.getValue());
        startActivity(chatIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here refreshes the list on first show and after returning from a chat; the same
        // callback also handles reloads after a submit.
        BradeLix.getTicketManager().listMyTickets(true, false, this, callbackListTicketResponse);
    }

    /**
     * Calback for listMyTickets
     */
    private Callback<ListTicketsResponse> callbackListTicketResponse =
        new Callback<ListTicketsResponse>() {

            // The progress bar is hidden before the null check, so a null response also ends the
            // loading state.
            @Override
            public void onSuccess(ListTicketsResponse response) {
                super.onSuccess(response);
                progressBar.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                // Tickets are split into two lists by status, and only these two statuses are
                // displayed.
                List<Ticket> openedTickets =
                    BradeLix.getTicketManager().filterTicketsByStatus(response.getTickets(), TicketStatusEnum.OPEN);
                List<Ticket> closedTickets =
                    BradeLix.getTicketManager().filterTicketsByStatus(response.getTickets(), TicketStatusEnum.CLOSED);

                // Clearing before refilling keeps repeated loads from duplicating rows.
                ticketAdapter.clear();
                //If there is no tickets, hide the list to bring the empty state
                if (openedTickets.isEmpty() && closedTickets.isEmpty()) {
                    list.setVisibility(View.GONE);
                } else {
                    list.setVisibility(View.VISIBLE);
                    //Collapse the input view on the start
                    collapseInputFormOnStart();
                }

                // Each non-empty group gets a text header row followed by its tickets: 2 open and
                // 1 closed give 5 rows, namely the support header, 2 tickets, the resolved header
                // and 1 ticket. Header text comes from extras when present, else the fallback.
                if (!openedTickets.isEmpty()) {
                    if(getIntent().getExtras() != null) {
                        ticketAdapter.addItem(
                            getIntent().getExtras().getString(PARAM_SUPPORT_MESSAGES, "Support messages"));
                    }
                    else{
                        ticketAdapter.addItem("Support messages");
                    }
                    ticketAdapter.addItems(new ArrayList<Ticket>(openedTickets));
                }

                if (!closedTickets.isEmpty()) {
                    if(getIntent().getExtras() != null) {
                        ticketAdapter.addItem(
                            getIntent().getExtras().getString(PARAM_RESOLVED_QUESTIONS_STRING, "Resolved questions"));
                    }
                    else{
                        ticketAdapter.addItem("Resolved questions");
                    }
                    ticketAdapter.addItems(new ArrayList<Ticket>(closedTickets));
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Errors also hide the spinner so the screen does not stay in the loading state.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MyTicketActivity.this, "Error while loading tickets...", Toast.LENGTH_SHORT).show();
            }


        };
}
