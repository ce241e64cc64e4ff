/*
 * Robolectric tests for CustomAlertDialog.Builder. Clicking the positive button must run its
 * listener and dismiss the dialog. A null listener must still dismiss the dialog, even when it is
 * not cancelable. Each test idles the main looper after the click so that queued work finishes
 * before the checks.
 */
package com.talmetia.pro.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {
    /**
     * A bare Activity serves only as the window the dialog attaches to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void buttonRunsItsListenerThenCloses() {
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        boolean[] ran = new boolean[1];
        AlertDialog dialog = new CustomAlertDialog.Builder(activity).setTitle("t").setMessage("m")
                .setPositiveButton("بله", v -> ran[0] = true).setNegativeButton("نه", v -> {}).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nullListenerOnlyCloses() {
        AlertDialog dialog = new CustomAlertDialog.Builder(activity).setMessage("m")
                .setPositiveButton("بله", null).setCancelable(false).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
