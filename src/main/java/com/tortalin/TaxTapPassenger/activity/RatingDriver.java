/*
 * Full-screen screen where the passenger picks a star rating for the driver; both submit and back
 * open MainMapNavigationActivity and close this screen.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortalin.TaxTapPassenger.R;

public class RatingDriver extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_driver);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Button submit = (Button)findViewById(R.id.rating_submit_btn);
        TextView driverName = (TextView)findViewById(R.id.rating_drivername);
        final RatingBar ratingBar = (RatingBar)findViewById(R.id.rating_ratingBar);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rating of 0 means no star was picked and skips this branch; either way the map
                // screen opens next.
                if(ratingBar.getRating() != 0){
                    float numStar = ratingBar.getRating();
                    String driverRating = String.valueOf(numStar);



                }
                Intent i = new Intent(RatingDriver.this, MainMapNavigationActivity.class);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(RatingDriver.this, MainMapNavigationActivity .class);
        // CLEAR_TOP finishes any activities above an existing MainMapNavigationActivity in the
        // task, and NEW_TASK lets it start in a task of its own if needed.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }
}
