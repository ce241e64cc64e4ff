/*
 * Shows the first-run welcome screen with two exits: register, which opens RegisterActivity, or
 * continue as a guest, which returns to MainActivity. Each choice finishes this screen so Back
 * does not return to it.
 */
package com.talmetia.pro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetia.pro.Auth.RegisterActivity;

public class WelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Button registerButton = findViewById(R.id.registerButton);
        TextView guestLogin = findViewById(R.id.guestLogin);

        registerButton.setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        });

        // MainActivity has already cleared its first-run flag before opening this screen, so it
        // now loads normally.
        guestLogin.setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

    }
}
