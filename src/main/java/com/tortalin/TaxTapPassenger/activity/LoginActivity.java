/*
 * Routes a passenger who already has a session past the login form to this app's map screen.
 * Otherwise it inflates the form and hands a trimmed, non-blank phone number to CheckLogin, which
 * makes the network check and opens the map on success.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.taxido.helper.CheckLogin;
import com.tortalin.taxido.helper.SessionManager;

/**
 * Logs the passenger in with a phone number; a logged-in passenger goes straight to the map.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session check runs before setContentView, so a logged-in passenger never sees the
        // form. finish keeps this screen off the back stack, and return skips the rest of
        // onCreate.
        if (new SessionManager(getApplicationContext()).isLoggedIn()) {
            startActivity(new Intent(this, MainMapNavigationActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText inputPhone = (EditText) findViewById(R.id.login_phone_edt);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = inputPhone.getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا شماره تلفن خود را وارد کنید", Toast.LENGTH_LONG).show();
                } else {
                    new CheckLogin(LoginActivity.this, MainMapNavigationActivity.class).execute(phone);
                }
            }
        });
    }
}
