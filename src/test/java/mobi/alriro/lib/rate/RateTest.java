/*
 * Drives the rating library's dialogs under Robolectric by clicking their buttons, then reads back
 * the tips text, the started intents and a feedback counter. RateAgent.setLimit and
 * RateAgent.active decide when a prompt appears. RateDialog, UnlockDialog and ShareDialog each
 * step through their own screens as buttons are pressed, and RateLayout is checked for its click
 * wiring. Every test gets a freshly built activity and shares the feedback lambda, which only
 * counts how often it ran.
 */
package mobi.alriro.lib.rate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.lib.rate.dialog.RateDialog;
import mobi.alriro.lib.rate.dialog.ShareDialog;
import mobi.alriro.lib.rate.dialog.UnlockDialog;
import mobi.alriro.lib.rate.widget.RateLayout;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    private Activity act;
    /**
     * Incremented by the feedback lambda; tests assert on it to know that feedback ran exactly
     * once.
     */
    private int feedbacks;
    private final Feedback feedback = () -> feedbacks++;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the current text of a TextView inside a dialog; the cast fails if the id names some
     * other kind of view.
     */
    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next intent the activity started and checks that it views this package's store
     * page; Robolectric returns null when nothing was started, so a missing launch fails on
     * getAction.
     */
    private void assertMarketOpened() {
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=" + act.getPackageName(), i.getDataString());
    }

    @Test
    public void likeThenRateOpensMarket() {
        // With a limit of 1, the very first active call is expected to show the prompt and return
        // true.
        RateAgent.setLimit(1);
        assertTrue(RateAgent.active(act, feedback));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(act.getString(R.string.rate_like), text(d, R.id.tips));
        // The right button first moves from the like question to the five-star request; the second
        // press opens the store and dismisses the dialog.
        d.findViewById(R.id.rightbutton).performClick();
        assertEquals(act.getString(R.string.rate_5stars), text(d, R.id.tips));
        d.findViewById(R.id.rightbutton).performClick();
        assertMarketOpened();
        assertFalse(d.isShowing());
    }

    @Test
    public void randomShareWithoutShareAppAsksToRate() {
        for (int n = 0; n < 16; n++) { // the share or rate pick is random
            RateDialog d = new RateDialog(act, RateDialog.Mode.Like, feedback);
            // Each run must end at the rate step, because the test environment has no share app to
            // pick; sixteen runs make it unlikely that only one branch of the random pick was met.
            d.setRandomShare(true);
            d.show();
            d.findViewById(R.id.rightbutton).performClick();
            assertEquals(act.getString(R.string.rate_5stars), text(d, R.id.tips));
            d.dismiss();
        }
    }

    @Test
    public void notLikeSuggestRunsFeedbackAndStopsPrompt() {
        RateAgent.setLimit(1);
        RateAgent.active(act, feedback);
        Dialog d = ShadowDialog.getLatestDialog();
        // Left answers no to the like question, which turns the tips into the suggestion text.
        d.findViewById(R.id.leftbutton).performClick();
        assertEquals(act.getString(R.string.rate_suggest), text(d, R.id.tips));
        d.findViewById(R.id.rightbutton).performClick();
        assertEquals(1, feedbacks);
        assertFalse(d.isShowing());
        // Once feedback has been chosen, active reports false and creates nothing new, so the
        // latest dialog is still the dismissed one.
        assertFalse(RateAgent.active(act, feedback));
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void promptWaitsForTheCountLimit() {
        // With a limit of 3, the first two calls only count: they return false and no dialog
        // exists. The third reaches the limit and shows the prompt.
        RateAgent.setLimit(3);
        assertFalse(RateAgent.active(act, feedback));
        assertFalse(RateAgent.active(act, feedback));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(RateAgent.active(act, feedback));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unlockDialogRatesOrAsksFeedback() {
        UnlockDialog d = new UnlockDialog(act, feedback);
        d.show();
        // First dialog: yes moves from the unlock question to the rating request, and a second yes
        // opens the store.
        d.findViewById(R.id.btn_dialog_yes).performClick();
        assertEquals(act.getString(R.string.rate_me), text(d, R.id.txt_dialog_title));
        d.findViewById(R.id.btn_dialog_yes).performClick();
        assertMarketOpened();

        d = new UnlockDialog(act, feedback);
        d.show();
        // Second dialog: no turns the yes button into the reason prompt, and pressing it runs
        // feedback and closes the dialog.
        d.findViewById(R.id.btn_dialog_no).performClick();
        assertEquals(act.getString(R.string.rate_why), text(d, R.id.txt_dialog_yes));
        d.findViewById(R.id.btn_dialog_yes).performClick();
        assertEquals(1, feedbacks);
        assertFalse(d.isShowing());

        shadowOf(act.getApplication()).checkActivities(true); // no app store
        d = new UnlockDialog(act, R.style.dialog);
        d.show();
        // With checkActivities on, Robolectric throws when an intent has no matching activity, so
        // the store launch fails here; the dialog must survive that and still close on no.
        d.findViewById(R.id.btn_dialog_yes).performClick();
        d.findViewById(R.id.btn_dialog_yes).performClick();
        d.findViewById(R.id.btn_dialog_no).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void shareDialogButtons() {
        int[] shared = {0};
        // The share callback counts into an array so that the lambda can change it.
        ShareDialog d = new ShareDialog(act, ShareDialog.Mode.Yes, feedback, () -> shared[0]++);
        d.show();
        assertNotNull(((ImageView) d.findViewById(R.id.share_top_img)).getDrawable());
        // Left closes without sharing, yet it records that the user likes the app.
        d.findViewById(R.id.leftbutton).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, shared[0]);
        assertTrue(RateAgent.likeAlready(act));

        d = new ShareDialog(act, ShareDialog.Mode.Yes, feedback, () -> shared[0]++);
        d.show();
        // Right runs the share callback once and closes the dialog.
        d.findViewById(R.id.rightbutton).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, shared[0]);
    }

    @Test
    public void rateLayoutInflatesWithListeners() {
        RateLayout layout = new RateLayout(act);
        int[] clicks = {0, 0};
        // The listener setters keep their spelling as they stand. Each button click must reach
        // only its own listener, which gives one click each.
        layout.setRateOnClickListner(v -> clicks[0]++);
        layout.setBackOnClickListner(v -> clicks[1]++);
        layout.setAppName("VideoMaster");
        assertEquals("VideoMaster", ((TextView) layout.findViewById(R.id.txt_rate_appname)).getText().toString());
        layout.findViewById(R.id.btn_rate_rate).performClick();
        layout.findViewById(R.id.btn_rate_back).performClick();
        assertArrayEquals(new int[] {1, 1}, clicks);
    }
}
