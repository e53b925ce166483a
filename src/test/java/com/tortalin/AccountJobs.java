/*
 * Shared Robolectric tests for the login, verification and login-plan screens; a subclass passes
 * the phone, uid and the three screen classes through the constructor. Before each test the fake
 * server is reset with one user row, and a handle on the local user table is opened. Screens are
 * driven by clicking views looked up by resource name. Requests finish on background tasks, so
 * posted form fields and late toasts are waited for with Host.await.
 */
package com.tortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortalin.taxido.helper.SQLiteHandler;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login, verification and login-plan jobs, which both apps' screens do alike; each app's
 * AccountScreensTest runs them on its own screens and adds its own jobs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountJobs {
    protected final String phone;
    protected final String uid;
    private final Class<? extends Activity> loginScreen;
    private final Class<? extends Activity> verificationScreen;
    private final Class<? extends Activity> planScreen;
    protected Application app;
    protected SQLiteHandler db;

    protected AccountJobs(String phone, String uid, Class<? extends Activity> loginScreen,
            Class<? extends Activity> verificationScreen, Class<? extends Activity> planScreen) {
        this.phone = phone;
        this.uid = uid;
        this.loginScreen = loginScreen;
        this.verificationScreen = verificationScreen;
        this.planScreen = planScreen;
    }

    @Before
    public void setUp() {
        // The server's user has the same uid and phone as the subclass values, so the UID and
        // PHONE checks below compare against that pair.
        Host.freshServer().addRow("users", "uid", uid, "name", "Sara", "phone", phone);
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteHandler(app);
    }

    @Test
    public void loginRefusesEmptyPhoneAndShowsTheServerMessageForAnUnknownOne() {
        // Two spaces trim to empty, so the screen must toast without sending anything, and the
        // recorded login posts stay empty.
        Activity login = login("  ");
        assertEquals("لطفا شماره تلفن خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.posted("login").isEmpty());
        ((EditText) login.findViewById(id("login_phone_edt"))).setText("09350000000");
        login.findViewById(id("login_btn")).performClick();
        // This number does reach the server, whose not-found message must appear verbatim as the
        // toast. Afterwards no user row is stored and no screen has been started.
        Host.await(() -> "کاربری با این شماره یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db.getUserDetails().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rightCodeVerifiesTheUser() {
        enterCode(verification(24680), "24680");
        assertVerified();
    }

    @Test
    public void wrongEmptyOrNonNumericCodeIsInvalidAndEnablesResend() {
        Activity screen = verification(24680);
        // All three bad entries go to the same screen. Resetting the toast each round makes every
        // entry prove its own invalid-code toast.
        for (String code : new String[] {"13579", "", "abc"}) {
            ShadowToast.reset();
            enterCode(screen, code);
            assertEquals(app.getString(app.getResources().getIdentifier("inval_code", "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        assertTrue(screen.findViewById(id("send_code_again_btn")).isEnabled());
        assertFalse(screen.isFinishing());
        // The stored row's status stays null, since no entry was accepted.
        assertNull(status());
    }

    @Test
    public void resentCodeGoesToTheStoredPhoneAndVerifies() {
        Activity screen = verification(24680);
        enterCode(screen, "1");
        TextView resend = screen.findViewById(id("send_code_again_btn"));
        resend.performClick();
        assertFalse(resend.isEnabled());
        Host.await(() -> !Host.posted("SendSms").isEmpty());
        Map<String, String> sms = Host.posted("SendSms").get(0);
        assertEquals(phone, sms.get("PHONE"));
        // The resent code is a fresh five-digit number, and the screen then accepts it in place of
        // 24680.
        assertTrue(sms.get("CODE").matches("\\d{5}"));
        enterCode(screen, sms.get("CODE"));
        assertVerified();
    }

    @Test
    public void chooseLoginPlanShowsItsLayout() {
        Activity plan = Host.start(planScreen, null);
        ViewGroup root = (ViewGroup) ((ViewGroup) plan.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("روش ورود را انتخاب کنید", ((TextView) root.getChildAt(0)).getText().toString());
    }

    protected Activity login(String phone) {
        Activity login = Host.start(loginScreen, null);
        ((EditText) login.findViewById(id("login_phone_edt"))).setText(phone);
        login.findViewById(id("login_btn")).performClick();
        return login;
    }

    /**
     * Fails unless the next started activity is of the given class. The intent is returned so
     * subclasses can check its extras.
     */
    protected static Intent opened(Class<? extends Activity> screen) {
        Intent next = Host.nextActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The user row goes in first because the screen sends its resend to the stored phone. The
     * expected code is passed as an int "code" extra.
     */
    private Activity verification(int code) {
        db.addUser("Sara", phone, uid);
        return Host.start(verificationScreen, new Intent(app, verificationScreen).putExtra("code", code));
    }

    private static void enterCode(Activity screen, String code) {
        ((EditText) screen.findViewById(id("verfication_edttext"))).setText(code);
        screen.findViewById(id("verfication_btn")).performClick();
    }

    private void assertVerified() {
        opened(loginScreen);
        assertEquals("true", status());
        // The status post runs in the background, so it is awaited before its fields are read.
        Host.await(() -> !Host.posted("UpdateUserStatus").isEmpty());
        Map<String, String> posted = Host.posted("UpdateUserStatus").get(0);
        assertEquals(uid, posted.get("UID"));
        assertEquals("Verified", posted.get("STATUS"));
    }

    private String status() {
        // Reads the status column of the first user row, which is null until verification sets it.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT status FROM user", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Ids are resolved by name against the running package, so the same code works with either
     * app's generated R class.
     */
    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
