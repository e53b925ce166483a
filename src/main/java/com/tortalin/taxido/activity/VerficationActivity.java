/*
 * Checks the verification code the user types against the expected code. That code first arrives
 * in the "code" intent extra and is replaced by each resend. A match marks the user verified in
 * the local SQLite record and on the server through UpdateUserStatus, then opens LoginActivity and
 * closes this screen. A mismatch enables the resend link. A resend generates a fresh code with
 * gen, texts it to the stored number through SendVerficationSms and disables the link again until
 * the next mismatch.
 */
package com.tortalin.taxido.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.taxido.R;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.tortalin.taxido.helper.UpdateUserStatus;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

public class VerficationActivity extends AppCompatActivity {

    TextView send;
    String OneSignalUser;
    Button btn;
    EditText edt;
    /**
     * Expected code; it is 0 when the intent has no "code" extra.
     */
    int number;
    private SQLiteHandler db;
    Context context;

    String uid;
    int VerficationCode;
    public String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfication);

        db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        number = getIntent().getIntExtra("code", 0);
        edt = (EditText) findViewById(R.id.verfication_edttext);
        btn = (Button) findViewById(R.id.verfication_btn);
        send = (TextView) findViewById(R.id.send_code_again_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String n = edt.getText().toString();
                int code;
                try {
                    code = Integer.parseInt(n);
                } catch (NumberFormatException e) {
                    // non-numeric input never matches a generated code
                    code = -1;
                }
                // Leading zeros parse away, so typing 020042 matches 20042.
                if (code == number) {
                    db.setStatusTrue();
                    Intent intent = new Intent(VerficationActivity.this, LoginActivity.class);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.verify_phone), Toast.LENGTH_LONG).show();
                    final String Status = "Verified";
                    // The server update is queued after the local status is set, with the literal
                    // Verified as the new status.
                    new UpdateUserStatus(context, 0).execute(uid, Status);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.inval_code), Toast.LENGTH_LONG).show();
                    send.setEnabled(true);
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the expected code, so an earlier code stops matching once a resend is
                // tapped.
                number = gen();
                String codeNumber = number + "";
                // The stored user record holds the phone number under the "email" key.
                String uNumber = db.getUserDetails().get("email");
                new SendVerficationSms(context).execute(uNumber, codeNumber);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.resend_code), Toast.LENGTH_LONG).show();
                send.setEnabled(false);
            }
        });
    }

    // five-digit code between 10000 and 29999
    public int gen() {
        Random r = new SecureRandom();
        // The first term is 10000 or 20000 and the second adds 0 to 9999. For example,
        // nextInt(2)=1 and nextInt(10000)=42 give 20042.
        return ((1 + r.nextInt(2)) * 10000 + r.nextInt(10000));
    }
}
