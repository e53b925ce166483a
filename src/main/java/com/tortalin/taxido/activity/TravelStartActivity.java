/*
 * Shows a prompt whose text comes from the "body" extra, with two buttons. Confirm closes the
 * waiting screen that is still running, if any, and then this screen. Cancel sends a cancel
 * notification for the driver id from "d_id" through SendCancelNotification and then closes this
 * screen.
 */
package com.tortalin.taxido.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortalin.taxido.R;
import com.tortalin.taxido.helper.SendCancelNotification;
import com.onesignal.OneSignal;

public class TravelStartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_start);
        TextView tv = (TextView) findViewById(R.id.travel_start_tv);
        Button btn = (Button) findViewById(R.id.travel_start_btn);
        Button cancel = (Button) findViewById(R.id.travel_cancel_btn);
        // In-focus pushes show as system notifications here, not as in-app alerts.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        Intent i = getIntent();
        // Joining with "" shows the text "null" if the body extra is absent.
        tv.setText(""+i.getStringExtra("body"));
        // The d_id extra must be present, because getStringExtra returns null without it and
        // toString would then throw.
        final String d_id = i.getStringExtra("d_id").toString();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the waiting screen still on show, then this prompt.
                UserWaitingActivity userWaitingActivity = UserWaitingActivity.running;
                if (userWaitingActivity != null)
                    userWaitingActivity.finish();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendCancelNotification sendCancelNotification = new SendCancelNotification(TravelStartActivity.this);
                // The screen closes right after the task starts, without waiting for its result.
                sendCancelNotification.execute(d_id);
                finish();
            }
        });
    }

}
