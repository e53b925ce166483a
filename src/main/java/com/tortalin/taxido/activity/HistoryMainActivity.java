/*
 * Lists saved trip requests from a local history database and lets the user send one again.
 * onCreate first copies a bundled history.db into place if it is missing, then Adapter fills the
 * list from all stored rows. Tapping a row reads its ID from the row view, loads that record and
 * asks for confirmation; on yes the record is posted again through InsertUserDataToServer, touches
 * are blocked and a thank-you dialog shows for five seconds before the screen closes.
 */
package com.tortalin.taxido.activity;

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

import com.tortalin.taxido.R;
import com.tortalin.taxido.helper.InsertUserDataToServer;
import com.tortalin.TaxTapPassenger.activity.HistorySqliteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryMainActivity extends AppCompatActivity {

    ListView listhistory;

    Context context;
    Button btn;
    ProgressDialog progressDialog;
    HistorySqliteOpenHelper helper=new HistorySqliteOpenHelper(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_main);

        // Runs before Adapter so the list reads from the copied database on first launch.
        createDB(this);

        listhistory = (ListView)findViewById(R.id.history_listview);
        Adapter();
        btn=(Button)findViewById(R.id.history_btn);
        listhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String message = listhistory.getItemAtPosition(i).toString();

                // The record is looked up by the ID text bound into the row, not by the list
                // position.
                TextView id=(TextView)view.findViewById(R.id.history_id_textview);
                String text_id=id.getText().toString();

                helper.open();


                // The dialog and the resend use only the first record returned for this ID.
                final ArrayList<HashMap<String, String>> item=helper.getFromId(text_id);
                helper.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryMainActivity.this);
                builder.setTitle("آیا این درخواست به تاکسی سرویس ارسال شود؟");

                builder.setMessage("مشخصات سفر : \n" + item.get(0).get("MABDA")+ "\n" + item.get(0).get("MAGHSAD") + "\n" +
                        "قیمت سفر : " + item.get(0).get("PRICE") + " تومان" + "\n" +
                        "شماره تلفن : " + item.get(0).get("PHONE"));





                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //----------------Send Params to Server--------------------
                        InsertUserDataToServer inst=new InsertUserDataToServer(context, btn, 0);
                        // Sends the default car type "economic" and request type "0", unlike the
                        // fast travel screen.
                        inst.execute(item.get(0).get("ONESIGNAL"),item.get(0).get("MABDA"),item.get(0).get("S_LAT"),item.get(0).get("S_LNG"),
                                item.get(0).get("MAGHSAD"),item.get(0).get("E_LAT"),item.get(0).get("E_LNG"),item.get(0).get("PHONE"),
                                item.get(0).get("PRICE"), "economic", "0");

                        //- - - - - - - - - - - - -  - - - - - - - - - - - - - - - - - - - - - - - - - -

                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        // Touches were blocked just before this, so the user cannot act while the
                        // message shows.
                        progressDialog=new ProgressDialog(HistoryMainActivity.this);



                        progressDialog.setTitle("پیام سیستم");
                        progressDialog.setMessage("با تشکر از ارسال درخواست. \n شما می توانید از برنامه خارج شوید و به محض قبول درخواست توسط رانندگان ما تا لحظاتی دیگر پیغامی بصورت خودکار برای شما ارسال خواهد شد");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // The Handler is created on the UI thread, so cancel and finish run there
                        // after 5000 ms; the Thread object serves only as a Runnable and is never
                        // started.
                        Handler h = new Handler();
                        h.postDelayed(new Thread() {
                            @Override
                            public void run() {
                                progressDialog.cancel();
                                finish();
                            }
                        }, 5000);



                        //- - - - - - - - - - - - -  - - - - - - - - - - - - - - - - - - - - - - - - - -

                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                builder.show();

            }
        });



    }

    /**
     * Binds each stored row's ID, MABDA, MAGHSAD and DATE to the row views; finally closes the
     * helper even when the query throws.
     */
    public void  Adapter()
    {

        try{
            helper.open();
            ArrayList<HashMap<String, String>> verse=helper.getallBookmark();
            // With no saved trips no adapter is set and the list stays empty.
            if(verse.size()!=0){
                ListAdapter adapter=new SimpleAdapter(this,verse,R.layout.history_listview_item,new String[]{"ID","MABDA","MAGHSAD","DATE"},new int[]{R.id.history_id_textview,R.id.history_mabda_textview,R.id.history_maghsad_textview,R.id.history_date_textview});
                listhistory.setAdapter(adapter);
            }

        }catch(SQLiteException e){

            Log.e(getClass().getSimpleName(), "Could not create or Open the database");
        }finally{
            helper.close();
        }



    }
    /**
     * Copies until read returns 0 or -1, then closes both streams, also when the copy fails.
     */
    public static void copyDB(InputStream inputStream, OutputStream outputStream)throws IOException {
        byte[] buffer = new byte[1024];
        int lenght;
        try {
            while ((lenght = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0 , lenght);
            }
        } finally {
            //Close the streams
            inputStream.close();
            outputStream.close();
        }
    }

    public static void createDB(Context context){

        // The directory string is used as a prefix, so it must end with a path separator for
        // history.db to land inside it.
        String dest_dir = context.getString(R.string.path);
        String dest_path = dest_dir + "history.db";


        File f = new File(dest_path);
        // Copies only when the file is absent, so an existing history is never overwritten.
        if (!f.exists()){
            File directory = new File(dest_dir);
            // mkdir creates only the last path segment and its result is not checked; a failed
            // copy is only printed.
            directory.mkdir();

            try {
                copyDB(
                        context.getAssets().open("history.db"),
                        new FileOutputStream(dest_path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always opens the map screen as a new activity and then finishes this one.
        Intent i = new Intent(this,MainMapNavigationActivity.class);
        startActivity(i);
        finish();
    }
}
