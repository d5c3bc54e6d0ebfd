/*
 * Lists knowledge-base answers and categories fetched through TicketManager, and lets the user
 * search, open a category, open an answer or go on to ask a question. Every load goes through
 * loadData, and ResponseHandler rebuilds the list from each reply. mCategoryId is the state shared
 * by loadData, onCategoryClicked and onBackPressed, so one screen serves both the top level and a
 * single category.
 */
package com.bradelix.revtwolib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradelix.revtwolib.adapters.answer.AnswerAdapter;
import com.bradelix.revtwolibcore.TicketManager;
import com.bradelix.revtwolibcore.util.UriUtils;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.models.AskQuestion;
import com.bradelix.revtwolibmodels.models.BaseModel;
import com.bradelix.revtwolibmodels.models.Header;
import com.bradelix.revtwolibmodels.responses.KBResponse;

import java.util.ArrayList;

public class KBAnswersActivity extends Activity implements AnswerAdapter.Listener {

    private View back;
    private SearchView mSVKnowledgeBase;
    private RecyclerView mRVKnowledgeBase;
    private ProgressBar mPBLoader;
    /**
     * Category filter sent with every request; null means top level. A non-null value also
     * suppresses the loader in loadData and makes back return to the top level instead of closing.
     */
    private Integer mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbanswers);
        bindViews();
        loadData("");
    }

    private void bindViews() {
        mRVKnowledgeBase = findViewById(R.id.rv_knowledge_base);
        mSVKnowledgeBase = findViewById(R.id.sv_knowledge_base);
        mPBLoader = findViewById(R.id.pb_loader);
        back = findViewById(R.id.back);
        mRVKnowledgeBase.setLayoutManager(new LinearLayoutManager(this));
        mSVKnowledgeBase.setOnQueryTextListener(new OnQueryTextListener());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The query is RFC 3986 encoded, and the current category goes with it, so a search submitted
     * inside a category stays within it. The loader appears only at top level; category loads
     * replace the list without it.
     */
    private void loadData(String query) {
        new TicketManager().getKBAnswers(this, UriUtils.encodeToRFC3986(query), mCategoryId, new ResponseHandler());
        if (mCategoryId == null) {
            mPBLoader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnswerClicked(String id, String url) {
        Intent kbActivityIntent = new Intent(this, KBActivity.class);
        kbActivityIntent.putExtra("PARAM_URL", url);
        startActivity(kbActivityIntent);
    }

    /**
     * Opening a category reloads with an empty query, so any earlier search text is dropped.
     */
    @Override
    public void onCategoryClicked(int id) {
        mCategoryId = id;
        loadData("");
    }

    @Override
    public void onAskQuestionClicked() {
        Intent askQuestionActivityIntent = new Intent(this, MyTicketActivity.class);
        startActivity(askQuestionActivityIntent);
    }

    /**
     * With a category open, back clears mCategoryId and reloads the top level; only when already
     * at top level does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (mCategoryId == null) {
            super.onBackPressed();
        } else {
            mCategoryId = null;
            loadData("");
        }
    }

    private final class ResponseHandler extends Callback<KBResponse> {

        /**
         * A new adapter replaces the old one on each reply. Rows are answers, a CATEGORIES header,
         * categories, then one ask-question row, and the header appears only when both lists are
         * non-null: 2 answers and 3 categories give 7 rows, while null answers and 3 categories
         * give 4 rows.
         */
        @Override
        public void onSuccess(KBResponse response) {
            ArrayList<BaseModel> items = new ArrayList<>();
            AnswerAdapter answerAdapter = new AnswerAdapter();
            if (response.getAnswers() != null) {
                items.addAll(response.getAnswers());
            }
            if (response.getCategories() != null) {
                if (response.getAnswers() != null) {
                    items.add(new Header("CATEGORIES"));
                }
                items.addAll(response.getCategories());
            }
            items.add(new AskQuestion());
            answerAdapter.setItems(items);
            answerAdapter.setListener(KBAnswersActivity.this);
            mRVKnowledgeBase.setAdapter(answerAdapter);
            mPBLoader.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            mPBLoader.setVisibility(View.GONE);
            Toast.makeText(KBAnswersActivity.this, "Error while loading answers...", Toast.LENGTH_SHORT).show();
        }
    }

    private final class OnQueryTextListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            loadData(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    }
}
