/*
 * Account and menu screen showing the logged-in user's name and email, with logout, two info
 * dialogs and a link to trip history. onCreate wires the buttons, then checks SessionManager; if
 * no one is logged in it runs logoutUser, which opens LoginActivity and finishes this one. User
 * details come from the row SQLiteHandler stores, and logout clears both the session flag and that
 * row before switching screens.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.tortalin.taxido.helper.SessionManager;

import java.util.HashMap;

public class MainActivity extends Activity {

    private TextView txtName;
    private TextView txtEmail;
    private Button btnLogout;
    private Button about;
    private Button creator;
    private Button support;
    private Button history;
    /**
     * Passed to both info dialogs' text views; it is not assigned anywhere in this class.
     */
    Typeface tp;

    private SQLiteHandler db;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtName = (TextView) findViewById(R.id.name);
        txtEmail = (TextView) findViewById(R.id.email);
        btnLogout = (Button) findViewById(R.id.btnLogout);
        creator = (Button) findViewById(R.id.main_activity_creator_btn);
        about = (Button) findViewById(R.id.main_activity_about_btn);
        history = (Button) findViewById(R.id.main_activity_history_btn);

        // Each click builds a new Dialog from info_dialog and sets its single text view, so clicks
        // share nothing.
        creator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dg = new Dialog(MainActivity.this);
                dg.setContentView(R.layout.info_dialog);

                TextView tv = (TextView)dg.findViewById(R.id.info_dg_textview);
                tv.setTypeface(tp);
                tv.setText("Sample Transit Co. & Example Software Co. \nفروش : \n  تلفن : 09000000001\n خدمات فنی و پشتیبانی : \nایمیل : support@company.example\nتلفن : 08100000000 \n 09000000002");
                dg.show();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dg = new Dialog(MainActivity.this);
                dg.setContentView(R.layout.info_dialog);

                TextView tv = (TextView)dg.findViewById(R.id.info_dg_textview);
                tv.setTypeface(tp);
                tv.setText("تاکسی نمونه : اولین تاکسی تلفنی هوشمند در ایران\n اپلیکیشن دو منظوره تاکسی نمونه با قابلیت سرویس دهی آژانس و تاکسی آنلاین  + \nآماده همکاری و مشارکت در سیستم های تاکسی آنلاین در شهرها و شهرستان های کشور میباشد\n از وبسایت ما بازدید نمایید : www.taxi-app.example");
                dg.show();
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, HistoryMainActivity.class);
                startActivity(i);
            }
        });

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // finish() inside logoutUser does not end onCreate, so the user details below are still
        // read and shown while LoginActivity starts.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();

        // If the map has no such key, get returns null, and TextView shows null text as empty.
        String name = user.get("name");
        String email = user.get("email");

        // Displaying the user details on the screen
        txtName.setText(name);
        txtEmail.setText(email);

        // Logout button click event
        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logoutUser();
            }
        });
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        // Removes this screen from the back stack, so back from LoginActivity does not return
        // here.
        finish();
    }
    //Main Menu Activity On Back Pressed
    @Override
    public void onBackPressed() {
        // Back goes to the map screen rather than the previous screen.
        Intent i = new Intent(MainActivity.this, MainMapNavigationActivity.class);
        startActivity(i);
        finish();

    }
}
