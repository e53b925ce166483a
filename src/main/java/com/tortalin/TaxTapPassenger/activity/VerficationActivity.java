/*
 * Checks an SMS verification code: the expected code arrives as the int extra "code", and the
 * submit button compares the typed number with it. On a match, it marks the user verified in the
 * local SQLite store, queues the same status for the server and opens the login screen. On a
 * mismatch, it enables the resend link. The link makes a fresh code, passes it with the stored
 * phone value to SendVerficationSms and disables itself again.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.tortalin.taxido.helper.UpdateUserStatus;
import com.tortalin.taxido.activity.SendVerficationSms;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

public class VerficationActivity extends AppCompatActivity {
    EditText edt;
    Button btn;
    TextView send;
    String OneSignalUser;
    public String status;
    String uid;
    /**
     * The code to match: 0 if the code extra is absent, and replaced by gen() on each resend.
     */
    int number;
    int  VerficationCode;
    private SQLiteHandler db;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfication);
        db = new SQLiteHandler(getApplicationContext());


        HashMap<String, String> user = db.getUserDetails();
        // The uid from the local user row is the one sent with the Verified status.
        uid = user.get("uid");
        Intent i = getIntent();
        number=i.getIntExtra("code",0);
        edt=(EditText)findViewById(R.id.verfication_edttext);
        btn = (Button) findViewById(R.id.verfication_btn);
        send = (TextView) findViewById(R.id.send_code_again_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userNumberString = edt.getText().toString();
                int userNumberInt;
                try {
                    userNumberInt = Integer.parseInt(userNumberString);
                } catch (NumberFormatException e) {
                    // non-numeric input never matches a generated code
                    userNumberInt = -1;
                }
                if(userNumberInt == number){
                    // The local flag is set first. The server update then runs asynchronously and
                    // is not awaited before the login screen opens.
                    db.setStatusTrue();
                    Intent intent = new Intent(VerficationActivity.this, LoginActivity.class);
                    Toast.makeText(getApplicationContext() , getResources().getString(R.string.verify_phone) , Toast.LENGTH_LONG).show();
                    final String Status="Verified";
                    new UpdateUserStatus(context, 0).execute(uid,Status);
                    startActivity(intent);
                    finish();
                }
               else {
                    Toast.makeText(getApplicationContext() , getResources().getString(R.string.inval_code) , Toast.LENGTH_LONG).show();
                    // Resending is possible only after a wrong attempt, and each resend turns it
                    // off again.
                    send.setEnabled(true);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = gen();
                String newNumberString = number + "";
                HashMap<String, String> user = db.getUserDetails();
                // The phone number is read from the user row's email key.
                String phone = user.get("email");
                new SendVerficationSms(context).execute(phone,newNumberString);
                Toast.makeText(getApplicationContext() , getResources().getString(R.string.resend_code) , Toast.LENGTH_LONG).show();
                send.setEnabled(false);
            }
        });

    }

    /**
     * Returns a five-digit code from 10000 to 29999. 1 + nextInt(2) is 1 or 2, which is multiplied
     * by 10000, and nextInt(10000) adds 0 to 9999. For draws of 1 and 42, the result is 2 * 10000
     * + 42 = 20042.
     */
    public int gen() {
        Random r = new SecureRandom();
        return ((1 + r.nextInt(2)) * 10000 + r.nextInt(10000));
    }

}
