package com.tortalin.TaxTapPassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.onesignal.OneSignal;
import com.tortalin.Host;
import com.tortalin.TaxTapPassenger.activity.DriverAcceptActivity;
import com.tortalin.TaxTapPassenger.activity.MainMapNavigationActivity;
import com.tortalin.TaxTapPassenger.activity.RatingDriver;
import com.tortalin.TaxTapPassenger.activity.StartTravelActivity;
import com.tortalin.TaxTapPassenger.activity.TravelStartActivity;
import com.tortalin.TaxTapPassenger.activity.UserWaitingActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TripScreensTest {

    /**
     * The history file is removed before the class and after each test, so each test starts from a
     * fresh install.
     */
    @BeforeClass
    public static void install() {
        Host.freshHistory();
    }

    @Before
    public void setUp() {
        Host.freshServer();
        // Fine location is granted before any screen starts, so screens that ask for it find it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        Host.freshHistory();
    }

    @Test
    public void waitingOpensDriverAcceptOnAPush() throws Exception {
        UserWaitingActivity w = Host.start(UserWaitingActivity.class, new Intent().putExtra("UID", "w1"));
        // A NOTIFY push must leave the waiting screen open; only TRUE opens driver accept.
        push("NOTIFY");
        assertFalse(w.isFinishing());
        push("TRUE");
        // The extras come from the push payload built in push(): D_ID becomes DRIVER_UID, NAME
        // becomes DRIVER_NAME, CAR becomes DRIVER_CAR, and PELAK becomes DRIVER_PELAK.
        assertOpens(Host.nextActivity(), DriverAcceptActivity.class, "DRIVER_UID", "d7", "DRIVER_NAME", "Reza",
                "DRIVER_CAR", "Pride", "DRIVER_PELAK", "12B345", "LAT", "25.29", "LNG", "60.64", "cancel_status", "true");
    }

    @Test
    public void waitingCancelsAndTimesOut() {
        UserWaitingActivity timedOut = Host.start(UserWaitingActivity.class, new Intent().putExtra("UID", "w2"));
        // Two minutes of main-looper time is enough for the wait to give up and show the no-taxi
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(timedOut.getString(R.string.no_taxi), text(timedOut, R.id.user_waiting_tv));
        ActivityController<UserWaitingActivity> screen =
                Robolectric.buildActivity(UserWaitingActivity.class, new Intent().putExtra("UID", "w3")).setup();
        screen.get().findViewById(R.id.user_waiting_cancel).performClick();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
        // Once the screen is destroyed, its timer must not fire. Two minutes later the text must
        // still be the waiting one.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("در حال انتظار برای تاکسی", text(screen.get(), R.id.user_waiting_tv));
        // The cancel deletes request w3 on the server in the background, so the check waits for
        // that row.
        Host.await(() -> Host.posted("DeleteData").stream().anyMatch(row -> "w3".equals(row.get("UID"))));
    }

    @Test
    public void driverAcceptShowsTheDriverAndCancels() {
        DriverAcceptActivity a = accepted();
        assertEquals("نام راننده : Reza", text(a, R.id.driver_acc_info_tv));
        assertEquals("مدل خودرو : Pride", text(a, R.id.driver_acc_info_car_tv));
        assertEquals("شماره پلاک : 12B345", text(a, R.id.driver_acc_info_pelak_tv));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.driver_accept_map)).getMapAsync(m -> map[0] = m);
        Host.await(() -> map[0] != null);
        // A delta of 0 means the "25.29" extra must parse to exactly this double.
        assertEquals(25.29, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(60.64, map[0].getCameraPosition().target.longitude, 0);
        a.findViewById(R.id.driver_acc_cancel_btn).performClick();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
        Host.await(() -> !Host.posted("SendCancelNotif").isEmpty());
        assertEquals("d7", Host.posted("SendCancelNotif").get(0).get("D_ID"));
    }

    @Test
    public void driverAcceptOpensTheTripOnAPush() throws Exception {
        accepted();
        push("ACCEPT");
        // Once the driver accepts, cancel_status switches from "true" to "false".
        assertOpens(Host.nextActivity(), StartTravelActivity.class, "DRIVER_UID", "d7", "DRIVER_NAME", "Reza",
                "DRIVER_CAR", "Pride", "LAT", "25.29", "LNG", "60.64", "cancel_status", "false");
        // A second accept screen is started to receive the RATE push.
        accepted();
        push("RATE");
        assertOpens(Host.nextActivity(), RatingDriver.class);
    }

    @Test
    public void tripUnderWayIgnoresBackAndRatesOnAPush() throws Exception {
        StartTravelActivity t = Host.start(StartTravelActivity.class, new Intent().putExtra("DRIVER_UID", "d7")
                .putExtra("DRIVER_NAME", "Reza").putExtra("LAT", "25.29").putExtra("LNG", "60.64"));
        // Back is ignored while the trip is under way.
        t.onBackPressed();
        assertFalse(t.isFinishing());
        push("RATE");
        assertOpens(Host.nextActivity(), RatingDriver.class);
        // A RATE push both opens rating and finishes the trip screen.
        assertTrue(t.isFinishing());
    }

    @Test
    public void ratingSubmitAndBackOpenTheMap() {
        RatingDriver r = Host.start(RatingDriver.class, new Intent());
        r.findViewById(R.id.rating_submit_btn).performClick();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
        Host.start(RatingDriver.class, new Intent()).onBackPressed();
        assertOpens(Host.nextActivity(), MainMapNavigationActivity.class);
    }

    @Test
    public void tripStartPromptClosesOrCancels() {
        Intent prompt = new Intent().putExtra("body", "Your taxi is here").putExtra("d_id", "d7");
        // The waiting screen is started first, so the check can see that OK on the prompt finishes
        // it too.
        UserWaitingActivity w = Host.start(UserWaitingActivity.class, new Intent().putExtra("UID", "w5"));
        TravelStartActivity ok = Host.start(TravelStartActivity.class, prompt);
        assertEquals("Your taxi is here", text(ok, R.id.travel_start_tv));
        ok.findViewById(R.id.travel_start_btn).performClick();
        assertTrue(ok.isFinishing());
        assertTrue(w.isFinishing());
        TravelStartActivity cancel = Host.start(TravelStartActivity.class, prompt);
        cancel.findViewById(R.id.travel_cancel_btn).performClick();
        assertTrue(cancel.isFinishing());
        // Cancel on the prompt posts a cancel notice for the driver named by the d_id extra.
        Host.await(() -> !Host.posted("SendCancelNotif").isEmpty());
        assertEquals("d7", Host.posted("SendCancelNotif").get(0).get("D_ID"));
    }

    private static DriverAcceptActivity accepted() {
        return Host.start(DriverAcceptActivity.class, new Intent().putExtra("DRIVER_UID", "d7").putExtra("DRIVER_NAME", "Reza")
                .putExtra("DRIVER_CAR", "Pride").putExtra("DRIVER_PELAK", "12B345").putExtra("LAT", "25.29")
                .putExtra("LNG", "60.64").putExtra("cancel_status", "true"));
    }

    private static void push(String kind) throws Exception {
        // Every push carries the same driver, d7 "Reza", which the screens' expected texts and
        // extras rely on.
        OneSignal.receive(new JSONObject().put("DRIVER_ACCEPT", kind).put("UID", "u9").put("NAME", "Reza").put("CAR", "Pride")
                .put("PELAK", "12B345").put("D_ID", "d7").put("LAT", "25.29").put("LNG", "60.64"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Extras are key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. The key
     * doubles as the failure message.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int k = 0; k < extras.length; k += 2) {
            assertEquals(extras[k], extras[k + 1], intent.getStringExtra(extras[k]));
        }
    }
}
