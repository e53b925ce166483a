/*
 * Lists saved trips from a local SQLite file and lets the passenger send one again as a new
 * request. onCreate first copies the bundled history.db out of the assets if it is missing, then
 * fills the list through Adapter(). Tapping a row reads the id back from that row's view, loads
 * the matching row with getFromId and asks for confirmation. Accepting starts
 * InsertUserDataToServer with the row's fields, blocks touch, shows a message and closes the
 * screen after five seconds. Each database use sits between helper.open() and helper.close().
 */
package com.tortalin.TaxTapPassenger.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.taxido.helper.InsertUserDataToServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryMainActivity extends AppCompatActivity {
    /**
     * Shared by Adapter() and the row click handler; each use opens and closes it, so no handle
     * stays open between them.
     */
    HistorySqliteOpenHelper helper = new HistorySqliteOpenHelper(this);
    ListView listhistory;
    Context context;
    Button btn;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_main);
        // The copy has to happen before Adapter() queries the file; on a first launch without it,
        // the open in Adapter() fails and is only logged.
        createDB(this);
        listhistory = (ListView) findViewById(R.id.history_listview);
        Adapter();
        btn = (Button) findViewById(R.id.history_btn);
        listhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String value = listhistory.getItemAtPosition(position).toString();

                TextView id = (TextView) view.findViewById(R.id.history_id_textview);
                // This text comes from the "ID" key that Adapter() binds to history_id_textview,
                // so the lookup depends on that binding staying in place.
                String text_id = id.getText().toString();

                helper.open();
                final ArrayList<HashMap<String, String>> item = helper.getFromId(text_id);
                helper.close();
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryMainActivity.this);
                builder.setTitle("آیا این درخواست به تاکسی سرویس ارسال شود؟");
                // The tapped id must match a stored row: with none, item.get(0) throws
                // IndexOutOfBoundsException before the dialog appears.
                builder.setMessage("مشخصات سفر : \n" + item.get(0).get("MABDA")  + "\n" +  item.get(0).get("MAGHSAD") + "\n" +"قیمت سفر : " + item.get(0).get("PRICE") + " تومان\n" + "شماره تلفن : " + item.get(0).get("PHONE"));
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Argument order is onesignal, origin, origin lat/lng, destination,
                        // destination lat/lng, phone, price, car type, request type; changing it
                        // changes what the task receives. The context field is never assigned in
                        // this class, so it is passed as null.
                        new InsertUserDataToServer(context, btn,0).execute(item.get(0).get("ONESIGNAL"), item.get(0).get("MABDA"),item.get(0).get("S_LAT"),item.get(0).get("S_LNG"), item.get(0).get("MAGHSAD"),item.get(0).get("E_LAT"),item.get(0).get("E_LNG"),item.get(0).get("PHONE"),item.get(0).get("PRICE"), "economic", "0");
                        // Disable touch on screen
                        getWindow().addFlags(  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)  ;

                        // The window is already untouchable and this dialog cannot be dismissed,
                        // so nothing interrupts the wait before the screen closes.
                        progressDialog = new ProgressDialog(HistoryMainActivity.this);
                        progressDialog.setTitle("پیام سیستم");
                        progressDialog.setMessage("با تشکر از ارسال درخواست. \n شما می توانید از برنامه خارج شوید و به محض قبول درخواست توسط رانندگان ما تا لحظاتی دیگر پیغامی بصورت خودکار برای شما ارسال خواهد شد");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The Thread is never started; the Handler calls its run() on the main
                        // thread after 5*1000 = 5000 ms, which cancels the dialog and finishes the
                        // activity.
                        new Handler().postDelayed(new Thread() {
                            public void run() {
                                progressDialog.cancel();
                                finish();

                            }
                        }, 5*1000);

                    }
                });
                // No action: the dialog dismisses itself and the list stays as it was.
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });


                builder.show();
            }
        });
    }

    /**
     * Binds four keys of every row to the item layout, each key going to the view id at the same
     * index in the second array. With zero rows no adapter is set and the list stays empty. A
     * SQLiteException, including a failed open, is logged, and finally closes the helper either
     * way.
     */
    public void Adapter(){
        try {
            helper.open();
            ArrayList<HashMap<String, String>> verse = helper.getallBookmark();
            if (verse.size() != 0) {

                ListAdapter adapter = new SimpleAdapter(HistoryMainActivity.this, verse, R.layout.history_listview_item, new String[]{"ID","MABDA", "MAGHSAD", "DATE"}, new int[]{R.id.history_id_textview,R.id.history_mabda_textview, R.id.history_maghsad_textview, R.id.history_date_textview});
                listhistory.setAdapter(adapter);
            }
        } catch (SQLiteException se)

        {
            Log.e(getClass().getSimpleName(), "Could not create or Open the database");
        } finally {
            helper.close();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 or 0; a 2500-byte asset is written as 1024,
     * 1024 and 452 bytes. The finally block closes both streams even when a read or write throws,
     * and the exception still reaches the caller.
     */
    public static void copyDB(InputStream inputStream, OutputStream outputStream) throws IOException {
        //copy 1K bytes at a time
        byte[] buffer = new byte[1024];
        int lenght;
        try {
            while ((lenght = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, lenght);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    /**
     * Copies only when no file exists, so a database already holding history is never overwritten.
     * mkdir creates only the last directory level, and copy failures are printed and swallowed.
     * The helper opens its own fixed path, so that path and R.string.path plus "history.db" must
     * name the same file for the copied data to show.
     */
    public static void createDB(Context context) {
        String destPath = context.getString(R.string.path) + "history.db";
        File f = new File(destPath);
        if (!f.exists()) {
            File directory = new File(context.getString(R.string.path));
            directory.mkdir();
            //--- copy database from assets to new created folder----
            try {
                copyDB(context.getAssets().open("history.db"), new FileOutputStream(destPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; the map screen is then started as
        // the place back leads to.
        super.onBackPressed();
        Intent i = new Intent(HistoryMainActivity.this, MainMapNavigationActivity .class);
        startActivity(i);
        finish();

    }
}
