/*
 * Runs three panels on one screen, shown one at a time: password login, a request for a reset code
 * by phone, and entry of that code with a new password. Each panel checks its fields locally, then
 * posts a JSON body through the shared Volley queue and branches on the boolean "status" in the
 * reply, showing the server's "message" when it is false. A successful login is saved to the local
 * database and then to shared preferences, and only then does MainActivity replace this screen.
 * The reset steps must run in order, because the phone number returned by the code request is what
 * the reset request sends.
 */
package com.talmetia.pro.Auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.MainActivity;
import com.talmetia.pro.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity_log";
    private static final String PREFS_NAME = "TalmeTiaPrefs";

    private EditText phoneEditText, passwordEditText, forgotPhoneEditText, otpEditText, newPasswordEditText, confirmPasswordEditText;
    private Button loginButton, sendOtpButton, resetPasswordButton, resendOtpButton;
    private TextView errorTextView, signupTextView, forgotPasswordTextView, backToLoginTextView, backToLoginFromResetTextView, titleTextView;
    private LinearLayout loginForm, forgotPasswordForm, resetPasswordForm;
    /**
     * One queue serves this screen: it is created in onCreate, stopped in onDestroy, and all three
     * requests go through it.
     */
    private RequestQueue requestQueue;
    private DatabaseHelper dbHelper;
    private SharedPreferences sharedPreferences;

    /**
     * True while a reset code request is in flight or its cooldown is running. Only
     * enableOtpButtons clears it, and both send handlers refuse to post while it is true.
     */
    private boolean isSendingOtp = false;
    /**
     * True for the life of one reset request and cleared on every outcome, so repeated taps cannot
     * post duplicates.
     */
    private boolean isResettingPassword = false;
    /**
     * Phone number echoed back by the server when a code is sent, and null until then.
     * resetPassword submits this value, not the text typed into the forgot-password form.
     */
    private String currentPhone;
    /**
     * Applied only after a code is sent successfully; any failure re-enables the buttons at once.
     */
    private static final long DEBOUNCE_DELAY = 60000; // 60 ثانیه

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // مقداردهی ویوها
        phoneEditText = findViewById(R.id.phoneEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        forgotPhoneEditText = findViewById(R.id.forgotPhoneEditText);
        otpEditText = findViewById(R.id.otpEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        loginButton = findViewById(R.id.loginButton);
        sendOtpButton = findViewById(R.id.sendOtpButton);
        resetPasswordButton = findViewById(R.id.resetPasswordButton);
        resendOtpButton = findViewById(R.id.resendOtpButton);
        errorTextView = findViewById(R.id.errorTextView);
        signupTextView = findViewById(R.id.signupTextView);
        forgotPasswordTextView = findViewById(R.id.forgotPasswordTextView);
        backToLoginTextView = findViewById(R.id.backToLoginTextView);
        backToLoginFromResetTextView = findViewById(R.id.backToLoginFromResetTextView);
        titleTextView = findViewById(R.id.titleTextView);
        loginForm = findViewById(R.id.loginForm);
        forgotPasswordForm = findViewById(R.id.forgotPasswordForm);
        resetPasswordForm = findViewById(R.id.resetPasswordForm);

        // مقداردهی Volley و DatabaseHelper
        requestQueue = Volley.newRequestQueue(this);
        dbHelper = new DatabaseHelper(this);
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // تنظیم Listeners
        loginButton.setOnClickListener(v -> attemptLogin());
        // Send and resend share the same guard and the same request. While a request or cooldown
        // is active, a tap only shows a wait message.
        sendOtpButton.setOnClickListener(v -> {
            if (!isSendingOtp) requestResetOtp();
            else Toast.makeText(LoginActivity.this, "لطفاً چند لحظه صبر کنید...", Toast.LENGTH_SHORT).show();
        });
        resetPasswordButton.setOnClickListener(v -> {
            if (!isResettingPassword) resetPassword();
        });
        resendOtpButton.setOnClickListener(v -> {
            if (!isSendingOtp) requestResetOtp();
            else Toast.makeText(LoginActivity.this, "لطفاً چند لحظه صبر کنید...", Toast.LENGTH_SHORT).show();
        });
        // Each panel switch also hides any error left over from the previous panel.
        forgotPasswordTextView.setOnClickListener(v -> {
            loginForm.setVisibility(android.view.View.GONE);
            forgotPasswordForm.setVisibility(android.view.View.VISIBLE);
            titleTextView.setText("بازنشانی رمز عبور");
            errorTextView.setVisibility(android.view.View.GONE);
        });
        backToLoginTextView.setOnClickListener(v -> {
            forgotPasswordForm.setVisibility(android.view.View.GONE);
            loginForm.setVisibility(android.view.View.VISIBLE);
            titleTextView.setText("ورود به پلی باکس");
            errorTextView.setVisibility(android.view.View.GONE);
        });
        backToLoginFromResetTextView.setOnClickListener(v -> {
            resetPasswordForm.setVisibility(android.view.View.GONE);
            loginForm.setVisibility(android.view.View.VISIBLE);
            titleTextView.setText("ورود به پلی باکس");
            errorTextView.setVisibility(android.view.View.GONE);
        });
        // Registration opens on top of this screen without finishing it, so back returns here.
        signupTextView.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Clears old errors, checks that both fields are non-empty, then posts phone and password.
     * Only the first empty field is flagged and focused, so with both fields empty only the phone
     * field shows an error.
     */
    private void attemptLogin() {
        // Both inputs are trimmed, so leading or trailing spaces in the password are not sent.
        String phone = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        errorTextView.setVisibility(android.view.View.GONE);
        phoneEditText.setError(null);
        passwordEditText.setError(null);

        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError("لطفاً شماره تلفن را وارد کنید");
            phoneEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError("لطفاً رمز عبور را وارد کنید");
            passwordEditText.requestFocus();
            return;
        }

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("phone", phone);
            requestBody.put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON request body: " + e.getMessage());
            showError("خطا در ساخت درخواست");
            return;
        }

        String url = "https://service.example/api/v2/login";
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                requestBody,
                response -> {
                    Log.d(TAG, "Server response received");
                    try {
                        // Any missing key in the reply, whether "status" itself or a nested field
                        // such as subscription.level, throws JSONException and ends in the generic
                        // processing error below.
                        boolean status = response.getBoolean("status");
                        if (status) {
                            JSONObject data = response.getJSONObject("data");
                            String userKey = data.getString("user_key");
                            String responsePhone = data.getString("phone");
                            // Nullable fields are checked with isNull first, because getString on
                            // a JSON null returns the text "null" instead of failing.
                            String username = data.isNull("username") ? null : data.getString("username");
                            JSONObject subscription = data.getJSONObject("subscription");
                            String subscriptionLevel = subscription.getString("level");
                            String purchaseDate = subscription.isNull("purchase_date") ? null : subscription.getString("purchase_date");
                            String expiryDate = subscription.isNull("expiry_date") ? null : subscription.getString("expiry_date");

                            // The database row uses the phone from the reply, leaves email null
                            // and passes zero for the four trailing numeric arguments. Preferences
                            // are written only if this save reports success.
                            boolean saved = dbHelper.saveUserForLogin(
                                    responsePhone,
                                    userKey,
                                    username,
                                    null,
                                    subscriptionLevel,
                                    purchaseDate,
                                    expiryDate,
                                    0, 0, 0, 0
                            );

                            if (saved) {
                                Log.d(TAG, "User saved to database");
                                // Preferences mirror the session: a null username is stored as an
                                // empty string and email is stored empty. The phone stored here is
                                // the one typed, not the one returned.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("is_logged_in", true);
                                editor.putString("user_key", userKey);
                                editor.putString("username", username != null ? username : "");
                                editor.putString("phone", phone);
                                editor.putString("email", "");
                                editor.apply();
                                Log.d(TAG, "User data saved to SharedPreferences");

                                scheduleWelcomeNotification();

                                Toast.makeText(LoginActivity.this, "ورود موفق: " + (username != null ? username : phone), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // finish() removes the login screen from the back stack, so back
                                // from MainActivity does not return here.
                                startActivity(intent);
                                finish();
                                Log.d(TAG, "Navigated to MainActivity");
                            } else {
                                Log.e(TAG, "Failed to save user to database");
                                showError("خطا در ذخیره اطلاعات کاربر");
                            }
                        } else {
                            // A false status is expected to carry "message"; if it does not, the
                            // JSONException branch shows the generic text instead.
                            String message = response.getString("message");
                            showError(message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error: " + e.getMessage());
                        showError("خطای پردازش پاسخ سرور");
                    }
                },
                error -> {
                    // Network failures and HTTP error statuses share one message builder,
                    // parseError.
                    String errorMessage = parseError(error);
                    showError(errorMessage);
                    Log.e(TAG, "Network error: " + errorMessage);
                }
        ) {
            // Sends an explicit JSON content type header and no authorization header; the same
            // override is repeated for each request in this class.
            @Override
            public java.util.Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                java.util.Map<String, String> headers = new java.util.HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Checks the phone, locks both code buttons and posts the phone to the forgot-password
     * endpoint. On success it moves to the reset form and keeps the buttons locked for the
     * cooldown.
     */
    private void requestResetOtp() {
        String phone = forgotPhoneEditText.getText().toString().trim();

        errorTextView.setVisibility(android.view.View.GONE);
        forgotPhoneEditText.setError(null);

        if (TextUtils.isEmpty(phone)) {
            forgotPhoneEditText.setError("لطفاً شماره تلفن را وارد کنید");
            forgotPhoneEditText.requestFocus();
            return;
        }

        // The lock is taken before the body is built, so every failing exit below must call
        // enableOtpButtons or the buttons stay disabled.
        isSendingOtp = true;
        sendOtpButton.setEnabled(false);
        resendOtpButton.setEnabled(false);
        sendOtpButton.setText("در حال ارسال...");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("phone", phone);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON request body: " + e.getMessage());
            showError("خطا در ساخت درخواست");
            enableOtpButtons();
            return;
        }

        String url = "https://service.example/api/v2/forgot-password";
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                requestBody,
                response -> {
                    Log.d(TAG, "Response received: " + response.toString());
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            // Keeping the server's phone here ties the later reset request to the
                            // number the code was sent to.
                            currentPhone = response.getJSONObject("data").getString("phone");
                            forgotPasswordForm.setVisibility(android.view.View.GONE);
                            resetPasswordForm.setVisibility(android.view.View.VISIBLE);
                            titleTextView.setText("تغییر رمز عبور");
                            Toast.makeText(this, "کد بازنشانی به شماره شما ارسال شد", Toast.LENGTH_SHORT).show();
                            // This delayed call ends the cooldown. For example, a code sent now
                            // leaves send and resend disabled for 60000 ms, even though the reset
                            // form is already showing.
                            new Handler().postDelayed(() -> enableOtpButtons(), DEBOUNCE_DELAY);
                        } else {
                            String message = response.getString("message");
                            showError(message);
                            enableOtpButtons();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error: " + e.getMessage());
                        showError("خطای پردازش پاسخ سرور");
                        enableOtpButtons();
                    }
                },
                error -> {
                    String errorMessage = parseError(error);
                    showError(errorMessage);
                    Log.e(TAG, "Network error: " + errorMessage);
                    enableOtpButtons();
                }
        ) {
            @Override
            public java.util.Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                java.util.Map<String, String> headers = new java.util.HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Checks the code, then the new password, then its confirmation, stopping at the first
     * failure. It then posts them together with currentPhone to the reset endpoint.
     */
    private void resetPassword() {
        String otp = otpEditText.getText().toString().trim();
        String newPassword = newPasswordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();

        errorTextView.setVisibility(android.view.View.GONE);
        otpEditText.setError(null);
        newPasswordEditText.setError(null);
        confirmPasswordEditText.setError(null);

        if (TextUtils.isEmpty(otp)) {
            otpEditText.setError("لطفاً کد تأیید را وارد کنید");
            otpEditText.requestFocus();
            return;
        }
        // The code must be exactly six digits, because matches tests the whole string: "123456"
        // passes, while "12345" and "12a456" fail.
        if (!otp.matches("\\d{6}")) {
            otpEditText.setError("کد تأیید باید 6 رقم باشد");
            otpEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordEditText.setError("لطفاً رمز عبور جدید را وارد کنید");
            newPasswordEditText.requestFocus();
            return;
        }
        // A new password needs at least six characters, at least one ASCII letter and at least one
        // digit. "abc123" passes, "abcdef" fails for lacking a digit, and "ab12" fails on length.
        if (newPassword.length() < 6 || !newPassword.matches(".*[A-Za-z].*") || !newPassword.matches(".*[0-9].*")) {
            newPasswordEditText.setError("رمز عبور باید حداقل 6 کاراکتر و شامل حروف و اعداد باشد");
            newPasswordEditText.requestFocus();
            return;
        }
        // Both texts were trimmed, so spaces around either entry do not cause a mismatch.
        if (!newPassword.equals(confirmPassword)) {
            confirmPasswordEditText.setError("رمزهای عبور مطابقت ندارند");
            confirmPasswordEditText.requestFocus();
            return;
        }

        isResettingPassword = true;
        resetPasswordButton.setEnabled(false);
        resetPasswordButton.setText("در حال تغییر رمز...");

        JSONObject requestBody = new JSONObject();
        try {
            // The confirmation is sent along with the password, in addition to the local match
            // check above.
            requestBody.put("phone", currentPhone);
            requestBody.put("otp_code", otp);
            requestBody.put("password", newPassword);
            requestBody.put("confirm_password", confirmPassword);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON request body: " + e.getMessage());
            showError("خطا در ساخت درخواست");
            enableResetButton();
            return;
        }

        String url = "https://service.example/api/v2/forgot-password/reset-password";
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                requestBody,
                response -> {
                    Log.d(TAG, "Response received: " + response.toString());
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            // On success the user returns to the login form, whose phone and
                            // password fields are left as they were.
                            Toast.makeText(this, "رمز عبور با موفقیت تغییر کرد", Toast.LENGTH_SHORT).show();
                            resetPasswordForm.setVisibility(android.view.View.GONE);
                            loginForm.setVisibility(android.view.View.VISIBLE);
                            titleTextView.setText("ورود به پلی باکس");
                            enableResetButton();
                        } else {
                            String message = response.getString("message");
                            showError(message);
                            enableResetButton();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error: " + e.getMessage());
                        showError("خطای پردازش پاسخ سرور");
                        enableResetButton();
                    }
                },
                error -> {
                    String errorMessage = parseError(error);
                    showError(errorMessage);
                    Log.e(TAG, "Network error: " + errorMessage);
                    enableResetButton();
                }
        ) {
            @Override
            public java.util.Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                java.util.Map<String, String> headers = new java.util.HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Releases the code-sending lock and restores the send button's label. Failures call it at
     * once; after a successful send only the cooldown timer calls it.
     */
    private void enableOtpButtons() {
        isSendingOtp = false;
        sendOtpButton.setEnabled(true);
        resendOtpButton.setEnabled(true);
        sendOtpButton.setText("ارسال کد بازنشانی");
    }

    /**
     * Releases the reset lock and restores the label. Every path of resetPassword after locking
     * ends here, success included.
     */
    private void enableResetButton() {
        isResettingPassword = false;
        resetPasswordButton.setEnabled(true);
        resetPasswordButton.setText("تغییر رمز عبور");
    }

    /**
     * Builds the message shown to the user from a Volley error, preferring the server's own text.
     * A response body is decoded as UTF-8 and must be a JSON object holding "message". An empty
     * body yields a text with the status code. A body that is not JSON or lacks "message", such as
     * an HTML page on a 502, yields the processing error with 502. Without a response, the
     * exception message is appended to the network prefix; if that is null too, the plain default
     * is returned.
     */
    private String parseError(com.android.volley.VolleyError error) {
        String errorMessage = "خطای شبکه";
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                if (!jsonError.isEmpty()) {
                    JSONObject obj = new JSONObject(jsonError);
                    errorMessage = obj.getString("message");
                } else {
                    errorMessage = "پاسخ سرور خالی است (کد: " + error.networkResponse.statusCode + ")";
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON: " + e.getMessage());
                errorMessage = "خطای پردازش پاسخ سرور (کد: " + error.networkResponse.statusCode + ")";
            }
        } else if (error.getMessage() != null) {
            errorMessage = "خطای شبکه: " + error.getMessage();
        }
        return errorMessage;
    }

    /**
     * One error view serves every panel; the panel switches in onCreate hide it again.
     */
    private void showError(String errorMessage) {
        errorTextView.setText(errorMessage);
        errorTextView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Delegates to RegisterActivity's static scheduler, so login and registration schedule the
     * same welcome notification.
     */
    private void scheduleWelcomeNotification() {
        RegisterActivity.scheduleWelcomeNotification(this);
        Log.d(TAG, "Welcome notification scheduled");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // صف درخواست‌های این صفحه با آن بسته می‌شود
        requestQueue.stop();
    }
}
