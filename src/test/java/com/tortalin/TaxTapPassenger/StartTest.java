package com.tortalin.TaxTapPassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;

import com.tortalin.Host;
import com.tortalin.TaxTapPassenger.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheWelcomeScreen() {
        Host.freshServer();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so a
        // broken manifest fails here with a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tortalin.TaxTapPassenger");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Host.start(WelcomeActivity.class, launch);
        assertNotNull((Button) welcome.findViewById(R.id.welcome_btn));
    }
}
