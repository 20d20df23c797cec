/*
 * Robolectric tests for the comments panel on the player page. They cover nested comments with
 * indentation and alternating backgrounds, hidden Add and Reply buttons when logged out, adding a
 * comment and a reply through an inline form on a phone and through a dialog on a tablet, and
 * Retry after a failed load while offline. openPlayerPage and openComments bring the page to a
 * known state. row scrolls the list so that a row is laid out before it is read. send fills in
 * whichever form is open, taps send and waits until the reloaded list reaches the expected size.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytario.R;
import com.sytario.ScreenTest;
import com.sytario.activities.PlayerPageActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CommentsFragmentTest extends ScreenTest {

    private PlayerPageActivity openPlayerPage() throws Exception {
        // pageWithoutList comes from ScreenTest; the page is ready once the video title "Opening
        // Act" shows.
        PlayerPageActivity activity = pageWithoutList();
        waitForText(activity, "Opening Act");
        return activity;
    }

    private PlayerPageActivity openComments() throws Exception {
        PlayerPageActivity activity = openPlayerPage();
        // The comment button opens the panel, which is ready once the first comment's text has
        // loaded.
        activity.findViewById(R.id.image_button_comment).performClick();
        waitForText(activity, "Great start to the show!");
        return activity;
    }

    /** Scrolls the comments list to the position and returns its row. */
    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_comments);
        // A ListView has child views only for visible rows, so the list is scrolled to the
        // position first and the main looper is idled so that layout runs.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible row: for position 4 with row 2 first
        // visible, this is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The avatar's left margin is how far a comment is indented.
     */
    private static int offset(View row) {
        return ((RelativeLayout.LayoutParams) row.findViewById(R.id.img_avatar).getLayoutParams()).leftMargin;
    }

    /** Types and sends in the open form, then waits for the reloaded list of that many comments. */
    private static void send(View form, final Activity activity, String text, final int count)
            throws Exception {
        ((TextView) form.findViewById(R.id.et_comment)).setText(text);
        form.findViewById(R.id.btn_send).performClick();
        waitFor(count + " comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.lv_comments);
                // Both checks are needed: the form must be gone and the list must be shown with
                // the new count, because the old list can be visible before the reload ends.
                return activity.findViewById(R.id.et_comment) == null && list != null
                        && list.isShown() && list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void readsNestedCommentsAndHidesAddAndReplyWhenLoggedOut() throws Exception {
        PlayerPageActivity activity = openComments();
        // On a phone each nesting level indents by this one dimension.
        int margin = (int) activity.getResources().getDimension(R.dimen.comment_avatar_offset_right);
        String[] texts = {"Great start to the show!", "Agreed, the host is very funny.",
                "Wait for the closing act.", "The sound is a bit quiet."};
        // Expected offset is margin times level; for example, the third comment at level 2 has an
        // offset of 2 × margin.
        int[] levels = {0, 1, 2, 0};
        // Expected backgrounds alternate from row to row.
        int[] colors = {0xFFEDEFF2, 0xFFFFFFFF, 0xFFEDEFF2, 0xFFFFFFFF};
        for (int i = 0; i < 4; i++) {
            View row = row(activity, i);
            assertEquals(texts[i], text(row, R.id.tv_description));
            assertEquals(margin * levels[i], offset(row));
            assertEquals(colors[i], ((ColorDrawable) row.getBackground()).getColor());
            // While logged out, Reply is hidden on every row, whatever its level.
            assertEquals(View.GONE, row.findViewById(R.id.btn_reply).getVisibility());
        }
        View first = row(activity, 0);
        assertEquals("anna", text(first, R.id.tv_username));
        Date date = new Date(Date.UTC(113, 4, 1, 12, 30, 0));
        // The expected text uses the activity's own date and time formats, so the check follows
        // the device locale.
        assertEquals(DateFormat.getDateFormat(activity).format(date) + ", "
                + DateFormat.getTimeFormat(activity).format(date), text(first, R.id.tv_date));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void addsACommentAndAReplyOnAPhone() throws Exception {
        logIn("anna@example.com", "anna-pass");
        PlayerPageActivity activity = openComments();
        int margin = (int) activity.getResources().getDimension(R.dimen.comment_avatar_offset_right);

        // Add opens the inline form, and Up closes it and brings the list back without sending.
        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.et_comment));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitForText(activity, "Great start to the show!");
        assertNull(activity.findViewById(R.id.et_comment));

        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Four comments plus the new one gives 5.
        send(activity.getWindow().getDecorView(), activity, "A new top comment", 5);
        View added = row(activity, 4);
        assertEquals("A new top comment", text(added, R.id.tv_description));
        assertEquals("anna", text(added, R.id.tv_username));
        // A new top-level comment has no indent.
        assertEquals(0, offset(added));

        // Replying to the top-level comment at row 3 puts the reply right after it, at row 4,
        // indented one level, with 6 comments in all.
        row(activity, 3).findViewById(R.id.btn_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        send(activity.getWindow().getDecorView(), activity, "A reply to boris", 6);
        assertEquals("The sound is a bit quiet.", text(row(activity, 3), R.id.tv_description));
        View reply = row(activity, 4);
        assertEquals("A reply to boris", text(reply, R.id.tv_description));
        assertEquals(margin, offset(reply));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void repliesInADialogOnATablet() throws Exception {
        logIn("boris@example.com", "boris-pass");
        PlayerPageActivity activity = openComments();
        // On a tablet one indent step is the offset dimension plus the avatar size, so row 2, at
        // level 2, sits at 2 × step.
        int step = (int) (activity.getResources().getDimension(R.dimen.comment_avatar_offset_right)
                + activity.getResources().getDimension(R.dimen.avatar_size));
        assertEquals(2 * step, offset(row(activity, 2)));

        row(activity, 2).findViewById(R.id.btn_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CommentsFragment.TAG_ADD_COMMENT_DIALOG);
        // On a tablet the form lives in the dialog's window, so its decor view is searched instead
        // of the activity's.
        send(dialog.getDialog().getWindow().getDecorView(), activity, "Tablet reply", 5);
        // After sending, the dialog fragment no longer has a dialog because it has been dismissed.
        assertNull(dialog.getDialog());
        View reply = row(activity, 3);
        assertEquals("Tablet reply", text(reply, R.id.tv_description));
        // The reply goes directly under its level-2 parent at row 3, one step deeper.
        assertEquals(3 * step, offset(reply));
        // The tablet's first row is white, unlike the phone case, where the first row had the
        // other background.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(activity, 0).getBackground()).getColor());
    }

    @Test
    public void retryReloadsTheCommentsOnceOnline() throws Exception {
        PlayerPageActivity activity = openPlayerPage();
        // Going offline before opening the panel makes the first comments load fail.
        setNetwork(-1);
        activity.findViewById(R.id.image_button_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_retry_comments).getVisibility());
        // While Retry is offered, the comments block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_comments).getVisibility());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.btn_retry).performClick();
        waitForText(activity, "Great start to the show!");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_retry_comments).getVisibility());
    }
}
