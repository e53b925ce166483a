package com.tortalin.TaxTapPassenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.taxido.helper.InsertUserReserveToServer;
import com.tortalin.taxido.activity.Utilities;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Booking screen: shows the route and price passed in, lets the user pick a date and time, then
 * sends the reservation and returns to the map.
 */
public class BookingTravelActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener {
    Button reserv;
    EditText tarikh;
    String UID;
    String mabda;
    String maghsad;
    String slat;
    String slng;
    String elat;
    String elng;
    String phone;
    String time;
    String price;
    private Context context = null;
    private HistorySqliteOpenHelper historyhelper = new HistorySqliteOpenHelper(this);
    private ProgressDialog progressDialog = null;
    EditText mabda_tv = null;
    EditText maghsad_tv = null;
    TextView price_tv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_travel);
        // fullscreen
        getWindow().setFlags(1024, 1024);
        // Every extra may be absent; missing strings show as "null" in the fields because of the
        // "" + concatenation below.
        Intent i = getIntent();
        this.mabda = i.getStringExtra("mabda");
        this.maghsad = i.getStringExtra("maghsad");
        this.price = i.getStringExtra("price");
        this.slat = i.getStringExtra("s_lat");
        this.slng = i.getStringExtra("s_lng");
        this.elat = i.getStringExtra("e_lat");
        this.elng = i.getStringExtra("e_lng");
        this.phone = i.getStringExtra("phone");
        this.UID = i.getStringExtra("UID");
        this.mabda_tv = (EditText) findViewById(R.id.booking_mabda_edt);
        this.maghsad_tv = (EditText) findViewById(R.id.booking_maghsad_edt);
        this.tarikh = (EditText) findViewById(R.id.booking_tarikh_edt);
        this.price_tv = (TextView) findViewById(R.id.booking_price_txt);
        this.reserv = (Button) findViewById(R.id.booking_ok_btn);
        this.mabda_tv.setText("" + this.mabda);
        this.maghsad_tv.setText("" + this.maghsad);
        this.price_tv.setText("" + this.price);
        this.tarikh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar persianCalendar = new PersianCalendar();
                // Opens on today's Persian date; choosing a date calls onDateSet, which then opens
                // the time picker.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(BookingTravelActivity.this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                datePickerDialog.setThemeDark(true);
                datePickerDialog.show(BookingTravelActivity.this.getFragmentManager(), "tpd");
            }
        });
        this.reserv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookingTravelActivity bookingTravelActivity = BookingTravelActivity.this;
                // Travel time is whatever text the date field holds, including the labels, and is
                // empty if nothing was picked.
                bookingTravelActivity.time = bookingTravelActivity.tarikh.getText().toString();
                BookingTravelActivity bookingTravelActivity2 = BookingTravelActivity.this;
                // Runs the reservation before the dialog is shown; the toast and the redirect
                // below happen whatever the server replies.
                bookingTravelActivity2.Reserve(bookingTravelActivity2.UID, BookingTravelActivity.this.mabda, BookingTravelActivity.this.maghsad, BookingTravelActivity.this.slat, BookingTravelActivity.this.slng, BookingTravelActivity.this.elat, BookingTravelActivity.this.elng, BookingTravelActivity.this.phone, BookingTravelActivity.this.price, BookingTravelActivity.this.time);
                // block touches while the progress dialog is shown
                BookingTravelActivity.this.getWindow().addFlags(16);
                BookingTravelActivity bookingTravelActivity3 = BookingTravelActivity.this;
                bookingTravelActivity3.progressDialog = new ProgressDialog(bookingTravelActivity3);
                BookingTravelActivity.this.progressDialog.setTitle(BookingTravelActivity.this.getResources().getString(R.string.please_wait));
                BookingTravelActivity.this.progressDialog.setMessage(BookingTravelActivity.this.getResources().getString(R.string.send_system));
                // Cannot be dismissed, so the screen stays locked until the delayed redirect
                // finishes this activity.
                BookingTravelActivity.this.progressDialog.setCancelable(false);
                BookingTravelActivity.this.progressDialog.show();
                Toast.makeText(BookingTravelActivity.this.getApplicationContext(), "رزرو شد!", 0).show();
                // After 5000 ms it opens the map screen and finishes. The Thread is only used as a
                // Runnable on the main looper and is never started.
                new Handler().postDelayed(new Thread() {
                    @Override
                    public void run() {
                        Intent i2 = new Intent(BookingTravelActivity.this, MainMapNavigationActivity.class);
                        BookingTravelActivity.this.startActivity(i2);
                        BookingTravelActivity.this.progressDialog.dismiss();
                        BookingTravelActivity.this.finish();
                    }
                }, 5000L);
            }
        });
    }

    private void timePicker() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based, so it is shifted by one: year 1402, month 0, day 5 gives
        // "5/1/1402".
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        this.tarikh.setText("تاریخ : " + date);
        PersianCalendar now = new PersianCalendar();
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE; true selects the 24-hour
        // mode.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(11), now.get(12), true);
        tpd.show(getFragmentManager(), "tpd");
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then the map screen is started.
        super.onBackPressed();
        Intent i = new Intent(this, MainMapNavigationActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Minutes are not zero-padded: 9:05 shows as "9:5".
        String time = hourOfDay + ":" + minute;
        String temp = this.tarikh.getText().toString();
        // Appends to the current text, so picking the time twice adds two time parts.
        this.tarikh.setText(temp + " | زمان : " + time);
    }

    /**
     * Always returns true. The server call runs asynchronously, while the local history row is
     * written at once, so history is kept even if the upload fails.
     */
    public boolean Reserve(String onesignalID, String StartAddress, String EndAdress, String StartLatitude, String StartLongitude, String EndLatitude, String EndLongitude, String pid, String price, String Travel_time) {
        Date cDate = new Date();
        // The formatted time is thrown away; only the Shamsi date is saved to history.
        new SimpleDateFormat("HH:mm:ss").format(cDate);
        String Date1 = Utilities.getCurrentShamsidate();
        new InsertUserReserveToServer(this.context, this.reserv, 0).execute(onesignalID, StartAddress, StartLatitude, StartLongitude, EndAdress, EndLatitude, EndLongitude, pid, price, Travel_time);
        this.historyhelper.open();
        this.historyhelper.insert(onesignalID, StartAddress, EndAdress, StartLatitude, StartLongitude, EndLatitude, EndLongitude, price, Date1, pid);
        this.historyhelper.close();
        return true;
    }
}
