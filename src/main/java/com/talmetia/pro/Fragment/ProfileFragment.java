/*
 * Shows the signed-in user's profile: it fills the labelled text rows from the local database
 * first, then, when a network is up, posts to the server's profile endpoint and writes the answer
 * back to the database and the screen. The login button switches between a logout action and
 * opening registration, based on the database's login state. The subscription button starts the
 * purchase screen through an activity-result launcher, and any return from it triggers a fresh
 * reload. A separate token-login path swaps the stored user key for a session cookie in the
 * process-wide cookie store and opens the returned page. Every method depends on the view fields,
 * database helper and request queue that onCreateView creates for the current view.
 */
package com.talmetia.pro.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talmetia.pro.Activity.ActivityPurchas;
import com.talmetia.pro.Activity.WebViewZarinPal;
import com.talmetia.pro.Auth.RegisterActivity;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are rebuilt on every onCreateView call, including after the detach/attach in
 * refreshFragment. Helpers that touch them assume a current view exists.
 */
public class ProfileFragment extends Fragment {
    private static final String TAG = "ProfileFragment";

    /**
     * Each row is written as a fixed label plus a value. errorTextView carries every status and
     * failure message and is hidden again only after a successful API update.
     */
    private TextView phoneTextView, usernameTextView, emailTextView, subscriptionLevelTextView,
            purchaseDateTextView, expiryDateTextView, coinsTextView, scoreTextView,
            trophiesTextView, levelTextView, errorTextView;
    private Button registerButton,btnSubscrip;
    private ProgressBar progressBar;
    private WebView webView; // Hidden WebView used for the token login session
    /**
     * Built for each view in onCreateView and stopped in onDestroyView, so requests belong to one
     * view's lifetime.
     */
    private RequestQueue requestQueue;
    private DatabaseHelper dbHelper;
    /**
     * Assigned in initializePurchaseLauncher, so each newly built view registers its own launcher
     * and replaces the previous one.
     */
    private ActivityResultLauncher<Intent> purchaseLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // اتصال ویوها
        registerButton = view.findViewById(R.id.registerButton);
        btnSubscrip = view.findViewById(R.id.btn_subscrip);
        phoneTextView = view.findViewById(R.id.phoneTextView);
        usernameTextView = view.findViewById(R.id.usernameTextView);
        emailTextView = view.findViewById(R.id.emailTextView);
        subscriptionLevelTextView = view.findViewById(R.id.subscriptionLevelTextView);
        purchaseDateTextView = view.findViewById(R.id.purchaseDateTextView);
        expiryDateTextView = view.findViewById(R.id.expiryDateTextView);
        coinsTextView = view.findViewById(R.id.coinsTextView);
        scoreTextView = view.findViewById(R.id.scoreTextView);
        trophiesTextView = view.findViewById(R.id.trophiesTextView);
        levelTextView = view.findViewById(R.id.levelTextView);
        errorTextView = view.findViewById(R.id.errorTextView);
        progressBar = view.findViewById(R.id.progressBar);

        // راه‌اندازی WebView در حالت مخفی
        webView = new WebView(requireContext());
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        Log.d(TAG, "WebView initialized with cookies enabled");

        // مقداردهی اولیه
        requestQueue = Volley.newRequestQueue(requireContext());
        dbHelper = new DatabaseHelper(requireContext());

        // راه‌اندازی ActivityResultLauncher
        initializePurchaseLauncher();

        // بررسی وضعیت ورود و تنظیم دکمه
        updateLoginButton();

        // بارگذاری اطلاعات از دیتابیس
        loadProfileFromDatabase();

        // فقط در صورت وجود اینترنت، درخواست به API ارسال کنید
        if (isNetworkAvailable()) {
            fetchProfileFromApi();
        } else {
            Log.d(TAG, "No internet connection, showing data from database only");
        }

