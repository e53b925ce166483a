/*
 * Wires three buttons on the map screen to open airport transfers, fast travel and history through
 * the opens helper. That helper captures the target class in each button's listener.
 */
package com.tortalin.taxido.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tortalin.taxido.R;

/**
 * Map screen with the buttons to airport transfers, fast travel and history.
 */
public class MainMapNavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_map_navigation);
        opens(R.id.main_airport_btn, AirPortActivity.class);
        opens(R.id.main_fast_travel_btn, FastTravel.class);
        opens(R.id.main_history_btn, HistoryMainActivity.class);
    }

    /**
     * screen is final so the anonymous listener can capture it. Each click starts that screen
     * without finishing the map, so Back returns here.
     */
    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMapNavigationActivity.this, screen));
            }
        });
    }
}
