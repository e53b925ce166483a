package com.tortalin.TaxTapPassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortalin.Host;
import com.tortalin.TaxTapPassenger.activity.ChooseLoginPlanActivity;
import com.tortalin.TaxTapPassenger.activity.ContactUsActivity;
import com.tortalin.TaxTapPassenger.activity.HistoryMainActivity;
import com.tortalin.TaxTapPassenger.activity.LoginActivity;
import com.tortalin.TaxTapPassenger.activity.MainActivity;
import com.tortalin.TaxTapPassenger.activity.MainMapNavigationActivity;
import com.tortalin.TaxTapPassenger.activity.VerficationActivity;
import com.tortalin.TaxTapPassenger.activity.WelcomeActivity;
import com.tortalin.taxido.activity.Utilities;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.tortalin.taxido.helper.SessionManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PHONE = "09120000002";
    private Application app;
    private SQLiteHandler db;

    @BeforeClass
    public static void history() {
        Host.freshHistory();
    }

    @Before
    public void setUp() {
        Host.freshServer().addRow("users", "uid", "tp1", "name", "Reza", "phone", PHONE);
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteHandler(app);
    }

    @After
    public void tearDown() {
        Host.freshHistory();
    }

    @Test
    public void firstLaunchWelcomesThenLaterLaunchesGoStraightToLogin() {
        Host.start(WelcomeActivity.class, null).findViewById(R.id.welcome_btn).performClick();
        LoginActivity login = Host.start(LoginActivity.class, opened(LoginActivity.class));
        WelcomeActivity again = Host.start(WelcomeActivity.class, null);
        assertNull(again.findViewById(R.id.welcome_btn));
        opened(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText(PHONE);
        login.findViewById(R.id.login_btn).performClick();
        opened(MainMapNavigationActivity.class);
        assertEquals("tp1", db.getUserDetails().get("uid"));
        assertTrue(new SessionManager(app).isLoggedIn());
        assertTrue(Host.start(LoginActivity.class, null).isFinishing());
        opened(MainMapNavigationActivity.class);
    }

    @Test
    public void loginRefusesEmptyPhoneAndShowsTheServerMessageForAnUnknownOne() {
        LoginActivity login = Host.start(LoginActivity.class, null);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("لطفا شماره تلفن خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.posted("login").isEmpty());
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText("09350000000");
        login.findViewById(R.id.login_btn).performClick();
        Host.await(() -> "کاربری با این شماره یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db.getUserDetails().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mapGridContactAndMenuOpenTheirScreens() {
        db.addUser("Reza", PHONE, "tp1");
        MainMapNavigationActivity map = Host.start(MainMapNavigationActivity.class, null);
        ViewGroup grid = map.findViewById(R.id.main_recycler);
        grid.getChildAt(0).performClick();
        Host.start(HistoryMainActivity.class, opened(HistoryMainActivity.class));
        grid.getChildAt(1).performClick();
        assertTrue(dialogText().startsWith("جهت پشتیبانی و رفع اشکال"));
        grid.getChildAt(2).performClick();
        assertTrue(dialogText().startsWith("سازنده : \nExample Software Co."));
        map.findViewById(R.id.main_contact_btn).performClick();
        Intent contact = opened(ContactUsActivity.class);
        assertEquals(PHONE, contact.getStringExtra("phone"));
        assertEquals(app.getSharedPreferences("onesignal", 0).getString("userId", null), contact.getStringExtra("onesignal"));
        map.findViewById(R.id.main_menu_btn).performClick();
        opened(MainActivity.class);
    }

    @Test
    public void menuShowsTheUserItsDialogsHistoryBackAndLogout() {
        db.addUser("Reza", PHONE, "tp1");
        new SessionManager(app).setLogin(true);
        MainActivity menu = Host.start(MainActivity.class, null);
        assertEquals("Reza", ((TextView) menu.findViewById(R.id.name)).getText().toString());
        assertEquals(PHONE, ((TextView) menu.findViewById(R.id.email)).getText().toString());
        menu.findViewById(R.id.main_activity_about_btn).performClick();
        assertTrue(dialogText().contains("www.taxi-app.example"));
        menu.findViewById(R.id.main_activity_creator_btn).performClick();
        assertTrue(dialogText().startsWith("Sample Transit Co. & Example Software Co."));
        menu.findViewById(R.id.main_activity_history_btn).performClick();
        opened(HistoryMainActivity.class);
        menu.onBackPressed();
        opened(MainMapNavigationActivity.class);
        menu = Host.start(MainActivity.class, null);
        menu.findViewById(R.id.btnLogout).performClick();
        opened(LoginActivity.class);
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(db.getUserDetails().isEmpty());
    }

    @Test
    public void loggedOutMenuGoesToLogin() {
        assertTrue(Host.start(MainActivity.class, null).isFinishing());
        opened(LoginActivity.class);
    }

    @Test
    public void contactMessageReachesTheServerAndEmptyOneSendsNothing() {
        ContactUsActivity contact = Host.start(ContactUsActivity.class,
                new Intent(app, ContactUsActivity.class).putExtra("phone", PHONE).putExtra("onesignal", "os-1"));
        contact.findViewById(R.id.contact_us_btn).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        String today = Utilities.getCurrentShamsidate();
        ((EditText) contact.findViewById(R.id.contact_us_edt)).setText("سلام");
        contact.findViewById(R.id.contact_us_btn).performClick();
        opened(WelcomeActivity.class);
        Host.await(() -> !Host.posted("SendContactUs").isEmpty());
        assertEquals(1, Host.posted("SendContactUs").size());
        Map<String, String> row = Host.posted("SendContactUs").get(0);
        assertEquals(PHONE, row.get("PHONE"));
        assertEquals("سلام", row.get("MESSAGE"));
        assertEquals("os-1", row.get("ONESIGNAL"));
        String time = row.get("TIME");
        assertTrue(time, time.matches("14\\d\\d/\\d{1,2}/\\d{1,2} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(time, time.startsWith(today + " ") || time.startsWith(Utilities.getCurrentShamsidate() + " "));
    }

    @Test
    public void rightCodeVerifiesTheUser() {
        enterCode(verification(13579), "13579");
        assertVerified();
    }

    @Test
    public void wrongEmptyOrNonNumericCodeIsInvalidAndEnablesResend() {
        VerficationActivity screen = verification(13579);
        for (String code : new String[] {"24680", "", "x1"}) {
            ShadowToast.reset();
            enterCode(screen, code);
            assertEquals(app.getString(R.string.inval_code), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(screen.findViewById(R.id.send_code_again_btn).isEnabled());
        assertFalse(screen.isFinishing());
        assertNull(status());
    }

    @Test
    public void resentCodeGoesToTheStoredPhoneAndVerifies() {
        VerficationActivity screen = verification(13579);
        enterCode(screen, "2");
        TextView resend = screen.findViewById(R.id.send_code_again_btn);
        resend.performClick();
        assertFalse(resend.isEnabled());
        Host.await(() -> !Host.posted("SendSms").isEmpty());
        Map<String, String> sms = Host.posted("SendSms").get(0);
        assertEquals(PHONE, sms.get("PHONE"));
        assertTrue(sms.get("CODE").matches("\\d{5}"));
        enterCode(screen, sms.get("CODE"));
        assertVerified();
    }

    @Test
    public void chooseLoginPlanShowsItsLayout() {
        ChooseLoginPlanActivity plan = Host.start(ChooseLoginPlanActivity.class, null);
        ViewGroup root = (ViewGroup) ((ViewGroup) plan.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("روش ورود را انتخاب کنید", ((TextView) root.getChildAt(0)).getText().toString());
    }

    private VerficationActivity verification(int code) {
        db.addUser("Reza", PHONE, "tp1");
        return Host.start(VerficationActivity.class, new Intent(app, VerficationActivity.class).putExtra("code", code));
    }

    private static void enterCode(VerficationActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.verfication_edttext)).setText(code);
        screen.findViewById(R.id.verfication_btn).performClick();
    }

    private void assertVerified() {
        opened(LoginActivity.class);
        assertEquals("true", status());
        Host.await(() -> !Host.posted("UpdateUserStatus").isEmpty());
        Map<String, String> posted = Host.posted("UpdateUserStatus").get(0);
        assertEquals("tp1", posted.get("UID"));
        assertEquals("Verified", posted.get("STATUS"));
    }

    private String status() {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT status FROM user", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.info_dg_textview)).getText().toString();
    }

    private static Intent opened(Class<? extends Activity> screen) {
        Intent next = Host.nextActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
