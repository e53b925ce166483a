package com.tortalin.TaxTapPassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortalin.AccountJobs;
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
import com.tortalin.taxido.helper.SessionManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The constructor gives AccountJobs this app's phone, user id, and its login, verification and
 * plan screens.
 */
public class AccountScreensTest extends AccountJobs {

    /**
     * The history file is removed before the class and after each test, so every test starts as if
     * freshly installed.
     */
    @BeforeClass
    public static void history() {
        Host.freshHistory();
    }

    public AccountScreensTest() {
        super("09120000002", "tp1", LoginActivity.class, VerficationActivity.class, ChooseLoginPlanActivity.class);
    }

    @After
    public void tearDown() {
        Host.freshHistory();
    }

    @Test
    public void firstLaunchWelcomesThenLaterLaunchesGoStraightToLogin() {
        // On first launch the welcome button must lead to login. That login screen is kept to
        // finish the flow below.
        Host.start(WelcomeActivity.class, null).findViewById(R.id.welcome_btn).performClick();
        LoginActivity login = Host.start(LoginActivity.class, opened(LoginActivity.class));
        // A second launch must show no welcome button, so the first tap has to be remembered
        // across starts.
        WelcomeActivity again = Host.start(WelcomeActivity.class, null);
        assertNull(again.findViewById(R.id.welcome_btn));
        // The second launch also opens login, and that start is checked here.
        opened(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText(phone);
        login.findViewById(R.id.login_btn).performClick();
        opened(MainMapNavigationActivity.class);
        assertEquals("tp1", db.getUserDetails().get("uid"));
        assertTrue(new SessionManager(app).isLoggedIn());
        // Once logged in, a new login screen finishes at once and sends the user on to the map.
        assertTrue(Host.start(LoginActivity.class, null).isFinishing());
        opened(MainMapNavigationActivity.class);
    }

    @Test
    public void mapGridContactAndMenuOpenTheirScreens() {
        // Only a stored user is added here; no session flag is set.
        db.addUser("Sara", phone, "tp1");
        MainMapNavigationActivity map = Host.start(MainMapNavigationActivity.class, null);
        ViewGroup grid = map.findViewById(R.id.main_recycler);
        // Grid items are reached by position: 0 opens history, 1 shows the support dialog, 2 shows
        // the maker dialog. Reordering the grid breaks these checks.
        grid.getChildAt(0).performClick();
        Host.start(HistoryMainActivity.class, opened(HistoryMainActivity.class));
        grid.getChildAt(1).performClick();
        assertTrue(dialogText().startsWith("جهت پشتیبانی و رفع اشکال"));
        grid.getChildAt(2).performClick();
        assertTrue(dialogText().startsWith("سازنده : \nExample Software Co."));
        map.findViewById(R.id.main_contact_btn).performClick();
        Intent contact = opened(ContactUsActivity.class);
        assertEquals(phone, contact.getStringExtra("phone"));
        // Both sides are null when no "userId" was saved, so the check still holds on a fresh
        // install.
        assertEquals(app.getSharedPreferences("onesignal", 0).getString("userId", null), contact.getStringExtra("onesignal"));
        map.findViewById(R.id.main_menu_btn).performClick();
        opened(MainActivity.class);
    }

    @Test
    public void menuShowsTheUserItsDialogsHistoryBackAndLogout() {
        db.addUser("Sara", phone, "tp1");
        // The menu needs the session flag as well as a stored user. Without either, it finishes
        // and opens login, as loggedOutMenuGoesToLogin shows.
        new SessionManager(app).setLogin(true);
        MainActivity menu = Host.start(MainActivity.class, null);
        assertEquals("Sara", ((TextView) menu.findViewById(R.id.name)).getText().toString());
        assertEquals(phone, ((TextView) menu.findViewById(R.id.email)).getText().toString());
        menu.findViewById(R.id.main_activity_about_btn).performClick();
        assertTrue(dialogText().contains("www.taxi-app.example"));
        menu.findViewById(R.id.main_activity_creator_btn).performClick();
        assertTrue(dialogText().startsWith("Sample Transit Co. & Example Software Co."));
        menu.findViewById(R.id.main_activity_history_btn).performClick();
        opened(HistoryMainActivity.class);
        // Back from the menu goes to the map, not to the screen opened last.
        menu.onBackPressed();
        opened(MainMapNavigationActivity.class);
        menu = Host.start(MainActivity.class, null);
        menu.findViewById(R.id.btnLogout).performClick();
        opened(LoginActivity.class);
        assertFalse(new SessionManager(app).isLoggedIn());
        // Logout must clear both the session flag and the stored user.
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
                new Intent(app, ContactUsActivity.class).putExtra("phone", phone).putExtra("onesignal", "os-1"));
        contact.findViewById(R.id.contact_us_btn).performClick();
        // An empty message shows no toast and opens nothing. The single post counted below also
        // shows that it sent nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The date is read before sending and again after, so a run that crosses midnight still
        // passes.
        String today = Utilities.getCurrentShamsidate();
        ((EditText) contact.findViewById(R.id.contact_us_edt)).setText("سلام");
        contact.findViewById(R.id.contact_us_btn).performClick();
        // The screen returns to welcome at once, while the post finishes in the background; hence
        // the await.
        opened(WelcomeActivity.class);
        Host.await(() -> !Host.posted("SendContactUs").isEmpty());
        assertEquals(1, Host.posted("SendContactUs").size());
        Map<String, String> row = Host.posted("SendContactUs").get(0);
        assertEquals(phone, row.get("PHONE"));
        assertEquals("سلام", row.get("MESSAGE"));
        assertEquals("os-1", row.get("ONESIGNAL"));
        String time = row.get("TIME");
        // Expected shape, e.g. "1403/2/15 09:05:07": the year starts with 14, month and day have
        // one or two digits, and each time field has two.
        assertTrue(time, time.matches("14\\d\\d/\\d{1,2}/\\d{1,2} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(time, time.startsWith(today + " ") || time.startsWith(Utilities.getCurrentShamsidate() + " "));
    }

    /**
     * All info dialogs are read through info_dg_textview, and the latest dialog must still be
     * showing.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.info_dg_textview)).getText().toString();
    }
}
