/*
 * Sends only the first execute argument, form-encoded as UID, to the delete-data endpoint off the
 * main thread. The task's result is the response body, or null if the request failed.
 */
package com.tortalin.taxido.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.tortalin.taxido.app.EndPoint;

/**
 * Withdraws the waiting request of the UID given to execute.
 */
public class DeleteDataFromServer extends AsyncTask<String, Void, String> {
    private Context context;

    public DeleteDataFromServer(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return new HttpHandlerPost().makeServiceCall(EndPoint.URL_DELETE_DATA, HttpHandlerPost.form("UID", arg0[0]));
    }
}
