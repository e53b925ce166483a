/*
 * Checks that the launch intent the package manager gives for the app points at LoginActivity, and
 * that LoginActivity, started through Host.start with that same intent after Host.freshServer,
 * shows the phone field.
 */
package com.tortalin.taxido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.tortalin.Host;
import com.tortalin.taxido.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheLoginForm() {
        Host.freshServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tortalin.taxido");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Host.start(LoginActivity.class, launch);
        // A missing view gives null and fails the assertion; a view of another type throws
        // ClassCastException at the cast.
        assertNotNull((EditText) login.findViewById(R.id.login_phone_edt));
    }
}
