/*
 * Drives the library end to end under Robolectric, as a host app would. It initializes BradeLix
 * against SupportServer's URL, stores a user name and opens MyTicketActivity. It then submits a
 * question and prints the visible texts twice. Each step depends on the one before: the screen is
 * built only after the initialization result is read, and each print follows a wait on the
 * screen's state.
 */
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradelix.revtwolib.BradeLix;
import com.bradelix.revtwolib.Live;
import com.bradelix.revtwolib.MyTicketActivity;
import com.bradelix.revtwolib.R;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import supportserver.SupportServer;

/**
 * The host app's part, under Robolectric: starts the support-server stand-in, starts the library
 * against it, opens the ticket screen, asks a question there and prints what the screen shows.
 * Run: mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        SupportServer server = SupportServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Live.Result<InitializeResponse> ready = new Live.Result<>();
        BradeLix.initialize(app, server.getUrl(), ready);
        // The Result object is the initialize callback, and get() is read before any screen work
        // so that the registration outcome is taken first.
        ready.get();
        // Stored through the same preferences helper the library writes its registration into,
        // under the key "username".
        new PreferencesHelper(app).putExtra("username", "Jane");

        // setup() drives the activity through create, start and resume, so its views exist when
        // findViewById runs next.
        final MyTicketActivity screen = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        // The progress view turning GONE marks the first load as finished.
        Live.await(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        print("Opened", screen);

        ((EditText) screen.findViewById(R.id.input)).setText("How do I reset my password?");
        screen.findViewById(R.id.submit).performClick();
        final RecyclerView list = screen.findViewById(R.id.list);
        // Waits until the list holds at least one row before printing.
        Live.await(() -> list.getAdapter().getItemCount() > 0);
        print("After asking a question", screen);
        server.stop();
    }

    private static void print(String title, MyTicketActivity screen) {
        View root = screen.getWindow().getDecorView();
        // Exact 720x1280 specs followed by layout give every view a real size before the texts are
        // read.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + title + " ==");
        printTexts(screen.findViewById(R.id.container));
        // The list covers the empty-state text while it shows.
        View list = screen.findViewById(R.id.list);
        printTexts(list.getVisibility() == View.VISIBLE ? list : screen.findViewById(R.id.empty_list_text));
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested before ViewGroup, and EditText and Button are TextViews too, so an
        // empty input prints its hint wrapped in [ ].
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so texts print in the order the views sit in the
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
