/*
 * Robolectric tests of the login screen, reusing the registration test's static helpers for
 * typing, waiting on views and reading them. The UI tests each use their own phone number so
 * accounts don't collide. Each fills fields and clicks, then waits with Host.idleUntil for either
 * a finished activity or a visible error before asserting. Covered are a successful login and what
 * it stores, upgrading a version-1 database, field checks with a wrong password, and the password
 * reset with valid and invalid input.
 */
package com.talmetia.pro.Auth;

import static com.talmetia.pro.Auth.RegisterActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {
    /** Registers the phone, then opens login from the register screen's link. */
    private LoginActivity open(String phone) throws Exception {
        // The account must exist before logging in. Going through the register screen's link
        // reaches login the same way a user does.
        registered(phone);
        RegisterActivity r = start(RegisterActivity.class);
        r.findViewById(R.id.loginTextView).performClick();
        return Robolectric.buildActivity(LoginActivity.class, started(r, LoginActivity.class)).setup().get();
    }

    private void login(LoginActivity a, String phone, String password) {
        type(a, R.id.phoneEditText, phone);
        type(a, R.id.passwordEditText, password);
        a.findViewById(R.id.loginButton).performClick();
        // Waits for either outcome, success finishing the screen or failure showing the error, so
        // callers can assert which one happened.
        Host.idleUntil(() -> a.isFinishing() || shown(a, R.id.errorTextView));
    }

    @Test
    public void loginStoresUserWhereRegisterReadsIt() throws Exception {
        LoginActivity a = open("09134000011");
        Host.screenshot(a, "login");
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        alarms.getNextScheduledAlarm(); // the one that registration set
        login(a, "09134000011", "abc123");
        // Robolectric's getNextScheduledAlarm removes the alarm it returns, and registration's was
        // taken above. So this is non-null only if login scheduled an alarm of its own.
        assertNotNull(alarms.getNextScheduledAlarm());
        assertTrue(a.isFinishing());
        started(a, MainActivity.class);
        assertEquals("09134000011", new DatabaseHelper(a).getFirstPhone());
        // The prefs must hold user_key with the same value the database stores.
        assertEquals(new DatabaseHelper(a).getFirstUserKey(), prefs().getString("user_key", null));
        // With a stored user, the register screen finishes at once and opens MainActivity, which
        // shows the login was saved where registration looks for it.
        RegisterActivity r = start(RegisterActivity.class);
        assertTrue(r.isFinishing());
        started(r, MainActivity.class);
    }

    @Test
    public void version1StoreUpgradesAndKeepsAPhonelessLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // The databases directory may not exist before any helper has opened a database, so it is
        // created by hand.
        app.getDatabasePath("PlayBox.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("PlayBox.db"), null);
        old.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, subscription_status TEXT DEFAULT 'inactive', subscription_level TEXT DEFAULT 'none', "
                + "created_at TEXT, password TEXT, subscription_purchase_date TEXT, subscription_expiry_date TEXT, user_key TEXT UNIQUE, phone TEXT NOT NULL, google_id TEXT UNIQUE)");
        old.execSQL("INSERT INTO users (username, user_key, phone) VALUES ('old', 'k1', '09134000019')");
        old.setVersion(1);
        old.close();
        // Opening the helper upgrades the version-1 file, and the old row's phone must survive the
        // upgrade.
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals("09134000019", db.getFirstPhone());
        // The null first argument is the phoneless login named in the test. Since the old phone
        // column was NOT NULL, a successful save shows the upgraded table accepts it.
        assertTrue(db.saveUserForLogin(null, "k1", "new", "new@example.com", "none", null, null, 0, 0, 0, 1));
        assertEquals("new", db.getUserProfile().username);
    }

    @Test
    public void emptyFieldsStopAndWrongPasswordShowsMessage() throws Exception {
        LoginActivity a = open("09134000012");
        type(a, R.id.passwordEditText, "abc123");
        // Password only, so the phone field must carry the error.
        a.findViewById(R.id.loginButton).performClick();
        assertNotNull(error(a, R.id.phoneEditText));
        type(a, R.id.phoneEditText, "09134000012");
        // A single space must count as an empty password.
        type(a, R.id.passwordEditText, " ");
        a.findViewById(R.id.loginButton).performClick();
        assertNotNull(error(a, R.id.passwordEditText));
        login(a, "09134000012", "abc124");
        assertEquals("شماره تلفن یا رمز عبور نادرست است", text(a, R.id.errorTextView));
        assertFalse(a.isFinishing());
        // A failed login must leave no user stored.
        assertNull(new DatabaseHelper(a).getFirstUserKey());
        Host.screenshot(a, "login-wrong-password");
    }

    private LoginActivity resetForm(String phone) throws Exception {
        LoginActivity a = open(phone);
        // Follows the forgot-password link and requests a code for the same registered phone. The
        // wait ends on either the reset form or an error.
        a.findViewById(R.id.forgotPasswordTextView).performClick();
        type(a, R.id.forgotPhoneEditText, phone);
        a.findViewById(R.id.sendOtpButton).performClick();
        Host.idleUntil(() -> shown(a, R.id.resetPasswordForm) || shown(a, R.id.errorTextView));
        assertEquals("تغییر رمز عبور", text(a, R.id.titleTextView));
        return a;
    }

    /**
     * Fills the form and submits without waiting; each caller waits as its case needs.
     */
    private void reset(LoginActivity a, String otp, String password, String confirm) {
        type(a, R.id.otpEditText, otp);
        type(a, R.id.newPasswordEditText, password);
        type(a, R.id.confirmPasswordEditText, confirm);
        a.findViewById(R.id.resetPasswordButton).performClick();
    }

    @Test
    public void resetWithPrintedCodeLetsLoginUseNewPassword() throws Exception {
        LoginActivity a = resetForm("09134000013");
        Host.screenshot(a, "login-reset-form");
        // Host.otpFor gives the code issued for this phone, so the reset uses a real code.
        reset(a, Host.otpFor("09134000013"), "xyz789", "xyz789");
        // Being back on the login form with no error means the reset was accepted.
        Host.idleUntil(() -> shown(a, R.id.loginForm) || shown(a, R.id.errorTextView));
        assertFalse(shown(a, R.id.errorTextView));
        login(a, "09134000013", "xyz789");
        assertTrue(a.isFinishing());
        started(a, MainActivity.class);
    }

    @Test
    public void resetFormChecksAndWrongCode() throws Exception {
        LoginActivity a = resetForm("09134000014");
        // Each row is code, new password, confirmation, and the field expected to show an error: o
        // for code, p for new password, c for confirmation. Traced: the 5-digit code fails the
        // code field. The letters-only, digits-only and three-character passwords each fail the
        // new-password field. abc123 against abc124 fails the confirmation.
        String[][] forms = {{"12345", "abc123", "abc123", "o"}, {"123456", "abcdef", "abcdef", "p"}, {"123456", "123456", "123456", "p"},
                {"123456", "ab1", "ab1", "p"}, {"123456", "abc123", "abc124", "c"}};
        for (String[] f : forms) {
            reset(a, f[0], f[1], f[2]);
            assertTrue(a.findViewById(R.id.resetPasswordButton).isEnabled());
            // The chain checks code, then password, then confirmation, so only the first field
            // with an error is reported, and - means none had one.
            assertEquals(f[3], error(a, R.id.otpEditText) != null ? "o" : error(a, R.id.newPasswordEditText) != null ? "p" : error(a, R.id.confirmPasswordEditText) != null ? "c" : "-");
        }
        // A wrong code of valid form passes the field checks and is refused only after the
        // request, while the reset form stays open.
        reset(a, wrong(Host.otpFor("09134000014")), "abc124", "abc124");
        Host.idleUntil(() -> shown(a, R.id.errorTextView));
        assertEquals("کد تأیید نادرست است", text(a, R.id.errorTextView));
        assertTrue(shown(a, R.id.resetPasswordForm));
        Host.screenshot(a, "login-reset-wrong-code");
    }
}
