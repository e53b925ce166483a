/*
 * Reads the UID and DID extras at click time and, unless the rating is zero, sends them with the
 * rating through SendRate. The map screen then opens and this screen finishes, whether or not a
 * rating was sent and without waiting for the post.
 */
package com.tortalin.taxido.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.tortalin.taxido.R;
import com.tortalin.taxido.app.EndPoint;

/**
 * Lets the passenger rate the driver of the trip ("UID" and "DID" extras), then opens the map.
 */
public class RatingDriver extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_driver);
        final Intent intent = getIntent();
        Button submit = (Button) findViewById(R.id.rating_submit_btn);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_ratingBar);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero rating is not sent.
                if (ratingBar.getRating() != 0) {
                    // getRating returns a float, so RATE is sent in its String.valueOf form, for
                    // example 3.5 or 4.0.
                    new SendRate().execute(intent.getStringExtra("UID"), intent.getStringExtra("DID"), String.valueOf(ratingBar.getRating()));
                }
                startActivity(new Intent(RatingDriver.this, MainMapNavigationActivity.class));
                finish();
            }
        });
    }

    /**
     * Static, so the task holds no reference to the activity that finishes right after starting
     * it.
     */
    private static class SendRate extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return new HttpHandlerPost().makeServiceCall(EndPoint.URL_SEND_RATE, HttpHandlerPost.form("UID", arg0[0], "DID", arg0[1], "RATE", arg0[2]));
        }
    }
}
