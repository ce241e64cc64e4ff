/*
 * Drives RegisterActivity through Robolectric against the backend that Host starts; the static
 * helpers are also imported by other test classes. They type into fields, click buttons, and idle
 * the main looper until a view appears or the activity finishes. otpForm must run before verify,
 * because verify types into the OTP form, and that form only shows once the register request is
 * answered. registered chains both and then wipes this device's prefs and database login, so a
 * later test starts logged out while the phone stays registered on the server. Each test uses its
 * own phone number, so server-side state from one test cannot meet another's.
 */
package com.talmetia.pro.Auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.Host;
import com.talmetia.pro.MainActivity;
import com.talmetia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivityTest {
    static <T extends Activity> T start(Class<T> type) {
        // setup() creates, starts and resumes the activity, so its views exist and click listeners
        // are wired before any helper touches them.
        return Robolectric.buildActivity(type).setup().get();
    }

    static Intent started(Activity from, Class<?> type) {
        // Pops the oldest intent the activity launched and asserts its target class; if nothing
        // was started, the intent is null and the test fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity a, int id) {
        // Null when the field passed validation, otherwise the text the activity set with
        // setError.
        return ((EditText) a.findViewById(id)).getError();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static SharedPreferences prefs() {
        // The login state that verification writes (is_logged_in, phone, user_key) is read from
        // this file by the tests below.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TalmeTiaPrefs", Context.MODE_PRIVATE);
    }

    /** Registers the phone up to the OTP form. */
    static RegisterActivity otpForm(String phone) throws Exception {
        // The backend is started before the activity is built, so every helper chain that reaches
        // the server finds it running.
        Host.startBackend();
        RegisterActivity a = start(RegisterActivity.class);
        type(a, R.id.phoneEditText, phone);
        // abc123 mixes letters and digits; the rows in formChecksStopBeforeRequest show that
        // passwords of only letters, only digits or fewer characters are refused.
        type(a, R.id.passwordEditText, "abc123");
        a.findViewById(R.id.registerButton).performClick();
        // The register answer arrives asynchronously, so the looper is idled until the OTP form
        // turns visible instead of asserting right after the click.
        Host.idleUntil(() -> shown(a, R.id.otpForm));
        return a;
    }

    static RegisterActivity verify(RegisterActivity a, String code) {
        type(a, R.id.otpEditText, code);
        a.findViewById(R.id.verifyOtpButton).performClick();
        // Stops waiting on either outcome: finishing means the code was accepted, and the error
        // text means the server refused it.
        Host.idleUntil(() -> a.isFinishing() || shown(a, R.id.errorTextView));
        return a;
    }

    static String wrong(String code) {
        // Changes only the first digit, so the code keeps its length and only the server's
        // comparison can reject it: 523456 becomes 123456 and 123456 becomes 223456.
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    /** A registered phone (password abc123), with this device's login state cleared again. */
    static void registered(String phone) throws Exception {
        verify(otpForm(phone), Host.otpFor(phone));
        // commit writes synchronously, so the cleared prefs are in place before the caller's next
        // step reads them.
        prefs().edit().clear().commit();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).logoutUser();
    }

    @Test
    public void formChecksStopBeforeRequest() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        // Each row holds phone, password, username, and the field expected to carry the error (p
        // phone, w password, u username). For example, the first row's phone lacks the leading 0,
        // abcdef has no digit, 123456 has no letter, ab12 is shorter than abc123, and ab and a-b
        // are refused as usernames.
        String[][] forms = {{"9123456789", "abc123", "", "p"}, {"09134000001", "abcdef", "", "w"}, {"09134000001", "123456", "", "w"},
                {"09134000001", "ab12", "", "w"}, {"09134000001", "abc123", "ab", "u"}, {"09134000001", "abc123", "a-b", "u"}};
        for (String[] f : forms) {
            type(a, R.id.phoneEditText, f[0]);
            type(a, R.id.passwordEditText, f[1]);
            type(a, R.id.usernameEditText, f[2]);
            a.findViewById(R.id.registerButton).performClick();
            // The button is still enabled after the click, the sign that the form check stopped
            // before any request was sent.
            assertTrue(a.findViewById(R.id.registerButton).isEnabled());
            // Collapses the three fields into one letter, phone checked first; '-' would mean no
            // field showed an error.
            assertEquals(f[3], error(a, R.id.phoneEditText) != null ? "p" : error(a, R.id.passwordEditText) != null ? "w" : error(a, R.id.usernameEditText) != null ? "u" : "-");
        }
        Host.screenshot(a, "register-form-check");
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        RegisterActivity a = otpForm("09134000002");
        Host.screenshot(a, "register-otp");
        // wrong() always returns a code that differs from the issued one, so this must end on the
        // error text rather than finishing.
        verify(a, wrong(Host.otpFor("09134000002")));
        assertEquals("کد تأیید نادرست است", text(a, R.id.errorTextView));
        // After the refusal the verify button is usable again and the activity stays open, so the
        // user can retry.
        assertTrue(a.findViewById(R.id.verifyOtpButton).isEnabled());
        assertFalse(a.isFinishing());
        Host.screenshot(a, "register-wrong-code");
    }

    @Test
    public void resendThenVerifyStoresLoginAndOpensMain() throws Exception {
        String phone = "09134000003";
        RegisterActivity a = otpForm(phone);
        // The first code is kept to prove below that resending issued a different one.
        String first = Host.otpFor(phone);
        a.findViewById(R.id.resendOtpButton).performClick();
        // Resend reports success only through a toast, so the wait is on the latest toast text.
        Host.idleUntil(() -> "کد OTP دوباره ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.resendOtpButton).isEnabled());
        String second = Host.otpFor(phone);
        assertNotEquals(first, second);
        verify(a, second);
        // The error text is the assertion message, so a failed verify shows the server's reason.
        assertTrue(text(a, R.id.errorTextView), a.isFinishing());
        started(a, MainActivity.class);
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertEquals(phone, prefs().getString("phone", null));
        // The key saved in prefs must be the same one stored in the local database.
        assertEquals(prefs().getString("user_key", null), new DatabaseHelper(a).getFirstUserKey());
        // No log line may contain the user key.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(prefs().getString("user_key", null))));
    }

    @Test
    public void googleSignInEndsInPlayServicesDialog() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        a.findViewById(R.id.googleSignInButton).performClick();
        // A single idle is enough here, because no backend answer is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(Host.texts(d.getWindow().getDecorView()).contains("Google Play services"));
        // Neither finishing nor an error text: the dialog is the only visible outcome.
        assertFalse(a.isFinishing() || shown(a, R.id.errorTextView));
    }
}
