/*
 * Exposes the string passed at construction to WebView JavaScript through getPrivateKey,
 * substituting an empty string for null and logging each call.
 */
package com.talmetia.pro;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    Context mContext;
    String privateKey;

    public WebAppInterface(Context context, String privateKey) {
        mContext = context;
        this.privateKey = privateKey != null ? privateKey : "";
    }

    @JavascriptInterface
    public String getPrivateKey() {
        Log.d("GamePanelActivity_log", "Returning private key");
        return privateKey;
    }
}
