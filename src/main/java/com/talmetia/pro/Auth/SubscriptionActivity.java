/*
 * Lets a signed-in user pick a subscription type and duration from two spinners and posts them as
 * JSON to the subscription endpoint with Volley. The user key is read from the first row of the
 * local users table through DatabaseHelper and sent as a header. When no key is found, no request
 * is built and an error text is shown instead. On a successful response the returned type and
 * dates are written back to the row holding the first stored phone, a toast is shown and the
 * activity finishes; API, parsing and network failures go to the error TextView. The request queue
 * is created in onCreate and stopped in onDestroy.
 */
package com.talmetia.pro.Auth;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity {
    private static final String TAG = "SubscriptionActivity";
    private Spinner subscriptionTypeSpinner, subscriptionDurationSpinner;
    private Button subscribeButton;
    private TextView errorTextView;
    /**
     * One queue per activity instance, so every request sent from this screen goes through the
     * queue that onDestroy stops.
     */
    private RequestQueue requestQueue;
    /**
     * Each DatabaseHelper method used here opens the database and closes it before returning, so
     * the helper can be called repeatedly from the click handler.
     */
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        subscriptionTypeSpinner = findViewById(R.id.subscriptionTypeSpinner);
        subscriptionDurationSpinner = findViewById(R.id.subscriptionDurationSpinner);
        subscribeButton = findViewById(R.id.subscribeButton);
        errorTextView = findViewById(R.id.errorTextView);
        requestQueue = Volley.newRequestQueue(this);
        dbHelper = new DatabaseHelper(this);

        // Entries come from string-array resources, and the selected label text is sent as is, so
        // editing those arrays changes the values in the request body.
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(
                this, R.array.subscription_types, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subscriptionTypeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(
                this, R.array.subscription_durations, android.R.layout.simple_spinner_item);
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subscriptionDurationSpinner.setAdapter(durationAdapter);

        subscribeButton.setOnClickListener(v -> {
            String subscriptionType = subscriptionTypeSpinner.getSelectedItem().toString();
            String subscriptionDuration = subscriptionDurationSpinner.getSelectedItem().toString();
            // The key is read at click time rather than in onCreate, so a sign-in that completes
            // after this screen opened is still picked up.
            String userKey = dbHelper.getFirstUserKey();

            Log.d(TAG, "User Key from database: " + (userKey != null ? "found" : "null"));
            // Stops before building any request when the users table is empty, leaving the error
            // text visible with a sign-in prompt.
            if (userKey == null) {
                errorTextView.setText("کاربری در دیتابیس یافت نشد. لطفاً ابتدا ورود یا ثبت\u200cنام کنید");
                errorTextView.setVisibility(View.VISIBLE);
                Log.e(TAG, "No user found in database");
                return;
            }

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("subscription_type", subscriptionType);
                requestBody.put("subscription_duration", subscriptionDuration);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Error creating JSON request body: " + e.getMessage());
            }

            String url = "https://api.example/api/v2/subscription";
            Log.d(TAG, "Sending subscription request to: " + url + " with body: " + requestBody.toString());
            // Volley delivers both callbacks on the main thread, which is why they can update
            // views, show a toast and call finish() directly.
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, url, requestBody,
                    response -> {
                        Log.d(TAG, "Response received: " + response.toString());
                        try {
                            // getBoolean throws JSONException when status is missing or not a
                            // boolean, so that case lands in the catch below rather than in the
                            // else branch.
                            boolean status = response.getBoolean("status");
                            if (status) {
                                JSONObject data = response.getJSONObject("data");
                                String subType = data.getString("subscription_type");
                                String purchaseDate = data.getString("purchase_date");
                                String expiryDate = data.getString("expiry_date");
                                // The subscription is stored against the phone of the first row,
                                // matching updateSubscription's phone = ? condition. If there is
                                // no row, the local update is skipped but success is still shown.
                                String phone = dbHelper.getFirstPhone();

                                if (phone != null) {
                                    dbHelper.updateSubscription(phone, subType, purchaseDate, expiryDate);
                                    Log.d(TAG, "Subscription updated in database: type=" + subType);
                                }

                                Toast.makeText(this, "اشتراک موفق", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // When status is false, the server's message text is shown
                                // unchanged; getString throws if message is absent, which sends it
                                // to the catch.
                                String message = response.getString("message");
                                errorTextView.setText(message);
                                errorTextView.setVisibility(View.VISIBLE);
                                Log.e(TAG, "API error: " + message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorTextView.setText("خطای پردازش پاسخ: " + e.getMessage());
                            errorTextView.setVisibility(View.VISIBLE);
                            Log.e(TAG, "JSON parsing error: " + e.getMessage());
                        }
                    },
                    error -> {
                        // Default text, kept when there is no response body or when the body has
                        // no JSON message field.
                        String errorMessage = "خطای شبکه: اطلاعات به\u200cروز نشد";
                        if (error.networkResponse != null) {
                            NetworkResponse response = error.networkResponse;
                            // Decodes the body bytes with the platform default charset and tries
                            // to read its message field; the HTTP status code is only logged,
                            // never shown.
                            String jsonError = new String(response.data);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonError);
                                errorMessage = "خطا: " + jsonObject.getString("message");
                            } catch (JSONException e) {
                                Log.e(TAG, "Error parsing error response: " + e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "Network error with no response: " + error.getMessage());
                        }
                        errorTextView.setText(errorMessage);
                        errorTextView.setVisibility(View.VISIBLE);
                        Log.e(TAG, "Network error: " + error.getMessage() +
                                " (Status Code: " + (error.networkResponse != null ? error.networkResponse.statusCode : "null") + ")");
                    }) {
                // Called by Volley when the request is dispatched; userKey is the effectively
                // final local from the click handler, already known to be non-null here.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Key", userKey);
                    headers.put("Payment-Key", "YOUR_PAYMENT_KEY");
                    headers.put("Content-Type", "application/json");
                    Log.d(TAG, "Headers set");
                    return headers;
                }
            };

            requestQueue.add(request);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // صف درخواست‌های این صفحه با آن بسته می‌شود
        requestQueue.stop();
    }
}
