/*
 * Robolectric tests of IcefarmInt: startup installs a visible FrameLayout root, the application
 * name equals the package name, and a back press with no video open asks before quitting. They
 * also check that the sign-in error message is written to the log. The quit prompt is reopened for
 * each case through promptAfterBack, because each dismissal closes it.
 */
package com.ralvanex.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IcefarmIntTest {

    // with -Drobolectric.logging=stdout this is the program's start
    @Test
    public void startsTheGame() {
        // setup() runs create, start and resume.
        IcefarmInt activity = Robolectric.buildActivity(IcefarmInt.class).setup().get();

        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof FrameLayout);
        assertTrue(root.isShown());
        // The application name returned is the package name.
        assertEquals(activity.getPackageName(), activity.getApplicationName());
    }

    @Test
    public void backAsksBeforeQuitting() {
        IcefarmInt activity = Robolectric.buildActivity(IcefarmInt.class).setup().get();

        AlertDialog prompt = promptAfterBack(activity);
        assertEquals(activity.getString(R.string.quit_alert_text), shadowOf(prompt).getMessage());
        // The negative button dismisses the prompt without quitting.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());

        prompt = promptAfterBack(activity);
        // Back on the dialog cancels it, and the activity keeps running.
        assertTrue(prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        prompt = promptAfterBack(activity);
        assertEquals(activity.getString(R.string.quit_alert_yes), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Only the positive button, labelled quit_alert_yes, finishes the activity.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Presses back and returns the newest alert dialog, asserting that it is showing.
     */
    private static AlertDialog promptAfterBack(IcefarmInt activity) {
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    @Test
    public void signInErrorIsLogged() {
        IcefarmInt activity = Robolectric.buildActivity(IcefarmInt.class).setup().get();

        activity.showGPSErrorMessage();

        String text = activity.getString(R.string.gps_login_error);
        // The localized error text itself must appear as a log message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(text)));
    }
}
