/*
 * Robolectric tests for the feedback form, which opens from options menu item 5 over MainActivity
 * or the player page. They check that Up and Back close the form, that the e-mail field is filled
 * in and can be cleared, that menu items are hidden while the form is open, and that sending
 * delivers text and e-mail to the stub server. The server's record of received feedback is the
 * evidence of sending, so waitForFeedback polls it for an exact count.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.sytario.R;
import com.sytario.ScreenTest;
import com.sytario.activities.BaseActivity;
import com.sytario.activities.MainActivity;
import com.sytario.activities.PlayerPageActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackDialogFragmentTest extends ScreenTest {

    private static TextView openForm(BaseActivity activity) {
        // Menu item 5 opens the form; idling lets the fragment be attached so its views can be
        // found.
        shadowOf(activity).clickMenuItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) activity.findViewById(R.id.et_email);
    }

    /** Up on the form closes it, as Back does. */
    private static void upClosesTheForm(BaseActivity activity, String shown) throws Exception {
        openForm(activity);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        // The form's feedback field being gone shows that it was removed, not merely hidden.
        assertNull(activity.findViewById(R.id.et_feedback));
        waitForText(activity, shown);
    }

    private static void send(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.et_feedback)).setText(text);
        activity.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form closes after send even when the text is empty.
        assertNull(activity.findViewById(R.id.et_feedback));
    }

    private void waitForFeedback(final int count) throws Exception {
        waitFor(count + " feedback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count is required, so an extra or missing send fails the wait.
                return server.getFeedback().size() == count;
            }
        });
    }

    @Test
    public void sendsTheTextAndTheEmailAndCloses() throws Exception {
        logIn("anna@example.com", "anna-pass");
        MainActivity activity = launch(MainActivity.class);
        waitForText(activity, "Classic Comedy");
        upClosesTheForm(activity, "Classic Comedy");

        TextView email = openForm(activity);
        // When logged in, the e-mail field is filled in with the account's address.
        assertEquals("anna@example.com", email.getText().toString());
        // Menu items 2 and 3 are hidden while the form is open.
        assertFalse(activity.getMenu().findItem(2).isVisible());
        assertFalse(activity.getMenu().findItem(3).isVisible());
        ((TextView) activity.findViewById(R.id.et_feedback)).setText("Nice app");
        // Clear empties only the e-mail field; the feedback text is kept.
        activity.findViewById(R.id.button_clear).performClick();
        assertEquals("", email.getText().toString());
        assertEquals("Nice app", ((TextView) activity.findViewById(R.id.et_feedback)).getText().toString());
        email.setText("reader@example.org");

        send(activity, "Nice app");
        waitForFeedback(1);
        // The server records each feedback as the text followed by the e-mail.
        assertArrayEquals(new String[] {"Nice app", "reader@example.org"}, server.getFeedback().get(0));
        waitForText(activity, "Classic Comedy");
        // Item 2 comes back on MainActivity once the form closes.
        assertTrue(activity.getMenu().findItem(2).isVisible());
    }

    @Test
    public void emptyTextSendsNothingAndBackClosesTheForm() throws Exception {
        PlayerPageActivity activity = pageWithoutList();
        waitForText(activity, "Opening Act");
        // On the player page item 3 is visible, and the form hides it while open.
        assertTrue(activity.getMenu().findItem(3).isVisible());

        // Logged out, the e-mail field starts empty.
        assertEquals("", openForm(activity).getText().toString());
        assertFalse(activity.getMenu().findItem(3).isVisible());
        pressBack(activity);
        assertNull(activity.findViewById(R.id.et_feedback));
        assertTrue(texts(activity).contains("Opening Act"));
        // Closing the form leaves no back-stack entry behind.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getMenu().findItem(3).isVisible());
        assertFalse(activity.getMenu().findItem(2).isVisible());
        upClosesTheForm(activity, "Opening Act");

        openForm(activity);
        // Sending empty text closes the form and returns to the page without sending.
        send(activity, "");
        assertTrue(texts(activity).contains("Opening Act"));
        // A later feedback arrives alone: the empty one was never sent.
        openForm(activity);
        send(activity, "Later");
        waitForFeedback(1);
        List<String[]> received = server.getFeedback();
        // The only recorded feedback is the later one.
        assertEquals("Later", received.get(0)[0]);
    }
}
