/*
 * Robolectric tests of the knowledge-base answers screen, each run against a fresh support server
 * that Live.Base starts and stops. answers() builds the activity and binds rv, and rows() waits
 * for a new adapter, lays the list out at a fixed size so its rows become child views, and reads
 * their texts. The tests cover narrowing by category and search, the order in which back presses
 * act, navigation from a row, and a load that fails.
 */
package com.bradelix.revtwolib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KBTest extends Live.Base {
    private RecyclerView rv;
    /**
     * Adapter seen by the previous rows() call. It starts as null, so the first call waits for any
     * adapter, and each later call waits until the screen installs a different adapter instance.
     */
    private Object last;

    @Before
    public void setUp() throws Exception {
    }

    private List<String> rows() throws Exception {
        Live.await(() -> rv.getAdapter() != last);
        last = rv.getAdapter();
        // Without an explicit measure and layout, Robolectric gives the RecyclerView no size and
        // it creates no child rows to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        List<String> s = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) s.add(((TextView) rv.getChildAt(i)).getText().toString());
        return s;
    }

    private KBAnswersActivity answers() throws Exception {
        KBAnswersActivity a = Robolectric.buildActivity(KBAnswersActivity.class).setup().get();
        rv = a.findViewById(R.id.rv_knowledge_base);
        return a;
    }

    @Test
    public void answersNarrowBySearchAndCategoryAndBackClearsTheCategoryFirst() throws Exception {
        KBAnswersActivity a = answers();
        List<String> all = Arrays.asList("How to reset my password", "How to change my email", "Wifi keeps disconnecting",
                "No mobile data after travel", "CATEGORIES", "Account", "Connection", "Ask a question");
        assertEquals(all, rows());
        // Index 6 of the full list is "Connection", so only that category's answers stay, plus the
        // ask row.
        rv.getChildAt(6).performClick();
        assertEquals(Arrays.asList("Wifi keeps disconnecting", "No mobile data after travel", "Ask a question"), rows());
        // With a category selected, back only clears it: the full list returns and the activity
        // keeps running.
        a.onBackPressed();
        assertEquals(all, rows());
        assertFalse(a.isFinishing());
        ((SearchView) a.findViewById(R.id.sv_knowledge_base)).setQuery("wifi", true);
        assertEquals(Arrays.asList("Wifi keeps disconnecting", "Ask a question"), rows());
        // After the search, index 1 is "Ask a question", which starts MyTicketActivity.
        rv.getChildAt(1).performClick();
        assertEquals(MyTicketActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // With no category left to clear, back finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anAnswerOpensItsPageInKBActivity() throws Exception {
        KBAnswersActivity a = answers();
        rows();
        // Index 2 is the answer "Wifi keeps disconnecting".
        rv.getChildAt(2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        KBActivity kb = Robolectric.buildActivity(KBActivity.class, i).setup().get();
        assertEquals(View.GONE, kb.findViewById(R.id.btnAnswerOk).getVisibility());
        assertEquals(server.getUrl() + "/kb/201", shadowOf((android.webkit.WebView) kb.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aFailedLoadHidesTheSpinnerAndSaysSo() throws Exception {
        // The server is stopped before the screen loads, so the answers request fails.
        server.stop();
        KBAnswersActivity a = answers();
        Live.await(() -> a.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
        assertEquals("Error while loading answers...", ShadowToast.getTextOfLatestToast());
    }
}
