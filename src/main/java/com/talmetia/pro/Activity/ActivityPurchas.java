package com.talmetia.pro.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetia.pro.R;

import ir.melderel.billingclient.BillingClient;

/**
 * Subscription purchase screen, paid through the store's billing client. A paid answer returns
 * RESULT_OK and closes the screen. An unpaid one shows purchase_error and keeps RESULT_CANCELED
 * as the result, so the user can try again or go back.
 */
public class ActivityPurchas extends AppCompatActivity {
    private static final String PRODUCT_ID = "subscription";
    private TextView errorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchas);

        errorTextView = findViewById(R.id.errorTextView);
        Button subscribeButton = findViewById(R.id.subscribeButton);

        // خرید از طریق کلاینت پرداخت فروشگاه
        subscribeButton.setOnClickListener(v -> BillingClient.purchase(this, PRODUCT_ID, paid -> {
            if (paid) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                errorTextView.setText(R.string.purchase_error);
                errorTextView.setVisibility(View.VISIBLE);
            }
        }));
    }
}
