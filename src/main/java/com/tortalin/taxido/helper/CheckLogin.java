package com.tortalin.taxido.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortalin.taxido.activity.HttpHandlerPost;
import com.tortalin.taxido.app.EndPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the phone given to execute to the login endpoint. On the server's yes the user is stored,
 * the session is marked logged in and the map screen opens; on its no its message shows.
 */
public class CheckLogin extends AsyncTask<String, Void, String> {
    private final Activity activity;
    private final Class<?> mapScreen;

    public CheckLogin(Activity activity, Class<?> mapScreen) {
        this.activity = activity;
        this.mapScreen = mapScreen;
    }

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
                // The user is stored before the session flag, and the map opens last. The phone
                // goes into the "email" column, and each login inserts a new row.
                new SQLiteHandler(activity.getApplicationContext()).addUser(user.getString("name"), user.getString("phone"), user.getString("uid"));
                new SessionManager(activity.getApplicationContext()).setLogin(true);
                activity.startActivity(new Intent(activity, mapScreen));
                activity.finish();
            } else {
                Toast.makeText(activity.getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(activity.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