        // واکنش به کلیک روی دکمه
        btnSubscrip.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ActivityPurchas.class);
            purchaseLauncher.launch(intent);
        });

        return view;
    }

    private void initializePurchaseLauncher() {
        // The callback reloads the profile for every result code, including a cancel from the back
        // button, and only then chooses the toast. RESULT_OK gives the long success toast;
        // anything else, for example RESULT_CANCELED, gives the short updating toast.
        purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.d(TAG, "Returned from purchase activity, refreshing profile");
            refreshProfileData();
            if (result.getResultCode() == Activity.RESULT_OK) {
                Toast.makeText(getContext(), "خرید با موفقیت انجام شد", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), "در حال به‌روزرسانی اطلاعات...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreateView on first display, so the first show makes two
        // database loads and two API requests. The button follows a login or registration made in
        // another screen.
        updateLoginButton();
        refreshProfileData();
    }

    /**
     * Reloads the database rows, then either fetches from the API or warns the user with a toast
     * that only stored data is shown.
     */
    private void refreshProfileData() {
        loadProfileFromDatabase();
        if (isNetworkAvailable()) {
            fetchProfileFromApi();
        } else {
            Log.d(TAG, "No internet connection, showing data from database only");
            Toast.makeText(getContext(), "برای مشاهده اطلاعات به‌روز، اتصال اینترنت را بررسی کنید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches use the same tint and replace the click listener, so calling this repeatedly
     * leaves exactly one listener on the button.
     */
    private void updateLoginButton() {
        if (dbHelper.isUserLoggedIn()) {
            registerButton.setText("خروج");
            registerButton.setBackgroundTintList(getResources().getColorStateList(R.color.white));
            // Order matters: the database logout comes first so that the following
            // updateLoginButton call re-reads the login state, and the UI and cookie wipe happen
            // before the view is rebuilt by refreshFragment.
            registerButton.setOnClickListener(v -> {
                dbHelper.logoutUser();
                clearProfileUI(); // بازنشانی نمایش
                updateLoginButton();
                refreshFragment(); // بازسازی Fragment برای اطمینان از پاک شدن کامل
                Log.d(TAG, "User logged out");
            });
        } else {
            registerButton.setText("ثبت نام");
            registerButton.setBackgroundTintList(getResources().getColorStateList(R.color.white));
            registerButton.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            });
        }
    }

    /**
     * Resets every row to a placeholder and shows the sign-in prompt, then wipes local session
     * data.
     */
    private void clearProfileUI() {
        phoneTextView.setText("شماره تلفن: ندارد");
        usernameTextView.setText("نام کاربری: ندارد");
        emailTextView.setText("ایمیل: خیر");
        subscriptionLevelTextView.setText("سطح اشتراک: خیر");
        purchaseDateTextView.setText("تاریخ خرید اشتراک: خیر");
        expiryDateTextView.setText("تاریخ انقضای اشتراک: خیر");
        coinsTextView.setText("سکه‌ها: خیر");
        scoreTextView.setText("امتیاز: خیر");
        trophiesTextView.setText("جوایز: خیر");
        levelTextView.setText("سطح کاربری: خیر");
        errorTextView.setText("لطفاً وارد شوید یا ثبت‌نام کنید");
        errorTextView.setVisibility(View.VISIBLE);
        // پاک کردن داده‌های SharedPreferences و کوکی‌ها
        SharedPreferences prefs = getContext().getSharedPreferences("TalmeTiaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in this preferences file, and is_logged_in is then written back
        // as false so readers get an explicit false instead of a missing key. apply writes to disk
        // asynchronously.
        editor.clear();
        editor.putBoolean("is_logged_in", false);
        editor.apply();
        // removeAllCookies runs asynchronously with no callback here. flush then asks the store to
        // persist its current state.
        CookieManager.getInstance().removeAllCookies(null); // پاک کردن کوکی‌ها
        CookieManager.getInstance().flush();
        Log.d(TAG, "Cookies cleared after logout");
    }

    /**
     * Detaching and attaching the same fragment destroys its view and builds a new one.
     * onDestroyView and then onCreateView run again, giving a fresh WebView, queue, helper and
     * launcher. commit is asynchronous, so this happens after the click handler returns.
     */
    private void refreshFragment() {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }

    /**
     * When getUserProfile returns null, only the error row changes and the other rows keep
     * whatever text they had. On success the error row is not hidden here; only the API success
     * path hides it.
     */
    private void loadProfileFromDatabase() {
        DatabaseHelper.UserProfile profile = dbHelper.getUserProfile();
        if (profile == null) {
            errorTextView.setText("کاربری در دیتابیس یافت نشد. لطفاً ابتدا ورود یا ثبت‌نام کنید");
            errorTextView.setVisibility(View.VISIBLE);
            Log.e(TAG, "No user found in database");
            return;
        }

        // Null strings are replaced by a placeholder. The numeric fields are printed as they are,
        // so a stored 0 shows as 0.
        phoneTextView.setText("شماره تلفن: " + (profile.phone != null ? profile.phone : "ندارد"));
        usernameTextView.setText("نام کاربری: " + (profile.username != null ? profile.username : "نامشخص"));
        emailTextView.setText("ایمیل: " + (profile.email != null ? profile.email : "ندارد"));
        subscriptionLevelTextView.setText("سطح اشتراک: " + (profile.subscriptionLevel != null ? profile.subscriptionLevel : "ندارد"));
        purchaseDateTextView.setText("تاریخ خرید اشتراک: " + (profile.purchaseDate != null ? profile.purchaseDate : "ندارد"));
        expiryDateTextView.setText("تاریخ انقضای اشتراک: " + (profile.expiryDate != null ? profile.expiryDate : "ندارد"));
        coinsTextView.setText("سکه‌ها: " + profile.coins);
        scoreTextView.setText("امتیاز: " + profile.score);
        trophiesTextView.setText("جوایز: " + profile.trophies);
        levelTextView.setText("سطح کاربری: " + profile.level);

        Log.d(TAG, "Profile loaded from database: phone=" + profile.phone + ", coins=" + profile.coins);
    }

    /**
     * The user is identified only by the User-Key header; the JSON body stays empty. A null key
     * stops before the progress bar appears, so no spinner is left showing.
     */
    private void fetchProfileFromApi() {
        String userKey = dbHelper.getFirstUserKey();
        if (userKey == null) {
            errorTextView.setText("کاربری در دیتابیس یافت نشد. لطفاً ابتدا ورود یا ثبت‌نام کنید");
            errorTextView.setVisibility(View.VISIBLE);
            Log.e(TAG, "No user found in database");
            return;
        }

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        JSONObject requestBody = new JSONObject();
        String url = "https://portal.example/api/v2/profile";
        Log.d(TAG, "Sending request to URL: " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                response -> {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    Log.d(TAG, "Full API response: " + response.toString());
                    try {
                        // getString throws JSONException when status is missing, which lands in
                        // the catch below. Any value other than exactly "success" is treated as a
                        // server-reported error.
                        String status = response.getString("status");
                        if (status.equals("success")) {
                            JSONObject data = response.getJSONObject("data");
                            // A missing phone or email becomes null, which updateProfileUI later
                            // shows as a placeholder. A missing username falls back to a readable
                            // default text instead.
                            String phone = data.optString("phone", null);
                            String username = data.optString("username", "نامشخص");
                            String email = data.optString("email", null);
                            int coins = data.optInt("coins", 0);
                            int score = data.optInt("score", 0);
                            int trophies = data.optInt("trophies", 0);
                            // level falls back to 1, while coins, score and trophies fall back to
                            // 0.
                            int level = data.optInt("level", 1);

                            // Without a subscription object the level becomes "none" and both
                            // dates become null. For example, a response with only phone and coins
                            // saves level "none" and shows placeholders for both dates.
                            JSONObject subscription = data.optJSONObject("subscription");
                            String subscriptionLevel = subscription != null ? subscription.optString("level", "none") : "none";
                            String purchaseDate = subscription != null ? subscription.optString("purchase_date", null) : null;
                            String expiryDate = subscription != null ? subscription.optString("expiry_date", null) : null;

                            Log.d(TAG, "Parsed API data: phone=" + phone + ", coins=" + coins);

                            // The row is saved under the same userKey that was sent in the header.
                            // The boolean result is only logged, and the screen is updated whether
                            // or not the save succeeded.
                            boolean saved = dbHelper.saveUserForLogin(
                                    phone, userKey, username, email, subscriptionLevel, purchaseDate, expiryDate, coins, score, trophies, level);
                            Log.d(TAG, "User data saved to database: " + saved);

                            updateProfileUI(phone, username, email, subscriptionLevel, purchaseDate, expiryDate, coins, score, trophies, level);
                            errorTextView.setVisibility(View.GONE);
                            Log.d(TAG, "Profile updated from API successfully");
                        } else {
                            String message = response.optString("message", "خطای ناشناخته");
                            errorTextView.setText("خطا در به‌روزرسانی اطلاعات: " + message);
                            errorTextView.setVisibility(View.VISIBLE);
                            Log.e(TAG, "API error: " + message);
                        }
                    } catch (JSONException e) {
                        errorTextView.setText("خطا در پردازش پاسخ سرور: " + e.getMessage());
                        errorTextView.setVisibility(View.VISIBLE);
                        Log.e(TAG, "JSON parsing error: " + e.getMessage(), e);
                    }
                },
                error -> {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    String errorMessage = "خطا در اتصال به سرور: اطلاعات به‌روز نشد";
                    if (error.networkResponse != null) {
                        String jsonError = new String(error.networkResponse.data);
                        Log.e(TAG, "Network error response: " + jsonError);
                        try {
                            JSONObject errorResponse = new JSONObject(jsonError);
                            errorMessage = "خطا: " + errorResponse.optString("message", errorMessage);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error parsing error response: " + e.getMessage());
                        }
                    }
                    errorTextView.setText(errorMessage);
                    errorTextView.setVisibility(View.VISIBLE);
                    Log.e(TAG, "Network error: " + error.getMessage(), error);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Key", userKey);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    private void updateProfileUI(String phone, String username, String email, String subscriptionLevel,
                                 String purchaseDate, String expiryDate, int coins, int score, int trophies, int level) {
        phoneTextView.setText("شماره تلفن: " + (phone != null ? phone : "ندارد"));
        usernameTextView.setText("نام کاربری: " + username);
        emailTextView.setText("ایمیل: " + (email != null ? email : "ندارد"));
        subscriptionLevelTextView.setText("سطح اشتراک: " + subscriptionLevel);
        purchaseDateTextView.setText("تاریخ خرید اشتراک: " + (purchaseDate != null ? purchaseDate : "ندارد"));
        expiryDateTextView.setText("تاریخ انقضای اشتراک: " + (expiryDate != null ? expiryDate : "ندارد"));
        coinsTextView.setText("سکه‌ها: " + coins);
        scoreTextView.setText("امتیاز: " + score);
        trophiesTextView.setText("جوایز: " + trophies);
        levelTextView.setText("سطح کاربری: " + level);
    }

    /**
     * Only checks that the active network reports itself connected, not that the server is
     * reachable. requireContext throws if the fragment is no longer attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Unlike fetchProfileFromApi, this sends the key in the JSON body instead of a header, and it
     * rejects a blank key as well as a null one. For example, a key of "  " stops here with the
     * key-not-found message.
     */
    private void loginByToken() {
        String userKey = dbHelper.getFirstUserKey();
        Log.d(TAG, "userKey present: " + (userKey != null));

        if (userKey == null || userKey.trim().isEmpty()) {
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "کلید کاربر یافت نشد", Toast.LENGTH_LONG).show();
                errorTextView.setText("کلید کاربر یافت نشد");
                errorTextView.setVisibility(View.VISIBLE);
            });
            Log.e(TAG, "User key is null or empty");
            return;
        }

        // The trimmed key is the one sent, so surrounding spaces stored in the database never
        // reach the server.
        userKey = userKey.trim();
        Log.d(TAG, "Trimmed userKey length: " + userKey.length());

        // پاک کردن تمام کوکی‌های قبلی
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        Log.d(TAG, "All cookies cleared before setting new session");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("key", userKey);
        } catch (JSONException e) {
            Log.e(TAG, "JSON creation error: " + e.getMessage());
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "خطا در ساخت درخواست", Toast.LENGTH_LONG).show();
                errorTextView.setText("خطا در ساخت درخواست");
                errorTextView.setVisibility(View.VISIBLE);
            });
            return;
        }

        String url = "https://portal.example/api/v2/login_by_token";
        Log.d(TAG, "Sending login request to URL: " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                response -> {
                    Log.d(TAG, "Login API response received");
                    try {
                        String status = response.getString("status");
                        if (status.equals("success")) {
                            // redirect_url is required: when it is missing, getString throws into
                            // the catch. session_id is optional, and without it no cookie is set
                            // before loading.
                            String redirectUrl = response.getString("redirect_url");
                            String sessionId = response.optString("session_id", null);
                            Log.d(TAG, "Redirect URL: " + redirectUrl + ", Session ID present: " + (sessionId != null));

                            if (sessionId != null) {
                                // The leading dot in Domain sends the cookie to the host and its
                                // subdomains. Secure restricts it to HTTPS. HttpOnly hides it from
                                // page scripts. SameSite=None lets it go with cross-site requests.
                                String cookie = "PHPSESSID=" + sessionId + "; Path=/; Domain=.portal.example; Secure; HttpOnly; SameSite=None";
                                CookieManager.getInstance().setCookie("https://portal.example", cookie);
                                CookieManager.getInstance().flush();
                                Log.d(TAG, "Session cookie set");
                            }

                            // The client only logs whether cookies exist at page start and finish.
                            // It does not override URL loading, so redirects stay inside this
                            // WebView.
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                    String cookies = CookieManager.getInstance().getCookie(url);
                                    Log.d(TAG, "Cookies on page start (" + url + "): present=" + (cookies != null));
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    String cookies = CookieManager.getInstance().getCookie(url);
                                    Log.d(TAG, "Cookies on page finished (" + url + "): present=" + (cookies != null));
                                }
                            });

                            // The hidden WebView and the started activity load the same redirect
                            // URL. Because the cookie store is process-wide, the session cookie
                            // set above is also available to WebViews in that activity, which
                            // reads the address from the "url" extra.
                            requireActivity().runOnUiThread(() -> {
                                webView.loadUrl(redirectUrl);

                                // باز کردن WebViewZarinPal
                                Intent intent = new Intent(getContext(), WebViewZarinPal.class);
                                intent.putExtra("url", redirectUrl); // آدرس صفحه مورد نظر
                                startActivity(intent);

                                Log.d(TAG, "Loading WebViewActivity with URL: " + redirectUrl);
                            });

                        } else {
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
                    // Here the server's message is shown without the prefix that
                    // fetchProfileFromApi adds, both as a toast and in the error row.
                    String errorMessage = "خطا در اتصال به سرور";
                    if (error.networkResponse != null) {
                        String jsonError = new String(error.networkResponse.data);
                        Log.e(TAG, "Network error response: " + jsonError);
                        try {
                            JSONObject errorResponse = new JSONObject(jsonError);
                            errorMessage = errorResponse.optString("message", errorMessage);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error parsing error response: " + e.getMessage());
                        }
                    }
                    // Copied into a final local because errorMessage is reassigned above and so
                    // cannot be captured by the lambda.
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
                // X-WebView marks this request for the server, and no User-Key header is sent on
                // this call.
                headers.put("Content-Type", "application/json");
                headers.put("X-WebView", "true");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view makes its own WebView and queue.
        requestQueue.stop();
        webView.destroy();
    }
}
