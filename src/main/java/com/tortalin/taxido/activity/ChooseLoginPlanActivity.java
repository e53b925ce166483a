/*
 * Shows the activity_choose_login_plan layout and sets up nothing else: no listeners, extras or
 * state.
 */
package com.tortalin.taxido.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortalin.taxido.R;

public class ChooseLoginPlanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_login_plan);
    }
}
