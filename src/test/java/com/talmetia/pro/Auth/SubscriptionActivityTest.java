/*
 * Exercises SubscriptionActivity using the RegisterActivityTest helpers imported statically. One
 * test registers and verifies a phone first, so a user key is stored, then submits a subscription
 * and expects the server's unpaid answer naming the chosen plan. The other starts with no stored
 * user and expects the local message without any request.
 */
package com.talmetia.pro.Auth;

import static com.talmetia.pro.Auth.RegisterActivityTest.*;
import static org.junit.Assert.*;

import android.widget.Spinner;

import com.talmetia.pro.Host;
import com.talmetia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionActivityTest {
    @Test
    public void requestWithUserKeyShowsUnpaidAnswer() throws Exception {
        // Registration runs first so the login state and user key exist before the subscription
        // screen is built.
        verify(otpForm("09134000021"), Host.otpFor("09134000021"));
        SubscriptionActivity a = start(SubscriptionActivity.class);
        Spinner type = a.findViewById(R.id.subscriptionTypeSpinner), duration = a.findViewById(R.id.subscriptionDurationSpinner);
        assertEquals(3, type.getCount());
        assertEquals(4, duration.getCount());
        // With counts of 3 and 4, indexes 2 and 3 pick the last type and the last duration; the
        // expected message names that plan with a 12-month term.
        type.setSelection(2);
        duration.setSelection(3);
        a.findViewById(R.id.subscribeButton).performClick();
        Host.idleUntil(() -> shown(a, R.id.errorTextView));
        assertEquals("پرداخت اشتراک طلایی (12 ماهه) انجام نشد؛ درگاه پرداخت در دسترس نیست", text(a, R.id.errorTextView));
        assertFalse(a.isFinishing());
        Host.screenshot(a, "subscription-unpaid");
    }

    @Test
    public void noStoredUserSendsNothing() throws Exception {
        SubscriptionActivity a = start(SubscriptionActivity.class);
        // No idling after the click, so the message must be set synchronously, before any request
        // could be answered.
        a.findViewById(R.id.subscribeButton).performClick();
        assertEquals("کاربری در دیتابیس یافت نشد. لطفاً ابتدا ورود یا ثبت\u200cنام کنید", text(a, R.id.errorTextView));
        Host.screenshot(a, "subscription-no-user");
    }
}
