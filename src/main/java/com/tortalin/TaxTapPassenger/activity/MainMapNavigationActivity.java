/*
 * Shows the map screen with a three-item grid and two buttons, contact us and main menu. OneSignal
 * is started here and reports its user id asynchronously into the onesignal field. The contact
 * button later forwards that id to ContactUsActivity together with the stored phone number.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.onesignal.OneSignal;
import com.tortalin.TaxTapPassenger.R;
import com.tortalin.taxido.helper.SQLiteHandler;

/**
 * Map screen with the menu grid (history, support, maker), contact us and the main menu.
 */
public class MainMapNavigationActivity extends AppCompatActivity {
    /**
     * Stays null until OneSignal reports its ids, so a contact click before then passes a null
     * "onesignal" extra.
     */
    String onesignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_map_navigation);
        OneSignal.startInit(this).init();
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                onesignal = userId;
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        recyclerView.setAdapter(new SolventRecyclerViewAdapter());
        findViewById(R.id.main_contact_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainMapNavigationActivity.this, ContactUsActivity.class);
                // SQLiteHandler keeps the phone number under the "email" key. When no user row
                // exists the map is empty and get returns null, so the "phone" extra is null.
                i.putExtra("phone", new SQLiteHandler(getApplicationContext()).getUserDetails().get("email"));
                i.putExtra("onesignal", onesignal);
                startActivity(i);
            }
        });
        findViewById(R.id.main_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMapNavigationActivity.this, MainActivity.class));
            }
        });
    }

    /**
     * Grid items in the order SolventViewHolders acts on: history, support, maker.
     */
    static class SolventRecyclerViewAdapter extends RecyclerView.Adapter<SolventViewHolders> {
        /**
         * The array length sets the grid's item count and position indexes straight into it. Keep
         * the order matching the one SolventViewHolders acts on when adding or moving an item.
         */
        private final String[] names = {"تاریخچه سفرها", "پشتیبانی", "سازنده"};

        @Override
        public SolventViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SolventViewHolders(LayoutInflater.from(parent.getContext()).inflate(R.layout.solvent_list, parent, false));
        }

        @Override
        public void onBindViewHolder(SolventViewHolders holder, int position) {
            holder.countryName.setText(names[position]);
        }

        @Override
        public int getItemCount() {
            return names.length;
        }
    }
}
