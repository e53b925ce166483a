package com.tortalin.taxido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.tortalin.Host;
import com.tortalin.TaxTapPassenger.activity.HistorySqliteOpenHelper;
import com.tortalin.taxido.activity.FastTravel;
import com.tortalin.taxido.activity.UserWaitingFastActivity;
import com.tortalin.taxido.helper.SQLiteHandler;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastTravelTest {

    private FastTravel fast;

    /**
     * The history file is removed before the class and after each test, so every request lands in
     * an empty history.
     */
    @BeforeClass
    public static void freshInstall() {
        Host.freshHistory();
    }

    @Before
    public void setUp() {
        Host.freshServer();
        // This stored user supplies the phone 09120000003 expected in the request.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addUser("Ali", "09120000003", "fast1");
    }

    @After
    public void tearDown() {
        Host.freshHistory();
    }

    /**
     * Both spinners list the points' origin names, so dest_name and dest_detail can stay empty.
     */
    private static void addPoint(String origin, String name, String detail, String dest, String price) {
        Host.server().addRow("fastcode", "origin", origin, "origin_name", name, "orig_detail", detail,
                "dest", dest, "dest_name", "", "dest_detail", "", "price", price);
    }

    private String text(int id) {
        return ((TextView) fast.findViewById(id)).getText().toString();
    }

    private String search(String query) {
        ((EditText) fast.findViewById(R.id.fast_travel_search_edt)).setText(query);
        fast.findViewById(R.id.fast_travel_search_btn).performClick();
        return text(R.id.fast_travel_search_result);
    }

    @Test
    public void choosesAPairSearchesAndRequests() {
        addPoint("1", "Bazar", "near the old market", "2", "20000");
        addPoint("2", "Port", "by the old pier", "3", "25000");
        addPoint("3", "Beach", "sea side", "1", "30000");
        fast = Host.start(FastTravel.class, new Intent());
        Spinner origin = fast.findViewById(R.id.fast_travel_origin_spinner);
        Spinner dest = fast.findViewById(R.id.fast_travel_dest_spinner);
        Host.await(() -> origin.getAdapter() != null);
        assertEquals(3, origin.getAdapter().getCount());
        assertEquals("Port", dest.getAdapter().getItem(1));
        // Before any selection, the detail of the first point is shown.
        assertEquals("near the old market", text(R.id.fast_travel_detail_tv));

        // Port to Beach matches Port's row (origin 2, dest 3), so its price 25000 is shown. Port
        // to Port matches no row and leaves the price empty.
        origin.setSelection(1);
        dest.setSelection(2);
        // Selection callbacks are posted to the main looper, so it is idled before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("by the old pier", text(R.id.fast_travel_detail_tv));
        assertEquals("25000 تومان", text(R.id.fast_travel_price_tv));
        dest.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(R.id.fast_travel_price_tv));
        dest.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fast.findViewById(R.id.fast_travel_detail_layout).getVisibility());

        // Both Bazar and Port details contain "old", yet only Bazar's row is shown, as its origin
        // and destination names.
        assertEquals("Bazar - Port", search("old"));
        assertEquals("", search(""));

        fast.findViewById(R.id.fast_travel_women_radio).performClick();
        ((EditText) fast.findViewById(R.id.fast_travel_detail_edt)).setText("gate 2");
        fast.findViewById(R.id.fast_travel_request_btn).performClick();
        Intent waiting = Host.nextActivity();
        assertEquals(UserWaitingFastActivity.class.getName(), waiting.getComponent().getClassName());
        String[] id = new String[1];
        // The request's UID must equal the push user id reported by idsAvailable.
        OneSignal.idsAvailable((userId, registrationId) -> id[0] = userId);
        assertEquals(id[0], waiting.getStringExtra("UID"));
        Host.await(() -> !Host.posted("SendToServer").isEmpty());
        Map<String, String> sent = Host.posted("SendToServer").get(0);
        // START_ADDRESS joins the origin label, the origin name and the typed detail. The women
        // radio gives TYPE "women".
        assertEquals(id[0] + "|مبدا : Port gate 2|Port|مقصد : Beach|09120000003|25000|women|1", sent.get("UID") + "|"
                + sent.get("START_ADDRESS") + "|" + sent.get("START_LAT") + "|" + sent.get("END_ADDRESS") + "|"
                + sent.get("PHONE") + "|" + sent.get("PRICE") + "|" + sent.get("TYPE") + "|" + sent.get("REQ_TYPE"));
        // The request must also be saved to history, with the same origin text and the price plus
        // its currency word.
        HistorySqliteOpenHelper helper = new HistorySqliteOpenHelper(null).open();
        HashMap<String, String> row = helper.getallBookmark().get(0);
        helper.close();
        assertEquals("مبدا : Port gate 2|25000 تومان", row.get("MABDA") + "|" + row.get("PRICE"));
    }

    @Test
    public void serverDownShowsErrorAndEmptySpinners() {
        // The server is stopped before the screen starts. Both spinners end up empty, and a
        // request with nothing chosen must keep the screen open.
        Host.server().stop();
        fast = Host.start(FastTravel.class, new Intent());
        Spinner origin = fast.findViewById(R.id.fast_travel_origin_spinner);
        Host.await(() -> origin.getAdapter() != null);
        assertEquals("خطا در دریافت اطلاعات از سمت سرور!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, origin.getAdapter().getCount());
        assertEquals(0, ((Spinner) fast.findViewById(R.id.fast_travel_dest_spinner)).getAdapter().getCount());
        fast.findViewById(R.id.fast_travel_request_btn).performClick();
        assertFalse(fast.isFinishing());
    }
}
