package com.tortalin.taxido.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortalin.taxido.R;
import com.tortalin.taxido.app.EndPoint;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.tortalin.taxido.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the passenger in with a phone number; a logged-in passenger goes straight to the map.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText inputPhone;
    private SessionManager session;
    private SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            openMap();
            return;
        }
        setContentView(R.layout.activity_login);
        db = new SQLiteHandler(getApplicationContext());
        inputPhone = (EditText) findViewById(R.id.login_phone_edt);
        Button btnLogin = (Button) findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = inputPhone.getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا شماره تلفن خود را وارد کنید", Toast.LENGTH_LONG).show();
                } else {
                    new CheckLogin().execute(phone);
                }
            }
        });
    }

    private void openMap() {
        startActivity(new Intent(LoginActivity.this, MainMapNavigationActivity.class));
        finish();
    }

    private class CheckLogin extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return new HttpHandlerPost().makeServiceCall(EndPoint.URL_LOGIN, HttpHandlerPost.form("phone", arg0[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObj = new JSONObject(result);
                if (!jObj.getBoolean("error")) {
                    JSONObject user = jObj.getJSONObject("user");
                    db.addUser(user.getString("name"), user.getString("phone"), user.getString("uid"));
                    session.setLogin(true);
                    openMap();
                } else {
                    Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
