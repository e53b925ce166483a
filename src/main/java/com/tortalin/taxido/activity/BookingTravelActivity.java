/*
 * Confirms a ride reservation whose origin, destination, coordinates, price, phone and UID arrive
 * as intent extras. Tapping the date field opens a Persian date picker. onDateSet chains into a
 * time picker, and onTimeSet appends the chosen time to the same field, so the field text becomes
 * the travel time. The reserve button passes everything to Reserve, which starts the server upload
 * and writes a local history row; the screen then locks and returns to the map after five seconds.
 */
package com.tortalin.taxido.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.taxido.R;
import com.tortalin.taxido.helper.InsertUserReserveToServer;
import com.tortalin.TaxTapPassenger.activity.HistorySqliteOpenHelper;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookingTravelActivity extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener,
        View.OnClickListener {

    private ProgressDialog progressDialog;
    String mabda, maghsad, slat, slng, elat, elng, price, UID, phone, time;
    EditText mabda_tv, maghsad_tv, tarikh;
    TextView price_tv;
    Button reserv;
    private Context context;

    /**
     * Built at field initialization with this activity as its context; Reserve opens and closes it
     * around each insert.
     */
    private HistorySqliteOpenHelper historyhelper = new HistorySqliteOpenHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_travel);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent i = getIntent();
        // Extras are stored as given. A missing one stays null and shows as the text "null"
        // through the string concatenations below.
        mabda = i.getStringExtra("mabda");
        maghsad = i.getStringExtra("maghsad");
        price = i.getStringExtra("price");
        slat = i.getStringExtra("s_lat");
        slng = i.getStringExtra("s_lng");
        elat = i.getStringExtra("e_lat");
        elng = i.getStringExtra("e_lng");
        phone = i.getStringExtra("phone");
        UID = i.getStringExtra("UID");
        mabda_tv = (EditText) findViewById(R.id.booking_mabda_edt);
        maghsad_tv = (EditText) findViewById(R.id.booking_maghsad_edt);
        tarikh = (EditText) findViewById(R.id.booking_tarikh_edt);
        price_tv = (TextView) findViewById(R.id.booking_price_txt);
        reserv = (Button) findViewById(R.id.booking_ok_btn);
        mabda_tv.setText("" + mabda);
        maghsad_tv.setText("" + maghsad);
        price_tv.setText("" + price);
        tarikh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar now = new PersianCalendar();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        BookingTravelActivity.this,
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                dpd.setThemeDark(true);
                dpd.show(getFragmentManager(), "tpd");
            }
        });
        reserv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The travel time is whatever text the date and time pickers left in the field,
                // labels included, or an empty string if they were never used.
                time = tarikh.getText().toString();

                Reserve(UID, mabda, maghsad, slat, slng, elat, elng, phone, price,time);
                // Blocks all touches until the activity finishes, so the button cannot be pressed
                // again during the delay.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog = new ProgressDialog(BookingTravelActivity.this);
                progressDialog.setTitle(getResources().getString(R.string.please_wait));
                progressDialog.setMessage(getResources().getString(R.string.send_system));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The success toast appears right away, without waiting for the upload task.
                Toast.makeText(
                        getApplicationContext(),
                        "رزرو شد!"
                        , Toast.LENGTH_SHORT).show();


                // Return to the map screen after a short delay
                Handler handler = new Handler();
                // The Thread serves only as a Runnable. postDelayed runs its run() on this
                // thread's looper after 5000 ms, and no new thread is started.
                handler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        Intent i = new Intent(BookingTravelActivity.this, MainMapNavigationActivity.class);
                        startActivity(i);
                        progressDialog.dismiss();
                        finish();

                    }
                }, 5000);


            }
        });


    }

    private void timePicker() {

        }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    // Picker months are zero-based, hence the +1; e.g. dayOfMonth 5 and monthOfYear 0 give 5/1/
    // followed by the year.
    String date = (dayOfMonth) + "/" + (monthOfYear+1) + "/" + year;
    tarikh.setText("تاریخ : " +date  );

        PersianCalendar now = new PersianCalendar();
        // Opens the time picker right after a date is set, starting at the current hour and minute
        // in 24-hour mode.
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );
        tpd.show(getFragmentManager(), "tpd");

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the map screen is then started
        // explicitly.
        super.onBackPressed();
        Intent i = new Intent(this, MainMapNavigationActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Values are not zero-padded, so hour 9 and minute 5 give 9:5.
        String time = hourOfDay + ":" + minute;
        String temp= tarikh.getText().toString();
        // Appends to the date text written in onDateSet, so the field ends up holding both
        // labelled parts.
        tarikh.setText(temp + " | " + "زمان : " + time );
    }





    public boolean Reserve(String onesignalID,
                           String StartAddress,
                           String EndAdress,
                           String StartLatitude,
                           String StartLongitude,
                           String EndLatitude,
                           String EndLongitude,
                           String pid,
                           String price,
                           String Travel_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date currentTime = new Date();
        String strTime;
        strTime = sdf.format(currentTime);
        // Date1 goes only into the history row; the server call does not receive it.
        String Date1 = Utilities.getCurrentShamsidate();


        // The server task takes each address just before its own coordinates. The history insert
        // below lists both addresses first and ends with price, date and pid.
        new InsertUserReserveToServer(context,reserv, 0).execute(onesignalID, StartAddress, StartLatitude, StartLongitude, EndAdress, EndLatitude, EndLongitude,pid, price, Travel_time);
        // The upload runs asynchronously, so the history row is written before its outcome is
        // known, and Reserve returns true in every case.
        historyhelper.open();
        historyhelper.insert(onesignalID, StartAddress, EndAdress, StartLatitude, StartLongitude, EndLatitude, EndLongitude, price, Date1, pid);
        historyhelper.close();


        return true;
    }

}
