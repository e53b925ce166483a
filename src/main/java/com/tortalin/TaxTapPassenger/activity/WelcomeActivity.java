/*
 * Uses PrefManager's first-launch flag to show the welcome layout only until its button is
 * pressed. Later launches jump straight to the login screen, and the button clears the flag before
 * leaving.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tortalin.TaxTapPassenger.R;

/**
 * Welcome screen shown on the first launch only; it then leads to the login screen.
 */
public class WelcomeActivity extends AppCompatActivity {
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunch()) {
            launchLoginScreen();
            return;
        }
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.setFirstTimeLaunch(false);
                launchLoginScreen();
            }
        });
    }

    /**
     * Calling finish drops this screen from the back stack, so Back from the login screen does not
     * return here. Both the early exit and the button go through this method.
     */
    private void launchLoginScreen() {
        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        finish();
    }
}
