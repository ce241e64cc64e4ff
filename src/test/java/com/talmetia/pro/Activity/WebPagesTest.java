/*
 * Robolectric checks of the two in-app web screens. The privacy policy screen must load the
 * generated HTML as text/html, with the app-named heading and the account and device ID sections.
 * The payment web screen must load exactly the url extra, with JavaScript enabled.
 */
package com.talmetia.pro.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talmetia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void privacyPolicyShowsGeneratedPage() {
        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The shadow records the last loadDataWithBaseURL call, so this reads what the activity
        // passed in, not what was rendered.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(R.id.webView_p)).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data.contains("<h1>سیاست حفظ حریم خصوصی " + a.getString(R.string.app_name) + "</h1>"));
        assertTrue(page.data.contains("شماره تلفن، نام کاربری و ایمیل"));
        assertTrue(page.data.contains("شناسه دستگاه"));
    }

    @Test
    public void zarinPalLoadsGivenUrlWithJavaScript() {
        // The url extra is the screen's only input and is read from the starting intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewZarinPal.class).putExtra("url", "https://portal.example/panel");
        WebView web = Robolectric.buildActivity(WebViewZarinPal.class, i).setup().get().findViewById(R.id.webview);
        assertEquals("https://portal.example/panel", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
