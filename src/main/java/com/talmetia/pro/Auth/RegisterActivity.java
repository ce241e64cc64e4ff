/*
 * Registers a user by phone number with a one-time code, or signs them in with a Google ID token,
 * and ends either way in a locally stored session. The phone form is checked on the device and
 * posted as JSON through a Volley queue. On success the register panel is swapped for a code
 * panel, and the code is then posted together with the phone number the server sent back. Google
 * sign-in gets an ID token through Credential Manager and posts it to the backend. When the
 * backend confirms either path, the user is written to the local database and to shared
 * preferences and the main screen opens; errors from any step go to one error text view.
 */
package com.talmetia.pro.Auth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.Firebase.NotificationReceiver;
import com.talmetia.pro.MainActivity;
import com.talmetia.pro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity_log";
    private EditText phoneEditText, passwordEditText, usernameEditText, otpEditText;
    private Button registerButton, verifyOtpButton, resendOtpButton, googleSignInButton;
    private TextView errorTextView, loginTextView, siysatTextView, titleTextView;
    private LinearLayout registerForm, otpForm;
    private RequestQueue requestQueue;
    private DatabaseHelper dbHelper;
    private SharedPreferences sharedPreferences;
    private CredentialManager credentialManager;
    /**
     * Set only after local validation passes and just before the register request is built. It is
     * cleared by enableRegisterButton on every outcome, success included, and while it is true a
     * click shows a wait toast instead of sending a second request.
     */
    private boolean isRegistering = false;
    /**
     * Cleared by enableVerifyButton on every failure path. On success it stays set because the
     * screen finishes.
     */
    private boolean isVerifyingOtp = false;
    /**
     * After a successful resend this stays true, with the button disabled, for RESEND_DELAY before
     * enableResendButton clears it.
     */
    private boolean isResendingOtp = false;
    /**
     * 60 × 1000 = 60000 ms, so the resend button is locked for one minute after the server accepts
     * a resend.
     */
    private static final long RESEND_DELAY = 60 * 1000;
    /**
     * The phone number echoed in the register response, not the raw field text. verifyOtp and
     * resendOtp send this value, so editing the phone field after registering does not change
     * which number is verified. It stays null until a register request succeeds.
     */
    private String currentPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        phoneEditText = findViewById(R.id.phoneEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        usernameEditText = findViewById(R.id.usernameEditText);
        otpEditText = findViewById(R.id.otpEditText);
        registerButton = findViewById(R.id.registerButton);
        verifyOtpButton = findViewById(R.id.verifyOtpButton);
        resendOtpButton = findViewById(R.id.resendOtpButton);
        googleSignInButton = findViewById(R.id.googleSignInButton);
        errorTextView = findViewById(R.id.errorTextView);
        loginTextView = findViewById(R.id.loginTextView);
        siysatTextView = findViewById(R.id.siysatTextView);
        titleTextView = findViewById(R.id.titleTextView);
        registerForm = findViewById(R.id.registerForm);
        otpForm = findViewById(R.id.otpForm);

        // The queue lives as long as this screen; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        dbHelper = new DatabaseHelper(this);
        // This preferences file holds the session keys: is_logged_in is read at the end of
        // onCreate and written by both success paths.
        sharedPreferences = getSharedPreferences("TalmeTiaPrefs", MODE_PRIVATE);
        credentialManager = CredentialManager.create(this);

        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, nothing is
        // requested. The result callback is not handled here, and 101 is only the request code.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
        }

        registerButton.setOnClickListener(v -> {
            if (!isRegistering) attemptRegister();
            else Toast.makeText(this, "لطفاً صبر کنید...", Toast.LENGTH_SHORT).show();
        });

        verifyOtpButton.setOnClickListener(v -> {
            if (!isVerifyingOtp) verifyOtp();
            else Toast.makeText(this, "در حال تأیید کد...", Toast.LENGTH_SHORT).show();
        });

        resendOtpButton.setOnClickListener(v -> {
            if (!isResendingOtp) resendOtp();
            else Toast.makeText(this, "لطفاً چند لحظه صبر کنید...", Toast.LENGTH_SHORT).show();
        });

        googleSignInButton.setOnClickListener(v -> signInWithGoogle());

        // The login screen is started without finishing this one, so Back returns here.
        loginTextView.setOnClickListener(v -> {
            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(intent);
        });
        siysatTextView.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner-site.example/contact/")
            );
            startActivity(browserIntent);
        });
        // Runs after every view and listener is set up. finish() removes this screen, so Back from
        // the main screen does not come back to registration.
        if (sharedPreferences.getBoolean("is_logged_in", false)) {
            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Checks Play services, builds a nonce-bound Google ID option, and asks Credential Manager for
     * a credential. The result goes to handleSignIn, which forwards the token to
     * sendTokenToServer. Failures at any stage end in showError and do not retry.
     */
    private void signInWithGoogle() {
        Log.d(TAG, "Starting Google Sign-In with CredentialManager");

        // بررسی در دسترس بودن Google Play Services
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // When the status can be resolved by the user, the platform's own dialog is shown (9001 is
        // just its request code); otherwise a plain error is set. Either way sign-in stops here.
        if (status != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Google Play Services unavailable: " + status);
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 9001).show();
            } else {
                showError("سرویس‌های گوگل پلی در دسترس نیست");
            }
            return;
        }
        Log.d(TAG, "Google Play Services is available");

        // تولید nonce
        String nonce = generateNonce();
        // Null means generateNonce caught an exception, so there is no nonce to bind into the
        // token request.
        if (nonce == null) {
            showError("خطا در تولید nonce");
            return;
        }
        Log.d(TAG, "Generated nonce: " + nonce);

        // With the filter off, every Google account on the device is offered, not only ones
        // already used with this app. Auto-select lets a single eligible account be picked without
        // a chooser. The nonce is embedded in the issued ID token.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(true)
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .setNonce(nonce)
                .build();

        Log.d(TAG, "GoogleIdOption: ClientID=" + googleIdOption.getServerClientId() + ", Nonce=" + googleIdOption.getNonce());

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        Log.d(TAG, "Credential request built");

        // Using the main executor makes both callbacks run on the UI thread, so they can touch
        // views and start activities directly.
        Executor executor = ContextCompat.getMainExecutor(this);

        // استفاده از Context، GetCredentialRequest، CancellationSignal و Executor
        credentialManager.getCredentialAsync(this, request, null, executor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse response) {
                Log.d(TAG, "Credential received: Type=" + response.getCredential().getType());
                // handleSignIn already catches its own parsing errors; this outer catch covers
                // anything else thrown while handling the response.
                try {
                    handleSignIn(response);
                } catch (Exception e) {
                    Log.e(TAG, "Error handling sign-in: " + e.getMessage(), e);
                    showError("خطا در ورود با گوگل: " + e.getMessage());
                }
            }

            @Override
            public void onError(GetCredentialException e) {
                String errorMsg;
                // Thrown when no matching account is available to offer, as opposed to other
                // failures such as the user cancelling.
                if (e instanceof NoCredentialException) {
                    errorMsg = "هیچ حساب کاربری یافت نشد";
                } else {
                    errorMsg = "خطا در ورود با گوگل: " + e.getMessage();
                }
                Log.e(TAG, "Google Sign-In failed: " + errorMsg, e);
                showError(errorMsg);
            }
        });
    }

    /**
     * Accepts only a Google ID-token credential. It pulls the token and profile fields from the
     * credential data and forwards just the token to the server. The email, name and picture read
     * here are only logged; the stored values come from the server's reply.
     */
    private void handleSignIn(GetCredentialResponse response) {
        Log.d(TAG, "Handling sign-in response");
        Credential credential = response.getCredential();
        Log.d(TAG, "Credential type: " + credential.getType());

        if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
            try {
                // createFrom parses the credential's data bundle and throws if it is malformed;
                // the catch below turns that into an error message.
                GoogleIdTokenCredential googleIdCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                String idToken = googleIdCredential.getIdToken();
                // getId returns the account identifier, which this code treats as the email.
                String email = googleIdCredential.getId();
                String displayName = googleIdCredential.getDisplayName();
                String profilePictureUri = googleIdCredential.getProfilePictureUri() != null
                        ? googleIdCredential.getProfilePictureUri().toString()
                        : null;

                Log.d(TAG, "Google ID Token received");
                Log.d(TAG, "Email: " + email);
                Log.d(TAG, "Display Name: " + displayName);
                Log.d(TAG, "Profile Picture: " + profilePictureUri);

                sendTokenToServer(idToken);
            } catch (Exception e) {
                Log.e(TAG, "Error parsing Google ID Token: " + e.getMessage(), e);
                showError("خطا در پردازش توکن گوگل: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "Unexpected credential type: " + credential.getType());
            showError("نوع credential غیرمنتظره: " + credential.getType());
        }
    }

    /**
     * Posts the ID token as {"id_token": ...}. On a true status it stores the returned user in the
     * database and preferences with auth type google, then opens the main screen. A false status
     * shows the server's message; network failures go through parseError.
     */
    private void sendTokenToServer(String idToken) {
        Log.d(TAG, "Sending Google ID token to server");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id_token", idToken);
        } catch (JSONException e) {
            Log.e(TAG, "Error building JSON: " + e.getMessage(), e);
            showError("خطا در ساخت درخواست");
            return;
        }

        String url = "https://app-backend.example/api/v2/google-auth";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                response -> {
                    Log.d(TAG, "Server response received");
                    try {
                        // Expected shape is {status, data{user_key, username?, phone?, email?,
                        // is_new_user?}} or {status:false, message}. A missing status, data,
                        // user_key or message throws JSONException, which is handled below.
                        boolean status = response.getBoolean("status");
                        if (status) {
                            JSONObject data = response.getJSONObject("data");
                            String userKey = data.getString("user_key");
                            String username = data.optString("username", null);
                            String phone = data.optString("phone", null); // ممکنه null باشه
                            String email = data.optString("email", null);
                            // is_new_user is only logged; new and returning users follow the same
                            // path.
                            boolean isNewUser = data.optBoolean("is_new_user", false);
                            Log.d(TAG, "Is new user: " + isNewUser);

                            // ذخیره کاربر در دیتابیس
                            boolean saved = dbHelper.saveUser(phone, userKey, username, "google", email, null);
                            if (saved) {
                                Log.d(TAG, "User saved to database");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("is_logged_in", true);
                                editor.putString("user_key", userKey);
                                // Null values are stored as empty strings, so readers of these
                                // keys get "" rather than a missing value.
                                editor.putString("username", username != null ? username : "");
                                editor.putString("phone", phone != null ? phone : "");
                                editor.putString("email", email != null ? email : "");
                                editor.putString("auth_type", "google");
                                editor.apply();

                                Log.d(TAG, "User data saved to SharedPreferences");
                                // The greeting falls back from username to email to a generic
                                // word, whichever is non-null first.
                                Toast.makeText(this, "ورود با گوگل موفق: " + (username != null ? username : (email != null ? email : "کاربر")), Toast.LENGTH_SHORT).show();

                                // هدایت به MainActivity
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                Log.d(TAG, "Navigated to MainActivity");
                            } else {
                                Log.e(TAG, "Failed to save user to database");
                                showError("خطا در ذخیره اطلاعات کاربر");
                            }
                        } else {
                            String message = response.getString("message");
                            Log.e(TAG, "Server error: " + message);
                            showError(message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parse error: " + e.getMessage(), e);
                        showError("خطای پردازش پاسخ سرور");
                    }
                },
                error -> {
                    String errorMessage = parseError(error);
                    Log.e(TAG, "Network error: " + errorMessage, error);
                    showError(errorMessage);
                }) {
            // Sets the content type explicitly as a header. The register and resend requests do
            // not override getHeaders.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Validates phone, password and optional username in that order, stopping at the first failure
     * with a field error. It then posts them to the register endpoint. On success it stores the
     * echoed phone in currentPhone and switches to the code form.
     */
    private void attemptRegister() {
        String phone = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String username = usernameEditText.getText().toString().trim();

        // Clears the previous error state. This is the only place the error view is hidden again
        // after showError shows it.
        errorTextView.setVisibility(View.GONE);
        phoneEditText.setError(null);
        passwordEditText.setError(null);
        usernameEditText.setError(null);

        // Eleven characters, starting with 09 followed by nine digits. For example, "09123456789"
        // passes, while "0912345678" (ten characters) and "9123456789" fail.
        if (TextUtils.isEmpty(phone) || !phone.matches("09\\d{9}")) {
            phoneEditText.setError("شماره تلفن باید با 09 شروع شود و 11 رقم باشد");
            phoneEditText.requestFocus();
            return;
        }

        // Checked after trimming, so " ab12 " becomes "ab12" and fails on length. "abc123" passes,
        // "abcdef" fails for having no digit, and "123456" fails for having no letter.
        if (TextUtils.isEmpty(password) || password.length() < 6 ||
                !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            passwordEditText.setError("رمز عبور باید حداقل 6 کاراکتر و شامل حروف و اعداد باشد");
            passwordEditText.requestFocus();
            return;
        }

        // The username is optional: an empty one skips this check entirely. A non-empty one needs
        // at least three characters from letters, digits and underscore, so "ab" and "a-b1" fail
        // while "a_b" passes.
        if (!TextUtils.isEmpty(username) && (username.length() < 3 || !username.matches("^[A-Za-z0-9_]+$"))) {
            usernameEditText.setError("نام کاربری باید حداقل 3 کاراکتر و فقط شامل حروف، اعداد یا _ باشد");
            usernameEditText.requestFocus();
            return;
        }

        isRegistering = true;
        registerButton.setEnabled(false);
        registerButton.setText("در حال ثبت‌نام...");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("phone", phone);
            jsonBody.put("password", password);
            // The username key is left out of the body when the field is empty, rather than being
            // sent as an empty string.
            if (!TextUtils.isEmpty(username)) jsonBody.put("username", username);
        } catch (JSONException e) {
            Log.e(TAG, "JSON error: " + e.getMessage(), e);
            showError("خطا در ساخت درخواست");
            enableRegisterButton();
            return;
        }

        String url = "https://app-backend.example/api/v2/register";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                response -> {
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            JSONObject data = response.getJSONObject("data");
                            // The phone number is taken from the server's data object; a response
                            // without it throws and is reported as a parse error.
                            currentPhone = data.getString("phone");
                            registerForm.setVisibility(View.GONE);
                            otpForm.setVisibility(View.VISIBLE);
                            titleTextView.setText("تأیید کد OTP");
                            Toast.makeText(this, "کد تأیید به شماره شما ارسال شد", Toast.LENGTH_SHORT).show();
                            // The button is re-enabled even on success, although the register form
                            // is now hidden.
                            enableRegisterButton();
                        } else {
                            String message = response.getString("message");
                            showError(message);
                            enableRegisterButton();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parse error: " + e.getMessage(), e);
                        showError("خطای پردازش پاسخ");
                        enableRegisterButton();
                    }
                },
                error -> {
                    showError(parseError(error));
                    enableRegisterButton();
                });
        requestQueue.add(request);
    }

    /**
     * Requires exactly six digits, then posts them with currentPhone to the verify endpoint.
     * Success saves the user with auth type phone, schedules the welcome notification and opens
     * the main screen. Every failure path re-enables the verify button.
     */
    private void verifyOtp() {
        String otp = otpEditText.getText().toString().trim();

        // For example, "123456" passes, while "12345" and "12a456" fail.
        if (TextUtils.isEmpty(otp) || !otp.matches("\\d{6}")) {
            otpEditText.setError("کد تأیید باید 6 رقم باشد");
            otpEditText.requestFocus();
            return;
        }

        isVerifyingOtp = true;
        verifyOtpButton.setEnabled(false);
        verifyOtpButton.setText("در حال تأیید...");

        JSONObject jsonBody = new JSONObject();
        try {
            // Uses the phone number from the register response, so this depends on attemptRegister
            // having succeeded first.
            jsonBody.put("phone", currentPhone);
            jsonBody.put("otp_code", otp);
        } catch (JSONException e) {
            Log.e(TAG, "JSON error: " + e.getMessage(), e);
            showError("خطا در ساخت درخواست");
            enableVerifyButton();
            return;
        }

        String url = "https://app-backend.example/api/v2/register/verify-otp";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                response -> {
                    Log.d(TAG, "Server response received");
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            JSONObject data = response.getJSONObject("data");
                            String userKey = data.getString("user_key");
                            String username = data.optString("username", null);
                            // Unlike the Google path, phone is required here: getString throws if
                            // it is absent, and that is reported as a parse error.
                            String phone = data.getString("phone");
                            String email = data.optString("email", null);

                            boolean saved = dbHelper.saveUser(phone, userKey, username, "phone", email, null);
                            if (saved) {
                                Log.d(TAG, "User saved to database");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("is_logged_in", true);
                                editor.putString("user_key", userKey);
                                editor.putString("username", username != null ? username : "");
                                editor.putString("phone", phone);
                                editor.putString("email", email != null ? email : "");
                                editor.putString("auth_type", "phone");
                                editor.apply();

                                Log.d(TAG, "User data saved to SharedPreferences");

                                // تنظیم نوتیفیکیشن
                                scheduleWelcomeNotification(this);

                                Toast.makeText(this, "ثبت‌نام موفق: " + (username != null ? username : phone), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                startActivity(intent);
                                // The verify flag is not reset on success, because this screen
                                // finishes.
                                finish();
                                Log.d(TAG, "Navigated to MainActivity");
                            } else {
                                Log.e(TAG, "Failed to save user to database");
                                showError("خطا در ذخیره اطلاعات کاربر");
                                enableVerifyButton();
                            }
                        } else {
                            String message = response.getString("message");
                            Log.e(TAG, "Server error: " + message);
                            showError(message);
                            enableVerifyButton();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parse error: " + e.getMessage(), e);
                        showError("خطای پردازش پاسخ سرور");
                        enableVerifyButton();
                    }
                },
                error -> {
                    String errorMessage = parseError(error);
                    Log.e(TAG, "Network error: " + errorMessage, error);
                    showError(errorMessage);
                    enableVerifyButton();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Posts the same register request again, using currentPhone and the password and username
     * fields as they read at this moment. These fields are not validated again here. Only a true
     * status keeps the button locked, for RESEND_DELAY; any other outcome unlocks it at once.
     */
    private void resendOtp() {
        isResendingOtp = true;
        resendOtpButton.setEnabled(false);
        resendOtpButton.setText("در حال ارسال...");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("phone", currentPhone);
            jsonBody.put("password", passwordEditText.getText().toString().trim());
            String username = usernameEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(username)) jsonBody.put("username", username);
        } catch (JSONException e) {
            Log.e(TAG, "JSON error: " + e.getMessage(), e);
            showError("خطا در ساخت درخواست");
            enableResendButton();
            return;
        }

        String url = "https://app-backend.example/api/v2/register";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                response -> {
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            Toast.makeText(this, "کد OTP دوباره ارسال شد", Toast.LENGTH_SHORT).show();
                            // Volley delivers responses on the main thread, so this Handler posts
                            // back onto the main looper. Re-enabling happens after 60000 ms even
                            // if the user has left the code form by then.
                            new Handler().postDelayed(this::enableResendButton, RESEND_DELAY);
                        } else {
                            String message = response.getString("message");
                            showError(message);
                            enableResendButton();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parse error: " + e.getMessage(), e);
                        showError("خطا در پردازش پاسخ");
                        enableResendButton();
                    }
                },
                error -> {
                    showError(parseError(error));
                    enableResendButton();
                });
        requestQueue.add(request);
    }

    /**
     * Each of the three enable methods resets its in-flight flag and restores the label that the
     * busy state replaced. They are the only way the flags return to false.
     */
    private void enableRegisterButton() {
        isRegistering = false;
        registerButton.setEnabled(true);
        registerButton.setText("ثبت‌نام");
    }

    private void enableVerifyButton() {
        isVerifyingOtp = false;
        verifyOtpButton.setEnabled(true);
        verifyOtpButton.setText("تأیید کد");
    }

    private void enableResendButton() {
        isResendingOtp = false;
        resendOtpButton.setEnabled(true);
        resendOtpButton.setText("ارسال مجدد کد");
    }

    /**
     * Static so it can be called from any context. It schedules a broadcast to
     * NotificationReceiver about five seconds from now, carrying title, message and link extras.
     * Any failure is logged and shown as a toast rather than thrown.
     */
    public static void scheduleWelcomeNotification(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setAction("com.talmetia.pro.NOTIFICATION");
            intent.putExtra("title", "به Play Center خوش آمدید!");
            intent.putExtra("message", "کد تخفیف 50٪ رو بسته‌های یکساله نقره و طلایی برای مدت یک هفته فعال شد!");
            intent.putExtra("link", "https://app-backend.example/login");
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
            // so a later call replaces the extras. AlarmManager.set with an equal PendingIntent
            // also replaces any earlier alarm. A mutability flag is required from API 31.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Current wall-clock time plus 5000 ms; RTC_WAKEUP wakes the device for it. From API
            // 19, set is inexact, so delivery may come somewhat later.
            long triggerTime = System.currentTimeMillis() + 5 * 1000; // 5 ثانیه
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            Log.d(TAG, "Notification scheduled for: " + new Date(triggerTime));
        } catch (Exception e) {
            Log.e(TAG, "Error scheduling notification: " + e.getMessage(), e);
            Toast.makeText(context, "خطا در تنظیم اعلان", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws 32 random bytes, hashes them with SHA-256 into 32 bytes, and encodes them as URL-safe
     * Base64 with no padding or line breaks. That gives 43 characters, since 32 bytes is 256 bits
     * and 256 / 6 rounds up to 43. It returns null only if an exception is thrown, which
     * signInWithGoogle checks for.
     */
    private String generateNonce() {
        try {
            byte[] randomBytes = new byte[32];
            new SecureRandom().nextBytes(randomBytes);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(randomBytes);
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Log.e(TAG, "Nonce generation error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Picks the most specific message available. A response body like {"message":"x"} yields "x".
     * An empty body with status 500 yields the empty-response text with code 500. A body that is
     * not JSON, or is JSON without a message key, yields the parse-error text with the status
     * code. With no response at all, as on a timeout, it uses the exception message if present;
     * otherwise the generic network text is returned.
     */
    private String parseError(VolleyError error) {
        String errorMessage = "خطای شبکه";
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                if (!jsonError.isEmpty()) {
                    errorMessage = new JSONObject(jsonError).getString("message");
                } else {
                    errorMessage = "پاسخ سرور خالی است (کد: " + error.networkResponse.statusCode + ")";
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON: " + e.getMessage(), e);
                errorMessage = "خطای پردازش پاسخ سرور (کد: " + error.networkResponse.statusCode + ")";
            }
        } else if (error.getMessage() != null) {
            errorMessage = "خطای شبکه: " + error.getMessage();
        }
        Log.e(TAG, "Network error: " + errorMessage, error);
        return errorMessage;
    }

    /**
     * Posts to the UI thread, or runs at once if already on it, so callers on any thread can use
     * it. The message stays visible until attemptRegister hides it.
     */
    private void showError(String message) {
        runOnUiThread(() -> {
            errorTextView.setText(message);
            errorTextView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Stopping the queue halts its dispatcher threads, so requests still waiting in it are not
     * sent once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // صف درخواست‌های این صفحه با آن بسته می‌شود
        requestQueue.stop();
    }
}
