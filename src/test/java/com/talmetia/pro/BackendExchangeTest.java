/*
 * Runs the register-then-verify exchange inline, without the shared helpers. It types phone and
 * password, waits for the OTP form, reads the issued code from Host, submits it and waits for the
 * activity to finish. It then checks the local database's login state and user key and that
 * MainActivity was launched.
 */
package com.talmetia.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talmetia.pro.Auth.RegisterActivity;
import com.talmetia.pro.DB.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One real exchange through the app's own code against the backend replacement: register, OTP, verify, user stored. */
@RunWith(RobolectricTestRunner.class)
public class BackendExchangeTest {
    @Test
    public void registerVerifyStoresUser() throws Exception {
        Host.startBackend();
        String phone = "09120000301";
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("secret1");
        activity.findViewById(R.id.registerButton).performClick();
        LinearLayout otpForm = activity.findViewById(R.id.otpForm);
        // The register answer arrives asynchronously, and the OTP form only becomes visible once
        // it does, so the looper is idled until then.
        Host.idleUntil(() -> otpForm.getVisibility() == android.view.View.VISIBLE);

        String otp = Host.otpFor(phone);
        assertNotNull("the backend printed an OTP", otp);
        ((EditText) activity.findViewById(R.id.otpEditText)).setText(otp);
        activity.findViewById(R.id.verifyOtpButton).performClick();
        // Finishing is the only success signal awaited here; the stored user is checked only after
        // it.
        Host.idleUntil(activity::isFinishing);

        // Fresh DatabaseHelper instances read what was written to the database, not anything the
        // activity holds in memory.
        assertTrue(new DatabaseHelper(activity).isUserLoggedIn());
        assertNotNull(new DatabaseHelper(activity).getFirstUserKey());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
