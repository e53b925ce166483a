/*
 * Reacts to an incoming OneSignal notification by reading its additional data and opening a screen
 * chosen by the DRIVER_ACCEPT value, started as a fresh task from the application context.
 * "ACCEPT" opens StartTravelActivity and "TRUE" opens DriverAcceptActivity; both receive the same
 * driver and trip extras and differ only in cancel_status. "RATE" opens RatingDriver with the user
 * and driver ids. Any other value, or a notification with no additional data, does nothing.
 */
package com.tortalin.taxido.helper;

import android.content.Intent;

import com.tortalin.taxido.activity.DriverAcceptActivity;
import com.tortalin.taxido.activity.RatingDriver;
import com.tortalin.taxido.activity.StartTravelActivity;
import com.tortalin.taxido.app.AppController;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        // additionalData is null when the notification carries no custom data, and the check below
        // guards every lookup from that case.
        JSONObject data = notification.payload.additionalData;
        if (data != null) {
            // optString with a null fallback returns null for a missing key. Writing the literal
            // first in each equals call avoids a NullPointerException when DRIVER_ACCEPT is
            // absent.
            String customKey = data.optString("DRIVER_ACCEPT", null);
            String UID = data.optString("UID",null);
            String CAR = data.optString("CAR",null);
            String NAME = data.optString("NAME",null);
            String PELAK = data.optString("PELAK",null);
            String D_ID = data.optString("D_ID",null);
            String PHONE = data.optString("PHONE",null);;
            String LAT = data.optString("LAT",null);;
            String LNG = data.optString("LNG",null);;

            if ("ACCEPT".equals(customKey)){
                Intent i = new Intent(AppController.getContext(), StartTravelActivity.class);
                // The activity is started from the application context rather than an activity,
                // which requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK also removes the task's
                // existing activities, so the opened screen becomes the task's only activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Each toString call throws NullPointerException if its key was missing. An
                // "ACCEPT" or "TRUE" notification must therefore carry UID, CAR, NAME, PELAK,
                // D_ID, PHONE, LAT and LNG.
                i.putExtra("USER_UID",UID.toString());
                i.putExtra("DRIVER_CAR",CAR.toString());
                i.putExtra("DRIVER_NAME",NAME.toString());
                i.putExtra("DRIVER_PELAK",PELAK.toString());
                i.putExtra("DRIVER_UID",D_ID.toString());
                i.putExtra("DRIVER_PHONE",PHONE.toString());
                i.putExtra("LAT",LAT.toString());
                i.putExtra("LNG",LNG.toString());
                i.putExtra("cancel_status","false");

                AppController.getContext().startActivity(i);
            }
            else if ("TRUE".equals(customKey)){
                Intent j = new Intent(AppController.getContext(), DriverAcceptActivity.class);
                j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                j.putExtra("USER_UID",UID.toString());
                j.putExtra("DRIVER_CAR",CAR.toString());
                j.putExtra("DRIVER_NAME",NAME.toString());
                j.putExtra("DRIVER_PELAK",PELAK.toString());
                j.putExtra("DRIVER_UID",D_ID.toString());
                j.putExtra("DRIVER_PHONE",PHONE.toString());
                j.putExtra("LAT",LAT.toString());
                j.putExtra("LNG",LNG.toString());
                // cancel_status is a string extra, "true" here and "false" in the ACCEPT branch,
                // so readers must fetch it as a string rather than a boolean.
                j.putExtra("cancel_status","true");

                AppController.getContext().startActivity(j);
            }
            else if ("RATE".equals(customKey)){
                Intent i = new Intent(AppController.getContext(), RatingDriver.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // These values are passed without toString, so a missing UID or D_ID gives a null
                // extra instead of an exception.
                i.putExtra("UID",UID);
                i.putExtra("DID",D_ID);

                AppController.getContext().startActivity(i);
            }
        }
    }
}
