package com.tortalin.taxido;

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

import com.tortalin.Host;
import com.tortalin.taxido.activity.AirPortActivity;
import com.tortalin.taxido.activity.ChooseLoginPlanActivity;
import com.tortalin.taxido.activity.FastTravel;
import com.tortalin.taxido.activity.HistoryMainActivity;
import com.tortalin.taxido.activity.LoginActivity;
import com.tortalin.taxido.activity.MainMapNavigationActivity;
import com.tortalin.taxido.activity.VerficationActivity;
import com.tortalin.taxido.helper.SQLiteHandler;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PHONE = "09120000001";
    private Application app;
    private SQLiteHandler db;

    @Before
    public void setUp() {
        Host.freshServer().addRow("users", "uid", "tx1", "name", "Sara", "phone", PHONE);
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteHandler(app);
    }

    @Test
    public void knownPhoneLogsInAndLaterStartsSkipTheForm() {
        login(PHONE);
        assertOpened(MainMapNavigationActivity.class);
        assertEquals(PHONE, Host.posted("login").get(0).get("phone"));
        Map<String, String> user = db.getUserDetails();
        assertEquals("Sara", user.get("name"));
        assertEquals(PHONE, user.get("email"));
        assertEquals("tx1", user.get("uid"));
        LoginActivity again = Host.start(LoginActivity.class, null);
        assertNull(again.findViewById(R.id.login_phone_edt));
        assertTrue(again.isFinishing());
        assertOpened(MainMapNavigationActivity.class);
    }

    @Test
    public void emptyPhoneIsRefusedAndUnknownPhoneShowsTheServerMessage() {
        LoginActivity login = login("  ");
        assertEquals("لطفا شماره تلفن خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.posted("login").isEmpty());
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText("09350000000");
        login.findViewById(R.id.login_btn).performClick();
        Host.await(() -> "کاربری با این شماره یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db.getUserDetails().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mapButtonsOpenAirportFastTravelAndHistory() {
        MainMapNavigationActivity map = Host.start(MainMapNavigationActivity.class, null);
        map.findViewById(R.id.main_airport_btn).performClick();
        assertOpened(AirPortActivity.class);
        map.findViewById(R.id.main_fast_travel_btn).performClick();
        assertOpened(FastTravel.class);
        map.findViewById(R.id.main_history_btn).performClick();
        assertOpened(HistoryMainActivity.class);
    }

    @Test
    public void rightCodeVerifiesTheUser() {
        enterCode(verification(24680), "24680");
        assertVerified();
    }

    @Test
    public void wrongEmptyOrNonNumericCodeIsInvalidAndEnablesResend() {
        VerficationActivity screen = verification(24680);
        for (String code : new String[] {"13579", "", "abc"}) {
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
        VerficationActivity screen = verification(24680);
        enterCode(screen, "1");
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

    private LoginActivity login(String phone) {
        LoginActivity login = Host.start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText(phone);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private VerficationActivity verification(int code) {
        db.addUser("Sara", PHONE, "tx1");
        return Host.start(VerficationActivity.class, new Intent(app, VerficationActivity.class).putExtra("code", code));
    }

    private static void enterCode(VerficationActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.verfication_edttext)).setText(code);
        screen.findViewById(R.id.verfication_btn).performClick();
    }

    private void assertVerified() {
        assertOpened(LoginActivity.class);
        assertEquals("true", status());
        Host.await(() -> !Host.posted("UpdateUserStatus").isEmpty());
        Map<String, String> posted = Host.posted("UpdateUserStatus").get(0);
        assertEquals("tx1", posted.get("UID"));
        assertEquals("Verified", posted.get("STATUS"));
    }

    private String status() {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT status FROM user", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static void assertOpened(Class<? extends Activity> screen) {
        assertEquals(screen.getName(), Host.nextActivity().getComponent().getClassName());
    }
}
