/*
 * Posts the first two execute arguments as UID and STATUS to the update-user endpoint on a
 * background thread, through HttpHandlerPost. The constructor's flag is kept in byGetOrPost.
 */
package com.tortalin.taxido.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.tortalin.taxido.activity.HttpHandlerPost;
import com.tortalin.taxido.app.EndPoint;

/**
 * Posts a user's new status: execute(uid, status).
 */
public class UpdateUserStatus extends AsyncTask<String, Void, String> {
    private Context context;
    private int byGetOrPost = 0;

    public UpdateUserStatus(Context context, int flag) {
        this.context = context;
        this.byGetOrPost = flag;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return new HttpHandlerPost().makeServiceCall(EndPoint.URL_UPDATE_USER, HttpHandlerPost.form("UID", arg0[0], "STATUS", arg0[1]));
    }
}
