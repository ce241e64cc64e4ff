/*
 * Hosts the tools screen: a button opens the purchase screen, and a token login turns the locally
 * stored user key into a server session for a web page. onCreateView must run first, because it
 * builds the database helper, the error label, a hidden WebView with cookies enabled and the
 * Volley queue that loginByToken uses. loginByToken posts the key and stores any returned session
 * ID as a cookie in the process-wide CookieManager. It then loads the returned redirect in the
 * hidden WebView and opens WebViewZarinPal with the same address, and onDestroyView stops the
 * queue and destroys that WebView.
 */
package com.talmetia.pro.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talmetia.pro.Activity.ActivityPurchas;
import com.talmetia.pro.Activity.WebViewZarinPal;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsFragment extends Fragment {
    private static final String TAG = "ToolsFragment_log";
    private DatabaseHelper dbHelper;
    private RequestQueue requestQueue;
    /**
     * The WebView is never added to the layout; it only loads the login redirect with the session
     * cookie in place, and it is rebuilt with each view.
     */
    private WebView webView; // برای مدیریت جلسه
    private View view;
    private Button btn_subscrip;
    /**
     * Every failure path in loginByToken writes its message here and makes the label visible;
     * nothing in this class hides it again.
     */
    private TextView errorTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // پیوست کردن layout
        view = inflater.inflate(R.layout.fragment_tools, container, false);

        // مقداردهی اولیه فیلدها
        dbHelper = new DatabaseHelper(requireContext());
        errorTextView = view.findViewById(R.id.errorTextView);

        // تنظیم WebView (مخفی، فقط برای مدیریت جلسه)
        webView = new WebView(requireContext());
        // Kept GONE and never attached to the view tree; CookieManager is shared across the
        // process, so cookies set later still apply to this view's loads.
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on so the redirected page can run its scripts and keep
        // local state inside the hidden view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Cookies are accepted globally, and third-party cookies for this WebView, so the session
        // cookie set in loginByToken can go out with the redirect load.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // تنظیم Volley
        requestQueue = Volley.newRequestQueue(requireContext());

        //Jump to activity for payment
        btn_subscrip = view.findViewById(R.id.btn_subscrip);
        // Opens the purchase activity with no extras; this path does not depend on loginByToken or
        // its session.
        btn_subscrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getContext(), ActivityPurchas.class);
                startActivity(myintent);
            }
        });

        return view;
    }
    /**
     * Runs the token login: the first user key from the database is trimmed and posted as a JSON
     * object with a single key field, and Volley then calls one of the two listeners below. It
     * needs onCreateView to have run, because it uses dbHelper, requestQueue, webView and
     * errorTextView. Each failure returns or ends after showing the same text in a toast and in
     * errorTextView.
     */
    private void loginByToken() {
        String userKey = dbHelper.getFirstUserKey();
        Log.d(TAG, "userKey present: " + (userKey != null));

        // A null, empty or whitespace-only key stops here, before any cookie is cleared or request
        // sent; for example "  " trims to "" and is rejected.
        if (userKey == null || userKey.trim().isEmpty()) {
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "کلید کاربر یافت نشد", Toast.LENGTH_LONG).show();
                errorTextView.setText("کلید کاربر یافت نشد");
                errorTextView.setVisibility(View.VISIBLE);
            });
            Log.e(TAG, "User key is null or empty");
            return;
        }

        // The trimmed copy is the one sent, so spaces stored around the key in the database never
        // reach the server.
        final String trimmedUserKey = userKey.trim();
        Log.d(TAG, "Trimmed userKey length: " + trimmedUserKey.length());

        // پاک کردن کوکی‌های قبلی
        CookieManager.getInstance().removeAllCookies(null);
        // Old cookies are removed before the request so the WebView later loads the redirect with
        // only this login's session cookie; flush writes the cleared store to persistent storage.
        CookieManager.getInstance().flush();
        Log.d(TAG, "All cookies cleared before setting new session");

        // ایجاد بدنه درخواست
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("key", trimmedUserKey);
        } catch (JSONException e) {
            Log.e(TAG, "JSON creation error: " + e.getMessage());
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "خطا در ساخت درخواست", Toast.LENGTH_LONG).show();
                errorTextView.setText("خطا در ساخت درخواست");
                errorTextView.setVisibility(View.VISIBLE);
            });
            return;
        }

        String url = "https://play-hub.example/api/v2/login_by_token";
        Log.d(TAG, "Sending login request to URL: " + url);

        // ارسال درخواست POST
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                response -> {
                    Log.d(TAG, "Login API response received");
                    try {
                        // getString throws when status is missing, which lands in the parsing
                        // catch below; any value other than exactly "success" is treated as a
                        // failure reported by the server.
                        String status = response.getString("status");
                        if (status.equals("success")) {
                            // redirect_url is required on success because getString throws if it
                            // is absent, while session_id is optional and read with a null
                            // fallback.
                            String redirectUrl = response.getString("redirect_url");
                            String sessionId = response.optString("session_id", null); // دریافت session_id
                            Log.d(TAG, "Redirect URL: " + redirectUrl + ", Session ID received: " + (sessionId != null));

                            // تنظیم کوکی با session_id
                            if (sessionId != null) {
                                // The ID is sent as a PHPSESSID cookie scoped to the site and its
                                // subdomains; Secure limits it to HTTPS and HttpOnly hides it from
                                // page scripts.
                                String cookieString = "PHPSESSID=" + sessionId + "; Path=/; Domain=.play-hub.example; Secure; HttpOnly; SameSite=None";
                                // The cookie is set for the site origin and flushed before the
                                // redirect is loaded below, so the first request of that load can
                                // carry it.
                                CookieManager.getInstance().setCookie("https://play-hub.example", cookieString);
                                CookieManager.getInstance().flush();
                                Log.d(TAG, "Cookie set");
                            }

                            // اضافه کردن WebViewClient برای رصد کوکی‌ها
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                    String cookies = CookieManager.getInstance().getCookie(url);
                                    Log.d(TAG, "Cookies on page start (" + url + "): " + (cookies != null ? "present" : "none"));
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    String cookies = CookieManager.getInstance().getCookie(url);
                                    Log.d(TAG, "Cookies on page finished (" + url + "): " + (cookies != null ? "present" : "none"));
                                }
                            });

                            // هدایت به WebViewActivity
                            requireActivity().runOnUiThread(() -> {
                                // The hidden WebView and the new WebViewZarinPal activity both
                                // load the same redirect, which is passed in the "url" extra.
                                webView.loadUrl(redirectUrl);
                                Intent intent = new Intent(getContext(), WebViewZarinPal.class);
                                intent.putExtra("url", redirectUrl);
                                startActivity(intent);
                                Log.d(TAG, "Loading WebViewActivity with URL: " + redirectUrl);
                            });
                        } else {
                            // A missing message falls back to a generic error text; the toast
                            // shows it plain and errorTextView shows it with a prefix.
                            String message = response.optString("message", "خطای ناشناخته");
                            requireActivity().runOnUiThread(() -> {
                                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                                errorTextView.setText("خطا: " + message);
                                errorTextView.setVisibility(View.VISIBLE);
                            });
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error: " + e.getMessage());
                        requireActivity().runOnUiThread(() -> {
                            Toast.makeText(requireContext(), "خطا در پردازش پاسخ سرور", Toast.LENGTH_LONG).show();
                            errorTextView.setText("خطا در پردازش پاسخ سرور");
                            errorTextView.setVisibility(View.VISIBLE);
                        });
                    }
                },
                error -> {
                    String errorMessage = "خطا در اتصال به سرور";
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout or with no connection, and the default connection error text is then
                    // kept.
                    if (error.networkResponse != null) {
                        // The body is decoded with the platform default charset and parsed as
                        // JSON; for example a body of {"message":"bad key"} makes "bad key" the
                        // text shown, while a body that is not JSON keeps the default.
                        String jsonError = new String(error.networkResponse.data);
                        Log.e(TAG, "Network error response: " + jsonError);
                        try {
                            JSONObject errorJson = new JSONObject(jsonError);
                            errorMessage = errorJson.optString("message", errorMessage);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error parsing error response: " + e.getMessage());
                        }
                    }
                    // Copied into an effectively final local because the lambda below cannot
                    // capture errorMessage, which is reassigned above.
                    String finalErrorMessage = errorMessage;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), finalErrorMessage, Toast.LENGTH_LONG).show();
                        errorTextView.setText(finalErrorMessage);
                        errorTextView.setVisibility(View.VISIBLE);
                    });
                    Log.e(TAG, "Network error: " + error.getMessage(), error);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("X-WebView", "true"); // فعال کردن حالت وب‌ویو در سرور
                return headers;
            }
        };

        // Queued asynchronously: the method returns at once, and all UI updates happen later in
        // the listeners.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view makes its own WebView and queue.
        requestQueue.stop();
        // After this the fields still point at the stopped queue and the destroyed WebView until
        // onCreateView runs again, so loginByToken must not run in between.
        webView.destroy();
    }
}
