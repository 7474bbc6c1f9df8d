/*
 * Checks the dialogs a game can raise through GMDialog and the dialog classes: a toast, an alert,
 * Tip, Loading and Notice, plus the breathing animation helper. Each test builds a MainActivity,
 * gets a GMDialog for it, and idles the main looper so that posted shows and timed closes run.
 * ShadowDialog and ShadowAlertDialog return the latest dialog for the asserts. Tip and Loading
 * close themselves after set times, which are measured by idling just short of and just past them.
 */
package com.lanredex.module.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lanredex.Res;
import com.lanredex.SdkTestCase;
import com.lanredex.tools.Comm_Animation;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GMDialogTest extends SdkTestCase {
    private MainActivity game;

    private GMDialog dialog() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        return GMDialog.init(game);
    }

    private static void idle(long millis) {
        // Moving the paused looper's clock by millis runs every task due in that span, including
        // delayed dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(Dialog dialog) {
        TextView message = dialog.findViewById(Res.Id(app, "txtmessage"));
        // Returns null when the message view is hidden, so a dialog with hidden text can be told
        // apart from one showing text.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void gameShowsToastAlertTipLoadingAndNotice() {
        GMDialog gm = dialog();
        gm.task("Saved");
        gm.alert("Title", "Body");
        // idle(0) runs the toast and the alert that were posted to the main thread.
        idle(0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle());
        assertEquals("Body", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(alert.isShowing());

        gm.tip("Done", Tip.TipType.Success);
        idle(0);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof Tip && tip.isShowing());
        assertEquals("Done", text(tip));

        gm.loading("Wait");
        idle(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof Loading && loading.isShowing());
        assertEquals("Wait", text(loading));
        gm.loadingClose();
        idle(0);
        assertFalse(loading.isShowing());

        // Notice is shown and closed directly, without idling; with an empty message its text view
        // is hidden, so text returns null.
        Notice.show(game, "");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof Notice && notice.isShowing());
        assertEquals(null, text(notice));
        Notice.close();
        assertFalse(notice.isShowing());

        View button = game.getWindow().getDecorView();
        // The animation is read off the activity's decor view: 3 s per pass, repeated twice in
        // reverse, so it goes out, back and out again.
        Comm_Animation.Breathe(button);
        Animation breathe = button.getAnimation();
        assertEquals(3000, breathe.getDuration());
        assertEquals(2, breathe.getRepeatCount());
        assertEquals(Animation.REVERSE, breathe.getRepeatMode());
    }

    /** The dialog just shown closes by itself after about the given time (its own clock ticks by a frame or two). */
    private static void assertClosesAfter(String what, long millis) {
        // For millis 2300, the dialog is still open after idling 2200 ms and has closed after 200
        // ms more (2400 ms in all). The 100 ms slack on either side covers the dialog's own frame
        // ticks.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(millis - 100);
        assertTrue(what, dialog.isShowing());
        idle(200);
        assertFalse(what, dialog.isShowing());
    }

    @Test
    public void tipStaysLongerForLongerMessagesAndShowsItsTypeIcon() {
        GMDialog gm = dialog();
        // Under 20 chars the tip shows 2300 ms, 20 to 39 chars 3000 ms, 40 to 49 chars 5000 ms,
        // and 50 or more 15000 ms. Each length sits on the edge of a step, so being off by one
        // moves a case into the wrong step.
        int[] lengths = {0, 19, 20, 39, 40, 49, 50};
        int[] shown = {2300, 2300, 3000, 3000, 5000, 5000, 15000};
        for (int i = 0; i < lengths.length; i++) {
            gm.tip("x".repeat(lengths[i]));
            assertClosesAfter(lengths[i] + " chars", shown[i]);
        }
        for (Tip.TipType type : Tip.TipType.values()) {
            gm.tip("Typed", type);
            idle(0);
            View icon = ShadowDialog.getLatestDialog().findViewById(Res.Id(app, "tipIcon"));
            // Res.drawable gives 0 when the type has no sdk_tip_ image, and then the icon must be
            // gone; otherwise its background must come from that resource.
            int drawable = Res.drawable(app, "sdk_tip_" + type.name().toLowerCase());
            assertEquals(type.name(), drawable == 0 ? View.GONE : View.VISIBLE, icon.getVisibility());
            if (drawable != 0) {
                assertEquals(type.name(), drawable, shadowOf(icon.getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void loadingClosesItselfAfterItsTimeout() {
        GMDialog gm = dialog();
        gm.loading();
        // GMDialog.loading closes after 120 s, while Loading.show on its own uses 6 s.
        assertClosesAfter("GMDialog.loading", 120000);
        Loading.show(game);
        idle(3000); // a newer loading replaces it before its 6 s are up
        Loading.show(game);
        // Timing starts at the second show. Had the first show's timer closed the newer dialog, it
        // would have closed 3 s later and failed the check at 5.9 s.
        assertClosesAfter("Loading.show", 6000);
    }
}
