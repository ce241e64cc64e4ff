/*
 * Shows the privacy policy as HTML that PrivacyPolicyGenerator builds from this context. The page
 * is loaded into the layout's WebView with JavaScript enabled.
 */
package com.talmetia.pro.Activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetia.pro.R;
import com.talmetia.pro.code.PrivacyPolicyGenerator;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView webView = findViewById(R.id.webView_p);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // تولید محتوای Privacy Policy
        String htmlContent = PrivacyPolicyGenerator.generatePrivacyPolicy(this);
        // Passing the markup through loadDataWithBaseURL keeps it unencoded. The null base URL and
        // history URL make the page's base about:blank.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

}
