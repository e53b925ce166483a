/*
 * Sends a passenger's message. Phone and onesignal arrive as intent extras. When the text box is
 * non-empty, the button starts SendContactData with phone, message, onesignal and a timestamp,
 * shows a toast, opens WelcomeActivity and finishes. Back goes to MainMapNavigationActivity
 * instead.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.TaxTapPassenger.helper.SendContactData;
import com.tortalin.taxido.activity.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactUsActivity extends AppCompatActivity {
    Intent i;
    String onesignal;
    String phone;
    Context c = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_contact_us);
        // StrictMode is relaxed before the views and listener are set up.
        enableStrictkMode();
        i = getIntent();
        phone = i.getStringExtra("phone");
        onesignal = i.getStringExtra("onesignal");
        final EditText reqedt = (EditText) findViewById(R.id.contact_us_edt);
        Button btn = (Button) findViewById(R.id.contact_us_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input does nothing and gives no feedback. The text is not trimmed, so
                // input made only of spaces is sent.
                if (!reqedt.getText().toString().isEmpty()) {
                    String message = reqedt.getText().toString();
                    Date cDate = new Date();
                    // The timestamp joins the Shamsi date with a 24-hour clock time, for example
                    // the date followed by " 14:07:09".
                    String currentTime = new SimpleDateFormat("HH:mm:ss").format(cDate);
                    String Date1 = Utilities.getCurrentShamsidate();
                    SendContactData sendContactData = new SendContactData(c);
                    sendContactData.execute(phone, message, onesignal, Date1 + " " + currentTime);
                    // The toast appears as soon as the send starts, without waiting for its
                    // outcome.
                    Toast.makeText(getApplicationContext(), "پیام شما ارسال شد ! ", Toast.LENGTH_SHORT).show();
                    Intent i2 = new Intent(ContactUsActivity.this, WelcomeActivity.class);
                    startActivity(i2);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i2 = new Intent(this, MainMapNavigationActivity.class);
        startActivity(i2);
        finish();
    }

    public void enableStrictkMode() {
        // permitAll removes every StrictMode thread check, disk and network included, for the
        // thread that calls this, here the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
}
