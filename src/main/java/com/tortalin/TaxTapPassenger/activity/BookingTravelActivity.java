/*
 * Books a trip for later. Addresses, coordinates, price, phone and an ID arrive as intent extras
 * and are shown in the form. The tarikh field is filled in two steps: first a date from the date
 * picker, then a time appended by the time picker that onDateSet opens. The reserve button calls
 * Reserve, which starts InsertUserReserveToServer and writes the trip to the local history store.
 * The button then blocks touches behind a non-cancelable progress dialog and, five seconds later,
 * opens MainMapNavigationActivity and finishes. The text in tarikh is sent unchanged as the travel
 * time.
 */
package com.tortalin.TaxTapPassenger.activity;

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

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.taxido.helper.InsertUserReserveToServer;
import com.tortalin.taxido.activity.Utilities;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.Calendar;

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
    /**
     * Reserve opens this helper just before each history insert and closes it just after.
     */
    private HistorySqliteOpenHelper historyhelper = new HistorySqliteOpenHelper(this);
    /**
     * A new dialog is created on each reserve click and dismissed by the delayed runnable.
     */
    private ProgressDialog progressDialog = null;
    EditText mabda_tv = null;
    EditText maghsad_tv = null;
    TextView price_tv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_travel);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent i = getIntent();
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
        // Concatenating with "" turns a missing extra into the text "null" instead of throwing.
        mabda_tv.setText("" + mabda);
        maghsad_tv.setText("" + maghsad);
        price_tv.setText("" + price);
        tarikh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar persianCalendar = new PersianCalendar();
                // The picker starts on today's date, and onDateSet receives the chosen values
                // back. The "tpd" tag is shared with the time picker.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(BookingTravelActivity.this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                datePickerDialog.setThemeDark(true);
                datePickerDialog.show(getFragmentManager(), "tpd");
            }
        });
        reserv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a reserve made without a pick sends whatever
                // text the field holds.
                time = tarikh.getText().toString();
                Reserve(UID, mabda, maghsad, slat, slng, elat, elng, phone, price, time);
                // block touches while the progress dialog is shown
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog = new ProgressDialog(BookingTravelActivity.this);
                progressDialog.setTitle(getResources().getString(R.string.please_wait));
                progressDialog.setMessage(getResources().getString(R.string.send_system));
                progressDialog.setCancelable(false);
                progressDialog.show();
                Toast.makeText(getApplicationContext(), "رزرو شد!", Toast.LENGTH_SHORT).show();
                // The Thread is only posted as a Runnable on the main looper, so run executes on
                // the UI thread after 5000 ms and no new thread is started.
                new Handler().postDelayed(new Thread() {
                    @Override
                    public void run() {
                        // FLAG_NOT_TOUCHABLE is never cleared, because this screen finishes here.
                        Intent i2 = new Intent(BookingTravelActivity.this, MainMapNavigationActivity.class);
                        startActivity(i2);
                        progressDialog.dismiss();
                        finish();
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
        // The month gets 1 added for display, so day 5, month value 0, year 1402 becomes
        // "5/1/1402".
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // Replacing the whole text means a second date pick discards any earlier date and time.
        tarikh.setText("تاریخ : " + date);
        PersianCalendar now = new PersianCalendar();
        // true selects the 24-hour mode.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        tpd.show(getFragmentManager(), "tpd");
    }

    @Override
    public void onBackPressed() {
        // The default handling closes this screen, and the map screen is then started explicitly.
        super.onBackPressed();
        Intent i = new Intent(this, MainMapNavigationActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Values are not zero-padded, so 9 hours and 5 minutes gives "9:5".
        String time = hourOfDay + ":" + minute;
        String temp = tarikh.getText().toString();
        tarikh.setText(temp + " | زمان : " + time);
    }

    /**
     * onesignalID receives UID and pid receives phone from the click handler. The result is true
     * on every path.
     */
    public boolean Reserve(String onesignalID, String StartAddress, String EndAdress, String StartLatitude, String StartLongitude, String EndLatitude, String EndLongitude, String pid, String price, String Travel_time) {
        // Only the Shamsi date is saved to history.
        String Date1 = Utilities.getCurrentShamsidate();
        // The server call takes the start address with its coordinates, then the end address with
        // its coordinates, then pid, price and the travel time.
        new InsertUserReserveToServer(context, reserv, 0).execute(onesignalID, StartAddress, StartLatitude, StartLongitude, EndAdress, EndLatitude, EndLongitude, pid, price, Travel_time);
        historyhelper.open();
        // The history row uses a different order from the server call: both addresses, the four
        // coordinates, price, the Shamsi date, then pid. The picked travel time is not stored.
        historyhelper.insert(onesignalID, StartAddress, EndAdress, StartLatitude, StartLongitude, EndLatitude, EndLongitude, price, Date1, pid);
        historyhelper.close();
        return true;
    }
}
