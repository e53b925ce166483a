/*
 * Shows the login-plan layout and keeps no state, extras or listeners of its own.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortalin.TaxTapPassenger.R;

public class ChooseLoginPlanActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_login_plan);
    }
}
