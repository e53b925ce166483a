/*
 * Shared Robolectric tests for booking a trip and for replaying a saved one from history,
 * parameterised with the booking, history and map screen classes. History is reset before the
 * class and after each test, and the fake server is reset before each test, so each test starts
 * with no saved trips and no posted requests. Booking is driven through the date and time picker
 * dialogs, then the posted fields, the history row and the delayed return to the map are checked.
 * The history test seeds a row, then follows the item click through the details dialog to the
 * resend.
 */
package com.tortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tortalin.TaxTapPassenger.activity.HistorySqliteOpenHelper;
import com.tortalin.taxido.activity.Utilities;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The booking and history jobs, which both apps' screens do alike; each app's BookingHistoryTest
 * runs them on its own screens and resources.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BookingHistoryJobs {
    private final Class<? extends Activity> bookingScreen;
    private final Class<? extends Activity> historyScreen;
    private final Class<? extends Activity> mapScreen;

    protected BookingHistoryJobs(Class<? extends Activity> bookingScreen, Class<? extends Activity> historyScreen,
            Class<? extends Activity> mapScreen) {
        this.bookingScreen = bookingScreen;
        this.historyScreen = historyScreen;
        this.mapScreen = mapScreen;
    }

    @BeforeClass
    public static void freshInstall() {
        // Resets history once before the first test, so rows left by an earlier class cannot show
        // up as history().get(0).
        Host.freshHistory();
    }

    @Before
    public void setUp() {
        Host.freshServer();
    }

    @After
    public void tearDown() {
        Host.freshHistory();
    }

    @Test
    public void bookingSendsTheChosenTimeWritesHistoryAndReturnsToTheMap() {
        Activity booking = Host.start(bookingScreen, trip());
        assertEquals("Bazar", text(booking.findViewById(id("booking_mabda_edt"))));
        assertEquals("Port", text(booking.findViewById(id("booking_maghsad_edt"))));
        assertEquals("20000", text(booking.findViewById(id("booking_price_txt"))));

        booking.findViewById(id("booking_tarikh_edt")).performClick();
        // The first dialog takes year, month and day, and the second takes hour and minute, set on
        // its pickers in that order.
        pick(booking, 1403, 2, 15);
        pick(booking, 9, 5);
        // No part is zero-padded, so picks of 1403, 2, 15 and 9, 5 render as 15/2/1403 and 9:5.
        String time = "تاریخ : 15/2/1403 | زمان : 9:5";
        assertEquals(time, text(booking.findViewById(id("booking_tarikh_edt"))));

        booking.findViewById(id("booking_ok_btn")).performClick();
        assertEquals("رزرو شد!", ShadowToast.getTextOfLatestToast());
        Host.await(() -> !Host.posted("ReserveToServer").isEmpty());
        Map<String, String> sent = Host.posted("ReserveToServer").get(0);
        // The fields are joined with | so that one assertion compares all five. TRAVEL_TIME
        // carries the same label text that the date field shows.
        assertEquals("Bazar|Port|09120000001|20000|" + time, sent.get("START_ADDRESS") + "|" + sent.get("END_ADDRESS") + "|"
                + sent.get("PHONE") + "|" + sent.get("PRICE") + "|" + sent.get("TRAVEL_TIME"));
        Host.await(() -> "با موفقیت انجام شد!".equals(text(booking.findViewById(id("booking_ok_btn")))));
        // The history row's DATE is today's Persian date from Utilities, not the booked travel
        // date.
        HashMap<String, String> row = history().get(0);
        assertEquals("Bazar|Port|20000|09120000001|" + Utilities.getCurrentShamsidate(),
                row.get("MABDA") + "|" + row.get("MAGHSAD") + "|" + row.get("PRICE") + "|" + row.get("PHONE") + "|" + row.get("DATE"));

        // Advancing the main looper by five seconds lets the screen's delayed navigation run. The
        // next started activity must then be the map, and the booking screen must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(mapScreen.getName(), Host.nextActivity().getComponent().getClassName());
        assertTrue(booking.isFinishing());
    }

    @Test
    public void bookingShowsAFailedSend() {
        // With the server stopped the post fails, and the OK button's text must change to the
        // failure message instead.
        Host.server().stop();
        Activity booking = Host.start(bookingScreen, trip());
        booking.findViewById(id("booking_ok_btn")).performClick();
        Host.await(() -> "خطا در ارسال درخواست!".equals(text(booking.findViewById(id("booking_ok_btn")))));
    }

    @Test
    public void historyListsASavedTripAndSendsItAgain() {
        // The helper is built with a null context here. insert takes the UID first and the date
        // and phone last.
        HistorySqliteOpenHelper helper = new HistorySqliteOpenHelper(null).open();
        helper.insert("hist1", "Bazar", "Port", "25.29", "60.64", "25.33", "60.6", "20000", "1403/2/15", "09120000002");
        helper.close();
        Activity history = Host.start(historyScreen, new Intent());
        ListView list = history.findViewById(id("history_listview"));
        // getView builds the first row directly, so its text views can be checked without laying
        // out the list.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Bazar", text(item.findViewById(id("history_mabda_textview"))));
        assertEquals("1403/2/15", text(item.findViewById(id("history_date_textview"))));

        list.performItemClick(item, 0, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(details).getMessage().toString().contains("Bazar\nPort\nقیمت سفر : 20000 تومان"));
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> !Host.posted("SendToServer").isEmpty());
        Map<String, String> sent = Host.posted("SendToServer").get(0);
        // The resend uses the saved UID and phone, with TYPE sent as economic and REQ_TYPE as 0.
        assertEquals("hist1|Bazar|Port|09120000002|20000|economic|0", sent.get("UID") + "|" + sent.get("START_ADDRESS") + "|"
                + sent.get("END_ADDRESS") + "|" + sent.get("PHONE") + "|" + sent.get("PRICE") + "|" + sent.get("TYPE") + "|" + sent.get("REQ_TYPE"));
        // A progress dialog must be showing, and its message must start with the expected prefix.
        assertTrue(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("با تشکر"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(history.isFinishing());
    }

    private static Intent trip() {
        return new Intent().putExtra("mabda", "Bazar").putExtra("maghsad", "Port").putExtra("price", "20000")
                .putExtra("s_lat", "25.29").putExtra("s_lng", "60.64").putExtra("e_lat", "25.33").putExtra("e_lng", "60.6")
                .putExtra("phone", "09120000001").putExtra("UID", "book1");
    }

    private static List<HashMap<String, String>> history() {
        HistorySqliteOpenHelper helper = new HistorySqliteOpenHelper(null).open();
        List<HashMap<String, String>> rows = helper.getallBookmark();
        helper.close();
        return rows;
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Finds the open picker dialog by its tpd fragment tag, sets its NumberPicker children in
     * order to the given values and confirms. idle then runs whatever the confirm click posted to
     * the main looper before the next pick or assertion.
     */
    private static void pick(Activity booking, int... values) {
        // Pending transactions run first, because the dialog fragment cannot be found by its tag
        // until its commit has run.
        booking.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) booking.getFragmentManager().findFragmentByTag("tpd")).getDialog();
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) pickers.getChildAt(i)).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
